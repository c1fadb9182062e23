package com.talbetra.remoteconnect;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/** Reports attached physical keyboards and mice to JS. */
public class HardwareInputModule extends ReactContextBaseJavaModule implements InputManager.InputDeviceListener {
  /**
   * Null when the input service is unavailable; device-change events are then never sent, though
   * getInputState still works.
   */
  private final InputManager inputManager;

  public HardwareInputModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Attached at construction so emit can reach JS before initialize runs.
    HardwareInputHolder.attach(reactContext);
    inputManager = (InputManager) reactContext.getSystemService(Context.INPUT_SERVICE);
  }

  /**
   * Reports whether a non-virtual physical keyboard or mouse is attached. Devices without
   * a vendor and product id are skipped.
   */
  private WritableMap currentState() {
    boolean hasKeyboard = false;
    boolean hasMouse = false;
    // Scans every device on each call; the result is a snapshot, nothing is cached.
    for (int id : InputDevice.getDeviceIds()) {
      InputDevice device = InputDevice.getDevice(id);
      if (device == null || device.isVirtual()) {
        continue;
      }
      // Skip devices that report neither a vendor nor a product id.
      if (device.getVendorId() == 0 && device.getProductId() == 0) {
        continue;
      }
      final int sources = device.getSources();
      // Only an alphabetic keyboard counts as a physical keyboard.
      if ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
          && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
        hasKeyboard = true;
      }
      // A mouse pointer that is not also a touchscreen.
      if ((sources & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE
          && (sources & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN) {
        hasMouse = true;
      }
    }
    WritableMap map = Arguments.createMap();
    map.putBoolean("hasKeyboard", hasKeyboard);
    map.putBoolean("hasMouse", hasMouse);
    return map;
  }

  private void emitDevices() {
    HardwareInputHolder.emit(HardwareInputHolder.EVENT_DEVICES, currentState());
  }

  /**
   * Never rejects: any failure resolves with both flags false.
   */
  @ReactMethod
  public void getInputState(Promise promise) {
    try {
      promise.resolve(currentState());
    } catch (Exception e) {
      WritableMap map = Arguments.createMap();
      map.putBoolean("hasKeyboard", false);
      map.putBoolean("hasMouse", false);
      promise.resolve(map);
    }
  }

  @Override
  public String getName() {
    return "HardwareInput";
  }

  @Override
  public void initialize() {
    super.initialize();
    if (inputManager != null) {
      // A null handler means callbacks run on the calling thread's looper.
      inputManager.registerInputDeviceListener(this, null);
    }
  }

  @Override
  public void invalidate() {
    if (inputManager != null) {
      inputManager.unregisterInputDeviceListener(this);
    }
    // The flag is static, so it is reset here; a later module instance would otherwise inherit key
    // forwarding.
    HardwareInputHolder.setKeyboardCaptureEnabled(false);
    HardwareInputHolder.detach(getReactApplicationContext());
    super.invalidate();
  }

  @Override
  public void onInputDeviceAdded(int deviceId) {
    // Each add, change or removal re-sends the full state, not just the affected device id.
    emitDevices();
  }

  @Override
  public void onInputDeviceChanged(int deviceId) {
    emitDevices();
  }

  @Override
  public void onInputDeviceRemoved(int deviceId) {
    emitDevices();
  }

  /**
   * No-op; exists only so JS can register event listeners.
   */
  @ReactMethod
  public void addListener(String eventName) {
    // Required by RN for event listeners.
  }

  @ReactMethod
  public void removeListeners(double count) {
    // Required by RN for event listeners.
  }

  /** Toggle keyboard interception: when true, physical key events are forwarded to JS. */
  @ReactMethod
  public void setKeyboardCapture(boolean enabled) {
    HardwareInputHolder.setKeyboardCaptureEnabled(enabled);
  }
}
