/*
 * Robolectric tests of Expo modules, called through an AppContext built on TestHost's React
 * context. They cover RcpAppTask.moveTaskToBack, and RcpFileIo's writes keyed by transfer id:
 * streamed, suspended and resumed, and aborted. RcpFileIo's copies to and from content URIs are
 * tested with their error codes. MediaWriteRequestContract is checked as it wraps a MediaStore
 * write request for an intent-sender launcher. Files go under the app's files directory, and
 * content streams are registered on the shadowed content resolver.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.IntentSenderRequest;

import app.mediastore.MediaWriteRequestContract;
import app.mediastore.WriteRequestInput;

import exceptions.ContextLostException;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.exception.CodedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpoModulesTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own host and
     * AppContext.
     */
    private final TestHost host = new TestHost();
    private final AppContext expo = new AppContext(host.host.getReactContext());
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();

    /**
     * Calls an RcpFileIo function by name; returned numbers are boxed, and the assertions compare
     * them as such.
     */
    private Object io(String function, Object... args) {
        return expo.callFunction("RcpFileIo", function, args);
    }

    private String path(String name) {
        return new File(files, name).getPath();
    }

    /**
     * Encodes with the platform default charset; the tests only use ASCII text.
     */
    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void moveTaskToBackActsOnTheCurrentActivity() {
        // With no activity running it returns false; once MainActivity is set up it returns true
        // and moves the task to the back.
        assertEquals(false, expo.callFunction("RcpAppTask", "moveTaskToBack"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(true, expo.callFunction("RcpAppTask", "moveTaskToBack"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void streamedWriteHoldsExactlyTheChunks() throws Exception {
        String target = path("in/a.bin");
        assertEquals(target, io("openWrite", "t1", "file://" + target));
        // Each append returns the number of decoded bytes: 6 for "hello ", 5 for "world".
        assertEquals(6, io("appendBase64", "t1", base64("hello ")));
        assertEquals(5, io("appendBase64", "t1", base64("world")));
        assertEquals(true, io("closeWrite", "t1"));
        assertEquals("hello world", read(target));

        // Reopening the same id and path truncates the file, so closing it without appends leaves
        // 0 bytes.
        io("openWrite", "t1", target);
        io("closeWrite", "t1");
        assertEquals(0, new File(target).length());
        // An unknown id throws IllegalStateException, with a message that names the phase and the
        // id.
        assertEquals("Transfert inconnu (écriture) : t9",
                assertThrows(IllegalStateException.class, () -> io("appendBase64", "t9", "AAAA")).getMessage());
        assertEquals("Transfert inconnu (finalisation) : t9",
                assertThrows(IllegalStateException.class, () -> io("closeWrite", "t9")).getMessage());
    }

    @Test
    public void suspendedWriteResumesOnlyAtItsExactSize() throws Exception {
        String target = path("b.bin");
        io("openWrite", "t2", target);
        io("appendBase64", "t2", base64("abc"));
        // suspendWrite returns the written size as a double. While suspended, appends fail, and
        // openAppend resumes only at exactly that size: 2.0 is refused and 3.0 is accepted.
        assertEquals(3.0, io("suspendWrite", "t2", target));
        assertThrows(IllegalStateException.class, () -> io("appendBase64", "t2", base64("x")));
        assertThrows(IllegalStateException.class, () -> io("openAppend", "t2", target, 2.0));
        assertEquals(3.0, io("openAppend", "t2", target, 3.0));
        io("appendBase64", "t2", base64("def"));
        io("closeWrite", "t2");
        assertEquals("abcdef", read(target));

        String empty = path("c.bin");
        io("openWrite", "t3", empty);
        // A suspended empty file reports 0.0, yet the test expects a resume at 0.0 to be refused.
        assertEquals(0.0, io("suspendWrite", "t3", empty));
        assertThrows(IllegalStateException.class, () -> io("openAppend", "t3", empty, 0.0));

        io("openWrite", "t4", target);
        io("appendBase64", "t4", base64("z"));
        // abortWrite deletes the file and forgets the id, so a later closeWrite throws.
        assertEquals(true, io("abortWrite", "t4", target));
        assertFalse(new File(target).exists());
        assertThrows(IllegalStateException.class, () -> io("closeWrite", "t4"));
    }

    @Test
    public void copiesGoThroughTheContentResolver() throws Exception {
        // Registered streams stand in for a document provider.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri out = Uri.parse("content://docs/out");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        shadowOf(resolver).registerOutputStream(out, document);
        String source = path("src.txt");
        Files.write(new File(source).toPath(), "payload".getBytes());
        // copyToUri returns the number of bytes copied: 7 for "payload".
        assertEquals(7.0, io("copyToUri", source, out.toString()));
        assertEquals("payload", document.toString());

        Uri in = Uri.parse("content://docs/in");
        shadowOf(resolver).registerInputStream(in, new ByteArrayInputStream("from saf".getBytes()));
        String destination = path("copy/dst.txt");
        // copyFromUri creates the copy directory and returns 8 for "from saf".
        assertEquals(8.0, io("copyFromUri", in.toString(), destination));
        assertEquals("from saf", read(destination));

        Uri revoked = Uri.parse("content://docs/revoked");
        // When opening the source throws SecurityException, the code is
        // ERR_RCP_SAF_SOURCE_UNREADABLE and the existing destination keeps its earlier content.
        shadowOf(resolver).registerInputStreamSupplier(revoked, () -> {
            throw new SecurityException("permission revoked");
        });
        CodedException unreadable = assertThrows(CodedException.class,
                () -> io("copyFromUri", revoked.toString(), destination));
        assertEquals("ERR_RCP_SAF_SOURCE_UNREADABLE", unreadable.getCode());
        assertEquals("from saf", read(destination));

        Uri broken = Uri.parse("content://docs/broken");
        // When reading fails midway, the code is ERR_RCP_SAF_COPY_FAILED and the partial
        // destination file is removed.
        shadowOf(resolver).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("device gone");
            }
        });
        CodedException failed = assertThrows(CodedException.class,
                () -> io("copyFromUri", broken.toString(), destination));
        assertEquals("ERR_RCP_SAF_COPY_FAILED", failed.getCode());
        assertFalse(new File(destination).exists());
        assertEquals(true, io("isAvailable"));
    }

    /** Stands in for the system's media provider: answers a write request with a PendingIntent. */
    public static class MediaProviderStandIn extends ContentProvider {
        /**
         * Static, so the test can read what the provider received and what it answered after the
         * call returns.
         */
        static ClipData requested;
        static PendingIntent answered;

        /**
         * Records the ClipData sent under EXTRA_CLIP_DATA and answers with an immutable
         * PendingIntent, request code 7, stored under the key result.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            requested = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
            Bundle result = new Bundle();
            answered = PendingIntent.getActivity(getContext(), 7, new Intent(method), PendingIntent.FLAG_IMMUTABLE);
            result.putParcelable("result", answered);
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void writeRequestIsWrappedForTheIntentSenderLauncher() throws Exception {
        // Registers the provider under MediaStore.AUTHORITY, so the contract's call to the media
        // authority reaches it.
        Robolectric.buildContentProvider(MediaProviderStandIn.class).create(MediaStore.AUTHORITY);
        Uri first = Uri.parse("content://media/external/images/media/1");
        Uri second = Uri.parse("content://media/external/images/media/2");
        WriteRequestInput input = new WriteRequestInput(Arrays.asList(first, second));
        // The contract takes a supplier of AppContext, so the context is looked up only when an
        // intent is created.
        MediaWriteRequestContract contract = new MediaWriteRequestContract(() -> expo);

        // The PendingIntent's IntentSender comes back wrapped in an IntentSenderRequest under the
        // androidx action and extra, and the ClipData lists both URIs in order.
        Intent intent = contract.createIntent(RuntimeEnvironment.getApplication(), input);
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", intent.getAction());
        IntentSenderRequest request = intent.getParcelableExtra(
                "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
        assertEquals(MediaProviderStandIn.answered.getIntentSender(), request.getIntentSender());
        assertArrayEquals(new Uri[] {first, second}, new Uri[] {
                MediaProviderStandIn.requested.getItemAt(0).getUri(), MediaProviderStandIn.requested.getItemAt(1).getUri()});

        // RESULT_OK parses to true and any other code to false. An AppContext without a React
        // context makes createIntent throw ContextLostException.
        assertEquals(true, contract.parseResult(input, Activity.RESULT_OK, null));
        assertEquals(false, contract.parseResult(input, Activity.RESULT_CANCELED, null));
        assertThrows(ContextLostException.class,
                () -> new MediaWriteRequestContract(() -> new AppContext(null)).createIntent(RuntimeEnvironment.getApplication(), input));
    }
}
