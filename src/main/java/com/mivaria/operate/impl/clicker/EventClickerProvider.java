/*
 * Holds the clicker's current Scheme and the content size its events are laid out against.
 * initScheme prepares a scheme of a given type, creating one only when none exists or a reset is
 * requested, and fills the size from the provider on first use. loadScheme parses a scheme from
 * JSON, and selectScheme swaps in a saved scheme from the loaded config by id.
 */
package com.mivaria.operate.impl.clicker;

import android.util.Pair;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.provider.GameToolConf;
import com.mivaria.operate.impl.support.DLLJson;

import java.util.ArrayList;
import java.util.List;

public class EventClickerProvider {
    public static final int MODE_CAPTURE = 2;
    public static final int MODE_CLICK = 1;
    public static final int MODE_PREVIEW = 3;

    /**
     * Scheme type codes compared with Scheme.type and the "type" key of scheme JSON;
     * ClickerController routes execute to ContinuousClick and record to RecordReceiver.
     */
    public static int typeExecute = 1;

    public static int typeRecord = 2;

    public int screenHeight;

    public int screenWidth;

    public Scheme scheme;

    public List<TouchEvent> events = new ArrayList<>();

    public List<TouchEvent> getEventList() {
        // With no scheme this returns a fresh empty list, so changes to it are lost. Otherwise it
        // returns the scheme's live list, and removals change the scheme.
        if (this.scheme == null) {
            return new ArrayList<>();
        }
        return this.scheme.events;
    }

    public List<TouchEvent> getSchemeEvents() {
        return this.scheme.events;
    }

    public Scheme getScheme() {
        return this.scheme;
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void initScheme(int type, boolean reset) {
        if (this.events != null && !this.events.isEmpty()) {
            this.events.clear();
        }
        // The events field is replaced on every init, whatever the reset flag.
        this.events = new ArrayList<>();
        if (this.scheme == null || reset) {
            this.scheme = new Scheme();
            this.scheme.setType(type);
        }
        // The size is fetched only while no positive width is set, so later inits keep the first
        // size unless setScreenSize changes it.
        if (this.screenWidth <= 0) {
            Pair<Integer, Integer> size = DLLImplApk.singleton().getProvider().getContentSize();
            this.screenWidth = size.first;
            this.screenHeight = size.second;
        }
    }

    public void clearScheme() {
        this.scheme = null;
    }

    public void loadScheme(String scheme) {
        this.scheme = new Scheme();
        this.scheme.parse(new DLLJson(scheme).build());
    }

    public void selectScheme(int schemeId) {
        // -1 means no saved scheme and leaves the current one. The loop does not stop at a match,
        // so with duplicate ids the last match wins.
        if (schemeId != -1) {
            final GameToolConf conf = GameTool.getInstance().getProvider().getConfig();
            for (Scheme item : conf.clickerConfig.schemes) {
                if (schemeId == item.id) {
                    setScheme(item);
                }
            }
        }
    }

    public void setScheme(Scheme scheme) {
        this.scheme = scheme;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }
}
