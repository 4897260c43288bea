package com.alipay.apmobilesecuritysdk.e;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The temporary token cache hands back only usable tokens, and reset empties it. */
public class TokenCacheTest {
    @After
    public void reset() {
        i.h();
    }

    @Test
    public void blankTokenReadsAsMissingAndResetClearsTheCache() {
        i.a("pay", "tok-1");
        i.a("blank", "   ");
        assertEquals("tok-1", i.a("pay"));
        assertEquals("", i.a("blank"));
        assertEquals("", i.a("unknown"));

        i.h();
        assertEquals("", i.a("pay"));
    }

    @Test
    public void fullTokenSetIsStoredInConstructorOrder() {
        i.a(new c_2("apdid", "device", "client", "session", "sign"));
        c_2 copy = i.g();
        assertEquals("apdid", copy.a());
        assertEquals("device", copy.b());
        assertEquals("client", copy.c());
        assertEquals("session", copy.d());
        assertEquals("sign", copy.e());
    }
}
