/*
 * Pulls the remote report configuration and applies it. It builds a header describing the app,
 * device and session, wraps it in a connector node request, AES-encrypts the serialized bytes, and
 * posts them to the config URL. The response is an encrypted-free Result envelope whose data holds
 * a ConnectorNodeResp. Its report fields are copied into a Config passed to Report.applyConfig.
 * Any failed step logs and returns before the config is applied.
 */
package com.mivaria.operate.im.port.model.report.task;

import android.content.Context;
import android.os.Build;

import com.mivaria.operate.im.message.PBThee;
import com.mivaria.operate.im.port.bean.Config;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.provider.UrlProvider;
import com.mivaria.operate.im.port.model.report.Report;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.Device;
import com.mivaria.operate.support.network.ByteArrayRequest;
import com.mivaria.operate.support.network.Response;
import com.mivaria.operate.support.security.AES;

import java.util.HashSet;
import java.util.List;

public class ReportConfTask implements Runnable {

    @Override
    public void run() {
        Context context = ImProvider.getContext();
        if (context == null) {
            return;
        }

        // header
        PBThee.Header.Builder headerBuilder = PBThee.Header.newBuilder();
        // The header is sent with an empty device id. The network type is mapped to the protobuf
        // enum by the numeric code from Device.
        headerBuilder.setAppId(ImProvider.getAppId())
                .setAppVersion(App.versionName())
                .setPackageName(context.getPackageName())
                .setDeviceId("")
                .setOsVersion(Build.VERSION.RELEASE)
                .setSdkVersion("1.0.0-SNAPSHOT")
                .setUid(ImProvider.getUid())
                .setToken(ImProvider.getToken())
                .setTime(ImProvider.getTime())
                .setProtocolVersion(16)
                .setClientId(ImProvider.getCurrentClientId())
                .setPlatform(PBThee.Header.Platform.ANDROID)
                .setNetwork(PBThee.Header.Network.forNumber(Device.networkType().code))
                .setDeviceBrand(Build.BRAND)
                .setDeviceModel(Build.MODEL);

        PBThee.ConnectorNodeReq.Builder builder = PBThee.ConnectorNodeReq.newBuilder();
        builder.setHeader(headerBuilder.build());

        PBThee.ConnectorNodeReq req = builder.build();
        try {
            // The key is the secret key string's bytes in the platform default charset, and the
            // whole serialized request is encrypted as the body.
            byte[] key = ImProvider.getSecretKey().getBytes();
            byte[] in = req.toByteArray();
            byte[] cipher = AES.encrypt(in, key);

            Response response = new ByteArrayRequest(UrlProvider.getConfigUrl())
                    .body(cipher)
                    .header("Content-Type", "application/octet-stream")
                    .header("App-Id", ImProvider.getAppId())
                    .execute();

            // Each early return here and below leaves Report.applyConfig uncalled.
            if (!response.success()) {
                AlLog.e("pull config fail cause by %s", response);
                return;
            }

            // There are two layers: the Result carries a status code, and its data field holds the
            // serialized ConnectorNodeResp.
            PBThee.Result result = PBThee.Result.parseFrom(response.data());
            if (result.getCode() != PBThee.Code.SUCCESS) {
                AlLog.e("pull config fail code is %s", result.getCode());
                return;
            }

            PBThee.ConnectorNodeResp resp = PBThee.ConnectorNodeResp.parseFrom(result.getData());
            PBThee.Config pb = resp.getConfig();
            PBThee.Config.ReportEvent reportEvent = pb.getReportEvent();
            PBThee.Config.ReportEvent.MessageReceipt messageReceipt = reportEvent.getMessageReceipt();
            PBThee.Config.ReportEvent.RuntimeLog runtimeLog = reportEvent.getRuntimeLog();

            Config cfg = new Config();
            // config
            cfg.setLastUpdateTime(pb.getLastUpdateTime());

            // runtime log report
            cfg.setLogEnabled(runtimeLog.getEnabled());
            // The log level is stored as its enum number, not as the enum.
            cfg.setLogLevel(runtimeLog.getLevel().getNumber());

            // message report
            cfg.setReportInterval(reportEvent.getInterval());
            cfg.setReportLimit(reportEvent.getLimit());
            cfg.setLocalStorageMaxNum(reportEvent.getLocalStorageMaxNum());
            cfg.setCompressEnabled(reportEvent.getCompressEnabled());
            cfg.setCompressMinBytes(reportEvent.getCompressMinBytes());

            // message receipt
            cfg.setReceiptEnabled(messageReceipt.getEnabled());
            cfg.setReceiptOfflineEnabled(messageReceipt.getOfflineEnabled());
            List<String> list = messageReceipt.getExcludeFieldsList();
            // Copying into a HashSet collapses duplicate field names and gives constant-time
            // lookups.
            HashSet<String> excludeFields = new HashSet<>(list);
            cfg.setExcludeFields(excludeFields);

            // apply
            Report.applyConfig(cfg);
        } catch (Exception e) {
            // Network, crypto and parse exceptions all end here and are logged, not rethrown.
            AlLog.e(e, "pull config fail");
        }
    }

}
