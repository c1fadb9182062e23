package com.gardalor.WebRTCModule;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.webrtc.Camera2Capturer;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.VideoCapturer;

/**
 * Contrôle de la torche de la caméra vidéo courante.
 *
 * Minimal et défensif : toute anomalie est encapsulée ({@link Throwable}) pour
 * ne JAMAIS propager et casser le module WebRTC.
 *
 * <p>Résout la {@code Camera2Session} courante d'une piste par réflexion sur le
 * {@link Camera2Capturer} de son contrôleur (indexé par {@link #put}), puis ré-émet
 * une requête repeating avec FLASH_MODE posé. L'accès à la session courante est
 * synchronisé sur le {@code stateLock} du capturer.
 */
public final class RcpTorchHolder {

    private static final String TAG = "RcpTorch";

    /**
     * Nombre maximal de pistes indexées. Au-delà, les entrées les plus anciennes
     * sont évincées.
     */
    private static final int MAX_TRACKS = 4;

    /** trackUuid → contrôleur. Borné à {@link #MAX_TRACKS}. */
    private static final LinkedHashMap<String, AbstractVideoCaptureController> CONTROLLERS =
            new LinkedHashMap<String, AbstractVideoCaptureController>(8, 0.75f, false) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, AbstractVideoCaptureController> eldest) {
                    // Access order is false, so eviction follows insertion order, and putting a
                    // known track again keeps its original position. For example, a fifth distinct
                    // track evicts the first.
                    return size() > MAX_TRACKS;
                }
            };

    private RcpTorchHolder() {}

    /** Codes renvoyés par {@link #apply} quand la torche n'a pas pu être commandée. */
    private static final String REASON_NO_TRACK = "no_track";
    private static final String REASON_NOT_CAMERA2 = "not_camera2";
    private static final String REASON_REFLECTION = "reflection";
    private static final String REASON_NO_SESSION = "no_session";
    private static final String REASON_NO_FLASH = "no_flash";
    private static final String REASON_TIMEOUT = "timeout";
    private static final String REASON_CAMERA_ERROR = "camera_error";

    /**
     * Allume/éteint la torche de la vidéo courante en ré-émettant une requête repeating
     * Camera2 avec FLASH_MODE modifié, sur le thread de la caméra.
     *
     * @return null si succès, sinon le code de l'échec observé.
     */
    public static String apply(String trackUuid, boolean on) {
        // Each return below is one REASON_ code, and null means the request was issued.
        if (trackUuid == null) {
            return REASON_NO_TRACK;
        }
        Session s = null;
        try {
            // Any reflection failure, including a renamed private field, ends up here as
            // reflection.
            s = resolve(trackUuid);
        } catch (Throwable e) {
            Log.w(TAG, "apply : réflexion impossible : " + e);
            return REASON_REFLECTION;
        }
        // When there is no session, this re-checks the cause so the caller gets no_track,
        // not_camera2 or no_session.
        if (s == null) {
            AbstractVideoCaptureController controller = controller(trackUuid);
            if (controller == null) {
                return REASON_NO_TRACK;
            }
            if (!(controller.getVideoCapturer() instanceof Camera2Capturer)) {
                return REASON_NOT_CAMERA2;
            }
            return REASON_NO_SESSION;
        }
        // A missing key counts as no flash.
        Boolean flashAvailable = s.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (flashAvailable == null || !flashAvailable) {
            return REASON_NO_FLASH;
        }
        // La ré-émission est postée sur le handler de la caméra. Si le post est
        // refusé (handler arrêté), on renvoie no_session sans attendre.
        final String[] verdict = new String[] { REASON_TIMEOUT };
        // done serves as both the completion flag and the monitor for the wait below, and verdict
        // starts as timeout.
        final boolean[] done = new boolean[] { false };
        final Session session = s;
        // post returns false when the handler's looper is quitting.
        boolean posted = s.cameraThread.post(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = repeatWithFlash(session, on);
                } catch (Throwable e) {
                    // On ne propage jamais : l'erreur est journalisée.
                    Log.w(TAG, "apply : requête refusée : " + e);
                    result = REASON_CAMERA_ERROR;
                }
                // Written under the same lock the caller waits on, so verdict is visible once done
                // is true.
                synchronized (done) {
                    verdict[0] = result;
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        if (!posted) {
            return REASON_NO_SESSION;
        }
        // Borne dure de 1,5 s sur l'attente du thread caméra.
        synchronized (done) {
            // The 1500 ms budget is measured once, so spurious wakeups do not extend it.
            long deadline = System.currentTimeMillis() + 1500;
            while (!done[0]) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    // A timeout does not cancel the posted task, so the torch may still switch
                    // afterwards.
                    return REASON_TIMEOUT;
                }
                try {
                    done.wait(remaining);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller.
                    Thread.currentThread().interrupt();
                    return REASON_TIMEOUT;
                }
            }
        }
        // This is null on success, otherwise camera_error.
        return verdict[0];
    }

    /**
     * Ré-émet une requête repeating (template RECORD) avec la plage de FPS du format
     * de capture, AE actif, stabilisation et AF choisis selon la caméra, et FLASH_MODE
     * posé. Sur le thread de la caméra. @return null (succès).
     */
    private static String repeatWithFlash(Session s, boolean on) throws CameraAccessException {
        // setRepeatingRequest replaces the whole current request, so any control not set here
        // falls back to the RECORD template default.
        CaptureRequest.Builder b = s.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        b.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                new Range<>(s.fpsMin, s.fpsMax));
        // FLASH_MODE only takes effect while AE mode is ON or OFF, so AE is forced to ON.
        b.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        b.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.FALSE);
        chooseStabilizationMode(b, s.characteristics);
        chooseFocusMode(b, s.characteristics);
        b.set(CaptureRequest.FLASH_MODE, on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        b.addTarget(s.surface);
        // No capture callback is passed, so per-frame results are not observed.
        s.captureSession.setRepeatingRequest(b.build(), null, s.cameraThread);
        Log.d(TAG, "torche " + (on ? "allumée" : "éteinte"));
        return null;
    }

    /** Éléments de la Camera2Session courante, lus par réflexion. */
    private static final class Session {
        final CameraCaptureSession captureSession;
        final CameraDevice device;
        final Surface surface;
        final CameraCharacteristics characteristics;
        final Handler cameraThread;
        /** Bornes du CaptureFormat divisées par fpsUnitFactor. */
        final int fpsMin;
        final int fpsMax;
        Session(CameraCaptureSession captureSession, CameraDevice device, Surface surface,
                CameraCharacteristics characteristics, Handler cameraThread, int fpsMin, int fpsMax) {
            this.captureSession = captureSession;
            this.device = device;
            this.surface = surface;
            this.characteristics = characteristics;
            this.cameraThread = cameraThread;
            this.fpsMin = fpsMin;
            this.fpsMax = fpsMax;
        }
    }

    /** Passe l'AF en CONTINUOUS_VIDEO si la caméra le propose. */
    private static void chooseFocusMode(CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
        // When CONTINUOUS_VIDEO is absent, AF is left at the template default.
        int[] availableFocusModes = characteristics.get(
                CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        boolean continuousVideoSupported = false;
        if (availableFocusModes != null) {
            for (int availableFocusMode : availableFocusModes) {
                if (availableFocusMode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                    continuousVideoSupported = true;
                }
            }
        }
        if (continuousVideoSupported) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        }
    }

    /**
     * Active la stabilisation optique si disponible (et coupe la stabilisation vidéo),
     * sinon la stabilisation vidéo si disponible (et coupe l'optique).
     */
    private static void chooseStabilizationMode(
            CaptureRequest.Builder builder,
            CameraCharacteristics characteristics) {
        int[] available = characteristics.get(
                CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        boolean supported = false;
        if (available != null) {
            for (int mode : available) {
                if (mode == CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    supported = true;
                }
            }
        }
        // Only one of optical and video stabilization is enabled, and the other is explicitly
        // turned off.
        if (supported) {
            builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
            builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
            return;
        }
        int[] availableVideo = characteristics.get(
                CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        boolean supportedVideo = false;
        if (availableVideo != null) {
            for (int mode : availableVideo) {
                if (mode == CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                    supportedVideo = true;
                }
            }
        }
        // If neither mode is offered, both keys keep their template defaults.
        if (supportedVideo) {
            builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF);
        }
    }

    /** Vrai si la piste expose un flash (FLASH_INFO_AVAILABLE). */
    public static boolean isAvailable(String trackUuid) {
        // Returns false on any failure, including a session that is not yet open.
        if (trackUuid == null) {
            return false;
        }
        try {
            Session s = resolve(trackUuid);
            if (s == null) {
                return false;
            }
            Boolean flashAvailable = s.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            return flashAvailable != null && flashAvailable;
        } catch (Throwable e) {
            Log.w(TAG, "isAvailable(" + trackUuid + ") : " + e);
            return false;
        }
    }

    /** Indexe un contrôleur pour la piste. */
    static void put(String trackUuid, AbstractVideoCaptureController controller) {
        // Null keys or controllers are ignored, and a new put for a known track replaces its
        // controller in place.
        if (trackUuid == null || controller == null) return;
        synchronized (CONTROLLERS) {
            CONTROLLERS.put(trackUuid, controller);
        }
    }

    /** Retire la piste de l'index. */
    static void remove(String trackUuid) {
        if (trackUuid == null) return;
        synchronized (CONTROLLERS) {
            CONTROLLERS.remove(trackUuid);
        }
    }

    /** Contrôleur de capture indexé pour cette piste, ou null. */
    private static AbstractVideoCaptureController controller(String trackUuid) {
        synchronized (CONTROLLERS) {
            return CONTROLLERS.get(trackUuid);
        }
    }

    /** Session Camera2 courante de la piste, ou null si le flux n'est pas Camera2/ouvert. */
    private static Session resolve(String trackUuid) throws IllegalAccessException, NoSuchFieldException {
        AbstractVideoCaptureController controller = controller(trackUuid);
        if (controller == null) {
            return null;
        }
        VideoCapturer capturer = controller.getVideoCapturer();
        // Only Camera2Capturer is handled, and other capturers report no session.
        if (!(capturer instanceof Camera2Capturer)) {
            return null;
        }
        // stateLock/currentSession sont des membres de la superclasse de
        // Camera2Capturer, les autres champs de Camera2Session.
        Object stateLock = readField(capturer, Camera2Capturer.class.getSuperclass(), "stateLock");
        Object currentSession;
        // currentSession is read under the capturer's own lock.
        synchronized (stateLock) {
            currentSession = readField(capturer, Camera2Capturer.class.getSuperclass(), "currentSession");
        }
        if (currentSession == null) {
            return null;
        }
        // Matched by class name because Camera2Session is not referenced as a type here.
        if (!"org.webrtc.Camera2Session".equals(currentSession.getClass().getName())) {
            return null;
        }
        Class<?> sessionClass = currentSession.getClass();
        Object captureSession = readField(currentSession, sessionClass, "captureSession");
        Object device = readField(currentSession, sessionClass, "cameraDevice");
        Object surface = readField(currentSession, sessionClass, "surface");
        Object characteristics = readField(currentSession, sessionClass, "cameraCharacteristics");
        Object cameraThread = readField(currentSession, sessionClass, "cameraThreadHandler");
        // Bornes du CaptureFormat, divisées par fpsUnitFactor (1 par défaut).
        Object captureFormat = readField(currentSession, sessionClass, "captureFormat");
        // If the field is absent, readField throws and apply reports reflection.
        Object unitFactor = readField(currentSession, sessionClass, "fpsUnitFactor");
        // Any null field is treated as no session.
        if (captureSession == null || device == null || surface == null
                || characteristics == null || cameraThread == null
                || captureFormat == null) {
            return null;
        }
        CameraEnumerationAndroid.CaptureFormat format =
                (CameraEnumerationAndroid.CaptureFormat) captureFormat;
        // Bounds of 15000..30000 with a factor of 1000 give 15..30, and a null or non-positive
        // factor counts as 1.
        int factor = unitFactor instanceof Integer && ((Integer) unitFactor).intValue() > 0
                ? ((Integer) unitFactor).intValue() : 1;
        return new Session(
                (CameraCaptureSession) captureSession,
                (CameraDevice) device,
                (Surface) surface,
                (CameraCharacteristics) characteristics,
                (Handler) cameraThread,
                format.framerate.min / factor,
                format.framerate.max / factor);
    }

    private static Object readField(Object target, Class<?> clazz, String name)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
