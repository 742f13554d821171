/*
 * Maps the SIM operator string to a carrier group by exact match against each constant's fixed
 * code list. UNKNOWN is the fallback. MajorTypes turns a lowercase carrier name into its report
 * label.
 */
package com.mivaria.operate.account.onekey.main;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mivaria.operate.support.AlContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The carriers, told apart by the SIM operator (MCC + MNC).
 */
public enum MNC {
    CMCC("46000", "46002", "46004", "46007", "46008", "46013"),
    CUCC("46001", "46006", "46009", "46010"),
    CTCC("46003", "46005", "46011", "46012"),
    /**
     * UNKNOWN has an empty code list, so the loop never matches it and it is returned only as the
     * fallback.
     */
    UNKNOWN;

    private final List<String> codes;

    MNC(String... codes) {
        this.codes = Arrays.asList(codes);
    }

    /**
     * The SIM operator, e.g. "46001"; "" without a SIM.
     */
    public static String value() {
        TelephonyManager tm = (TelephonyManager) AlContext.appContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager or a null operator both become "", which maps to UNKNOWN.
        String mno = tm == null ? null : tm.getSimOperator();
        return mno == null ? "" : mno;
    }

    public static MNC current() {
        return mnType(value());
    }

    /**
     * For example, "46001" is in CUCC's list and returns CUCC, while "" or "99999" matches nothing
     * and returns UNKNOWN.
     */
    public static MNC mnType(String mno) {
        for (MNC m : values()) {
            if (m.codes.contains(mno)) {
                return m;
            }
        }
        return UNKNOWN;
    }

    /**
     * Report labels of the major carriers, by lowercase name.
     */
    public static class MajorTypes {
        private static final Map<String, String> LABELS = new HashMap<>();

        static {
            LABELS.put("cmcc", "mobile");
            LABELS.put("cucc", "unicom");
            LABELS.put("ctcc", "telecom");
        }

        /**
         * Lookup is exact, so "cucc" gives "unicom" while "CUCC" or "unknown" gives def.
         */
        public static String opt(String key, String def) {
            String label = LABELS.get(key);
            return label == null ? def : label;
        }
    }
}
