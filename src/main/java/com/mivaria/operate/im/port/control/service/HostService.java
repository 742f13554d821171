/*
 * On every start it makes sure the IM context and the SDK context exist, then queues
 * ReportConfTask on the shared request executor; it is neither bound nor restarted by the system.
 */
package com.mivaria.operate.im.port.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.report.task.ReportConfTask;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.network.Request;

/**
 * The IM service of the host process: on each start it pulls the report configuration.
 */
public class HostService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set only when empty, so a context already stored in this process is kept.
        if (ImProvider.getContext() == null) {
            ImProvider.setContext(getApplicationContext());
        }
        if (AlContext.appContext() == null) {
            AlContext.init(this); // the pull reads App and Device, which need it
        }
        // Runs off the main thread, and each start queues one more pull.
        Request.EXECUTOR.execute(new ReportConfTask());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
