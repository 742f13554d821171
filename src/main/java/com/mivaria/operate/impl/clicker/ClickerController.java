/*
 * Coordinates the clicker. It owns the recorder (RecordReceiver), the continuous-click runner
 * (ContinuousClick), the scheme holder (EventClickerProvider), screenshot handling and config
 * loading, and keeps public flags describing the current session. Entry methods such as
 * enterRecordMode, enterClickExecute and enterPreview post to the UI thread, where they first
 * initialise or select a scheme in eventProvider and only then enter the matching runner. Exit
 * paths pick the runner by the scheme's type and, on a manual exit, clear the scheme, the flags
 * and the screenshot. Most remaining methods delegate directly to one collaborator.
 */
package com.mivaria.operate.impl.clicker;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.clicker.click.ContinuousClick;
import com.mivaria.operate.impl.clicker.record.RecordReceiver;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.impl.support.DLLToast;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;

/**
 * 快手点击处理，负责处理录制，执行，持续点击，屏幕截图，退出等核心操作方法
 */
public class ClickerController {
    /**
     * Set true by every enter method and false by stopClicker and exitRecord.
     */
    public boolean active;

    /**
     * Set by deleteEvent, setModified and enterPreview's "modify" flag, and cleared by a resetting
     * stopClicker or setModified(false). The page reads it through isModifyClicker.
     */
    public boolean modified;

    public boolean nameModified;

    public boolean resetPending;

    /**
     * Set when a saved record scheme is entered for playback, and cleared by enterRecordMode and
     * by a manual exit; getIfSaving returns it.
     */
    public boolean executing;

    /**
     * True once a saved scheme (id other than -1) is entered, and false after entering an edit
     * mode.
     */
    public boolean schemeLoaded;

    /**
     * Reported to the page as "execute". Entering a saved scheme stores the inverse of the
     * request's edit flag here, and entering an edit mode clears it.
     */
    public boolean edit;

    /**
     * Each collaborator is created once per controller and reused across sessions; eventProvider
     * holds the scheme that the enter, delete and exit methods read.
     */
    public final EventClickerProvider eventProvider = new EventClickerProvider();

    public final SimulateEvent simulateEvent = new SimulateEvent();

    public final RecordReceiver recordReceiver = new RecordReceiver();

    public final ContinuousClick continuousClick = new ContinuousClick();

    public final ClickerConfProvider confProvider = new ClickerConfProvider();

    public final ScreenshotManager screenshotManager = new ScreenshotManager();

    public EventClickerProvider getEventProvider() {
        return eventProvider;
    }

    public final Activity gameActivity() {
        // Looked up on every call, so it always follows the provider's current game activity.
        return DLLImplApk.singleton().getProvider().gameActivity();
    }

    public String getRecordStatus() {
        return recordReceiver.getStatus();
    }

