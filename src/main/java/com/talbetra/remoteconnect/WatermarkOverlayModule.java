package com.talbetra.remoteconnect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Module JS natif : rend (ou efface) le badge watermark "👁 <identityId>" EN OVERLAY
 * système (WindowManager TYPE_APPLICATION_OVERLAY). JS appelle setIdentity(...).
 */
public class WatermarkOverlayModule extends ReactContextBaseJavaModule {

    private static final String EYE = "\ud83d\udc41"; // œil
    // Décalage vertical du badge depuis le haut de l'écran, en dp.
    private static final int BADGE_TOP_DP = 108;

    /**
     * Badge work is posted to the main looper, and every read and write of sBadge happens there.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The field is static, so one badge is shared by all module instances.
     */
    private static TextView sBadge;

    public WatermarkOverlayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WatermarkOverlay";
    }

    /**
     * Rounds dp to pixels, so 108 dp at density 2.75 gives 297 px.
     */
    private static int dp(Context context, int dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    /** Crée le badge en overlay système (translucide, non cliquable). Doit être appelé en thread UI. */
    private static void createBadge(Context context) {
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        badge.setSingleLine(true);
        badge.setEllipsize(TextUtils.TruncateAt.END);
        badge.setMaxWidth(dp(context, 280));
        int padH = dp(context, 12);
        int padV = dp(context, 6);
        badge.setPadding(padH, padV, padH, padV);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC1F2937); // ~80 % opaque
        bg.setCornerRadius(dp(context, 20)); // pilule
        // Keeps the stroke at least 1 px, even if rounding at a low density gives 0.
        bg.setStroke(Math.max(1, dp(context, 1)), 0x33FFFFFF); // liseré clair subtil
        badge.setBackground(bg);

        // TYPE_APPLICATION_OVERLAY exists only from O, so earlier versions use TYPE_PHONE.
        int overlayType =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;

        // The window is not focusable and not touchable, so input goes to whatever is underneath.
        int flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        WindowManager.LayoutParams lp =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        overlayType,
                        flags,
                        PixelFormat.TRANSLUCENT);
        // x and y are offsets from the top and start edges.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = dp(context, 12);
        lp.y = dp(context, BADGE_TOP_DP);

        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            throw new IllegalStateException("WindowManager indisponible");
        }
        // This may throw if the overlay permission is missing, and sBadge stays null in that case.
        windowManager.addView(badge, lp);
        sBadge = badge;
    }

    /** Retire l'overlay (thread UI). */
    private static void removeOverlayOnMain() {
        TextView badge = sBadge;
        // Cleared before removeView, so a failed removal never leaves a stale reference that
        // blocks creating a new badge.
        sBadge = null;
        if (badge != null) {
            try {
                WindowManager windowManager =
                        (WindowManager)
                                badge.getContext().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.removeView(badge);
                }
            } catch (Exception ignored) {
                // Déjà détachée / fenêtre invalide — on ignore.
            }
        }
    }

    /**
     * Indique si l'app a l'autorisation "afficher par-dessus les autres apps" (overlay).
     * Ne rejette jamais : au pire `false`.
     */
    @ReactMethod
    public void canDrawOverlays(Promise promise) {
        try {
            promise.resolve(Settings.canDrawOverlays(getReactApplicationContext()));
        } catch (Exception ignored) {
            // Erreur inattendue : on considère la permission refusée.
            promise.resolve(false);
        }
    }

    /**
     * Rend l'overlay avec le préfixe "👁 <identityId>", ou l'efface si id vide/null.
     * Résout true si affiché, false sinon (identité vide, permission manquante, erreur).
     */
    @ReactMethod
    public void setIdentity(String identityId, Promise promise) {
        // Whitespace-only ids count as empty and clear the badge.
        String id = identityId == null ? "" : identityId.trim();
        if (id.isEmpty()) {
            // Identité absente → on retire l'overlay s'il existe.
            sMainHandler.post(WatermarkOverlayModule::removeOverlayOnMain);
            promise.resolve(false);
            return;
        }

        Context context = getReactApplicationContext();

        // Vérifie la permission "afficher par-dessus les autres apps" avant toute création.
        try {
            // This is checked on the calling thread, and the permission can still be revoked
            // before the posted task runs, which is why that task has its own catch.
            if (!Settings.canDrawOverlays(context)) {
                promise.resolve(false);
                return;
            }
        } catch (Exception ignored) {
            promise.resolve(false);
            return;
        }

        // Crée / met à jour l'overlay sur le thread UI, puis confirme via la promesse.
        sMainHandler.post(
                () -> {
                    try {
                        // An existing badge is reused and only its text changes.
                        if (sBadge == null) {
                            createBadge(context);
                        }
                        sBadge.setText(EYE + "  " + id);
                        // Resolves only after the view has been added to the window manager.
                        promise.resolve(true);
                    } catch (Exception ignored) {
                        // Création impossible (autorisation retirée entre-temps, etc.).
                        removeOverlayOnMain();
                        promise.resolve(false);
                    }
                });
    }

    /** Efface l'overlay s'il est affiché. Résout toujours true. */
    @ReactMethod
    public void clear(Promise promise) {
        // Resolves before the posted removal has run.
        sMainHandler.post(WatermarkOverlayModule::removeOverlayOnMain);
        promise.resolve(true);
    }
}
