/*
 * Holds what an HTTP exchange returned, or the error that prevented it. ByteArrayRequest leaves
 * data null whenever error is set.
 */
package com.mivaria.operate.support.network;

/** An HTTP reply: status code and body bytes, or the transport error. */
public class Response {

    public final int code;
    public final byte[] data;
    public final String error;

    public Response(int code, byte[] data, String error) {
        this.code = code;
        this.data = data;
        this.error = error;
    }

    /** No transport error and a 2xx status. */
    public boolean success() {
        // A 404 with a body and no error is not a success, and a transport failure with code -1
        // never is.
        return error == null && code >= 200 && code < 300;
    }

    public byte[] data() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", bytes=" + (data == null ? 0 : data.length)
                + ", error=" + error + "}";
    }
}
