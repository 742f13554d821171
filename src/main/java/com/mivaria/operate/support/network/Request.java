/*
 * Builds an API call fluently, runs it on a shared single-thread executor and delivers an AlResult
 * to a listener on the main handler. perform builds the URL with encoded query parameters and
 * sends POST fields as a UTF-8 form body. It turns the reply into a model created by reflection.
 * The model judges the whole JSON body with isSuccess, then parses its "result" object or the body
 * itself. Failures map to codes: -1 for transport errors, -2 for unparsable JSON or a model that
 * cannot be built, and the reply's own code when the model refuses.
 */
package com.mivaria.operate.support.network;

import android.net.Uri;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.toolbox.JSONModel;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A form-encoded POST or a query GET, run on EXECUTOR; the result is posted to
 * AlContext.mainHandler. A transport failure or a reply the model refuses is a failed result.
 */
public class Request {

    /** Runs every request (and image load), one at a time. */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public final String method;
    public String url;
    public final Map<String, String> body = new LinkedHashMap<>();
    public final Map<String, String> params = new LinkedHashMap<>();

    private Request(String method) {
        this.method = method;
    }

    public static Request post() {
        return new Request("POST");
    }

    public static Request get() {
        return new Request("GET");
    }

    public Request api(String url) {
        this.url = url;
        return this;
    }

    /** Form fields; null values are sent empty. */
    public Request body(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Keys and values go through String.valueOf. A null value is kept and later encoded as
            // an empty field, as in "k=".
            body(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return this;
    }

    public Request body(String key, String value) {
        body.put(key, value);
        return this;
    }

    /** Query parameters. */
    public Request params(Map<String, String> map) {
        params.putAll(map);
        return this;
    }

    /** Fire and forget. */
    public void commit() {
        // There is no listener, so the result is computed and dropped.
        execute(JSONModel.class, null);
    }

    /** The result's data is the reply as a JSONModel. */
    @SuppressWarnings("unchecked")
    public void execute(AlListener<?> listener) {
        // The cast is unchecked; the listener is expected to read data as a JSONModel.
        execute(JSONModel.class, (AlListener<JSONModel>) listener);
    }

    public <T extends ResponseModel> void execute(final Class<T> model, final AlListener<T> listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final AlResult<T> result = perform(model);
                // The request runs even without a listener; only the delivery is skipped.
                if (listener != null) {
                    AlContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(result);
                        }
                    });
                }
            }
        });
    }

    private <T extends ResponseModel> AlResult<T> perform(Class<T> model) {
        String query = encode(params);
        ByteArrayRequest http = new ByteArrayRequest(query.isEmpty() ? url
                : url + (url.contains("?") ? "&" : "?") + query);
        http.method = method;
        // GET sends no body, so body fields are ignored for it.
        if ("POST".equals(method)) {
            http.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .body(encode(body).getBytes(StandardCharsets.UTF_8));
        }
        Response response = http.execute();
        AlLog.v("[Request] %s %s -> %s", method, url, response.error == null ? response.code : response.error);
        // Only transport failures stop here. A 4xx or 5xx reply with a body goes on to JSON
        // parsing and the model's check.
        if (response.error != null) {
            return new AlResult<>(-1, false, response.error);
        }
        try {
            JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            // The model needs a no-argument constructor; setAccessible lets that constructor be
            // private.
            Constructor<T> constructor = model.getDeclaredConstructor();
            constructor.setAccessible(true);
            T data = constructor.newInstance();
            // On refusal the reply's "code" and "message" are used. Without them, an HTTP 500
            // reply gives code 500 with "refused: http 500".
            if (!data.isSuccess(response.code, json)) {
                return new AlResult<>(json.optInt("code", response.code), false,
                        json.optString("message", "refused: http " + response.code));
            }
            JSONObject result = json.optJSONObject("result");
            data.parse(result != null ? result : json);
            // A success always carries code 0 and the reply's "message", or "" when there is none,
            // whatever code the body holds.
            return new AlResult<>(new AlResult<Void>(0, true, json.optString("message")), data);
        } catch (Exception e) {
            AlLog.e(e, "[Request] %s failed", url);
            return new AlResult<>(-2, false, e.toString());
        }
    }

    /**
     * Entries join in insertion order as key=value pairs separated by "&", with each side
     * percent-encoded. A null value yields "key=".
     */
    private static String encode(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(e.getKey())).append('=')
                    .append(e.getValue() == null ? "" : Uri.encode(e.getValue()));
        }
        return sb.toString();
    }
}
