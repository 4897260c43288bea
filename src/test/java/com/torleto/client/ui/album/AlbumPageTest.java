package com.torleto.client.ui.album;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.R;
import com.torleto.client.ui.profile.UserPagesTestSupport;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A user's album page, opened as the profile page opens it, lists the photos the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AlbumPageTest extends UserPagesTestSupport {
    @Test
    public void albumPageListsTheOwnersPhotos() throws Exception {
        long ann = addUser("13900000301");
        login(ann);
        publish("http://127.0.0.1/a.jpg", "a");
        publish("http://127.0.0.1/b.jpg", "b");
        login(addUser("13900000302"));

        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(ann));
        EntityActivity profile = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        settle();
        press(profile.findViewById(R.id.album_entry_layout));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class,
                org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        settle();
        snap(page, "album");
        RecyclerView photos = page.findViewById(R.id.recycler_view);
        List<?> items = ((BaseQuickAdapter<?, ?>) photos.getAdapter()).getData();
        assertEquals(2, items.size());
        assertEquals("http://127.0.0.1/b.jpg", ((MessageItem) items.get(0)).imageUrl);
        // each cell shows its photo at size; the owner's price button is not on another user's photos
        android.view.View cell = photos.findViewHolderForAdapterPosition(0).itemView;
        org.junit.Assert.assertTrue(cell.findViewById(R.id.imgPhoto).isShown() && cell.findViewById(R.id.imgPhoto).getHeight() >= 100);
        org.junit.Assert.assertFalse(cell.findViewById(R.id.txtUnlockButton).isShown());
    }
}
