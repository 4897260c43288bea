package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.AppContext;
import app.net.ParamSigner;

import com.alibaba.fastjson.JSONObject;

import app.callback.Task;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.RewardApi;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.chat.model.MessageList;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.AlbumItemParam;
import com.torleto.client.model.param.RelationParam;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.net.HttpRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Follows, the relation lists and the album, as the app's requests make them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileServerTest extends ServerTestSupport {

    @Before
    public void startServer() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stopServer() {
        UserSession.setSession(0L, null, null);
    }

    /** An account on the server (registration is the account pages' job, tested there). */
    private long register(String phone) {
        JSONObject user = server.state.addUser(phone, "pw" + phone);
        user.put("nickName", "n" + phone.substring(phone.length() - 2));
        return user.getLongValue("uid");
    }

    /** A session for the account, kept where the app's requester reads it (login is the account pages' job). */
    private void login(long uid) {
        UserSession.setSession(uid, server.state.login(uid), null);
    }

    private static RelationParam follow(long toUid, boolean on) {
        RelationParam relation = new RelationParam();
        relation.relationModel = "follow";
        relation.relationStatus = on ? "true" : "false";
        return relation;
    }

    @Test
    public void followThenUnfollowChangesTheCountsOnTheServer() {
        long ann = register("13900000001");
        long bob = register("13900000002");
        login(ann);

        ApiResponse followed = ApiRequests.setRelationStatus(String.valueOf(bob), follow(bob, true));
        assertTrue(followed.getMsg(), followed.isSuccess());
        assertTrue(followed.getResult().getBooleanValue("followed"));
        assertEquals(1, server.state.user(bob).getIntValue("fans"));
        assertEquals(1, server.state.user(ann).getIntValue("follows"));
        // a second follow does not count twice
        ApiRequests.setRelationStatus(String.valueOf(bob), follow(bob, true));
        assertEquals(1, server.state.user(bob).getIntValue("fans"));

        ApiResponse unfollowed = ApiRequests.setRelationStatus(String.valueOf(bob), follow(bob, false));
        assertTrue(unfollowed.isSuccess());
        assertFalse(unfollowed.getResult().getBooleanValue("followed"));
        assertEquals(0, server.state.user(bob).getIntValue("fans"));
    }

    @Test
    public void followingAnUnknownUserIsRefused() {
        login(register("13900000003"));
        ApiResponse rt = ApiRequests.setRelationStatus("999999", follow(999999L, true));
        assertFalse(rt.isSuccess());
        assertEquals(404, rt.getCode());
    }

    @Test
    public void aPublishedPhotoIsListedAndDeletedOnce() {
        long ann = register("13900000004");
        login(ann);
        long photoId = publish("http://127.0.0.1/p1.jpg");
        assertEquals(1, server.state.list("album:" + ann).size());

        AlbumItemParam item = new AlbumItemParam();
        item.method = "photo";
        item.id = String.valueOf(photoId);
        assertTrue(ApiRequests.closeAlbumItem(item).isSuccess());
        assertEquals(0, server.state.list("album:" + ann).size());
        assertFalse(ApiRequests.closeAlbumItem(item).isSuccess());
    }

    @Test
    public void theFansListComesInPagesOfTwenty() {
        long ann = register("13900000005");
        for (int i = 0; i < 25; i++) {
            login(register("139000001" + (i < 10 ? "0" : "") + i));
            assertTrue(ApiRequests.setRelationStatus(String.valueOf(ann), follow(ann, true)).isSuccess());
        }
        login(ann);
        // as UserRelationListPage asks for its fans (type 1): a refresh, then one more page
        CommonParams page = new CommonParams();
        page.setCategory("fans");
        Task first = UserRequests.getPaperList(page, true);
        assertEquals(Boolean.TRUE, first.getTag());
        EntryList rows = (EntryList) first.getKey();
        assertEquals(20, rows.entries.size());
        assertEquals(25, rows.header.count);
        assertTrue(rows.header.enabled);
        assertEquals("n00", rows.entries.get(0).detail.nickname);

        page.count = rows.entries.size();
        EntryList rest = (EntryList) UserRequests.getPaperList(page, false).getKey();
        assertEquals(5, rest.entries.size());
        assertFalse(rest.header.enabled);

        // the list is the signed-in user's: Ann follows nobody
        page.setCategory("follow");
        page.count = 0;
        assertEquals(0, ((EntryList) UserRequests.getPaperList(page, true).getKey()).header.count);
    }

    @Test
    public void theAlbumListShowsTheOwnersPhotos() {
        long ann = register("13900000006");
        login(ann);
        publish("http://127.0.0.1/a.jpg");
        publish("http://127.0.0.1/b.jpg");
        login(register("13900000007"));
        // as UserAlbumPage asks for another user's photos
        CommonParams list = new CommonParams();
        list.setEndTime(ann);
        Task task = RewardApi.loadMediaResult(1, list, false);
        assertEquals(Boolean.TRUE, task.getTag());
        MessageList photos = (MessageList) task.getKey();
        assertEquals(2, photos.items.size());
        assertEquals("http://127.0.0.1/b.jpg", photos.items.get(0).imageUrl);
        assertEquals(ann, photos.items.get(0).updateTime);
    }

    /** A photo in the signed-in user's album, as its upload's last step leaves it (upload is left out). */
    private long publish(String url) {
        ParamSigner signer = new ParamSigner();
        signer.put("step", 2);
        signer.put("mediaUrl", url);
        signer.signParams();
        ApiResponse published = new HttpRequester().requestWithRetry("http://" + server.hostAndPort(),
                "/apps/album/publishPhoto.php", signer);
        assertTrue(published.getMsg(), published.isSuccess());
        return published.getResult().getLongValue("id");
    }

    @Test
    public void editedProfileFieldsAreSavedOnTheServerAndReadBack() {
        long ann = register("13900000008");
        login(ann);
        // as BodyInfoActivity saves the height, UserInfoEditor the signature (type 1) and
        // LocationEditPage the city
        assertEquals(Boolean.TRUE, UserRequests.setUserLevel(1, 178).getTag());
        assertEquals(Boolean.TRUE, UserRequests.setUserOption("hello there", 1).getTag());
        assertEquals(Boolean.TRUE, UserRequests.setUserAlias(110100L, "Beijing").getTag());

        JSONObject shown = ApiRequests.requestUserDetails(ann).getResult().getJSONObject("userInfo");
        assertEquals(178, shown.getIntValue("height"));
        assertEquals("hello there", shown.getString("userSign"));
        assertEquals(110100L, shown.getLongValue("areaId"));
    }
}
