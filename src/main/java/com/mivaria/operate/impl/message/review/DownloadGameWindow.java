/*
 * Listens for the system DownloadManager's completion broadcast and, when the finished download is
 * the configured vending app, opens a window in the game activity whose button starts the package
 * installer on the file. The receiver and the window live in static fields, so register(),
 * unregister() and show() share one of each, and register() always clears the old pair first.
 */
package com.mivaria.operate.impl.message.review;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageDialog;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.compat.ReceiverCompat;

/**
 * For the plug-in's session, waits for the vending app that ImplVendingAppAction downloads (from
 * the configured vendingAppUrl) to complete and offers to install it in a small window.
 */
public class DownloadGameWindow {

    /**
     * MIME type sent with the file URI so the view intent resolves to a package installer.
     */
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    public static BroadcastReceiver receiver;
    public static MessageDialog window;

    public static void register() {
        // Without this, a second register would leave the first receiver registered and still
        // listening.
        unregister();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every completed download in the system arrives here; show filters out all but
                // the vending app.
                show(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download provider is another app, so the receiver must be exported to hear it.
        if (Build.VERSION.SDK_INT >= 33) {
            AlContext.appContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            AlContext.appContext().registerReceiver(receiver, filter);
        }
    }

    public static void unregister() {
        ReceiverCompat.unregisterReceiver(receiver);
        receiver = null;
        // The window is closed as well, so it does not outlive the receiver that opened it.
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    public static void show(long id) {
        DownloadManager dm = (DownloadManager) AlContext.appContext().getSystemService(Context.DOWNLOAD_SERVICE);
        String title;
        // Only the vending app's download, once it succeeded
        try (Cursor c = dm.query(new DownloadManager.Query().setFilterById(id))) {
            // Returns without a window when there is no row, the download did not succeed, or its
            // URI is not exactly vendingAppUrl; try-with-resources closes the cursor on every
            // path.
            if (c == null || !c.moveToFirst()
                    || c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL
                    || !ImplOpeProvider.getInstance().getConfigModel().vendingAppUrl.equals(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))) return;
            title = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
        }
        // A content URI for the finished file, which the install intent hands on.
        Uri uri = dm.getUriForDownloadedFile(id);
        AlLog.v("[DLL-DOWNLOAD] complete: %s, %s", id, uri);
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        // Only one window at a time: a second completion replaces the first.
        if (window != null) window.dismiss();
        window = new MessageDialog(activity, DLLRes.getString(Res.string("thee_ope_impl_download_complete")), title,
                DLLRes.getString(Res.string("thee_ope_impl_download_install")), () -> {
            Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(install);
        });
        window.show();
    }
}
