package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Set-up shared by the own profile's edit tests (ProfileEditTest, profile2.ProfileTagsTest): Ann
 * logged in against the server stand-in, and the own pages opened as the edit page opens them.
 */
public abstract class ProfileTestSupport {
    protected ApiServer server;
    protected JSONObject ann;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        ann = server.state.addUser("13900000601", "pw13900000601");
        ann.put("nickName", "Ann");
        long uid = ann.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "Ann";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userAvatar = "";
        UserSession.userRole = -1;
    }

    /** the own profile as the app fetches and stores it after login */
    protected void fetchOwnProfile() {
        UserRequests.getUserInfo(ann.getLongValue("uid"));
    }

    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static EntityActivity open(Intent intent) {
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        return page;
    }

    protected static EntityActivity open(ViewType type) {
        return open(ActivityNavigator.getInstance().createIntent(type, RuntimeEnvironment.getApplication(), null));
    }

    /** taps the given row of a list on the profile edit page and opens the page it starts */
    protected static EntityActivity openFromEditPage(int listId, int row) {
        EntityActivity edit = open(ViewType.VUserInfoEdit);
        ViewGroup list = edit.findViewById(listId);
        clickable(list.getChildAt(row)).performClick();
        settle();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(next);
    }

    protected static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
