package com.talbetra.remoteconnect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Service de PREMIER PLAN qui affiche une notification ONGOING + PROGRESS
 * pendant qu'un transfert de fichiers est en cours.
 *
 * ## Contrat
 *
 * - Démarrage (ou mise à jour) : intent avec des extras String (canal, titre,
 *   texte) + un `percent` (int, -1 = indéterminé) ; chaque appel met à jour la
 *   notif et arme le statut.
 * - Arrêt : intent avec l'action {@link #ACTION_STOP} → handleStop()
 *   appelle `stopForeground(REMOVE)` + `stopSelf(startId)` + statut « stop honoré ».
 *
 * ## Icône
 *
 * On réutilise l'icône de l'app via `getApplicationInfo().icon`.
 */
public class TransferSyncService extends Service {

    /**
     * Channel settings are fixed when the channel is first created, because createChannel never
     * updates an existing channel.
     */
    public static final String CHANNEL_ID = "rcp_transfer_sync";

    /** Notification visible pendant que le transfert tourne. */
    public static final int NOTIF_ID = 7342;

    // Action "STOP" reconnue par le service : on appelle `stopForeground()` +
    // `stopSelf()` pour retirer la notif immédiatement.
    public static final String ACTION_STOP = "com.talbetra.remoteconnect.TRANSFER_SYNC_STOP";

    public static final String EXTRA_CHANNEL_NAME = "channelName";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_PERCENT = "percent"; // -1 = indéterminé

    static final TransferSyncLifecycle LIFECYCLE = new TransferSyncLifecycle();

    // Dernière notification appliquée au premier plan. Réutilisée par
    // handleStop() ; si aucune n'a été appliquée, on reconstruit une notif
    // minimale.
    private Notification lastNotification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // STOP : arrêt explicite.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            return handleStop(startId);
        }

        String channelName = extra(intent, EXTRA_CHANNEL_NAME, "Transferts de fichiers");
        String title = extra(intent, EXTRA_TITLE, "Relayo");
        String text = extra(intent, EXTRA_TEXT, "");
        // A missing percent, or a null intent, gives -1, which buildNotification shows as an
        // indeterminate bar.
        int percent = intent != null ? intent.getIntExtra(EXTRA_PERCENT, -1) : -1;

        // On Android O and later the channel must exist before startForeground posts a
        // notification on it.
        createChannel(channelName);
        Notification notification = buildNotification(this, title, text, percent);
        goForeground(notification);
        // A null intent still reaches startForeground first, so the start requirement is met
        // before stopSelf ends the service.
        LIFECYCLE.startHandled();

        // START_NOT_STICKY : le système ne relance pas le service de lui-même.
        if (intent == null) stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The system calls this when the foreground time limit for this service type runs out, and the
     * service has to leave the foreground and stop.
     */
    @Override
    public void onTimeout(int startId, int service) {
        // Délai du système pour ce service de premier plan atteint : on arrête tout.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        LIFECYCLE.reset();
        // Retire la notif au cas où elle traîne encore.
        try {
            // This extra cancel uses the same ID, and any exception is swallowed so destruction
            // always continues.
            NotificationManagerCompat.from(this).cancel(NOTIF_ID);
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * Arrêt propre : repasse au premier plan avec la dernière notification
     * appliquée (ou une notif minimale si aucune ne l'a été), puis
     * `stopForeground(STOP_FOREGROUND_REMOVE)` + `stopSelf(startId)` → notif
     * retirée, service arrêté.
     */
    private int handleStop(int startId) {
        // The service must enter the foreground once per start even when it is asked to stop, so a
        // stop intent sent through startForegroundService does not trip the system's
        // startForeground deadline.
        try {
            Notification notif = lastNotification;
            if (notif == null) {
                // Aucun START honoré : notif minimale de secours.
                createChannel("Transferts de fichiers");
                notif = buildNotification(this, "Relayo", "", -1);
            }
            goForeground(notif);
        } catch (Exception ignored) {
            // Échec du passage au premier plan : on poursuit l'arrêt.
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        // This runs whether or not goForeground succeeded, and stopSelf(startId) is ignored if a
        // newer start arrived in the meantime.
        LIFECYCLE.stopHandled();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    // -------------------------------------------------------------------------
    // Helpers internes (montage / construction de notif)
    // -------------------------------------------------------------------------

    /** Passe au premier plan (type dataSync sur Q+) et mémorise la notification. */
    private void goForeground(Notification notification) {
        // The three-argument form with a type exists only from Q, so earlier versions use the
        // untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIF_ID, notification);
        }
        lastNotification = notification;
    }

    /** Crée le channel idempotent si pas déjà présent. No-op <O. */
    private void createChannel(String channelName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // An existing channel is kept as it is, so a later, different channelName has no effect.
        if (manager == null || manager.getNotificationChannel(CHANNEL_ID) != null) return;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName,
            NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(channelName);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
    }

    /** Notification ongoing + progrès vers l'app. */
    static Notification buildNotification(Context context, String title, String text,
                                          int percent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(context.getApplicationInfo().icon)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOnlyAlertOnce(true);
        // Values above 100 are clamped, so 130 shows as 100, and any negative value gives an
        // indeterminate bar.
        if (percent >= 0) {
            builder.setProgress(100, Math.min(100, percent), false);
        } else {
            builder.setProgress(0, 0, true); // indéterminé.
        }
        PendingIntent intent = launchIntent(context);
        // Without a launch activity, the notification is posted with no tap action.
        if (intent != null) builder.setContentIntent(intent);
        return builder.build();
    }

    /** Ouvre l'app au tap. */
    private static PendingIntent launchIntent(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return null;
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is mandatory from Android 12, and UPDATE_CURRENT refreshes the extras of
        // an existing request-code-0 PendingIntent.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, 0, launch, flags);
    }

    /**
     * Null and empty strings both fall back, so an empty title shows "Relayo".
     */
    private static String extra(Intent intent, String key, String fallback) {
        if (intent != null) {
            String value = intent.getStringExtra(key);
            if (value != null && !value.isEmpty()) return value;
        }
        return fallback;
    }
}
