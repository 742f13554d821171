/*
 * Implementations are created by Request through a no-argument constructor, one per reply, and
 * always see isSuccess before parse.
 */
package com.mivaria.operate.support.network;

import org.json.JSONObject;

/**
 * A reply model: isSuccess sees the whole JSON body, then parse gets its "result" object (or the
 * whole body where it has none).
 */
public interface ResponseModel {
    boolean isSuccess(int httpCode, JSONObject body);

    void parse(JSONObject data);
}
