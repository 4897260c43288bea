package com.torleto.client.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;


import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The album's photo page, opened from the own album page's add button: a picked photo is uploaded with
 * the token that publishing's first step answers, and the signed-in user's album on the server then
 * holds it at its uploaded url with its description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class VerifyPhotoUploadTest extends SignedInPageTestSupport {
    @Before
    public void setUp() throws Exception {
        logIn("13900000331", "u", 0);
    }

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void press(View view) {
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        settle();
    }

    /** The album page's add button, the photo page's photo area, the picker's photo of the given cell: the photo page. */
    private static EntityActivity pick(EntityActivity albumPage, int cell) throws Exception {
        press(albumPage.findViewById(R.id.btn_add_new));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class,
                shadowOf(albumPage).getNextStartedActivity()).setup().visible().get();
        settle();
        // the hint under the plus, not over it
        View plus = page.findViewById(R.id.photo_placeholder_image), hint = page.findViewById(R.id.photo_hint_text);
        assertTrue(plus.isShown() && hint.isShown() && hint.getTop() >= plus.getBottom());
        HomeUserListTest.snap(page.getWindow().getDecorView(), "album-upload-empty");
        press(page.findViewById(R.id.photoArea));
        com.torleto.client.widget.ImageSelect.ImagePickSupport.pickInGrid(page, cell);
        settle();
        HomeUserListTest.snap(page.getWindow().getDecorView(), "album-upload-" + cell);
        return page;
    }

    /** The name typed, upload: waits until the server's album holds count photos and the page closes. */
    private void upload(EntityActivity page, String name, int count) throws Exception {
        ((EditText) page.findViewById(R.id.model_name_edit)).setText(name);
        press(page.findViewById(R.id.btn_submit));
        List<JSONObject> album = server.state.list("album:" + UserSession.userId);
        for (int i = 0; i < 200 && !(album.size() == count && page.isFinishing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.isFinishing());
        assertEquals("Your photo is in your album", com.torleto.client.ui.account.AccountTestSupport.tip("album_upload_" + name));
    }

    @Test
    public void twoPickedPhotosAreUploadedIntoTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImagePickSupport.addPhotos();

        // the own profile's album row opens the album page, whose add button opens the photo page
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                app, IntentFactory.intentForUserId(UserSession.userId));
        EntityActivity profile = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        settle();
        press(profile.findViewById(R.id.album_entry_layout));
        EntityActivity albumPage = Robolectric.buildActivity(EntityActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        settle();

        // a photo with no name is refused, then uploaded with one
        EntityActivity page = pick(albumPage, 1);
        press(page.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.model_name_empty), ((android.widget.TextView) org.robolectric.shadows.ShadowToast
                .getLatestToast().getView().findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString());
        assertTrue(server.state.list("album:" + UserSession.userId).isEmpty());
        upload(page, "Seaside", 1);
        upload(pick(albumPage, 2), "Hills", 2);

        List<JSONObject> album = server.state.list("album:" + UserSession.userId);
        List<JSONObject> files = server.state.list("files");
        assertEquals(2, files.size());
        // the newest first
        assertEquals(files.get(1).getString("url"), album.get(0).getString("url"));
        assertEquals("Hills", album.get(0).getString("content"));
        assertEquals(files.get(0).getString("url"), album.get(1).getString("url"));
        assertEquals("Seaside", album.get(1).getString("content"));

        // the own album page lists both: each cell its photo, then likes, the price button and the price state
        settle();
        HomeUserListTest.snap(albumPage.getWindow().getDecorView(), "album-own");
        androidx.recyclerview.widget.RecyclerView grid = albumPage.findViewById(R.id.recycler_view);
        assertEquals(2, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size());
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        android.widget.TextView price = cell.findViewById(R.id.txtUnlockButton);
        assertTrue(cell.findViewById(R.id.imgPhoto).getHeight() >= 100 && price.isShown() && price.getWidth() > 0);
        assertEquals(app.getString(R.string.text_unit), price.getText().toString());
    }
}
