// Stand-in for the payment security SDK's full token set (apdid, device, client, session, sign).
package com.alipay.apmobilesecuritysdk.e;

public class c_2 {
    private final String apdid;
    private final String device;
    private final String client;
    private final String session;
    private final String sign;

    public c_2(String apdid, String device, String client, String session, String sign) {
        this.apdid = apdid;
        this.device = device;
        this.client = client;
        this.session = session;
        this.sign = sign;
    }

    public String a() {
        return apdid;
    }

    public String b() {
        return device;
    }

    public String c() {
        return client;
    }

    public String d() {
        return session;
    }

    public String e() {
        return sign;
    }
}
