/*
 * A headless fragment that requests read and write external storage as soon as it is created. A
 * single static callback, set by the caller, gets OK only when both are granted and BAD otherwise.
 */
package com.mivaria.operate.account.silent;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

/**
 * Asks for the two storage permissions and reports whether both were granted. The callback is
 * read when the answer comes, since the caller sets it after starting the activity.
 */
public class PermissionFragment extends Fragment {

    public static final int REQUEST_CODE = 0x51;
    /**
     * Static, so only one request can be pending; a second setCallback replaces the first
     * callback.
     */
    private static AlListener<Void> callback;

    public static void setCallback(AlListener<Void> cb) {
        callback = cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both entries must be granted: one denial gives false, and an empty array from an
        // interrupted request also gives false.
        boolean granted = grantResults.length == 2;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        AlLog.v("[PERMISSION] storage granted: %s", granted);
        // The callback is taken and cleared before use, so a later answer without a new
        // setCallback reaches no one.
        AlListener<Void> cb = callback;
        callback = null;
        getActivity().finish();
        if (cb != null) {
            cb.onFinished(granted ? AlResult.OK : AlResult.BAD);
        }
    }
}
