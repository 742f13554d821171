package com.bytedance.ads.convert.flat.k;

/** Stand-in for the ByteDance convert SDK's internal OAID result: the OAID and an error text. */
public class d {
    public String a;
    public String h;
}
