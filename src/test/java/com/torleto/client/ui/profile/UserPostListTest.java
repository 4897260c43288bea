package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.net.ParamSigner;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A user's posts (DynamicPaperListPage), in the posts tab of their profile page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPostListTest extends UserPagesTestSupport {
    private long ann;
    private long bob;

    @Before
    public void seed() {
        ann = addUser("13900000601", "Ann");
        bob = addUser("13900000602", "Bob");
    }

    /** A text post of the signed-in user, as the publish page's last step leaves it. */
    private void post(String text) {
        ParamSigner signer = new ParamSigner();
        signer.put("step", 3);
        signer.put("content", text);
        signer.signParams();
        ApiResponse published = new HttpRequester().requestWithRetry("http://" + server.hostAndPort(),
                "/apps/dynamic/publish.php", signer);
        assertTrue(published.getMsg(), published.isSuccess());
    }

    @Test
    public void postsTabListsOnlyTheUsersPosts() {
        login(bob);
        post("first from bob");
        post("second from bob");
        login(ann);
        post("from ann");

        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentWithIdIndex(bob, 1));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        RecyclerView list = page.findViewById(com.torleto.client.R.id.recyclerview);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        assertEquals(2, rows.size());
        assertEquals("second from bob", ((UserProfile) rows.get(0)).nickname);
        assertEquals(bob, ((UserProfile) rows.get(1)).wallet.userId);
    }
}
