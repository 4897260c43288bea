package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torleto.client.net.HttpRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppContext;
import appserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        server = ApiServer.start(0).useAsAppHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postsSignedParamsAndHandsBackTheBody() {
        ParamSigner signer = new ParamSigner();
        signer.put("phone", "13800000000");
        ApiResponse response = new HttpRequester().get("http://" + server.hostAndPort(), "/apps/core/getValidateCode.php", signer);
        assertEquals(200, response.code);
        assertTrue(response.responded);
        assertTrue(response.getJson() != null);
        assertEquals(200, response.getJson().getIntValue("code"));
        assertTrue(server.log().toString(), server.log().toString().contains("verification code for 13800000000"));
    }

    @Test
    public void unreachableServerGivesTheErrorToTheCaller() {
        int port = Integer.parseInt(server.hostAndPort().replaceAll(".*:", ""));
        server.stop();
        ApiResponse response = new HttpRequester().get("http://127.0.0.1:" + port, "/apps/core/main.php", null);
        assertEquals(500, response.code);
        assertFalse(response.responded);
        assertTrue(response.content != null && !response.content.isEmpty());
    }
}
