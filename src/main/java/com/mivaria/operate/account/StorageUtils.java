/*
 * Reads a login file from a fixed relative path under the external storage root. The text is
 * returned undecoded, in the result's message, through the listener.
 */
package com.mivaria.operate.account;

import android.os.Environment;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The storage-login files on external storage, written by the SDK or by the platform app.
 */
public class StorageUtils {

    /**
     * Both paths are relative to Environment.getExternalStorageDirectory().
     */
    public static final String SDK = "mivaria/operate/login";
    public static final String PLATFORM = "ssbq/login";

    /**
     * Hands the file's text (still encoded) in the result's message, "" when there is none.
     */
    public static void read(String which, AlListener<Void> l) {
        File file = new File(Environment.getExternalStorageDirectory(), which);
        String text = "";
        // Plain java.io: java.nio.file needs API 26 and the SDK runs from 21.
        if (file.isFile()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // The whole file is read in one buffer sized by its length, cast to int.
                byte[] data = new byte[(int) file.length()];
                in.readFully(data);
                // Surrounding whitespace, such as a trailing newline, is trimmed.
                text = new String(data, "UTF-8").trim();
            } catch (IOException e) {
                AlLog.e("[STORAGE] read %s failed: %s", file, e.getMessage());
            }
        }
        // The result is always code 0 and success, so callers must test the message for "" to tell
        // a missing or unreadable file from real text.
        l.onFinished(new AlResult<Void>(0, true, text));
    }
}
