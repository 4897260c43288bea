package com.torleto.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.callback.Task;
import app.core.AppContext;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.course.Group;
import com.torleto.client.model.param.GratuityParam;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.RegisterParam;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.client.net.ApiRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Requests of the api classes as the pages make them, for a registered and logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientRequestsServerTest extends ServerTestSupport {

    @Before
    public void startServer() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        login(register("13800000061"));
    }

    private long register(String phone) {
        VerificationCodeParams codeParams = new VerificationCodeParams();
        codeParams.phone = phone;
        codeParams.type = VerificationCodeModelEnum.reg;
        assertTrue(ApiRequests.requestValidateCode(codeParams).isSuccess());
        RegisterParam reg = new RegisterParam();
        reg.phone = phone;
        reg.password = "pw";
        reg.nickName = "Ann";
        reg.sex = "2";
        List<String> log = server.log();
        String line = log.get(log.size() - 1);
        reg.code = line.substring(line.lastIndexOf(' ') + 1);
        assertTrue(ApiRequests.register(reg).isSuccess());
        return Long.parseLong(phone);
    }

    private static void login(long phone) {
        JSONObject login = ApiRequests.login(String.valueOf(phone), "pw", false, false).getResult();
        UserSession.setSession(login.getLongValue("uid"), login.getString("token"), "s");
    }

    @After
    public void stopServer() {
        UserSession.setSession(0L, null, null);
    }

    private static String jpegFile() throws Exception {
        File f = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F'});
        }
        return f.getPath();
    }

    @Test
    public void tokenThenUploadFillsTheFileInfo() throws Exception {
        Task tokenTask = ClientConfigLoader.loadVoiceConfig(1);
        assertEquals(Boolean.TRUE, tokenTask.getTag());
        ParamsBase param = (ParamsBase) tokenTask.getValue();
        assertTrue(param.isValid());

        param.setFilePath(jpegFile());
        param.setImageType();
        Task upload = RequestHelper.requestWithHandler(param, null);

        assertEquals(Boolean.TRUE, upload.getTag());
        assertTrue(param.getSenderId() > 0);
        assertTrue(param.isExpired());
        assertEquals("jpg", param.fileExtension);
        assertTrue(param.url, param.url.endsWith("/files/" + param.getSenderId() + ".jpg"));
        JSONObject kept = server.state.list("files").get(0);
        assertEquals(10, kept.getIntValue("size"));
        assertEquals((long) UserSession.userId, kept.getLongValue("uid"));
    }

    @Test
    public void uploadWithoutAValidTokenOrFileIsRefused() throws Exception {
        ParamsBase forged = (ParamsBase) ClientConfigLoader.loadVoiceConfig(1).getValue();
        forged.setRemark("not-a-token");
        forged.setFilePath(jpegFile());
        Task refused = RequestHelper.requestWithHandler(forged, null);
        assertEquals(Boolean.FALSE, refused.getTag());
        assertEquals("upload token not valid", refused.getKey());
        assertFalse(forged.isExpired());

        ParamsBase noFile = (ParamsBase) ClientConfigLoader.loadVoiceConfig(1).getValue();
        noFile.setFilePath(new File(jpegFile()).getParent() + "/missing.jpg");
        Task empty = RequestHelper.requestWithHandler(noFile, null);
        assertEquals(Boolean.FALSE, empty.getTag());
        assertEquals("no file", empty.getKey());
        assertTrue(server.state.list("files").isEmpty());
    }

    /** BindAccountPage and the invitation code send the other user's id; a user is bound once. */
    @Test
    public void bindToAnInvitingUserOnce() {
        long me = UserSession.userId;
        register("13800000062");
        long bob = server.state.userByName("13800000062").getLongValue("uid");
        login(13800000061L);

        Task unknown = ClientConfigLoader.syncTime("999999", true);
        assertEquals(Boolean.FALSE, unknown.getTag());
        assertEquals("No user has this invitation code", unknown.getKey());
        assertEquals("This is your own invitation code", ClientConfigLoader.syncTime(String.valueOf(me), true).getKey());

        Task bound = ClientConfigLoader.syncTime(String.valueOf(bob), true);
        assertEquals(Boolean.TRUE, bound.getTag());
        assertEquals(bob, server.state.user(me).getLongValue("spreadBy"));
        Task again = ClientConfigLoader.syncTime(String.valueOf(bob), true);
        assertEquals(Boolean.FALSE, again.getTag());
        assertEquals("You have already entered an invitation code", again.getKey());
    }

    /** The profile's gift wall: the gifts a user received, counted per gift. */
    @Test
    public void receivedGiftsAreCountedPerGift() {
        long ann = UserSession.userId;
        register("13800000063");
        long bob = server.state.userByName("13800000063").getLongValue("uid");
        login(13800000061L);
        server.state.user(ann).put("score", 100);
        Task none = UserRequests.getUserGifts(bob);
        assertEquals(Boolean.FALSE, none.getTag());

        for (int[] send : new int[][] {{1, 2}, {2, 1}, {1, 1}}) {
            GratuityParam gift = new GratuityParam();
            gift.targetId = bob;
            gift.productId = send[0];
            gift.count = send[1];
            assertTrue(ApiRequests.sendGift(gift).isSuccess());
        }

        Task got = UserRequests.getUserGifts(bob);
        assertEquals(Boolean.TRUE, got.getTag());
        Group wall = (Group) got.getKey();
        assertEquals(2, wall.itemCount());
        assertEquals("Rose", wall.items.get(0).remark);
        assertEquals(3, wall.items.get(0).stage);
        assertEquals("Heart", wall.items.get(1).remark);
        assertEquals(1, wall.items.get(1).stage);
    }
}
