package com.gardalor.WebRTCModule;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class TextureViewRenderer
    extends TextureView
    implements TextureView.SurfaceTextureListener, VideoSink {

    /**
     * Volatile because it is written from the frame thread and read from other threads.
     */
    private static volatile TextureViewRenderer latestInstance;
    public static TextureViewRenderer getLatestInstance() { return latestInstance; }

    private static final String TAG = "TextureViewRenderer";

    // `eglRenderer` is used to render frames.
    private final EglRenderer eglRenderer;

    // Callback for reporting renderer events.
    private RendererCommon.RendererEvents rendererEvents;

    private boolean isFirstFrameRendered;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;

    // Lock for `isFirstFrameRendered`, `rotatedFrameWidth`, `rotatedFrameHeight`
    // and `frameRotation`.
    private final Object layoutLock = new Object();

    public TextureViewRenderer(Context context) {
        super(context);
        eglRenderer = new EglRenderer(TAG);
        setSurfaceTextureListener(this);
    }

    public TextureViewRenderer(final Context context,
                               final AttributeSet attributeSet) {
        super(context, attributeSet);
        eglRenderer = new EglRenderer(TAG);
        setSurfaceTextureListener(this);
    }

    /**
     * Initialize this class with the plain EGL config and a GlRectDrawer.
     */
    public void init(EglBase.Context sharedContext,
                     RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    /**
     * Initialize this class, sharing resources with |sharedContext|. The custom |drawer| will be used
     * for drawing frames on the EGLSurface.
     */
    public void init(EglBase.Context sharedContext,
                     RendererCommon.RendererEvents rendererEvents,
                     final int[] configAttributes,
                     RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
        // With the state at zero, the first frame after init reports onFirstFrameRendered again
        // and usually a resolution change.
        synchronized (layoutLock) {
            isFirstFrameRendered = false;
            rotatedFrameWidth = 0;
            rotatedFrameHeight = 0;
            frameRotation = 0;
        }
        eglRenderer.init(sharedContext, configAttributes, drawer);

        // Si la SurfaceTexture est déjà prête, on peut attacher l'EGL tout de suite.
        final SurfaceTexture st = getSurfaceTexture();
        // If init runs after the surface is already available, onSurfaceTextureAvailable will not
        // fire again, so the surface is attached here.
        if (st != null && isAvailable()) {
            createEglSurfaceInternal(st);
        }
    }

    // VideoSink interface.
    @Override
    public void onFrame(VideoFrame frame) {
        // Points at the view that received a frame most recently. It is cleared only by this same
        // instance.
        latestInstance = this;
        updateFrameDimensionsAndReportEvents(frame);
        eglRenderer.onFrame(frame);
    }

    // View layout interface.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        // Skips zero-size layouts to avoid a division by zero. For example, 1080x1920 gives
        // 0.5625.
        if (width <= 0 || height <= 0) {
            return;
        }
        // On donne juste l’aspect ratio au renderer.
        eglRenderer.setLayoutAspectRatio(width / (float) height);
    }

    // TextureView.SurfaceTextureListener implementation
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture st, int width, int height) {
        createEglSurfaceInternal(st);
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture st, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture st) {
        // Rien à faire ici.
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture st) {
        // Libère proprement l’EGL de cette surface AVANT retour du callback.
        if (latestInstance == this)
            latestInstance = null;

        final CountDownLatch done = new CountDownLatch(1);
        eglRenderer.releaseEglSurface(done::countDown);
        try {
            // Returning true lets TextureView release the SurfaceTexture, so the EGL surface is
            // released on the render thread first. The UI thread is blocked for at most 1500 ms.
            done.await(1500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
            // Restores the interrupt flag so code further up the thread can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
        // Cleared so a later onSurfaceTextureAvailable or init can attach a new surface.
        eglSurfaceCreated = false;
        return true; // on a tout libéré
    }
    private boolean eglSurfaceCreated = false;

    // Attache l'EGL à la SurfaceTexture, une seule fois tant qu'elle n'est pas libérée.
    private void createEglSurfaceInternal(SurfaceTexture st) {
        // Both init and onSurfaceTextureAvailable can reach this, so a second EGL surface is never
        // created on the same texture.
        if (eglSurfaceCreated) return; // déjà fait
        try {
            eglRenderer.createEglSurface(st); // <-- l’API requiert le SurfaceTexture
            // Set only after success, so a failed attempt can be retried on the next init or
            // availability callback.
            eglSurfaceCreated = true;
        } catch (RuntimeException e) {
            // Log utile si l’EGL échoue
            Log.e(TAG, "createEglSurface a échoué", e);
        }
    }



    /**
     * Release all resources.
     */
    public void release() {
        eglRenderer.release();
        eglSurfaceCreated = false;
        if (latestInstance == this)
            latestInstance = null;
    }

    /**
     * Set if the video stream should be mirrored or not.
     */
    public void setMirror(final boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // no-op
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        // On se contente d’un requestLayout pour être sûr qu’on recalcule l’aspect.
        requestLayout();
    }

    private void updateFrameDimensionsAndReportEvents(VideoFrame frame) {
        synchronized (layoutLock) {
            if (!isFirstFrameRendered) {
                isFirstFrameRendered = true;
                final RendererCommon.RendererEvents ev = this.rendererEvents;
                if (ev != null) {
                    ev.onFirstFrameRendered();
                }
            }

            // Uses rotated sizes, so a 640x480 frame at rotation 90 counts as 480x640.
            final boolean dimensionsChanged =
                rotatedFrameWidth != frame.getRotatedWidth()
                    || rotatedFrameHeight != frame.getRotatedHeight();
            final boolean rotationChanged = (frameRotation != frame.getRotation());

            if (dimensionsChanged || rotationChanged) {
                final RendererCommon.RendererEvents ev = this.rendererEvents;
                if (ev != null) {
                    ev.onFrameResolutionChanged(
                        frame.getRotatedWidth(),
                        frame.getRotatedHeight(),
                        frame.getRotation());
                }

                rotatedFrameWidth = frame.getRotatedWidth();
                rotatedFrameHeight = frame.getRotatedHeight();
                frameRotation = frame.getRotation();

                // Demander un relayout sur UI thread
                post(this::requestLayout);
            }
        }
    }

    public void clearImage() {
        eglRenderer.clearImage();
    }
}