    public void clearSimulate() {
        simulateEvent.clear();
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean getIfSaving() {
        return executing;
    }

    public boolean isRecording() {
        return recordReceiver.isBeforeExecuting();
    }

    public Boolean isEdit() {
        return edit;
    }

    public String getSchemeString() {
        return String.valueOf(eventProvider.getScheme());
    }

    public boolean isBusy() {
        // Busy while either runner is executing.
        return recordReceiver.isExecuting() || continuousClick.isExecuting();
    }

    public boolean isSchemeLoaded() {
        return schemeLoaded;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isNameModified() {
        return nameModified;
    }

    public boolean isPendingReset() {
        return resetPending;
    }

    public boolean isActive() {
        return active;
    }

    public void stopRecording() {
        recordReceiver.stop();
    }

    public void resetAll() {
        continuousClick.reset();
        recordReceiver.reset();
    }

    public void resetSimulateAndRecord() {
        simulateEvent.clear();
        recordReceiver.clear();
    }

    public void refreshClickerConf() {
        this.confProvider.refreshConf();
    }

    public void setNameModified(boolean nameModified) {
        this.nameModified = nameModified;
    }

    public void startRecord(boolean preview, String scheme, boolean multiClick, int clickAreaSize, int hiddenCountDown) {
        recordReceiver.start(preview, scheme, multiClick, clickAreaSize, hiddenCountDown);
    }

    public void setContinuousCount(int count) {
        continuousClick.setCount(count);
    }

    public void deleteEvent(int index) {
        //判断该方案只有一条数据，不可删除
        if (index == 0 && eventProvider.getEventList().size() == 1) {
            DLLToast.show(Res.string("thee_ope_clicker_click_delete_save_one_tip"));
            return;
        }
        // modified is set before the range check. With a valid index the event leaves both the
        // scheme's live list and the continuous-click overlay.
        modified = true;
        if (index < eventProvider.getEventList().size() && !eventProvider.getEventList().isEmpty()) {
            eventProvider.getEventList().remove(index);
            continuousClick.removeEvent(gameActivity(), index);
            // Replays from the new last position as a single click; for example, deleting index 1
            // of three events leaves two, so playClick(1, true) is called.
            playClick(eventProvider.getEventList().size() - 1, true);
        }
    }

    public void startContinuousClick(boolean preview, String schemeJson, boolean multiClick, int clickAreaSize, int hiddenCountDown) {
        continuousClick.start(preview, schemeJson, multiClick, clickAreaSize, hiddenCountDown);
    }

    public boolean isClickRunning() {
        return continuousClick.isExecuting();
    }

    public void stopContinuous() {
        continuousClick.stop();
    }

    public void runContinuous() {
        continuousClick.run();
    }

    public void runRecord() {
        recordReceiver.run();
    }

    public void restartContinuous() {
        continuousClick.execute();
    }

    public void playClick(int position, boolean singleClick) {
        continuousClick.play(position, singleClick);
    }

    public void playClickOnce(int position) {
        continuousClick.playOnce(position);
    }

    public void stopContinuousClick() {
        continuousClick.stop();
    }

    public void getClickerConfig(JSONObject param, JSONObject callbacks, IOperate.Callback callback) {
        this.confProvider.getClickerConfig(param, callbacks, callback);
    }

    public void saveGlobalConfig(JSONObject args, JSONObject callbacks, IOperate.Callback callback) {
        SchemeManage.saveGlobalConfig(args, callbacks, callback);
    }

    public void saveScheme(JSONObject args, JSONObject callbacks, IOperate.Callback callback) {
        // Null args returns without any callback. "update" defaults to false.
        if (args == null) {
            return;
        }
        String scheme = args.optString("scheme");
        boolean update = args.optBoolean("update", false);
        // The page's scheme JSON replaces the current scheme before SchemeManage saves it, so the
        // saved scheme is exactly what the page sent.
        eventProvider.loadScheme(scheme);
        SchemeManage.saveScheme(callbacks, callback, null, true, update);
    }

    public void deleteScheme(int id, JSONObject callbacks, IOperate.Callback callback) {
        SchemeManage.deleteScheme(id, callbacks, callback);
    }

    /**
     * 清屏
     */
    public void clearScreenshot() {
        screenshotManager.clear();
    }

    public void captureScreenshot(Activity activity, final JSONObject callbacks, final String pathName, final IOperate.Callback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Capture and show both run on the UI thread, with capture first so show has
                // something to display.
                screenshotManager.capture(callbacks, pathName, callback);
                screenshotManager.show();
            }
        });
    }

    public void exitRecord(boolean reset) {
        active = false;
        recordReceiver.exit(gameActivity(), reset);
        // Only a reset discards the scheme, resets the floating button and clears the screenshot;
        // a non-reset exit keeps the scheme for re-entry.
        if (reset) {
            eventProvider.clearScheme();
            DLLImplApk.singleton().getProvider().fabReset("");
            screenshotManager.clear();
        }
    }

    public void stopClicker(boolean reset) {
        active = false;
        continuousClick.exit(gameActivity(), reset);
        // Unlike exitRecord, this resets the floating button on every stop, whether or not reset
        // is set.
        DLLImplApk.singleton().getProvider().fabReset("");
        if (reset) {
            eventProvider.clearScheme();
            resetPending = false;
            modified = false;
            screenshotManager.clear();
        }
    }

    public void enterRecordMode(final boolean edit) {
        // All flag changes and the recorder entry happen on the UI thread, not on the JavaScript
        // bridge thread that usually calls this.
        gameActivity().runOnUiThread(() -> {
            executing = false;
            active = true;
            // An edit entry (reset) starts a new record-type scheme; otherwise any existing scheme
            // is kept.
            eventProvider.initScheme(EventClickerProvider.typeRecord, edit);
            nameModified = false;
            recordReceiver.enter(gameActivity(), edit);
            recordReceiver.setPlayable(true);
            if (edit) {
                schemeLoaded = false;
                ClickerController.this.edit = false;
            }
        });
    }

    public void enterClickMode(final boolean edit) {
        gameActivity().runOnUiThread(() -> {
            active = true;
            // While the continuous-click overlay is already showing, the current scheme and name
            // flag are kept instead of being reinitialised.
            if (!ContinuousClick.isShowing()) {
                eventProvider.initScheme(EventClickerProvider.typeExecute, edit);
                nameModified = false;
            }
            continuousClick.enter(gameActivity(), false, false, edit);
            if (edit) {
                schemeLoaded = false;
                ClickerController.this.edit = false;
            }
        });
    }

    public void enterRecordPlayback(final int schemeId, final boolean edit, String eventParam) {
        gameActivity().runOnUiThread(() -> {
            active = true;
            // The existing scheme is kept here, and selectScheme then replaces it with the saved
            // one whose id matches. An id of -1 leaves the current scheme, such as the one
            // enterPreview just loaded, and marks it not playable.
            eventProvider.initScheme(EventClickerProvider.typeRecord, false);
            nameModified = true;
            eventProvider.selectScheme(schemeId);
            recordReceiver.enter(gameActivity(), edit);
            recordReceiver.setPlayable(schemeId != -1);
            recordReceiver.refresh();
            if (schemeId != -1) {
                executing = true;
                SaveSchemeProvider.selected = true;
                nameModified = true;
                schemeLoaded = true;
                // Stores the inverse of the request's edit flag, which getClickerScheme reports as
                // "execute".
                ClickerController.this.edit = !edit;
            }
            if (!TextUtils.isEmpty(eventParam)) {
                ImplEventReport.report(eventParam);
            }
        });
    }

    public void enterClickExecute(final int schemeId, final boolean preview, final boolean showMask, String eventParam) {
        gameActivity().runOnUiThread(() -> {
            active = true;
            if (!ContinuousClick.isShowing()) {
                eventProvider.initScheme(EventClickerProvider.typeExecute, false);
                nameModified = false;
            }
            eventProvider.selectScheme(schemeId);
            // Preview is passed as true only for a saved scheme; id -1 always enters without
            // preview.
            continuousClick.enter(gameActivity(), schemeId != -1 && preview, showMask, false);
            if (schemeId != -1) {
                SaveSchemeProvider.selected = true;
                nameModified = true;
                schemeLoaded = true;
                edit = preview;
            }
            // Reporting happens only without a mask, so calls from the JavaScript bridge (showMask
            // true) and from enterPreview never report.
            if (!showMask && !TextUtils.isEmpty(eventParam)) {
                ImplEventReport.report(eventParam);
            }
        });
    }

    public void enterPreview(JSONObject param) {
        if (param == null) {
            return;
        }
        // Preview requires a non-empty token; without one the call is silently ignored.
        if (TextUtils.isEmpty(DLLImplApk.singleton().getProvider().getToken())) {
            return;
        }
        gameActivity().runOnUiThread(() -> {
            int type = new DLLJson(param.optString("scheme")).getInt("type");
            // The scheme's "type" picks the runner: typeExecute (1) goes to click execution, and
            // any other value goes to record playback. For example, {"type":2,...} leads to
            // enterRecordPlayback(-1, true, "").
            boolean click = type == EventClickerProvider.typeExecute;
            eventProvider.loadScheme(param.optString("scheme"));
            Scheme scheme = eventProvider.getScheme();
            if (scheme != null) {
                scheme.prepare();
            }
            if (click) {
                // Already on the UI thread, the nested runOnUiThread runs immediately. So the
                // runner is entered with the just-loaded scheme (id -1) before restartContinuous
                // starts it.
                enterClickExecute(-1, false, true, "");
                restartContinuous();
            } else {
                enterRecordPlayback(-1, true, "");
            }
            //是否修改参数
            if (param.optBoolean("modify")) {
                modified = true;
            }
            // Written last, so the request's modifyName (false when absent) overrides whatever the
            // enter call set.
            nameModified = param.optBoolean("modifyName");
        });
    }

    public void stopPreview(Activity activity) {
        Scheme scheme = GameTool.getInstance().getClicker().eventProvider.getScheme();
        // With nothing loaded there is nothing to pause; otherwise the scheme type decides which
        // runner pauses.
        if (scheme == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (scheme.type == EventClickerProvider.typeExecute) {
                continuousClick.pause();
            } else {
                recordReceiver.pause();
            }
        });
    }

    public void exitClickerMode(boolean isManual, boolean saving, int type) {
        gameActivity().runOnUiThread(() -> {
            Scheme scheme = GameTool.getInstance().getClicker().eventProvider.getScheme();
            // Without a scheme, a type 0 exit is ignored, while a non-zero type still selects
            // which runner to stop.
            if (scheme == null && type == 0) {
                return;
            }
            if (saving) {
                // A saving exit resets both runners before the mode-specific exit.
                GameTool.getInstance().getClicker().resetAll();
            }
            int schemeType = scheme == null ? type : scheme.type;
            if (schemeType == EventClickerProvider.typeExecute) {
                stopClicker(isManual);
            } else {
                exitRecord(isManual);
            }
            // A manual exit also clears the pending reset, the executing flag and the screenshot.
            if (isManual) {
                resetPending = false;
                executing = false;
                clearScreenshot();
            }
        });
    }

    public void executeScheme() {
        if (eventProvider.getScheme() == null) {
            return;
        }
        // playModes 0 and 2 start continuous execution, and 1 replays from the last event. For
        // example, with 4 events and playMode 1, playClick(3, false) is called. Any other value
        // does nothing.
        if (eventProvider.getScheme().playMode == 0) {
            continuousClick.execute();
            return;
        }
        if (eventProvider.getScheme().playMode == 1) {
            int position = GameTool.getInstance().getClicker().getEventProvider().getEventList().size() - 1;
            playClick(position, false);
            return;
        }
        if (eventProvider.getScheme().playMode == 2) {
            continuousClick.execute();
        }
    }
}
