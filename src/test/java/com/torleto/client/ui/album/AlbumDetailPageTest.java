package com.torleto.client.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.ParamSigner;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.ui.activity.UiDataItemDetailInfo;
import com.torleto.client.ui.profile.UserPagesTestSupport;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.layout.KeyBoardSwitchCommentControl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** An album photo's detail page, opened from the owner's album page: praise and comment reach the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AlbumDetailPageTest extends UserPagesTestSupport {
    /** Opens the owner's profile, its album row and the album's first photo, as a user taps them; answers the detail page. */
    private EntityActivity openFirstPhoto(long owner) {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(owner));
        EntityActivity profile = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        settle();
        press(profile.findViewById(R.id.album_entry_layout));
        EntityActivity album = Robolectric.buildActivity(EntityActivity.class,
                Shadows.shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        settle();
        RecyclerView photos = album.findViewById(R.id.recycler_view);
        assertTrue(((BaseQuickAdapter<?, ?>) photos.getAdapter()).getData().size() > 0);
        press(photos.findViewHolderForAdapterPosition(0).itemView);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UiDataItemDetailInfo.class.getName(), next.getComponent().getClassName());
        EntityActivity detail = Robolectric.buildActivity(UiDataItemDetailInfo.class, next).setup().visible().get();
        settle();
        return detail;
    }

    private JSONObject photo(long owner, long id) {
        for (JSONObject p : server.state.list("album:" + owner)) {
            if (p.getLongValue("id") == id) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void detailShowsThePhotoAndPraisesIt() {
        long ann = addUser("13900000401");
        login(ann);
        long id = publish("http://127.0.0.1/a.jpg", "sea view");
        login(addUser("13900000402"));

        EntityActivity detail = openFirstPhoto(ann);
        assertEquals("sea view", ((TextView) detail.findViewById(R.id.media_title)).getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.like_count)).getText().toString());

        press(detail.findViewById(R.id.like_icon));
        assertEquals(1, photo(ann, id).getIntValue("praiseNum"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.like_count)).getText().toString());
    }

    /** A drag up shows the owner's next photo; one the list gives without its picture is shown with its own details and comments. */
    @Test
    public void dragUpShowsTheNextPhotosDetails() {
        List<Long> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        ApiServer.Handler comments = server.handler("/apps/album/getComment.php");
        server.route("/apps/album/getComment.php", req -> {
            asked.add(req.getEncodedLong("albumId", 0L));
            return comments.handle(req);
        });
        long ann = addUser("13900000501");
        login(ann);
        long older = publish("http://127.0.0.1/m.jpg", "older one");
        publish("http://127.0.0.1/n.jpg", "newer one");
        photo(ann, older).remove("mediaUrl");
        login(addUser("13900000502"));

        EntityActivity detail = openFirstPhoto(ann);
        TextView title = detail.findViewById(R.id.media_title);
        assertEquals("newer one", title.getText().toString());
        asked.clear();
        android.view.View page = detail.findViewById(R.id.draggableLayout);
        float from = page.getHeight() * 0.8f, to = page.getHeight() * 0.2f;
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, from, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 10, to, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 30, android.view.MotionEvent.ACTION_UP, 10, to, 0));
        until(() -> "older one".contentEquals(title.getText()));
        assertEquals("older one", title.getText().toString());
        assertTrue(asked.size() > 0);
        for (long id : asked) {
            assertEquals(older, id);
        }
    }

    @Test
    public void commentIsSentAndListed() throws Exception {
        long ann = addUser("13900000411");
        login(ann);
        long id = publish("http://127.0.0.1/b.jpg", "hills");
        login(addUser("13900000412"));

        EntityActivity detail = openFirstPhoto(ann);
        KeyBoardSwitchCommentControl control = detail.findViewById(R.id.keyboard_switch_control);
        control.getEdiText().setText("nice one");
        snap(detail, "album_detail");
        // the comment bar stays opaque after the profile faded its own title bar
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) detail.findViewById(R.id.layout_2).getBackground()).getColor());
        press(control.findViewById(2131296450));
        until(() -> server.state.list("album.comments").size() == 1);
        assertEquals(1, server.state.list("album.comments").size());
        assertEquals("nice one", server.state.list("album.comments").get(0).getString("content"));
        assertEquals(1, photo(ann, id).getIntValue("commentNum"));
        // the wait dialog ends with the server's words
        android.widget.TextView said = ShadowDialog.getLatestDialog().findViewById(R.id.loading_title);
        until(() -> "Your comment is posted".contentEquals(said.getText()));
        assertEquals("Your comment is posted", said.getText().toString());

        // the page lists the comment once it reloads its list
        RecyclerView comments = detail.findViewById(R.id.recycler_view_1);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) comments.getAdapter()).getData().size());
    }

    @Test
    public void ownerDeletesThePhotoFromItsMenu() {
        long ann = addUser("13900000421");
        login(ann);
        long id = publish("http://127.0.0.1/c.jpg", "old one");

        EntityActivity detail = openFirstPhoto(ann);
        press(detail.findViewById(R.id.share_icon2));
        // the owner's menu: set as cover, delete, cancel
        com.torleto.client.ui.dynamic.list.PostDetailTestSupport.pickMenuRow(1, "album-photo-menu-owner");
        settle();
        // the confirmation: its second button ("yes") deletes
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_cancel_layout));
        assertEquals(null, photo(ann, id));
        assertEquals(0, server.state.list("album:" + ann).size());
    }

    /** A visitor's photo menu (set as cover, report, cancel): report opens the report form for the photo. */
    @Test
    public void visitorReportsThePhotoFromItsMenu() {
        long ann = addUser("13900000491");
        login(ann);
        publish("http://127.0.0.1/r.jpg", "spam");
        login(addUser("13900000492"));

        EntityActivity detail = openFirstPhoto(ann);
        press(detail.findViewById(R.id.share_icon2));
        com.torleto.client.ui.dynamic.list.PostDetailTestSupport.pickMenuRow(1, "album-photo-menu-visitor");
        settle();
        Intent report = Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull(report);
        assertEquals(68, report.getIntExtra("source", 0));
    }

    @Test
    public void giftButtonOffersTheGiftsForTheOwner() {
        long ann = addUser("13900000431");
        login(ann);
        publish("http://127.0.0.1/d.jpg", "gift me");
        login(addUser("13900000432"));

        EntityActivity detail = openFirstPhoto(ann);
        press(detail.findViewById(R.id.fav_icon));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.torleto.client.widget.dialog.GiftPurchaseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyCommentIsNotSent() {
        long ann = addUser("13900000441");
        login(ann);
        publish("http://127.0.0.1/e.jpg", "quiet");
        login(addUser("13900000442"));

        EntityActivity detail = openFirstPhoto(ann);
        KeyBoardSwitchCommentControl control = detail.findViewById(R.id.keyboard_switch_control);
        control.getEdiText().setText("");
        press(control.findViewById(2131296450));
        assertEquals(0, server.state.list("album.comments").size());
    }

    /** The owner's tip list, opened from the detail page, takes the item and list from its opener and shows the tipper. */
    @Test
    public void ownerOpensTheTipListOfThePhoto() throws Exception {
        long ann = addUser("13900000451");
        login(ann);
        long id = publish("http://127.0.0.1/f.jpg", "tipped");
        long bob = addUser("13900000452");
        server.state.user(bob).put("score", 100);
        login(bob);
        // bob's tip for the photo, as the tip request sends it
        ParamSigner signer = new ParamSigner();
        signer.put("toUid", app.json.Codec.encode(String.valueOf(ann), 1));
        signer.put("id", app.json.Codec.encode("0", 1));
        signer.put("count", 5);
        signer.put("key", app.json.Codec.encode(String.valueOf(id), 1));
        signer.signParams();
        assertTrue(new HttpRequester().requestWithRetry("http://" + server.hostAndPort(),
                "/apps/wallet/giveGratuity.php", signer).isSuccess());
        login(ann);

        EntityActivity detail = openFirstPhoto(ann);
        press(detail.findViewById(R.id.share_count));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getLongExtra("", 0) > 0);
        assertEquals(1, next.getIntExtra("userType", -1));
        android.app.Activity list = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
                .setup().get();
        // a parameter error closes the page at once
        assertTrue(!list.isFinishing());
        settle();
        RecyclerView users = list.findViewById(R.id.list_view);
        List<?> rows = ((BaseQuickAdapter<?, ?>) users.getAdapter()).getData();
        assertEquals(1, rows.size());
        assertEquals("n52", ((com.torleto.client.entity.course.FullCourseItem) rows.get(0)).owner.nickname);
    }

    /** A visitor tips the photo from its amount dialog: the amount goes to the owner, kept with the photo. */
    @Test
    public void visitorTipsThePhotoFromTheAmountDialog() {
        long ann = addUser("13900000481");
        login(ann);
        long id = publish("http://127.0.0.1/k.jpg", "tip me");
        long bob = addUser("13900000482");
        server.state.user(bob).put("score", 100);
        login(bob);

        EntityActivity detail = openFirstPhoto(ann);
        press(detail.findViewById(R.id.share_count));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.torleto.client.widget.dialog.AmountPickDialog);
        androidx.viewpager.widget.ViewPager pages = dialog.findViewById(R.id.vpg_plans);
        for (int i = 0; i < 40 && (pages.getChildCount() == 0 || ((TextView) dialog.findViewById(R.id.text_balance))
                .getText().length() == 0); i++) {
            settle();
        }
        // the third amount: 10 coins
        ((android.widget.GridView) pages.getChildAt(0)).performItemClick(null, 2, 2);
        press(dialog.findViewById(R.id.btn_purchase));
        for (int i = 0; i < 40 && server.state.list("sentGifts").isEmpty(); i++) {
            settle();
        }
        assertEquals(1, server.state.list("sentGifts").size());
        JSONObject tip = server.state.list("sentGifts").get(0);
        assertEquals(ann, tip.getLongValue("toUid"));
        assertEquals(id, tip.getLongValue("key"));
        assertEquals(90.0, server.state.user(bob).getDoubleValue("score"), 0);
        assertEquals(10.0, server.state.user(ann).getDoubleValue("profit"), 0);
    }

    /** The owner's like list (the user lists' first tab) shows who praised the photo. */
    @Test
    public void ownerOpensTheLikeListOfThePhoto() throws Exception {
        long ann = addUser("13900000471");
        login(ann);
        long id = publish("http://127.0.0.1/h.jpg", "liked");
        // bob's like as setPraise.php keeps it (the like button is tested above)
        photo(ann, id).put("praisers", new com.alibaba.fastjson.JSONArray(
                java.util.Collections.<Object>singletonList(addUser("13900000472"))));

        EntityActivity detail = openFirstPhoto(ann);
        press(detail.findViewById(R.id.like_count));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        android.app.Activity list = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
                .setup().get();
        assertTrue(!list.isFinishing());
        settle();
        RecyclerView users = list.findViewById(R.id.recycler_view);
        List<?> rows = ((BaseQuickAdapter<?, ?>) users.getAdapter()).getData();
        assertEquals(1, rows.size());
        assertEquals("n72", ((com.torleto.client.entity.order.EntryItem) rows.get(0)).detail.nickname);
    }

    /** The detail page's comment list asks for the photo's comments (media type as the page numbers it). */
    @Test
    public void commentListAsksForThePhotosComments() {
        List<String> methods = new java.util.ArrayList<>();
        ApiServer.Handler comments = server.handler("/apps/album/getComment.php");
        server.route("/apps/album/getComment.php", req -> {
            methods.add(req.get("method", ""));
            return comments.handle(req);
        });
        long ann = addUser("13900000461");
        login(ann);
        publish("http://127.0.0.1/g.jpg", "a photo");
        login(addUser("13900000462"));

        openFirstPhoto(ann);
        assertTrue(methods.size() > 0);
        assertEquals("photo", methods.get(0));
    }
}
