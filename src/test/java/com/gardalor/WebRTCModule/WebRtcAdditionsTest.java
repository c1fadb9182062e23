/*
 * Robolectric tests of the WebRTC additions. They check the result codes RcpTorchHolder.apply
 * gives for each track state, and a torch request made on a camera session that is wired up by
 * reflection. They also cover the projection holder, the audio-capture and recorder factories, and
 * the texture-view renderer's layout, frame events and latest-instance tracking. Helpers wrap
 * capturers in controllers and register camera "0" in the shadowed CameraManager. Another helper
 * builds a Camera2Capturer whose current session is filled in field by field, so torch calls reach
 * a CaptureSessionStandIn that records each repeating request or throws.
 */
package com.gardalor.WebRTCModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;

import com.talbetra.remoteconnect.AudioCaptureFactory;
import com.talbetra.remoteconnect.RecorderFactory;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.Camera2Capturer;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.JavaI420Buffer;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
public class WebRtcAdditionsTest {
    /**
     * The application's CameraManager is a Robolectric shadow, so addCamera can register cameras
     * on it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * RcpTorchHolder is given controllers, not capturers, so any capturer is wrapped here and
     * returned unchanged.
     */
    private static AbstractVideoCaptureController controller(VideoCapturer capturer) {
        return new AbstractVideoCaptureController() {
            @Override
            public VideoCapturer getVideoCapturer() {
                return capturer;
            }
        };
    }

    /** The camera's open capture session: keeps the repeating request, or fails as a camera would. */
    static class CaptureSessionStandIn extends CameraCaptureSession {
        /**
         * Holds the last request given to setRepeatingRequest; the tests read its flash mode and
         * fps range.
         */
        CaptureRequest repeating;
        /**
         * When true, setRepeatingRequest throws CAMERA_ERROR, and the test expects apply to report
         * that as camera_error.
         */
        boolean fail;

        @Override
        public int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            if (fail) throw new CameraAccessException(CameraAccessException.CAMERA_ERROR);
            repeating = request;
            return 1;
        }

