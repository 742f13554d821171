/*
 * Base state for one popup message: its index in the controller's list, a status moving from IDLE
 * to READY (set by the controller's timer), then PENDING (checkAndRun) and DONE (complete), and
 * the server JSON from which needShow and popupTime are read. checkAndRun stores the completion
 * callback and either hands the message to onConsume or completes at once. The controller advances
 * to the next message only when complete runs.
 */
package com.mivaria.operate.impl.message;

import android.text.TextUtils;

import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.AlChecker;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

public abstract class MessageModel {
  public static final int STATUS_IDLE = 0;
  public static final int STATUS_READY = 1;
  public static final int STATUS_PENDING = 2;
  public static final int STATUS_DONE = 3;

  public int index;
  public int status;
  public JSONObject json;
  public Runnable onComplete;

  public MessageModel(int index, JSONObject json) {
    this.index = index;
    this.json = json;
    status = STATUS_IDLE;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public boolean isNeedShow() {
    // True only when needShow is exactly 1; a missing key counts as 0.
    return json.optInt("needShow", 0) == 1;
  }

  public void complete() {
    status = STATUS_DONE;
    if (onComplete != null) {
      onComplete.run();
      // Cleared after running so a second complete call does not advance the controller twice.
      onComplete = null;
    }
  }

  public abstract void onDiscard();

  @Override
  public String toString() {
    return "MessageModel{" + "index=" + index + ", status=" + status + '}';
  }

  public int getPopupTime() {
    // Defaults to 20 when the JSON has no popupTime.
    return json.optInt("popupTime", 20);
  }

  public void checkAndRun(Runnable onComplete) {
    status = STATUS_PENDING;
    this.onComplete = onComplete;
    try {
      // An empty user id or an invalid activity completes the message without showing it, so the
      // queue keeps moving.
      if (TextUtils.isEmpty(ImplOpeProvider.getInstance().user().uid)) {
        AlLog.e("[MSG] user id is empty?");
        complete();
      } else if (AlChecker.isActivityValid(ImplOpeProvider.getInstance().activity())) {
        onConsume(this);
      } else {
        AlLog.e("[MSG] game activity invalid?");
        complete();
      }
    } catch (Throwable e) {
      // Any exception from the checks or onConsume also completes the message, so one failing
      // popup does not block the rest.
      complete();
    }
  }

  public abstract void onConsume(MessageModel message);
}
