package com.talbetra.remoteconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

/**
 * Reçoit la réponse inline depuis la notification native MessagingStyle,
 * émet l'événement JS et supprime la notification (tag + ID constants).
 */
public class ChatReplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            if (results != null) {
                CharSequence text = results.getCharSequence(ChatNotifyModule.KEY_REPLY);
                // Empty or missing reply text emits nothing.
                if (text != null && text.length() > 0) {
                    ChatNotifyModule.emitReply(text.toString());
                }
            }
        } catch (Exception ignored) {}

        // Supprimer la notification avec le même tag+ID qu'à la publication
        try {
            // This runs even when no text was found or emitting failed, so the shade entry is
            // always cleared after a reply attempt.
            androidx.core.app.NotificationManagerCompat.from(context)
                    .cancel(ChatNotifyModule.NOTIF_TAG, ChatNotifyModule.NOTIF_ID);
        } catch (Exception ignored) {}
    }
}
