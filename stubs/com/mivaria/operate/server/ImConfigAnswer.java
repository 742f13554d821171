package com.mivaria.operate.server;

import com.mivaria.operate.im.message.PBThee;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the IM server's config API (im-config): decrypts the ConnectorNodeReq with the app
 * secret of the run's data (AES/ECB/PKCS5Padding, key bytes padded/cut to 16, as support.security.AES),
 * checks its app id, and answers a PBThee.Result whose ConnectorNodeResp config comes from the data:
 * {"code":0,"app":{"id":…,"secret":…},"result":{"lastUpdateTime":…,"reportEvent":{…}}}.
 */
public final class ImConfigAnswer {

    public static byte[] answer(byte[] requestBody, Map<String, String> headers, String json) {
        PBThee.Result.Builder result = PBThee.Result.newBuilder().setCode(PBThee.Code.FAILURE);
        try {
            JSONObject data = new JSONObject(json);
            int code = data.optInt("code", PBThee.Code.FAILURE_VALUE);
            if (code != PBThee.Code.SUCCESS_VALUE) {
                return result.setCodeValue(code).build().toByteArray();
            }
            JSONObject app = data.getJSONObject("app");
            byte[] key = new byte[16];
            byte[] secret = app.getString("secret").getBytes();
            System.arraycopy(secret, 0, key, 0, Math.min(16, secret.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            PBThee.ConnectorNodeReq req = PBThee.ConnectorNodeReq.parseFrom(cipher.doFinal(requestBody));
            String appId = app.getString("id");
            if (!appId.equals(req.getHeader().getAppId()) || !appId.equals(header(headers, "App-Id"))) {
                return result.build().toByteArray();
            }
            JSONObject conf = data.getJSONObject("result");
            JSONObject event = conf.optJSONObject("reportEvent");
            event = event == null ? new JSONObject() : event;
            JSONObject receipt = event.optJSONObject("messageReceipt");
            receipt = receipt == null ? new JSONObject() : receipt;
            JSONObject log = event.optJSONObject("runtimeLog");
            log = log == null ? new JSONObject() : log;
            JSONArray exclude = receipt.optJSONArray("excludeFields");
            PBThee.Config.ReportEvent.MessageReceipt.Builder receiptPb = PBThee.Config.ReportEvent.MessageReceipt.newBuilder()
                    .setEnabled(receipt.optBoolean("enabled"))
                    .setOfflineEnabled(receipt.optBoolean("offlineEnabled"));
            for (int i = 0; exclude != null && i < exclude.length(); i++) {
                receiptPb.addExcludeFields(exclude.getString(i));
            }
            PBThee.Config config = PBThee.Config.newBuilder()
                    .setLastUpdateTime(conf.optLong("lastUpdateTime"))
                    .setReportEvent(PBThee.Config.ReportEvent.newBuilder()
                            .setInterval(event.optInt("interval"))
                            .setLimit(event.optInt("limit"))
                            .setLocalStorageMaxNum(event.optInt("localStorageMaxNum"))
                            .setCompressEnabled(event.optBoolean("compressEnabled"))
                            .setCompressMinBytes(event.optInt("compressMinBytes"))
                            .setMessageReceipt(receiptPb)
                            .setRuntimeLog(PBThee.Config.ReportEvent.RuntimeLog.newBuilder()
                                    .setEnabled(log.optBoolean("enabled"))
                                    .setLevel(PBThee.Config.ReportEvent.RuntimeLog.Level.valueOf(log.optString("level", "DEBUG")))))
                    .build();
            return result.setCode(PBThee.Code.SUCCESS)
                    .setData(PBThee.ConnectorNodeResp.newBuilder().setConfig(config).build().toByteString())
                    .build().toByteArray();
        } catch (Exception e) {
            System.out.println("[im-config] refused: " + e);
            return result.build().toByteArray();
        }
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
