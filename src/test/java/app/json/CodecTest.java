package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.ParamSigner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodecTest {

    @Test
    public void requestValuesRoundTripAndSignIsMd5OfSortedParams() {
        String enc = Codec.encode("12345?/é", 1);
        assertFalse(enc.contains("=") || enc.contains("+") || enc.contains("/"));
        assertEquals("12345?/é", Codec.decode(enc, 1));
        assertEquals("12345?/é", Codec.decode(Codec.encrypt("12345?/é"), 0));
        assertEquals("", Codec.decode("%%%", 1));
        assertEquals("5d41402abc4b2a76b9719d911017c592", Codec.md5("hello"));

        ParamSigner signer = new ParamSigner();
        signer.put("b", "2");
        signer.put("a", "1");
        signer.signParams();
        String sign = null;
        for (app.net.NetParam p : signer.flatten()) {
            if (p.key.equals("sign")) {
                sign = (String) p.value;
            }
        }
        assertEquals(Codec.md5("a=1b=2"), sign);
    }

    @Test
    public void lenientParsingFallsBackToDefaults() {
        assertEquals(5, StringUtils.parseInt("x", 5));
        assertEquals(3, StringUtils.parseInt(" 3.7 ", 5));
        assertEquals(9L, StringUtils.parseLong(null, 9L));
        assertTrue(StringUtils.isBlank(" null "));
        assertEquals(2, StringUtils.splitToList("a@|@@|@b", "@|@").size());
        JSONObject j = JsonUtils.parseObject("{\"code\":\"200\",\"r\":{\"x\":1}}");
        assertEquals(200, (int) JsonUtils.getInt(j, "code", -1));
        assertEquals(-1, (int) JsonUtils.getInt(null, "code", -1));
        assertEquals(1, (int) JsonUtils.getInt(JsonUtils.getJsonObject(j, "r"), "x", 0));
        assertNull(JsonUtils.parseObject("{bad"));
    }

    @Test
    public void inputChecks() {
        assertTrue(CheckUtils.isPhone("13800138000"));
        assertFalse(CheckUtils.isPhone("12800138000"));
        assertFalse(CheckUtils.isPassword("12345"));
        assertTrue(CheckUtils.isPassword("abc123"));
        assertEquals(0, CheckUtils.checkIdNumber("110101199003071234"));
        assertEquals(1, CheckUtils.checkIdNumber("11010519491231002X"));
        assertTrue(CheckUtils.containsIllegalChar("a<b"));
    }
}
