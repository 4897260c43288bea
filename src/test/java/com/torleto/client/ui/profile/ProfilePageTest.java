package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Another user's profile page, opened as the app opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProfilePageTest extends UserPagesTestSupport {
    private long ann;
    private long bob;

    @Before
    public void seed() {
        ann = addUser("13900000201", "Ann");
        bob = addUser("13900000202", "Bob");
        login(ann);
        UserSession.userName = "Ann";
    }

    private EntityActivity open(ViewType type, Intent extras) {
        Intent intent = ActivityNavigator.getInstance().createIntent(type, RuntimeEnvironment.getApplication(), extras);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        settle();
        return page;
    }

    @Test
    public void profilePageShowsTheUserAndFollowsThem() throws Exception {
        server.state.user(bob).put("sex", 1);
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        snap(page, "profile_other");
        View root = page.getWindow().getDecorView();
        assertTrue(ViewTexts.shows(root, "Bob"));
        assertTrue(shows(root, String.valueOf(bob)));
        // a man's posts, the tips bubble not over the page until it points at the chat button
        assertTrue(ViewTexts.shows(root, page.getString(R.string.profile_publish_his)));
        assertFalse(ViewTexts.shows(root, page.getString(R.string.profile_publish_her)));
        // the profile tab's count row is labelled for another user
        assertEquals("Likes", ((TextView) page.findViewById(R.id.gender_text)).getText().toString());
        // the top-right button opens the signed-in user's follow list, and its caption says so
        assertEquals(page.getString(R.string.avatar_change), ((TextView) page.findViewById(R.id.secondary_action_text)).getText().toString());
        press(page.findViewById(R.id.title_action_button));
        Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ViewType.VRelationUser.name(), next.getStringExtra("ViewType"));

        press(page.findViewById(R.id.favorite_button));
        until(() -> server.state.list("fans:" + bob).size() == 1);
        assertEquals(1, server.state.list("fans:" + bob).size());
        // that list, titled with the button's word, shows Bob followed, and its Back closes it
        EntityActivity follows = Robolectric.buildActivity(EntityActivity.class, next).setup().visible().get();
        settle();
        snap(follows, "see_follows");
        assertEquals(page.getString(R.string.avatar_change), ((TextView) follows.findViewById(R.id.title_text)).getText().toString());
        assertTrue(ViewTexts.shows(follows.getWindow().getDecorView(), "Bob"));
        press(follows.findViewById(R.id.back));
        assertTrue(follows.isFinishing());
        // scrolled up, the title bar (name, See follows, back) stays above the PROFILE/POSTS tabs
        ((com.google.android.material.appbar.AppBarLayout) page.findViewById(R.id.app_bar)).setExpanded(false, true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        snap(page, "profile_other_scrolled");
        View bar = page.findViewById(R.id.title_bar_layout), tabs = page.findViewById(R.id.tab_layout);
        int[] barAt = new int[2], tabsAt = new int[2];
        bar.getLocationInWindow(barAt);
        tabs.getLocationInWindow(tabsAt);
        assertTrue(tabsAt[1] + " under " + barAt[1], tabsAt[1] >= barAt[1] + bar.getHeight());
    }

    /** Follow and unfollow from Bob's page; the own page's counts follow. */
    @Test
    public void followButtonUnfollowsAFollowedUserAndTheCountsFollow() throws Exception {
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        View button = page.findViewById(R.id.favorite_button);
        press(button);
        until(() -> server.state.list("fans:" + bob).size() == 1);
        assertEquals(1, server.state.list("fans:" + bob).size());
        assertTrue(com.torleto.client.ui.dynamic.list.PostDetailPageTest.told("Followed"));
        assertEquals("1", ownCount(R.id.follow_count_view));
        press(button);
        until(() -> server.state.list("fans:" + bob).isEmpty() && server.state.list("follows:" + ann).isEmpty());
        assertEquals(0, server.state.list("fans:" + bob).size());
        assertTrue(com.torleto.client.ui.dynamic.list.PostDetailPageTest.told("Unfollowed"));
        assertEquals(0, server.state.list("follows:" + ann).size());
        assertEquals("0", ownCount(R.id.follow_count_view));
        press(button);
        until(() -> server.state.list("fans:" + bob).size() == 1);
        assertEquals(1, server.state.list("fans:" + bob).size());
        // Bob's own page counts his one fan
        login(bob);
        assertEquals("1", ownCount(R.id.fans_count_view));
    }

    /** The own page as the me page opens it: name, counts, no tips bubble, and the edit caption opens the edit page. */
    @Test
    public void ownPageShowsNameAndCountsAndItsEditCaptionOpensEditing() throws Exception {
        EntityActivity own = open(ViewType.VShowUserInfo, IntentFactory.intentWithIdIndex(ann, 0));
        snap(own, "profile_own");
        View root = own.getWindow().getDecorView();
        assertTrue(ViewTexts.shows(root, "Ann"));
        assertFalse(own.findViewById(R.id.tips_bubble).isShown());
        assertEquals("My likes", ((TextView) own.findViewById(R.id.gender_text)).getText().toString());
        TextView fans = own.findViewById(R.id.fans_count_view);
        assertTrue(fans.isShown());
        assertEquals("0", fans.getText().toString());
        TextView caption = own.findViewById(R.id.secondary_action_text);
        assertEquals(own.getString(R.string.edit_profile), caption.getText().toString());
        // the caption lies under the top-right button, whose press opens the edit page
        View action = own.findViewById(R.id.title_action_button);
        assertEquals(caption.getParent(), action.getParent());
        press(action);
        Intent next = org.robolectric.Shadows.shadowOf(own).getNextStartedActivity();
        assertEquals(ViewType.VUserInfoEdit.name(), next.getStringExtra("ViewType"));
    }

    private String ownCount(int id) {
        EntityActivity own = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(UserSession.userId));
        TextView count = own.findViewById(id);
        assertTrue(count.isShown());
        return count.getText().toString();
    }

    @Test
    public void praiseButtonPraisesTheUserOnce() throws Exception {
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        View button = page.findViewById(com.torleto.client.R.id.praise_button);
        button.performClick();
        settle();
        until(() -> server.state.list("praiseMe:" + bob).size() == 1 && server.state.user(bob).getIntValue("praiseNum") == 1);
        assertEquals(1, server.state.list("praiseMe:" + bob).size());
        assertEquals(1, server.state.user(bob).getIntValue("praiseNum"));
        assertEquals(0, server.state.list("fans:" + bob).size());
        assertTrue(com.torleto.client.ui.dynamic.list.PostDetailPageTest.told("Liked"));
        // a praise is not taken back from the page
        button.performClick();
        settle();
        assertEquals(1, server.state.user(bob).getIntValue("praiseNum"));
    }

    @Test
    public void profileShowsTheFieldsTheUserSet() throws Exception {
        JSONObject user = server.state.user(bob);
        user.put("sex", 2);
        user.put("bust", 86);
        user.put("sexCup", "C");
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        snap(page, "profile_woman");
        assertTrue(shows(page.getWindow().getDecorView(), "86,C"));
        assertTrue(ViewTexts.shows(page.getWindow().getDecorView(), page.getString(R.string.profile_publish_her)));
    }

    /** The chat button opens the chat with Bob (not with oneself), and a text typed there reaches Bob's own IM device. */
    @Test
    public void chatButtonOpensTheChatWithTheUserAndATextReachesThem() throws Exception {
        // a partner with a verified identity, whom the price rules let anyone write to
        server.state.user(bob).put("realStatus", 1);
        com.torleto.client.platform.im.ImClientInit.getInstance().login();
        com.netease.nimlib.sdk.LocalImClient bobDevice = com.netease.nimlib.sdk.LocalImClient.newPeer();
        bobDevice.login(new com.netease.nimlib.sdk.auth.LoginInfo(String.valueOf(bob), server.state.login(bob))).setCallback(null);
        java.util.List<com.netease.nimlib.sdk.msg.model.IMMessage> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // what Ann sends (the server's notices, such as an earlier follow's, come from its own accounts)
        bobDevice.observeReceiveMessage(list -> list.stream().filter(m -> String.valueOf(ann).equals(m.getFromAccount())).forEach(got::add), true);

        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        press(page.findViewById(com.torleto.client.R.id.chat_button_layout));
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UiChating.class.getName(), next.getComponent().getClassName());
        UiChating chat = Robolectric.buildActivity(UiChating.class, next).setup().visible().get();
        for (int i = 0; i < 100 && !com.torleto.client.ui.chat.ChatPageTestSupport.partnerLoaded(chat); i++)
            settle();
        snap(chat, "chat_from_profile");
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        ((android.widget.EditText) chat.findViewById(R.id.chat_page_edit)).setText("hi Bob");
        settle();
        press(chat.findViewById(R.id.chat_page_send_button));
        for (int i = 0; i < 100 && got.isEmpty(); i++)
            settle();
        assertEquals(1, got.size());
        assertEquals("hi Bob", got.get(0).getContent());
    }

    /** Bob set no call prices: the server answers its defaults and the call button offers the call kinds. */
    @Test
    public void callButtonOffersTheCallKinds() {
        // the own profile as the app stores it after login
        com.torleto.client.api.UserRequests.getUserInfo(ann);
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        press(page.findViewById(R.id.call_button_layout));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.torleto.client.widget.dialog.SelectDialog);
        androidx.recyclerview.widget.RecyclerView options = dialog.findViewById(R.id.optionlist);
        assertTrue(options.getAdapter().getItemCount() >= 1);
        options.measure(1080, 1920);
        options.layout(0, 0, 1080, 1920);
        assertTrue(shows(options, page.getString(R.string.chatTab_phoneCallTips)));
        // the price the profile read is the one the server charges
        com.torleto.client.data.user.UserDetail shown = com.torleto.client.call.CallDataHolder.getInstance().getUser(bob, true);
        assertEquals(5, shown.price.voiceMoney);
    }

    /** Bob opened voice (busy) and video (available) calls: each status shows in its own row's field. */
    @Test
    public void callStatusesShowInTheirOwnFields() {
        JSONObject user = server.state.user(bob);
        user.put("talkVoiceStatus", 2);
        user.put("talkVideoStatus", 1);
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        assertEquals(page.getString(R.string.state_5), ((TextView) page.findViewById(R.id.audio_status_text)).getText().toString());
        assertEquals(page.getString(R.string.state_6), ((TextView) page.findViewById(R.id.video_status_text)).getText().toString());
        assertEquals(page.getString(R.string.s_free_text_two_param), ((TextView) page.findViewById(R.id.video_price_text)).getText().toString());
    }

    /** The gift row of the profile's info tab opens the gifts the user received. */
    @Test
    public void giftRowOpensTheReceivedGifts() throws Exception {
        JSONObject sent = new JSONObject(true);
        sent.put("id", server.state.nextId());
        sent.put("from", ann);
        sent.put("toUid", bob);
        sent.put("giftId", server.state.list("gifts").get(0).getLongValue("id"));
        sent.put("count", 1);
        server.state.list("sentGifts").add(sent);
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        press(page.findViewById(R.id.gift_layout));
        Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        EntityActivity gifts = Robolectric.buildActivity(EntityActivity.class, next).setup().visible().get();
        settle();
        assertTrue(gifts.getContent() instanceof ItemDetailPage);
        snap(gifts, "gifts");
        ViewGroup list = gifts.findViewById(R.id.list_container);
        assertTrue(list.getChildCount() > 1);

        // a gift sent from there is paid from Ann's 15 coins; a second Heart is refused as short
        server.state.user(ann).put("score", 15);
        assertEquals(5.0, sendHeart(gifts), 0);
        assertEquals(1, server.state.list("sentGifts").stream().filter(g -> g.getLongValue("from") == ann && g.containsKey("path")).count());
        assertEquals(5.0, sendHeart(gifts), 0);
        android.app.Dialog topUp = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(topUp instanceof com.torleto.client.widget.dialog.RechargeDialog);
        assertEquals(2, server.state.list("sentGifts").size());
        // the Top up dialog tells why, and names its plans
        View topUpRoot = topUp.getWindow().getDecorView();
        for (int i = 0; i < 50 && !ViewTexts.shows(topUpRoot, "300 coins"); i++)
            settle();
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(topUpRoot, "gift_refused_top_up");
        assertTrue(ViewTexts.shows(topUpRoot, "Not enough coins"));
        assertTrue(ViewTexts.shows(topUpRoot, "60 coins"));
    }

    /** Opens the gift dialog from the page's action button, picks the Heart (10 coins) and presses buy; the coins left on the server. */
    private double sendHeart(EntityActivity page) {
        press(page.findViewById(R.id.action));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && find(dialog.getWindow().getDecorView(), android.widget.GridView.class) == null; i++)
            settle();
        android.widget.GridView grid = find(dialog.getWindow().getDecorView(), android.widget.GridView.class);
        // the Heart's price in coins under it
        assertTrue(ViewTexts.shows(grid.getChildAt(1), "10 coin(s)"));
        assertTrue(ViewTexts.shows(grid.getChildAt(0), "1 coin(s)"));
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(dialog.getWindow().getDecorView(), "gift_dialog");
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // the picked gift's price in the grid's word; the count and Send under the gifts
        assertEquals("10 coin(s)", ((TextView) dialog.findViewById(R.id.text_price)).getText().toString());
        int[] gifts = new int[2], send = new int[2];
        grid.getLocationOnScreen(gifts);
        dialog.findViewById(R.id.btn_purchase).getLocationOnScreen(send);
        assertTrue(send[1] >= gifts[1] + grid.getHeight());
        com.torleto.client.ui.audiohome.CallSelectViewTest.snapOver(page, dialog, "gift_dialog_picked");
        double before = server.state.user(ann).getDoubleValue("score");
        press(dialog.findViewById(R.id.btn_purchase));
        settle();
        // till the server took the coins, or the app refused them with its top-up offer
        until(() -> server.state.user(ann).getDoubleValue("score") != before
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.torleto.client.widget.dialog.RechargeDialog);
        return server.state.user(ann).getDoubleValue("score");
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown())
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aProfileWithoutAUserCloses() {
        EntityActivity page = open(ViewType.VShowUserInfo, new Intent());
        assertTrue(page.isFinishing());
    }
}