        /**
         * The tests only look at setRepeatingRequest; the other overrides do nothing or return 0,
         * false or null.
         */
        @Override public CameraDevice getDevice() { return null; }
        @Override public void prepare(Surface surface) {}
        @Override public void prepare(int max, Surface surface) {}
        @Override public void tearDown(Surface surface) {}
        @Override public void finalizeOutputConfigurations(List<OutputConfiguration> c) {}
        @Override public int capture(CaptureRequest r, CaptureCallback c, Handler h) { return 0; }
        @Override public int captureBurst(List<CaptureRequest> r, CaptureCallback c, Handler h) { return 0; }
        @Override public int setRepeatingBurst(List<CaptureRequest> r, CaptureCallback c, Handler h) { return 0; }
        @Override public void stopRepeating() {}
        @Override public void abortCaptures() {}
        @Override public boolean isReprocessable() { return false; }
        @Override public Surface getInputSurface() { return null; }
        @Override public void close() {}
    }

    /**
     * Registers id "0" with the given flash flag and returns the same characteristics object, so a
     * test can change FLASH_INFO_AVAILABLE on it later.
     */
    private CameraCharacteristics addCamera(boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        return characteristics;
    }

    /** Opens the camera, and gives the capturer a session as WebRTC's Camera2Session holds it. */
    private Camera2Capturer capturerWithSession(CameraCaptureSession capture, CameraCharacteristics characteristics,
                                                Handler cameraThread) throws Exception {
        // A one-slot array so the callback can hand the opened device back to this method.
        CameraDevice[] device = new CameraDevice[1];
        ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).openCamera("0", new CameraDevice.StateCallback() {
            @Override public void onOpened(CameraDevice camera) { device[0] = camera; }
            @Override public void onDisconnected(CameraDevice camera) {}
            @Override public void onError(CameraDevice camera, int error) {}
        }, new Handler(Looper.getMainLooper()));
        // onOpened is queued on the paused main looper; without idling, device[0] would stay null.
        shadowOf(Looper.getMainLooper()).idle();

        // allocateInstance creates a Camera2Session without running its constructor, so each field
        // the torch path needs is set by hand below.
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Object unsafe = ReflectionHelpers.getStaticField(unsafeClass, "theUnsafe");
        Object session = unsafeClass.getMethod("allocateInstance", Class.class)
                .invoke(unsafe, Class.forName("org.webrtc.Camera2Session"));
        ReflectionHelpers.setField(session, "captureSession", capture);
        ReflectionHelpers.setField(session, "cameraDevice", device[0]);
        ReflectionHelpers.setField(session, "surface", new Surface(new SurfaceTexture(0)));
        ReflectionHelpers.setField(session, "cameraCharacteristics", characteristics);
        ReflectionHelpers.setField(session, "cameraThreadHandler", cameraThread);
        // The fps range 15000 to 30000, divided by fpsUnitFactor 1000, gives the Range(15, 30) the
        // torch test expects in the repeating request.
        ReflectionHelpers.setField(session, "captureFormat", new CameraEnumerationAndroid.CaptureFormat(640, 480, 15000, 30000));
        ReflectionHelpers.setField(session, "fpsUnitFactor", 1000);
        // currentSession is declared on the superclass, so setField is given that class to reach
        // it.
        Camera2Capturer capturer = new Camera2Capturer(context, "0", null);
        ReflectionHelpers.setField(Camera2Capturer.class.getSuperclass(), capturer, "currentSession", session);
        return capturer;
    }

    @Test
    public void torchReasonsAndTrackIndex() {
        // A null id and an id that was never put both give no_track, and an unknown id is not
        // available.
        assertEquals("no_track", RcpTorchHolder.apply(null, true));
        assertEquals("no_track", RcpTorchHolder.apply("unknown", true));
        assertFalse(RcpTorchHolder.isAvailable("unknown"));

        // Puts five tracks, t1 to t5, each with a screen capturer.
        for (int i = 1; i <= 5; i++) {
            RcpTorchHolder.put("t" + i, controller(new ScreenCapturerAndroid(new Intent(), null)));
        }
        // After five puts the test expects t1, the oldest, to be gone while t2 is still held.
        assertEquals("no_track", RcpTorchHolder.apply("t1", true));
        // A held track whose capturer is not a Camera2Capturer gives not_camera2.
        assertEquals("not_camera2", RcpTorchHolder.apply("t2", true));
        RcpTorchHolder.remove("t2");
        assertEquals("no_track", RcpTorchHolder.apply("t2", true));

        // A Camera2Capturer for a camera with flash, never started, has no session: apply gives
        // no_session and the track is not available.
        addCamera(true);
        RcpTorchHolder.put("cam", controller(new Camera2Capturer(context, "0", null)));
        assertEquals("no_session", RcpTorchHolder.apply("cam", true));
        assertFalse(RcpTorchHolder.isAvailable("cam"));
    }

    /** Instrumented, org.webrtc's native calls return defaults, so Camera2Session can load. */
    @Test
    @Config(instrumentedPackages = "org.webrtc")
    public void torchRequestRunsOnTheCameraThread() throws Exception {
        CameraCharacteristics characteristics = addCamera(true);
        // A running thread serves as the camera thread, so the request posted to it runs while
        // apply waits for the result.
        HandlerThread cameraThread = new HandlerThread("camera");
        cameraThread.start();
        Handler cameraHandler = new Handler(cameraThread.getLooper());
        CaptureSessionStandIn capture = new CaptureSessionStandIn();
        RcpTorchHolder.put("cam", controller(capturerWithSession(capture, characteristics, cameraHandler)));

        // With a session and flash present the track is available, and apply returns null on
        // success.
        assertTrue(RcpTorchHolder.isAvailable("cam"));
        assertNull(RcpTorchHolder.apply("cam", true));
        // Torch on sets FLASH_MODE_TORCH and keeps the fps range derived from captureFormat.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) capture.repeating.get(CaptureRequest.FLASH_MODE));
        assertEquals(new Range<>(15, 30), capture.repeating.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        // Torch off sets FLASH_MODE_OFF in the next repeating request.
        assertNull(RcpTorchHolder.apply("cam", false));
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) capture.repeating.get(CaptureRequest.FLASH_MODE));
        capture.fail = true;
        assertEquals("camera_error", RcpTorchHolder.apply("cam", true));

        // The camera thread is this test's paused main looper: the request never runs in time.
        RcpTorchHolder.put("cam", controller(capturerWithSession(capture, characteristics, new Handler(Looper.getMainLooper()))));
        assertEquals("timeout", RcpTorchHolder.apply("cam", true));
        // After the thread quits, posting to its handler fails, and apply is expected to give
        // no_session instead of timeout.
        cameraThread.quit();
        RcpTorchHolder.put("cam", controller(capturerWithSession(capture, characteristics, cameraHandler)));
        assertEquals("no_session", RcpTorchHolder.apply("cam", true));

        // Flash availability comes from the same characteristics object, so clearing the flag
        // turns the next apply into no_flash.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        assertEquals("no_flash", RcpTorchHolder.apply("cam", true));
    }

    /**
     * Builds a MediaProjection through its hidden (Context, IMediaProjection) constructor. The
     * proxied binder answers true to every boolean method and null to all others.
     */
    private static MediaProjection projection() {
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        return ReflectionHelpers.callConstructor(MediaProjection.class,
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(IMediaProjection.class, impl));
    }

    @Test
    public void projectionHolderAndCaptureFactories() {
        MediaProjection projection = projection();
        // set, get and clear round-trip the same instance, and get returns null once cleared.
        RcpProjectionHolder.set(projection);
        assertSame(projection, RcpProjectionHolder.get());
        RcpProjectionHolder.clear();
        assertNull(RcpProjectionHolder.get());

        // The builder from AudioCaptureFactory carries the given projection into the built capture
        // configuration.
        assertSame(projection, AudioCaptureFactory.createCaptureBuilder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA).build().getMediaProjection());
        // Only checks that the created recorder accepts the MIC source without throwing.
        RecorderFactory.createRecorder(context).setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
    }

    /**
     * Wraps direct buffers as an I420 frame: a Y plane of width*height bytes with stride width,
     * and U and V planes of a quarter of that with stride width/2. For 640x480 that is 307200
     * bytes and 76800 bytes per chroma plane; the release callback is null.
     */
    private static VideoFrame frame(int width, int height, int rotation) {
        JavaI420Buffer buffer = JavaI420Buffer.wrap(width, height, ByteBuffer.allocateDirect(width * height), width,
                ByteBuffer.allocateDirect(width * height / 4), width / 2,
                ByteBuffer.allocateDirect(width * height / 4), width / 2, null);
        return new VideoFrame(buffer, rotation, 0);
    }

    @Test
    public void rendererReportsFramesAndLayout() throws Exception {
        TextureViewRenderer renderer = new TextureViewRenderer(context);
        // Lays out at 1080x1920 and then at 0x0. The expected aspect ratio, 0.5625, is 1080/1920,
        // so the empty second layout leaves the last real ratio in place.
        renderer.layout(0, 0, 1080, 1920);
        renderer.layout(0, 0, 0, 0);
        Object egl = ReflectionHelpers.getField(renderer, "eglRenderer");
        assertEquals(0.5625f, (float) ReflectionHelpers.getField(egl, "layoutAspectRatio"), 0f);
        // A rendered frame makes this renderer the latest instance, and release clears it.
        renderer.onFrame(frame(640, 480, 0));
        assertSame(renderer, TextureViewRenderer.getLatestInstance());
        renderer.release();
        assertNull(TextureViewRenderer.getLatestInstance());

        List<String> events = new ArrayList<>();
        // Records each renderer event as a string, so the order of events can be checked at once.
        RendererCommon.RendererEvents listener = new RendererCommon.RendererEvents() {
            @Override public void onFirstFrameRendered() { events.add("first"); }
            @Override public void onFrameResolutionChanged(int w, int h, int r) { events.add(w + "x" + h + "@" + r); }
        };
        // No EGL here: init never returns, so it runs on a thread of its own.
        Thread init = new Thread(() -> renderer.init(null, listener));
        // Daemon, so the blocked init thread cannot keep the JVM alive; join waits at most 500 ms
        // before frames are fed.
        init.setDaemon(true);
        init.start();
        init.join(500);
        // The first frame fires first-frame and 640x480@0, the identical second frame fires
        // nothing, and rotation 90 reports the swapped size 480x640@90.
        renderer.onFrame(frame(640, 480, 0));
        renderer.onFrame(frame(640, 480, 0));
        renderer.onFrame(frame(640, 480, 90));
        assertEquals("[first, 640x480@0, 480x640@90]", events.toString());
        // Destroying the surface texture returns true and, like release, clears the latest
        // instance.
        SurfaceTexture texture = new SurfaceTexture(0);
        renderer.onSurfaceTextureAvailable(texture, 640, 480);
        assertTrue(renderer.onSurfaceTextureDestroyed(texture));
        assertNull(TextureViewRenderer.getLatestInstance());
    }
}
