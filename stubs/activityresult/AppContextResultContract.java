/*
 * Stand-in for Expo modules core's AppContextResultContract (Expo's runtime needs React Native's,
 * which cannot run here): builds the intent an activity result launcher starts, and reads its
 * result.
 */
package activityresult;

import android.content.Context;
import android.content.Intent;

import exceptions.ContextLostException;

import java.io.Serializable;

public interface AppContextResultContract {
    Intent createIntent(Context context, Serializable input) throws ContextLostException;

    Object parseResult(Serializable input, int resultCode, Intent intent);
}
