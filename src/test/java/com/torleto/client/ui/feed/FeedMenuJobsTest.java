package com.torleto.client.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import app.callback.Task;
import appserver.ApiServer;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.Options;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.user.UserProfileList;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.activity.UiUserReport;
import com.torleto.platform.enums.DialogPick;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The post menu (FeedMenu.showDynamicMenu's picks): delete one's own post, report another's. */
@RunWith(RobolectricTestRunner.class)
public class FeedMenuJobsTest extends ServerTestSupport {

    @After
    public void stopServer() {
        UserSession.clearSession(false);
        UserSession.userId = 0L;
        UserSession.sessionToken = null;
    }

    private void login(String phone) {
        JSONObject user = server.state.addUser(phone, "pw");
        UserSession.userId = user.getLongValue("uid");
        UserSession.sessionToken = server.state.login(UserSession.userId);
    }

    private static UserProfile publishAndLoadFirst(String text) {
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName(text);
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
        CommonParams pager = new CommonParams();
        pager.setCategory("new");
        Task task = RemoteDataLoader.fetchItemList(pager, false);
        return ((UserProfileList) task.getKey()).profiles.get(0);
    }

    @Test
    public void deleteOwnPostThroughTheConfirmDialog() throws Exception {
        login("13800000001");
        UserProfile post = publishAndLoadFirst("delete me");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedMenu menu = FeedMenu.withContext(activity);
        List<Integer> told = new ArrayList<>();
        menu.callback = (what, a, b, c) -> told.add(what);
        FeedMenuDeleteListener picked = new FeedMenuDeleteListener(menu, post, true, new View(activity));
        // the confirm dialog's texts are (no, yes): "yes" answers with its second button
        new DeleteConfirmListener(picked, null).onPick(DialogPick.cancel, null, null, null);
        for (int i = 0; i < 100 && told.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(999006), told);
        assertEquals(0, server.state.list("dynamic").size());
    }

    @Test
    public void certifyingAPostSendsThePostCertifiedBefore() throws Exception {
        login("13800000001");
        // signed in with an SVIP's details, as the app holds them after its refresh
        UserSession.sessionSecret = "s";
        UserSession.userName = "me";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
        Options svip = new Options();
        svip.type = 3;
        svip.limit = 1;
        UserSession.setUserDetail(svip);
        UserProfile first = publishAndLoadFirst("first");
        server.state.list("dynamic").get(0).put("isUserTop", 1);
        UserProfile second = publishAndLoadFirst("second");
        List<Long> oldIds = new ArrayList<>();
        ApiServer.Handler top = server.handler("/apps/dynamic/setPaperTop.php");
        server.route("/apps/dynamic/setPaperTop.php", req -> {
            oldIds.add(req.getEncodedLong("oldDataId", 0));
            return top.handle(req);
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FeedMenuDeleteListener(FeedMenu.withContext(activity), second, true, null).onItemPicked(DialogPick.ok, 1, null, second);
        SignedInPageTestSupport.waitFor(() -> !oldIds.isEmpty());
        assertEquals(List.of(first.userId), oldIds);
    }

    @Test
    public void anotherUsersPostOpensTheReportPage() {
        login("13800000002");
        UserProfile post = publishAndLoadFirst("someone else's");
        login("13800000001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedMenu menu = FeedMenu.withContext(activity);
        new FeedMenuDeleteListener(menu, post, true, null).onItemPicked(DialogPick.ok, 3, null, post);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UiUserReport.class.getName(), started.getComponent().getClassName());
        assertEquals(80, started.getIntExtra("source", 0));
        assertEquals(post.userId, started.getLongExtra("key", 0));
    }
}
