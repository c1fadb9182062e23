package com.talbetra.remoteconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * View that captures a physical mouse and emits its events to JS as RCPHardwareMouse.
 *
 * Coordinates are emitted as DIPs.
 *
 * Buttons and wheel are sent immediately, while pointer motion is coalesced and flushed
 * at most once per MOVE_FLUSH_MS.
 */
public class HardwareMouseView extends View {
  /** Minimum spacing between move transmissions (~125 Hz). */
  private static final long MOVE_FLUSH_MS = 8;

  /**
   * Pixels per DIP; with density 2.75, x = 550 px is emitted as 200.
   */
  private final float density;
  /**
   * Main looper, so deferred flushes run on the UI thread alongside the touch and hover callbacks
   * and the pending fields see a single thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  // Coalesced absolute pointer position (pixels) awaiting transmission.
  private float pendingX = 0f;
  private float pendingY = 0f;
  private boolean hasPending = false;
  /**
   * Starts at 0, so the first move after creation always flushes immediately.
   */
  private long lastFlush = 0L;

  /**
   * One shared instance, so removeCallbacks can cancel an earlier post.
   */
  private final Runnable flusher = this::flushMove;

  // Currently held button; a release is only emitted for a button that was pressed.
  private String activeButton = null;

  public HardwareMouseView(Context context) {
    super(context);
    setFocusable(false);
    density = context.getResources().getDisplayMetrics().density;
  }

  private static String buttonName(int state) {
    // Right takes priority over Middle; any other state, including no button, reports Left.
    if ((state & MotionEvent.BUTTON_SECONDARY) != 0) return "Right";
    if ((state & MotionEvent.BUTTON_TERTIARY) != 0) return "Middle";
    return "Left";
  }

  private void emitButton(String button, boolean pressed) {
    WritableMap e = Arguments.createMap();
    e.putString("type", "button");
    e.putString("button", button);
    e.putBoolean("pressed", pressed);
    HardwareInputHolder.emit(HardwareInputHolder.EVENT_MOUSE, e);
  }

  /** Coalesce the latest absolute position; flush at most once per MOVE_FLUSH_MS. */
  private void emitMoveAbs(float x, float y) {
    pendingX = x;
    pendingY = y;
    hasPending = true;
    long now = SystemClock.uptimeMillis();
    // With the last flush at 100 ms, a move at 105 is posted for 113, while a move at 108 flushes
    // at once.
    if (now - lastFlush >= MOVE_FLUSH_MS) {
      flushMove();
    } else {
      // Reposting keeps a single pending flush, and it carries the newest position.
      handler.removeCallbacks(flusher);
      handler.postDelayed(flusher, MOVE_FLUSH_MS);
    }
  }

  /** Send the position immediately, bypassing the throttle. */
  private void emitMoveNow(float x, float y) {
    pendingX = x;
    pendingY = y;
    hasPending = true;
    flushMove();
  }

  private void flushMove() {
    // Stops the deferred runnable from resending after an immediate flush already cleared the
    // pending position.
    if (!hasPending) return;
    float dipX = pendingX / density;
    float dipY = pendingY / density;
    hasPending = false;
    lastFlush = SystemClock.uptimeMillis();
    WritableMap e = Arguments.createMap();
    e.putString("type", "move");
    e.putDouble("x", dipX);
    e.putDouble("y", dipY);
    HardwareInputHolder.emit(HardwareInputHolder.EVENT_MOUSE, e);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Sends any last pending position before the queued flush is cancelled.
    flushMove();
    handler.removeCallbacks(flusher);
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE &&
        event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
      // Only vertical scroll is forwarded; a horizontal-only scroll is consumed without an event.
      float dy = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
      if (dy != 0f) {
        WritableMap e = Arguments.createMap();
        e.putString("type", "wheel");
        e.putDouble("scroll", dy);
        HardwareInputHolder.emit(HardwareInputHolder.EVENT_MOUSE, e);
      }
      return true;
    }
    return super.onGenericMotionEvent(event);
  }

  @Override
  public boolean onHoverEvent(MotionEvent event) {
    // Only the first pointer's tool type is checked.
    if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
      return false;
    }
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_HOVER_ENTER) {
      emitMoveAbs(event.getX(), event.getY());
      return true;
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Stored at press time so the release names the same button as the press.
        activeButton = buttonName(event.getButtonState());
        // The position goes out before the press, so JS sees the press at the current pointer
        // location.
        emitMoveNow(event.getX(), event.getY());
        emitButton(activeButton, true);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Only release a button that we actually pressed.
        if (activeButton != null) {
          emitButton(activeButton, false);
          activeButton = null;
        }
        return true;
      case MotionEvent.ACTION_MOVE:
        emitMoveAbs(event.getX(), event.getY());
        return true;
      default:
        // Other mouse actions are consumed without emitting anything.
        return true;
    }
  }
}
