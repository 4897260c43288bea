package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Set-up shared by the own profile's edit tests (ProfileEditTest, ProfileTagsTest): Ann
 * logged in against the server stand-in, and the own pages opened as the edit page opens them.
 */
public abstract class ProfileTestSupport extends UserPagesTestSupport {
    protected JSONObject ann;

    @Before
    public void loginAnn() {
        ann = server.state.user(addUser("13900000601", "Ann"));
        login(ann.getLongValue("uid"));
        UserSession.userName = "Ann";
    }

    /** the own profile as the app fetches and stores it after login */
    protected void fetchOwnProfile() {
        UserRequests.getUserInfo(ann.getLongValue("uid"));
    }

    protected static EntityActivity open(Intent intent) {
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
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
        press(clickable(list.getChildAt(row)));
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

    /** the first view of the type under view, or null */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
