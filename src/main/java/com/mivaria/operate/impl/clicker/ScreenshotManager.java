/*
 * Captures the game activity's window by drawing its decor view into an ARGB_8888 bitmap. It
 * writes the bitmap as a PNG to the given path and reports the path, or the error message, through
 * the callback names held in the callbacks JSON. The bitmap is kept in a static field shared by
 * every instance, so hasCapture() and show() see the latest capture whichever instance made it.
 */
package com.mivaria.operate.impl.clicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.GameTool;

import org.json.JSONObject;

import java.io.FileOutputStream;

/**
 * Screen capture: writes the game's screen as a PNG and answers its path; show() lays the capture
 * over the game, clear() removes it.
 */
public class ScreenshotManager {
    /**
     * Set only after the PNG is fully written. It is null after clear() and after a failed
     * capture, since capture() clears first.
     */
    private static Bitmap capture;

    private ImageView view;

    public static boolean hasCapture() {
        return capture != null;
    }

    private static Activity activity() {
        return DLLImplApk.singleton().getProvider().gameActivity();
    }

    public void capture(JSONObject callbacks, String pathName, IOperate.Callback callback) {
        ClickerConfProvider conf = GameTool.getInstance().getClicker().confProvider;
        // Removes a capture still laid over the game, so it is not drawn into the new one.
        clear();
        View decor = activity().getWindow().getDecorView();
        try (FileOutputStream out = new FileOutputStream(pathName)) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            capture = bitmap;
            conf.invokeCallback(callback, callbacks.optString("onSuccess"), pathName);
        } catch (Exception e) {
            conf.invokeCallback(callback, callbacks.optString("onFail"), e.getMessage());
        }
    }

    public void show() {
        if (capture == null) {
            return;
        }
        view = new ImageView(activity());
        view.setImageBitmap(capture);
        // Over the game's content, under the clicker overlays
        ((ViewGroup) activity().getWindow().getDecorView()).addView(view, 1);
    }

    /** Clears the capture. */
    public void clear() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
        capture = null;
    }
}
