package com.mivaria.operate.account;

import android.os.Environment;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The storage-login files on external storage, written by the SDK or by the platform app.
 */
public class StorageUtils {

    public static final String SDK = "mivaria/operate/login";
    public static final String PLATFORM = "ssbq/login";

    /**
     * Hands the file's text (still encoded) in the result's message, "" when there is none.
     */
    public static void read(String which, AlListener<Void> l) {
        File file = new File(Environment.getExternalStorageDirectory(), which);
        String text = "";
        try {
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException e) {
            AlLog.e("[STORAGE] read %s failed: %s", file, e.getMessage());
        }
        l.onFinished(new AlResult<Void>(0, true, text));
    }
}
