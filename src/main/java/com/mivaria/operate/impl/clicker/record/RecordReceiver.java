/*
 * Records and replays the player's own taps over the game activity. enter() adds a transparent
 * layer to the decor view; while the status is RECORDING, its listener appends each touch-down
 * with its position and the time since the previous one. record() moves the status to RECORDING
 * and stop() returns it to IDLE; run() moves it to EXECUTING and pause() to PAUSED. The bar's
 * buttons follow the status. Playback chains taps: each tap's callback advances position and calls
 * next(), so clearing the handler halts it.
 */
package com.mivaria.operate.impl.clicker.record;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.clicker.ClickerConfig;
import com.mivaria.operate.impl.clicker.ClickerController;
import com.mivaria.operate.impl.clicker.ClickerFinishReport;
import com.mivaria.operate.impl.clicker.EventClickerProvider;
import com.mivaria.operate.impl.clicker.TouchEvent;
import com.mivaria.operate.support.Res;

import java.util.List;

/**
 * The record overlay: records the player's taps (position and interval) into the current scheme
 * while they go on to the game, and plays them back.
 */
public class RecordReceiver {
    private static final String IDLE = "idle", RECORDING = "recording", EXECUTING = "executing", PAUSED = "paused";

    private Activity activity;

    private FrameLayout layer;

    private String status = IDLE;

    /**
     * editable shows the record button, and playable shows the play button.
     */
    private boolean editable, playable, multiClick = true;

    /** Time of the last recorded tap. */
    private long last;

    /** Next point to play back, taps sent. */
    private int position, taps;

    private static ClickerController clicker() {
        return GameTool.getInstance().getClicker();
    }

    private static List<TouchEvent> events() {
        return clicker().getEventProvider().getEventList();
    }

    public String getStatus() {
        return status;
    }

    /** Recording (before executing). */
    public boolean isBeforeExecuting() {
        return RECORDING.equals(status);
    }

    public boolean isExecuting() {
        return EXECUTING.equals(status);
    }

    public void enter(Activity activity, boolean edit) {
        removeLayer();
        this.activity = activity;
        layer = new FrameLayout(activity);
        // Only a touch-down becomes a point.
        layer.setOnTouchListener((v, ev) -> {
            if (isBeforeExecuting() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                long now = SystemClock.uptimeMillis();
                // Delays are measured between touch-downs. For example, recording begun at 10000
                // ms uptime with taps at 12500 and 13000 stores delays of 2500 and 500.
                events().add(new TouchEvent((int) ev.getX(), (int) ev.getY(), now - last));
                last = now;
                if (!multiClick) {
                    // With multiClick off, recording ends after the first tap, leaving a one-point
                    // scheme.
                    stop();
                }
            }
            // Not consumed: the tap goes on to the game
            return false;
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer);
        editable = edit;
        refresh();
    }

    public void exit(Activity activity, boolean reset) {
        stop();
        removeLayer();
        if (reset) {
            reset();
        }
    }

    /** Starts after hiddenCountDown s: plays back when preview, else records. */
    public void start(boolean preview, String scheme, boolean multiClick, int clickAreaSize, int hiddenCountDown) {
        if (!TextUtils.isEmpty(scheme)) {
            clicker().getEventProvider().loadScheme(scheme);
        }
        this.multiClick = multiClick;
        // The countdown passes before recording starts. record() resets last when it runs, so the
        // countdown is not counted in the first tap's delay.
        clicker().simulateEvent.post(preview ? this::run : this::record, hiddenCountDown * 1000L);
    }

    /** Plays back, from where it paused. */
    public void run() {
        status = EXECUTING;
        refresh();
        next();
    }

    public void pause() {
        clicker().simulateEvent.clear();
        // Checked before status changes. Pausing a playback keeps position for run(); pausing
        // while recording ends it as IDLE.
        status = isExecuting() ? PAUSED : IDLE;
        refresh();
    }

    public void stop() {
        clicker().simulateEvent.clear();
        // Only playback increments taps, so ending a recording reports nothing.
        if (taps > 0) {
            ClickerFinishReport.getInstance().add(clicker().getEventProvider().getScheme(), taps);
        }
        status = IDLE;
        position = 0;
        taps = 0;
        refresh();
    }

    public void reset() {
        stop();
        playable = false;
        multiClick = true;
    }

    /** Drops the recorded taps. */
    public void clear() {
        // Status is left unchanged, so clearing during a recording keeps recording into the
        // emptied list.
        events().clear();
        refresh();
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
        refresh();
    }

    /** Redraws the bar for the status. */
    public void refresh() {
        if (layer == null) {
            return;
        }
        layer.removeAllViews();
        View bar = LayoutInflater.from(activity).inflate(Res.layout("thee_ope_clicker_bar"), layer, false);
        TextView record = bar.findViewById(Res.id("thee_ope_clicker_record"));
        record.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The record button doubles as stop while recording.
        record.setText(Res.string(isBeforeExecuting() ? "thee_ope_clicker_stop" : "thee_ope_clicker_record"));
        record.setOnClickListener(v -> {
            if (isBeforeExecuting()) {
                stop();
            } else {
                // Both buttons go through the controller with the stored settings, so a new
                // countdown passes before recording or playback begins.
                start(false);
            }
        });
        TextView play = bar.findViewById(Res.id("thee_ope_clicker_play"));
        play.setVisibility(playable ? View.VISIBLE : View.GONE);
        play.setText(Res.string(isExecuting() ? "thee_ope_clicker_pause" : "thee_ope_clicker_play"));
        play.setOnClickListener(v -> {
            if (isExecuting()) {
                pause();
            } else {
                start(true);
            }
        });
        bar.findViewById(Res.id("thee_ope_clicker_exit")).setOnClickListener(v -> clicker().exitClickerMode(true, false, EventClickerProvider.typeRecord));
        layer.addView(bar);
    }

    private void removeLayer() {
        if (layer != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    /** Plays back (from where it paused) when preview, else records, by the stored global settings. */
    private void start(boolean preview) {
        ClickerConfig conf = GameTool.getInstance().getProvider().getConfig().clickerConfig;
        clicker().startRecord(preview, null, conf.multiClick, conf.clickAreaSize, conf.hiddenCountDown);
    }

    private void record() {
        // Ends any playback first, reporting its taps and dropping its queued tap, before the list
        // is replaced.
        stop();
        events().clear();
        // Flags the controller's scheme as modified, since the old points are gone.
        clicker().modified = true;
        status = RECORDING;
        last = SystemClock.uptimeMillis();
        refresh();
    }

    private void next() {
        List<TouchEvent> events = events();
        // A recorded list plays through once. The first tap waits the time between the start of
        // recording and that tap.
        if (position >= events.size()) {
            stop();
            return;
        }
        clicker().simulateEvent.tap(activity, events.get(position), () -> {
            position++;
            taps++;
            next();
        });
    }
}
