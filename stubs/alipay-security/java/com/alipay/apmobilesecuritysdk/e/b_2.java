// Stand-in for the payment security SDK's three device tokens (apdid, device, client).
package com.alipay.apmobilesecuritysdk.e;

public class b_2 {
    private final String apdid;
    private final String device;
    private final String client;

    public b_2(String apdid, String device, String client) {
        this.apdid = apdid;
        this.device = device;
        this.client = client;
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
}
