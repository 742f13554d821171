/*
 * Mutable bean of IM report settings with one setter per field, so that a parser can fill it;
 * Report holds the active instance. Unset numbers are 0 and unset booleans are false.
 * excludeFields starts as an empty set, so it is non-null until a setter passes null.
 */
package com.mivaria.operate.im.port.bean;

import java.util.HashSet;
import java.util.Set;

/**
 * Runtime settings of the IM report module, pulled by ReportConfTask.
 */
public class Config {
    public long lastUpdateTime;
    public boolean logEnabled;
    public int logLevel;
    public int reportInterval;
    public int reportLimit;
    public int localStorageMaxNum;
    public boolean compressEnabled;
    public int compressMinBytes;
    public boolean receiptEnabled;
    public boolean receiptOfflineEnabled;
    /**
     * setExcludeFields stores the given set itself and does not copy it, so later changes to the
     * caller's set show here.
     */
    public Set<String> excludeFields = new HashSet<>();

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public void setReportLimit(int reportLimit) {
        this.reportLimit = reportLimit;
    }

    public void setLocalStorageMaxNum(int localStorageMaxNum) {
        this.localStorageMaxNum = localStorageMaxNum;
    }

    public void setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
    }

    public void setCompressMinBytes(int compressMinBytes) {
        this.compressMinBytes = compressMinBytes;
    }

    public void setReceiptEnabled(boolean receiptEnabled) {
        this.receiptEnabled = receiptEnabled;
    }

    public void setReceiptOfflineEnabled(boolean receiptOfflineEnabled) {
        this.receiptOfflineEnabled = receiptOfflineEnabled;
    }

    public void setExcludeFields(Set<String> excludeFields) {
        this.excludeFields = excludeFields;
    }

    @Override
    public String toString() {
        // Leaves out lastUpdateTime, the storage limit, the compression settings and offline
        // receipts.
        return "Config{interval=" + reportInterval + ", limit=" + reportLimit + ", receipt=" + receiptEnabled
                + ", exclude=" + excludeFields + ", log=" + logEnabled + "/" + logLevel + "}";
    }
}
