/*
 * Robolectric tests of the ChatNotify module, driven through TestHost calls. Messages are posted
 * as a MessagingStyle notification under a fixed tag and id, and appear as a floating bubble when
 * overlays are allowed. The tests also cover the bubble's composer, which sends replies to JS, and
 * inline replies from the notification action. Each test starts by dismissing all notifications
 * and bubbles and then running setup with the conversation labels. Bubble views are read through
 * WatermarkOverlayTest.overlays.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ChatNotifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;

    @Before
    public void start() throws Exception {
        host = new TestHost();
        // dismissAll runs before setup, so each test starts with no notification, no bubble and an
        // empty history.
        host.call("ChatNotify", "dismissAll");
        host.call("ChatNotify", "setup", "Session chat", "Me", "Reply", "Send");
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification posted() {
        // The chat notification is posted with tag rcp-chat and id 4917; this returns null once it
        // is dismissed.
        return notifications().getNotification("rcp-chat", 4917);
    }

    private List<NotificationCompat.MessagingStyle.Message> messages() {
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted()).getMessages();
    }

    /** The bubble's column: sender, thread, reply button, then the reply row in reply mode. */
    private static ViewGroup bubble() {
        return (ViewGroup) ((ViewGroup) WatermarkOverlayTest.overlays().get(0)).getChildAt(0);
    }

    @Test
    public void notifyPostsTheConversationAndTheBubble() throws Exception {
        // With overlays denied, notify returns false and adds no bubble. Of 22 messages only the
        // last 20 are kept, so the oldest one kept is m2.
        ShadowSettings.setCanDrawOverlays(false);
        for (int i = 0; i < 22; i++) {
            assertEquals(false, host.call("ChatNotify", "notify", "Alice", "m" + i));
        }
        assertEquals(0, WatermarkOverlayTest.overlays().size());
        assertEquals(ChatNotifyModule.CONV_CHANNEL_ID, posted().getChannelId());
        assertEquals(20, messages().size());
        assertEquals("m2", messages().get(0).getText());
        // The reply action carries a RemoteInput whose result key is rcp_chat_reply.
        assertEquals("rcp_chat_reply", posted().actions[0].getRemoteInputs()[0].getResultKey());

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, host.call("ChatNotify", "canDrawOverlays"));
        // With overlays allowed, notify returns true. The bubble shows the sender's name, and its
        // thread holds 5 views with the newest message last.
        assertEquals(true, host.call("ChatNotify", "notify", "Bob", "hello"));
        assertEquals("\ud83d\udcac Bob", ((TextView) bubble().getChildAt(0)).getText().toString());
        ViewGroup thread = (ViewGroup) bubble().getChildAt(1);
        assertEquals(5, thread.getChildCount());
        assertEquals("hello", ((TextView) thread.getChildAt(4)).getText().toString());

        // dismissAll also clears the history, so the next notify starts over at one message.
        host.call("ChatNotify", "dismissAll");
        assertNull(posted());
        assertEquals(0, WatermarkOverlayTest.overlays().size());
        host.call("ChatNotify", "notify", "Bob", "again");
        assertEquals(1, messages().size());

        // Opens the overlay permission settings screen for this app's package.
        host.call("ChatNotify", "requestOverlayPermission");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.talbetra.remoteconnect", settings.getDataString());
    }

    @Test
    public void composerSendsTheReplyAndKeepsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Sending from the composer trims the text, closes the bubble and emits a single
        // RcpChatReply event.
        assertEquals(true, host.call("ChatNotify", "openComposer"));
        ViewGroup replyRow = (ViewGroup) bubble().getChildAt(3);
        ((EditText) replyRow.getChildAt(0)).setText("  ok then ");
        replyRow.getChildAt(1).performClick();
        assertEquals(0, WatermarkOverlayTest.overlays().size());
        assertEquals("[ok then]", host.events("RcpChatReply").toString());

        // The sent reply stays in the history under the name Me from setup, ahead of the next
        // incoming message.
        host.call("ChatNotify", "notify", "Alice", "fine");
        assertEquals("ok then", messages().get(0).getText());
        assertEquals("Me", messages().get(0).getPerson().getName());

        host.call("ChatNotify", "openComposer");
        replyRow = (ViewGroup) bubble().getChildAt(3);
        ((EditText) replyRow.getChildAt(0)).setText("   ");
        replyRow.getChildAt(1).performClick();
        assertEquals(0, WatermarkOverlayTest.overlays().size());
        assertEquals(1, host.events("RcpChatReply").size());
    }

    /**
     * Puts the text under KEY_REPLY into a results intent, as the system does for an inline reply,
     * then sends the action's PendingIntent and idles so its receiver runs.
     */
    private void replyInline(String text) throws Exception {
        Notification.Action action = posted().actions[0];
        Intent results = new Intent();
        Bundle values = new Bundle();
        values.putCharSequence(ChatNotifyModule.KEY_REPLY, text);
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), results, values);
        action.actionIntent.send(app, 0, results);
        TestHost.idle();
    }

    @Test
    public void inlineReplyReachesJsAndClearsTheNotification() throws Exception {
        // A reply reaches JS and cancels the notification; an empty reply also cancels it but
        // emits no event.
        host.call("ChatNotify", "notify", "Alice", "hi");
        replyInline("thanks");
        assertEquals("[thanks]", host.events("RcpChatReply").toString());
        assertNull(posted());

        host.call("ChatNotify", "notify", "Alice", "hi");
        replyInline("");
        assertEquals(1, host.events("RcpChatReply").size());
        assertNull(posted());
    }
}
