/*
 * Base class for message popups shown as small floating windows over the game. setupWindow makes
 * the window transparent, undimmed and sized to its content, placed at getGravity plus the
 * subclass offsets. The Back key is handed to the owner activity instead of closing the dialog.
 */
package com.mivaria.operate.impl.message;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mivaria.operate.impl.support.app.AbsDialog;

public abstract class AbsMessageDialog extends AbsDialog {
  public AbsMessageDialog(Activity activity, AbsDialog.Builder builder) {
    super(activity, builder);
    // Lets getOwnerActivity in the key handlers return the activity that receives the forwarded
    // Back key.
    setOwnerActivity(activity);
  }

  @Override
  public void setupWindow() {
    applyTransparentWindow();
  }

  @Override
  public void onDismissed() {}

  // Transparent, non-modal window placed at the given offset;
  // touches outside of it pass through to the window behind
  public final void applyTransparentWindow() {
    Window window = getWindow();
    if (window == null) return;

    WindowManager.LayoutParams params = window.getAttributes();

    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    window.setBackgroundDrawable(new ColorDrawable());
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // The cutout mode field exists only from API 28, so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      params.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    params.dimAmount = 0;
    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // With the default TOP | LEFT gravity, getOffsetX and getOffsetY are distances from the
    // top-left corner.
    params.gravity = getGravity();
    params.x = getOffsetX();
    params.y = getOffsetY();
    window.setAttributes(params);
  }

  public int getGravity() {
    return Gravity.TOP | Gravity.LEFT;
  }

  public abstract int getOffsetX();

  public abstract int getOffsetY();

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes Back so the dialog stays open; the owner activity gets the same key
    // event instead.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Activity owner = getOwnerActivity();
      if (owner != null) {
        owner.onKeyDown(keyCode, event);
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Activity owner = getOwnerActivity();
      if (owner != null) {
        owner.onKeyUp(keyCode, event);
      }
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
}
