/*
 * Finds the installed vending app by resolving activities for the route action and keeping the
 * first whose package carries the prefix. The builder fixes a title string id, and the built
 * Action either launches that activity or, when it is absent, enqueues the APK with
 * DownloadManager. After enqueueing, it tracks the popup click and registers one static
 * package-added receiver that commits the install event once the vending app appears.
 */
package com.mivaria.operate.impl.vending.action;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.mivaria.operate.impl.provider.ImplConfigModel;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.compat.ReceiverCompat;
import com.mivaria.operate.support.track.TrackEvent;
import com.mivaria.operate.support.track.Tracker;

/**
 * Opens the vending app, or downloads it when it is not installed.
 * {@code new ImplVendingAppAction().title(res).build().start(activity, true)}
 */
public class ImplVendingAppAction {

    public static final String ROUTE_ACTION = "com.ssbq.vending.action.ROUTE";
    public static final String PACKAGE_PREFIX = "com.ssbq.";

    /**
     * String resource id used as the download title; 0 until title() is called.
     */
    public int title;
    /** Waits for the downloaded vending app to be installed, to commit install_app_success. */
    public static BroadcastReceiver installReceiver;

    /** The route activity of the installed vending app (a com.ssbq.* package), null when none. */
    public static ActivityInfo vendingApp(Context context) {
        // MATCH_DEFAULT_ONLY keeps only activities declaring the default category. Packages
        // without the prefix are skipped, so another app that also handles the action is never
        // chosen.
        for (ResolveInfo info : context.getPackageManager()
                .queryIntentActivities(new Intent(ROUTE_ACTION), PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo.packageName.startsWith(PACKAGE_PREFIX)) {
                return info.activityInfo;
            }
        }
        return null;
    }

    public ImplVendingAppAction title(int titleRes) {
        title = titleRes;
        return this;
    }

    public Action build() {
        return new Action(title);
    }

    public static class Action {
        public final int title;

        Action(int title) {
            this.title = title;
        }

        /** Opens the vending app; when it is missing, downloads it if {@code download} is set. */
        public void start(Activity activity, boolean download) {
            ActivityInfo app = vendingApp(activity);
            if (app != null) {
                activity.startActivity(new Intent(ROUTE_ACTION).setClassName(app.packageName, app.name));
            } else if (download) {
                download(activity);
            }
        }

        private void download(Activity activity) {
            ImplConfigModel config = ImplOpeProvider.getInstance().getConfigModel();
            // A missing config or an empty URL ends here with a log line and no download.
            String url = config == null ? "" : config.vendingAppUrl;
            if (url.isEmpty()) {
                AlLog.e("[Vending] no download url");
                return;
            }
            // The file goes to the app's external files Downloads directory as vending.apk, with
            // the APK MIME type and a notification kept after completion.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(DLLRes.getString(title))
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "vending.apk");
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = dm.enqueue(request);
            AlLog.v("[Vending] download %s: %s", id, url);
            Tracker.opt("download_app_popup_click").put("source", ImplEventId.EventAttribute.source).commit();
            // Built now with the current source value, but committed only later, by the receiver.
            TrackEvent installed = Tracker.opt("install_app_success").put("source", ImplEventId.EventAttribute.source);
            // Dropping the old receiver first keeps repeated downloads from stacking receivers
            // that would each commit.
            ReceiverCompat.unregisterReceiver(installReceiver);
            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityInfo app = vendingApp(context);
                    // Checks again that a vending app now resolves and that the added package is
                    // that app; the package name is the scheme-specific part, e.g. package:p gives
                    // p. Unregistering before commit makes the event fire once.
                    if (app != null && app.packageName.equals(intent.getData().getSchemeSpecificPart())) {
                        ReceiverCompat.unregisterReceiver(this);
                        installed.commit();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry package: URIs, so a filter without this scheme would match
            // none of them.
            filter.addDataScheme("package");
            ReceiverCompat.registerReceiver(installReceiver, filter);
        }
    }
}
