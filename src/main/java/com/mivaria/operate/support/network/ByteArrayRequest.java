/*
 * Performs one blocking HTTP exchange with HttpURLConnection and returns the status and the full
 * body as a Response. Method, body and headers are public fields set before execute. The
 * connection is opened, written, read to the end and disconnected within that single call.
 */
package com.mivaria.operate.support.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A synchronous HTTP request with a byte body (POST unless method says otherwise); run it off the
 * main thread.
 */
public class ByteArrayRequest {

    /**
     * Used separately as the connect timeout and the read timeout.
     */
    public static final int TIMEOUT_MS = 15000;

    public final String url;
    public String method = "POST";
    public byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public ByteArrayRequest(String url) {
        this.url = url;
    }

    public ByteArrayRequest body(byte[] body) {
        this.body = body;
        return this;
    }

    public ByteArrayRequest header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /** Never throws: a transport failure gives a Response with code -1 and the error. */
    public Response execute() {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestMethod(method);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            // Only a body switches the connection to output. Its stream is closed before
            // getResponseCode is called.
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            // From 400 up the body comes from the error stream. That stream may be null when the
            // server sent nothing, which gives an empty array. A 404 with a JSON body still
            // returns that body with no error.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            // A non-2xx status is not an error here; Response.success tells the cases apart.
            return new Response(code, bytes.toByteArray(), null);
        } catch (Exception e) {
            // Any exception, including a malformed URL or a timeout, becomes code -1 with null
            // data.
            return new Response(-1, null, e.toString());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
