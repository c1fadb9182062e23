/*
 * Drives TransferSyncService through start, update, stop and destroy. It checks the manifest
 * declaration, the foreground notification built from intent extras, and the LIFECYCLE flags at
 * each step. Each start intent is fed to the same ServiceController with startCommand and a
 * growing start id. The service's effects are read from its Robolectric shadow and from the
 * notification manager.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class TransferSyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void progressNotificationFromStartToStop() throws Exception {
        // Read from the merged manifest: the service must declare the data sync foreground type
        // and must not be exported.
        ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, TransferSyncService.class), 0);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, info.getForegroundServiceType());
        assertFalse(info.exported);

        // startForegroundService only records the intent; the service itself is built below from
        // getNextStartedService.
        app.startForegroundService(new Intent(app, TransferSyncService.class)
                .putExtra("channelName", "Transfers").putExtra("title", "Upload")
                .putExtra("text", "a.bin").putExtra("percent", 130));
        ServiceController<TransferSyncService> service = Robolectric
                .buildService(TransferSyncService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id is used for the foreground notification and is checked again after the stop.
        assertEquals(7342, shadow.getLastForegroundNotificationId());
        Notification shown = shadow.getLastForegroundNotification();
        assertEquals("rcp_transfer_sync", shown.getChannelId());
        // The channel is created under the fixed id and takes its user-visible name from the
        // channelName extra.
        assertEquals("Transfers", manager.getNotificationChannel("rcp_transfer_sync").getName());
        assertEquals("Upload", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("a.bin", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertFalse(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        // The small icon is expected to be the application's icon resource.
        assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        assertTrue(TransferSyncService.LIFECYCLE.isStarted());

        // A second start on the same service: the empty title must fall back to the default, and
        // with no percent the progress becomes indeterminate.
        service.withIntent(new Intent(app, TransferSyncService.class).putExtra("title", "").putExtra("text", "b.bin"))
                .startCommand(0, 2);
        shown = shadow.getLastForegroundNotification();
        assertEquals("Relayo", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("b.bin", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // The stop action must leave foreground, stop the service and remove notification 7342,
        // and LIFECYCLE must record that the stop was honoured.
        service.withIntent(new Intent(TransferSyncService.ACTION_STOP)).startCommand(0, 3);
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
        assertNull(shadowOf(manager).getNotification(7342));
        assertTrue(TransferSyncService.LIFECYCLE.isStopHonoured());

        // Destroy resets both LIFECYCLE flags to false.
        service.destroy();
        assertFalse(TransferSyncService.LIFECYCLE.isStarted());
        assertFalse(TransferSyncService.LIFECYCLE.isStopHonoured());
    }
}
