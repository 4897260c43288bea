package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.activity.util.MapLocationSearch;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A feed post with a picked photo and a recorded voice clip, sent from the feed's publish page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PublishPageMediaTest extends FeedTestSupport {
    @Before
    public void setUp() throws Exception {
        logIn("13800000051", "sailor", 1);
        TipsPreferences.setDynamicContributeAgree(true);
    }

    private EntityActivity openPage() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ADynamicContribute,
                RuntimeEnvironment.getApplication(), null);
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
    }

    /** The input bar's picture panel (switch item 2), its add cell, both photos checked in the picker's grid, OK. */
    private static void pickTwoPhotos(EntityActivity page) {
        HomeUserListTest.press(page.findViewById(2131296338 + 100 + 2));
        ShadowLooper.idleMainLooper();
        GridView pictures = (GridView) ((ViewGroup) page.findViewById(R.id.upload_image_layout)).getChildAt(0);
        HomeUserListTest.press(pictures.getChildAt(0).findViewById(R.id.image_select_add));
        Intent toGrid = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        layout(list);
        list.getChildAt(1).findViewById(R.id.cb_check).performClick();
        list.getChildAt(2).findViewById(R.id.cb_check).performClick();
        grid.findViewById(R.id.imageSelect_BUTTON_ok).performClick();
        Shadows.shadowOf(page).receiveResult(toGrid, 1004, Shadows.shadowOf(grid).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void postWithPhotoAndVoiceClipIsUploadedAndPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImagePickSupport.addPhotos(Manifest.permission.RECORD_AUDIO);

        EntityActivity page = openPage();
        ((EditText) page.findViewById(R.id.send_msg_input)).setText("Sunset over the bay tonight");

        pickTwoPhotos(page);
        View root = page.getWindow().getDecorView();
        HomeUserListTest.settle(root);
        HomeUserListTest.snap(root, "publish-two-photos");
        GridView pictures = (GridView) ((ViewGroup) page.findViewById(R.id.upload_image_layout)).getChildAt(0);
        assertEquals(3, pictures.getChildCount());
        HomeUserListTest.assertShown(pictures.getChildAt(1).findViewById(R.id.image_select_preview));

        // the voice panel (switch item 5): record, then stop
        page.findViewById(2131296338 + 100 + 5).performClick();
        View record = page.findViewById(R.id.upload_sound_layout).findViewById(R.id.play_btn);
        record.performClick();
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        record.performClick();
        ShadowLooper.idleMainLooper();

        page.findViewById(R.id.base_title_right).performClick();
        List<JSONObject> posts = server.state.list("dynamic");
        waitFor(() -> !posts.isEmpty() && posts.get(0).getIntValue("status") == 1);
        waitFor(() -> "Your post is published".equals(latestTip()));
        assertEquals("Your post is published", com.torleto.client.ui.account.AccountTestSupport.tip("post_published"));

        assertEquals(1, posts.size());
        JSONObject post = posts.get(0);
        assertEquals("Sunset over the bay tonight", post.getString("content"));
        List<JSONObject> files = server.state.list("files");
        assertEquals(3, files.size());
        JSONArray images = post.getJSONArray("imageList");
        assertEquals(2, images.size());
        assertEquals(files.get(0).getString("url"), images.getJSONObject(0).getString("url"));
        assertEquals(files.get(1).getString("url"), images.getJSONObject(1).getString("url"));
        JSONArray media = post.getJSONArray("mediaInfo");
        assertEquals(1, media.size());
        assertEquals(files.get(2).getString("url"), media.getJSONObject(0).getString("url"));
        assertTrue(media.getJSONObject(0).getLongValue("d") > 0);
    }

    /** The text of the tip that Dialogs.showTipDialog shows last (a toast with the app's own view). */
    private static String latestTip() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString();
    }

    /** An empty text, and a short text with no photo or clip, are refused with the page's tips; nothing is sent. */
    @Test
    public void blankOrShortTextAloneIsRefused() throws Exception {
        EntityActivity page = openPage();
        EditText input = page.findViewById(R.id.send_msg_input);
        input.setText("");
        page.findViewById(R.id.base_title_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.not_send_space_char), latestTip());
        input.setText("Hello");
        page.findViewById(R.id.base_title_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.upload_too_few_msg), latestTip());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(server.state.list("dynamic").isEmpty());
    }

    /** The vote item of the input bar (switch item 4) opens the vote editor; its options go out with the post. */
    @Test
    public void postCarriesTheVoteFromTheEditor() throws Exception {
        EntityActivity page = openPage();
        View voteItem = page.findViewById(2131296338 + 100 + 4);
        layout(page.getWindow().getDecorView());
        assertTrue(voteItem.isShown() && voteItem.getWidth() > 0 && voteItem.getHeight() > 0);
        assertTrue(com.torleto.client.ui.ViewTexts.shows(voteItem, "Vote"));
        voteItem.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult();
        assertEquals(180, open.requestCode);
        EntityActivity editor = Robolectric.buildActivity(EntityActivity.class, open.intent).setup().get();
        ShadowLooper.idleMainLooper();
        java.util.List<EditText> options = new java.util.ArrayList<>();
        collectOptions(editor.getWindow().getDecorView(), options);
        assertEquals(2, options.size());
        options.get(0).setText("Beach");
        options.get(1).setText("Hills");
        HomeUserListTest.settle(editor.getWindow().getDecorView());
        HomeUserListTest.snap(editor.getWindow().getDecorView(), "vote-editor");
        HomeUserListTest.press(editor.findViewById(R.id.add));
        org.robolectric.Shadows.shadowOf(page).receiveResult(open.intent, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(editor).getResultIntent());

        ((EditText) page.findViewById(R.id.send_msg_input)).setText("Where do we go on Sunday?");
        // the counter shows the words used against the input's limit
        assertEquals("25/140", ((android.widget.TextView) page.findViewById(R.id.word_count_text)).getText().toString());
        HomeUserListTest.settle(page.getWindow().getDecorView());
        HomeUserListTest.snap(page.getWindow().getDecorView(), "publish-vote");
        page.findViewById(R.id.base_title_right).performClick();
        List<JSONObject> posts = server.state.list("dynamic");
        waitFor(() -> !posts.isEmpty());
        JSONArray votes = posts.get(0).getJSONArray("voteList");
        assertEquals(2, votes.size());
        assertEquals("Beach", votes.getJSONObject(0).getString("text"));
        assertEquals("Hills", votes.getJSONObject(1).getString("text"));
    }

    /** The Location row, the place search ("广州": two places), the station picked: the row names it and the post carries it. */
    @Test
    public void placePickedInTheSearchGoesOutWithThePost() throws Exception {
        EntityActivity page = openPage();
        android.widget.TextView row = page.findViewById(R.id.location_text);
        String before = row.getText().toString();
        // backed out of the search, nothing is picked
        HomeUserListTest.press(row);
        Intent toSearch = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(page).receiveResult(toSearch, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(before, row.getText().toString());

        HomeUserListTest.press(row);
        toSearch = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        MapLocationSearch search = Robolectric.buildActivity(MapLocationSearch.class, toSearch).setup().visible().get();
        ((EditText) search.findViewById(R.id.edit)).setText("广州");
        View root = search.getWindow().getDecorView();
        HomeUserListTest.settle(root);
        RecyclerView places = search.findViewById(R.id.location_search);
        assertEquals(2, places.getAdapter().getItemCount());
        HomeUserListTest.snap(root, "place-search");
        HomeUserListTest.press(places.findViewHolderForAdapterPosition(1).itemView);
        Shadows.shadowOf(page).receiveResult(toSearch, android.app.Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());
        assertEquals("广州火车站", row.getText().toString());
        HomeUserListTest.settle(page.getWindow().getDecorView());
        HomeUserListTest.snap(page.getWindow().getDecorView(), "publish-place");

        ((EditText) page.findViewById(R.id.send_msg_input)).setText("Waiting for the night train home");
        page.findViewById(R.id.base_title_right).performClick();
        List<JSONObject> posts = server.state.list("dynamic");
        waitFor(() -> !posts.isEmpty());
        assertEquals("广州火车站", posts.get(0).getString("location"));
        assertEquals(23.1496, posts.get(0).getDoubleValue("la"), 1e-6);
        assertEquals(113.257, posts.get(0).getDoubleValue("lo"), 1e-6);
    }

    private static void collectOptions(View v, java.util.List<EditText> out) {
        if (v.getId() == R.id.text_editVote && v instanceof EditText) {
            out.add((EditText) v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectOptions(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
