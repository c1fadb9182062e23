/*
 * Stand-in for React Native's ReactActivity (host runtime, not runnable here): the activity that
 * would show the JS screen; the JS screen cannot run here, so it is a plain activity.
 */
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
}
