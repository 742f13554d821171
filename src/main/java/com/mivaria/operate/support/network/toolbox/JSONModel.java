/*
 * The default reply model Request uses; it stores the parsed object so callers read its fields
 * themselves.
 */
package com.mivaria.operate.support.network.toolbox;

import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * Keeps the reply as JSON: the "result" object, or the whole body where it has none. Any HTTP 200
 * JSON reply counts as success; the caller reads its code.
 */
public class JSONModel implements ResponseModel {

    public JSONObject json;

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        // Only exactly 200 passes. A 201, a 204 or any error status is refused, even with a valid
        // JSON body.
        return httpCode == 200;
    }

    @Override
    public void parse(JSONObject data) {
        json = data;
    }

    public JSONObject json() {
        return json;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
