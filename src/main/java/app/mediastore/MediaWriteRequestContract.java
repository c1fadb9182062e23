/*
 * Builds an intent asking the user to grant write access to a set of media URIs, and turns the
 * activity result into a Boolean. createIntent and parseResult cast the Serializable input to
 * WriteRequestInput, then hand off to createWriteIntent and checkResult. The content resolver is
 * looked up from the provider's current context each time an intent is built.
 */
package app.mediastore;

import activityresult.AppContextResultContract;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.MediaStore;

import androidx.activity.result.IntentSenderRequest;

import appcontext.AppContextProvider;

import exceptions.ContextLostException;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class MediaWriteRequestContract implements AppContextResultContract {
    private final AppContextProvider appContextProvider;

    public MediaWriteRequestContract(AppContextProvider appContextProvider) {
        Intrinsics.checkNotNullParameter(appContextProvider, "appContextProvider");
        this.appContextProvider = appContextProvider;
    }

    /**
     * Either a null current context or a null resolver ends in ContextLostException, so callers
     * never receive null.
     */
    private final ContentResolver requireContentResolver() throws ContextLostException {
        Context context = this.appContextProvider.getAppContext().getCurrentContext();
        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        if (contentResolver == null) {
            throw new ContextLostException();
        }
        return contentResolver;
    }

    @Override
    public Object parseResult(Serializable input, int resultCode, Intent intent) {
        return checkResult((WriteRequestInput) input, resultCode, intent);
    }

    @Override
    public Intent createIntent(Context context, Serializable input) throws ContextLostException {
        return createWriteIntent(context, (WriteRequestInput) input);
    }

    public Intent createWriteIntent(Context context, WriteRequestInput input) throws ContextLostException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The resolver comes from the provider, not from the context argument. The returned
        // PendingIntent's sender shows the system write-permission prompt for the URIs in input.
        PendingIntent writeRequest = MediaStore.createWriteRequest(requireContentResolver(), input.getUris());
        Intrinsics.checkNotNullExpressionValue(writeRequest, "createWriteRequest(...)");
        IntentSender intentSender = writeRequest.getIntentSender();
        Intrinsics.checkNotNullExpressionValue(intentSender, "getIntentSender(...)");
        // Wrap the write request's sender so it can be launched as an intent sender request
        IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(intentSender).build();
        // The AndroidX result registry recognizes this action and extra pair, so launching this
        // intent starts the wrapped intent sender rather than an activity.
        Intent intentAction = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", senderRequest);
        Intrinsics.checkNotNullExpressionValue(intentAction, "putExtra(...)");
        return intentAction;
    }

    /**
     * Only RESULT_OK yields true; cancelling or any other code yields false, and the returned
     * intent is never read.
     */
    public Boolean checkResult(WriteRequestInput input, int resultCode, Intent intent) {
        Intrinsics.checkNotNullParameter(input, "input");
        return resultCode == Activity.RESULT_OK;
    }
}
