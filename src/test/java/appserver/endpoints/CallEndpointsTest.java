package appserver.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.ApiServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Call pricing on the server: a call the balance does not cover is refused; a held call is charged per begun minute. */
public class CallEndpointsTest {
    private ApiServer server;
    private JSONObject caller;
    private JSONObject callee;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0);
        caller = server.state.addUser("13800000011", "pw");
        callee = server.state.addUser("13800000012", "pw");
        JSONObject set = post(callee, "/apps/user/setChatTalkInfo.php", "voiceOnline=1&voiceMoney=5&videoOnline=1&videoMoney=8");
        assertEquals(200, set.getIntValue("code"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject post(JSONObject user, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostAndPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("UID", user.getString("uid"));
        c.setRequestProperty("TOKEN", server.state.login(user.getLongValue("uid")));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONObject call(int callType) throws Exception {
        return post(caller, "/apps/talk/makeChatTalkCall.php", "method=0&callType=" + callType + "&toUid=" + callee.getLongValue("uid"));
    }

    @Test
    public void callTheBalanceDoesNotCoverIsRefused() throws Exception {
        caller.put("score", 6.0);
        JSONObject video = call(2);
        assertEquals(CallEndpoints.BALANCE_SHORT, video.getIntValue("code"));
        assertTrue(server.state.list("calls").isEmpty());
        assertEquals(200, call(1).getIntValue("code"));
    }

    @Test
    public void heldCallIsChargedOncePerBegunMinuteAndUnansweredCallIsFree() throws Exception {
        caller.put("score", 20.0);
        long key = call(1).getJSONObject("result").getLongValue("key");
        assertEquals(200, post(caller, "/apps/talk/makeUpChatTalkCall.php", "key=" + key + "&callId=7").getIntValue("code"));
        JSONObject ended = post(callee, "/apps/talk/hangUpChatTalkCall.php", "key=" + key + "&callId=7&hangUpType=1").getJSONObject("result");
        assertEquals(1, ended.getIntValue("minutes"));
        assertEquals(15.0, caller.getDoubleValue("score"), 0);
        assertEquals(5.0, callee.getDoubleValue("profit"), 0);
        post(caller, "/apps/talk/hangUpChatTalkCall.php", "key=" + key + "&hangUpType=1");
        assertEquals(15.0, caller.getDoubleValue("score"), 0);

        long unanswered = call(1).getJSONObject("result").getLongValue("key");
        post(caller, "/apps/talk/hangUpChatTalkCall.php", "key=" + unanswered + "&hangUpType=2");
        assertEquals(15.0, caller.getDoubleValue("score"), 0);
    }
}
