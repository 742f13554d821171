/*
 * Requests the recall banner on each foreground and opens a dialog when the reply has data. When
 * next_time is positive, it schedules the next request on the shared time machine. Going to the
 * background removes the pending task and closes the dialog.
 */
package com.mivaria.operate.impl.message.recall;

import com.mivaria.operate.impl.main.ImplLifecycle;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplTimeMachine;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

/**
 * Asks for the recall banner on foreground, shows it when the reply has data, and asks again after
 * the reply's next_time (active seconds).
 */
public class RecallBanner implements ImplLifecycle.Listener {

    public ImplTimeMachine.TimeObserver nextRequest;
    public RecallBannerDialog dialog;

    public final void request() {
        ImplOpeProvider provider = ImplOpeProvider.getInstance();
        Map<String, String> data = provider.getCommonParams().build();
        data.put("token", provider.user().token);
        Request.post().api(ImplApiProvider.url("ad-recallBanner")).body(data).execute(RecallBannerModel.class, result -> {
            // A failed reply schedules nothing, so no further request comes until the next
            // foreground.
            if (!result.success()) {
                AlLog.v("[RECALL] no banner: %s", result.message());
                return;
            }
            RecallBannerModel model = result.data();
            if (model.hasData) {
                dialog = new RecallBannerDialog(provider.activity(), model);
                dialog.show();
            }
            if (model.nextTime > 0) {
                scheduleRequest(model.nextTime);
            }
        });
    }

    public final void scheduleRequest(long seconds) {
        nextRequest = new ImplTimeMachine.RelativeConditionTask(seconds) {
            @Override
            public void onTick(boolean active, long sysIdle, long totalSeconds, long elapse) {
                if (!active) return;
                // Only active seconds count: with next_time 60 and 1-second ticks, the request
                // fires on the sixtieth active tick, and cancel() makes the machine drop this
                // task.
                condition += elapse;
                if (condition >= left) {
                    cancel();
                    request();
                }
            }
        };
        // Ticks run on the main looper, so the repeated request() starts from there.
        ImplOpeProvider.getInstance().timeMachine().addObserver(nextRequest);
    }

    @Override
    public void onForeground() {
        request();
    }

    @Override
    public void onBackground() {
        ImplOpeProvider.getInstance().timeMachine().removeObserver(nextRequest);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
