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

    public static int typeExecute = 1;

    public static int typeRecord = 2;

    public int screenHeight;

    public int screenWidth;

    public Scheme scheme;

    public List<TouchEvent> events = new ArrayList();

    public List<TouchEvent> getEventList() {
        Scheme scheme = this.scheme;
        if (scheme == null) {
            return new ArrayList();
        }
        return scheme.events;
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
        List<TouchEvent> list = this.events;
        if (list != null && !list.isEmpty()) {
            this.events.clear();
        }
        this.events = new ArrayList();
        if (this.scheme == null || reset) {
            Scheme scheme = new Scheme();
            this.scheme = scheme;
            scheme.setType(type);
        }
        if (this.screenWidth <= 0) {
            Pair size = DLLImplApk.singleton().getProvider().getContentSize();
            this.screenWidth = ((Integer) size.first).intValue();
            this.screenHeight = ((Integer) size.second).intValue();
        }
    }

    public void clearScheme() {
        this.scheme = null;
    }

    public void loadScheme(String scheme) {
        Scheme s = new Scheme();
        this.scheme = s;
        s.parse(new DLLJson(scheme).toJson());
    }

    public void selectScheme(int schemeId) {
        if (schemeId != -1) {
            final GameToolConf conf = GameTool.getInstance().getProvider().getConf();
            for (Scheme item : conf.clickerConfig.schemes) {
                if (schemeId == item.id) {
                    setScheme(item);
                }
            }
        }
    }

    public void selectSchemeById(int schemeId) {
        if (schemeId != -1) {
            final GameToolConf conf = GameTool.getInstance().getProvider().getConf();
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
