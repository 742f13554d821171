/*
 * Collects key/value data for one report event and wraps it in a timestamped JSON envelope.
 * Callers create an instance, chain putString, putJson, setSubject, putThirdPartyInfo or putResult
 * to fill params, then call build. build adds fixed sdk, app and device sections to the same
 * params object and returns {"ts": <millis>, "kv": params}.
 */
package com.mivaria.operate.account.onekey.report;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.mivaria.operate.account.onekey.main.LoginContext;
import com.mivaria.operate.account.onekey.main.MNC;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.Device;
import com.mivaria.operate.support.security.Hex;

import org.json.JSONException;
import org.json.JSONObject;

public class Exp {
    public static final String PRE_LOGIN_TYPE = "pre_login";//预登陆
    public static final String CHECK_PHONE_TYPE = "check_phone";//校验手机号
    public final static String THIRD_LOGIN_TYPE = "3rd_login";//运营商第三方登陆
    @SuppressWarnings("unused")
    public final static String CRASH_TYPE = "crash";
    /**
     * Shared by every put method and by build. build writes its sections into this same object, so
     * params also holds them after the call.
     */
    public final JSONObject params;

    public Exp() {
        params = new JSONObject();
    }

    /**
     * Lowercases the name of the current MNC value and looks it up in MNC.MajorTypes. A name with
     * no entry gives "unknown".
     */
    public static String currentCarrier() {
        String major = MNC.current().name().toLowerCase();
        return MNC.MajorTypes.opt(major, "unknown");
    }

    /**
     * Empty keys and null values are skipped without error, so callers can chain optional fields.
     */
    public Exp putString(String k, String v) {
        if (!TextUtils.isEmpty(k) && v != null) {
            try {
                params.put(k, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * null is stored as "" and a JSONObject as it is. A String is parsed as JSON, so "{\"a\":1}"
     * becomes a nested object. Any other type is stored as its String.valueOf text.
     */
    public Exp putJson(String k, Object v) {
        try {
            if (v == null) {
                params.put(k, "");
            } else if (v instanceof JSONObject) {
                params.put(k, v);
            } else if (v instanceof String) {
                params.put(k, new JSONObject(String.valueOf(v)));
            } else {
                params.put(k, String.valueOf(v));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A String that is not valid JSON, such as "abc", throws during parsing and ends up
            // here, where it is stored as plain text.
            try {
                params.put(k, String.valueOf(v));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return this;
    }

    public Exp setSubject(String v) {
        putString("subject", v);
        return this;
    }

    /**
     * mno must be non-null: getBytes would throw a NullPointerException, which the JSONException
     * catch does not handle. mno is hex-encoded from its bytes in the platform default charset.
     */
    @SuppressWarnings("unused")
    public Exp putThirdPartyInfo(String name, String version, String mno, String prop) {
        try {
            params.put("p3rdInfo",
                new JSONObject()
                    .put("name", name)
                    .put("version", version)
                    .put("appId", prop)
                    .put("carrier", MNC.mnType(mno))
                    .put("mnc_prev", String.valueOf(Hex.encodeHex(mno.getBytes()))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * data is stored through String.valueOf, so a null payload is reported as the text "null".
     */
    public Exp putResult(AlResult<?> result) {
        try {
            params.put("result",
                new JSONObject()
                    .put("code", result.code())
                    .put("success", result.success())
                    .put("message", result.message())
                    .put("data", String.valueOf(result.data())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Can be called again: the sdk, app and device keys are overwritten in params, and a new
     * envelope with a fresh timestamp is created each time.
     */
    public JSONObject build() {
        PackageInfo packageInfo = App.packageInfo(AlContext.appContext().getPackageName());
        try {
            params.put("sdk",
                new JSONObject()
                    .put("versionName", "2.9.0")
                    .put("versionCode", 100))
                .put("app",
                    new JSONObject()
                        .put("clientId", LoginContext.get().clientId())
                        .put("pkgName", packageInfo.packageName)
                        .put("versionName", packageInfo.versionName)
                        .put("versionCode", packageInfo.versionCode))
                .put("device",
                    new JSONObject()
                        .put("platform", "Android")
                        .put("model", Device.MODEL)
                        .put("version", Device.SYSTEM_VERSION)
                        .put("apiLevel", Device.SDK_INT)
                        .put("carrier", currentCarrier())
                        .put("mnc_now", String.valueOf(Hex.encodeHex(MNC.value().getBytes()))));

            return new JSONObject()
                    .put("ts", System.currentTimeMillis())
                    .put("kv", params);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure the caller gets an empty object with no ts or kv, while params may
            // already hold some of the sections.
            return new JSONObject();
        }
    }
}
