/*
 * Relays hardware input to JavaScript through one React context kept in static state. attach and
 * detach set and clear that context, and emit sends a named event map through it, dropping the
 * event when no live React instance exists. handleKeyEvent turns a filtered keyboard event into a
 * key map while the capture flag is on, and its result tells the caller whether the event was
 * consumed.
 */
package com.talbetra.remoteconnect;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/** Process-wide relay of hardware input events (keyboard, devices, mouse) to JS. */
public final class HardwareInputHolder {
  static final String EVENT_KEY = "RCPHardwareKey";
  static final String EVENT_DEVICES = "RCPHardwareInputDevices";
  static final String EVENT_MOUSE = "RCPHardwareMouse";

  /**
   * Volatile so a value written by setKeyboardCaptureEnabled is seen by handleKeyEvent on any
   * thread without locking.
   */
  private static volatile boolean keyboardCaptureEnabled = false;

  private static ReactApplicationContext reactContext;

  private HardwareInputHolder() {
  }

  public static synchronized void attach(ReactApplicationContext context) {
    reactContext = context;
  }

  /**
   * Clears only when the given context is the stored one, so detaching a stale context leaves a
   * newer attached one in place.
   */
  public static synchronized void detach(ReactApplicationContext context) {
    if (reactContext == context) {
      reactContext = null;
    }
  }

  static void emit(String eventName, WritableMap map) {
    // Read once into a local so the null check and the emit call use the same reference.
    ReactContext ctx = reactContext;
    if (ctx == null || !ctx.hasActiveReactInstance()) {
      return;
    }
    try {
      ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, map);
    } catch (Exception ignored) {
      // Best-effort emission.
    }
  }

  /**
   * Forwards a physical keyboard key event to JS while capture is enabled. Returns true
   * when the event was consumed.
   */
  public static boolean handleKeyEvent(KeyEvent event) {
    if (!keyboardCaptureEnabled || event == null) {
      return false;
    }
    // Forward only events from a keyboard source.
    final int source = event.getSource();
    // Every SOURCE_KEYBOARD bit must be set; a source missing any of them is handed back
    // unconsumed.
    if ((source & InputDevice.SOURCE_KEYBOARD) != InputDevice.SOURCE_KEYBOARD) {
      return false;
    }
    // Ignore events without a real device id.
    if (event.getDeviceId() < 0) {
      return false;
    }
    // Never swallow system/navigation keys or hardware volume — pass through natively.
    if (isSystemKey(event.getKeyCode())) {
      return false;
    }
    final int action = event.getAction();
    if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
      return false;
    }
    WritableMap map = Arguments.createMap();
    map.putString("action", action == KeyEvent.ACTION_DOWN ? "down" : "up");
    map.putInt("keyCode", event.getKeyCode());
    map.putInt("metaState", event.getMetaState());
    // Applies the meta state, so Shift with the A key yields 65; keys with no printable character
    // yield 0.
    map.putInt("unicodeChar", event.getUnicodeChar(event.getMetaState()));
    map.putInt("repeatCount", event.getRepeatCount());
    emit(EVENT_KEY, map);
    // Reports the event as consumed even when emit dropped it for lack of a live React context.
    return true;
  }

  public static void setKeyboardCaptureEnabled(boolean enabled) {
    keyboardCaptureEnabled = enabled;
  }

  private static boolean isSystemKey(int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      case KeyEvent.KEYCODE_VOLUME_MUTE:
      case KeyEvent.KEYCODE_HOME:
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_APP_SWITCH:
      case KeyEvent.KEYCODE_POWER:
        return true;
      default:
        return false;
    }
  }
}
