package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.json.DatabaseHelper;
import app.json.JsonUtils;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.net.LoginSession;
import com.torleto.client.ui.account.AccountTestSupport;
import com.torleto.client.ui.account.SignInJobsTest;
import com.torleto.client.ui.activity.UiRegisiterGroup;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.ui.dynamic.list.PostDetailTestSupport;
import com.torleto.client.ui.page.home.HomePageTest;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Tags, the text edits, the privacy switch and the call settings of the own profile, saved on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTagsTest extends ProfileTestSupport {
    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private long catalogueTagId(String name) {
        for (JSONObject group : server.state.list("sysTags.user")) {
            for (Object tag : group.getJSONArray("list")) {
                if (name.equals(((JSONObject) tag).getString("name"))) {
                    return ((JSONObject) tag).getLongValue("id");
                }
            }
        }
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void personalityTagsPickedFromTheCatalogueAreSavedAndShownAgain() {
        fetchOwnProfile();
        // the edit page's personality tag row (id 13, ninth in the list)
        EntityActivity page = openFromEditPage(R.id.mylist1, 8);
        View categories = page.findViewById(R.id.search_parent_layout);
        press(findText(categories, "Hobbies"));
        press(findText(categories, "Travel"));
        assertTrue(shows(page.findViewById(R.id.tag_select_layout), "Travel"));
        assertEquals(page.getString(R.string.tag_count, 1, 15),
                ((TextView) page.findViewById(R.id.tag_count_text)).getText().toString());
        press(page.findViewById(R.id.end_button));
        until(() -> server.state.user(ann.getLongValue("uid")).containsKey("tags"));
        until(() -> "Your tags are saved".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("Your tags are saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(catalogueTagId("Travel"), server.state.user(ann.getLongValue("uid"))
                .getJSONArray("tags").getJSONObject(0).getLongValue("id"));

        // shown again on the edit page's row and, as chosen, on the tag page
        EntityActivity edit = open(ViewType.VUserInfoEdit);
        assertTrue(shows(edit.findViewById(R.id.mylist1), "Travel"));
        EntityActivity again = open(ViewType.VUserPersonalityTag);
        assertTrue(shows(again.findViewById(R.id.tag_select_layout), "Travel"));
        EntityActivity profile = open(ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(ann.getLongValue("uid"))));
        assertTrue(shows(profile.findViewById(R.id.personality_tag_layout), "Travel"));
    }

    @Test
    public void tagTextIsSavedOnTheServerAndShownAgain() {
        fetchOwnProfile();
        // the edit page's appointment row (id 9, first of the second list)
        EntityActivity page = openFromEditPage(R.id.mylist2, 0);
        assertTrue(shows(page.getWindow().getDecorView(), "Tag line"));
        ((EditText) page.findViewById(R.id.edit_text)).setText("Sunny walks");
        press(page.findViewById(R.id.end_button));
        until(() -> "Sunny walks".equals(server.state.user(ann.getLongValue("uid")).getString("tagText")));
        assertEquals("Sunny walks", server.state.user(ann.getLongValue("uid")).getString("tagText"));
        assertTrue(page.isFinishing());

        EntityActivity again = open(ViewType.VUserAppointment);
        assertEquals("Sunny walks", ((EditText) again.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void aTooShortTagTextIsNotSent() {
        fetchOwnProfile();
        EntityActivity page = open(ViewType.VUserAppointment);
        ((EditText) page.findViewById(R.id.edit_text)).setText("\u3000a\u3000");
        page.findViewById(R.id.end_button).performClick();
        settle();
        assertNull(server.state.user(ann.getLongValue("uid")).get("tagText"));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void hobbyTextIsSavedFromTheInfoEditor() {
        fetchOwnProfile();
        // the edit page's About me row (id 7, eighth in the list, the remark) opens the info editor
        EntityActivity page = openFromEditPage(R.id.mylist1, 7);
        assertEquals("About me", ((TextView) page.findViewById(R.id.title)).getText().toString());
        EditText content = page.findViewById(R.id.content);
        content.setText("Kites");
        assertEquals("5/30",
                ((TextView) page.findViewById(R.id.limit)).getText().toString());
        press(page.findViewById(R.id.done));
        until(() -> "Kites".equals(server.state.user(ann.getLongValue("uid")).getString("remark")));
        assertEquals("Kites", server.state.user(ann.getLongValue("uid")).getString("remark"));
        assertTrue(page.isFinishing());

        EntityActivity edit = open(ViewType.VUserInfoEdit);
        assertTrue(shows(edit.findViewById(R.id.mylist1), "Kites"));
    }

    @Test
    public void blankInfoTextIsNotSent() {
        fetchOwnProfile();
        EntityActivity page = openFromEditPage(R.id.mylist1, 7);
        ((EditText) page.findViewById(R.id.content)).setText(" \u3000 ");
        page.findViewById(R.id.done).performClick();
        settle();
        assertNull(server.state.user(ann.getLongValue("uid")).get("remark"));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void privacySwitchTurnedOffIsSavedAndShownAgain() {
        ann.put("beeCome", 1);
        fetchOwnProfile();
        // the me page's settings button, the settings list's account row, then the switch and its save
        EntityActivity me = open(ViewType.VMainMe);
        press(me.findViewById(R.id.setting));
        Activity settings = open(Shadows.shadowOf(me).getNextStartedActivity());
        View row = findText(settings.findViewById(R.id.accout_list),
                settings.getString(R.string.setting_account_security));
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        press(row);
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        EntityActivity page = open(next);
        Switch toggle = page.findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        press(toggle);
        assertTrue(!toggle.isChecked());
        press(page.findViewById(R.id.confirm_btn));
        until(() -> server.state.user(ann.getLongValue("uid")).getIntValue("beeCome") == 2);
        assertEquals(2, server.state.user(ann.getLongValue("uid")).getIntValue("beeCome"));

        EntityActivity again = open(next);
        assertTrue(!((Switch) again.findViewById(R.id.toggle)).isChecked());
    }

    /**
     * Me, Call settings: voice calls paused, video calls on at a price from the picker (one beyond
     * the charm level refused), a description and a talk tag; Save reaches the server, the own
     * profile's voice row opens the page again with the saved values, and beauty opens its page.
     */
    @Test
    public void callSettingsFromTheMePageAreSavedAndShownAgain() throws Exception {
        // a verified woman (realStatus 1): the price rows are a woman's, video calls on need the verification
        ann.put("sex", 2);
        ann.put("realStatus", 1);
        fetchOwnProfile();
        // the app's config as its start loads it (rankType 1: the Me page's row reads Call settings)
        assertTrue((Boolean) ClientConfigLoader.loadAppConfig(true).getTag());
        EntityActivity me = open(ViewType.VMainMe);
        Activity talk = HomePageTest.pressRow(me, R.string.user_profile_pub_talk);
        settle();
        snap(talk, "call_settings");
        press(talk.findViewById(R.id.row_first_picker));
        PostDetailTestSupport.pickMenuRow(0, "call_settings_voice");
        assertEquals("Paused", ((TextView) talk.findViewById(R.id.first_value_text)).getText().toString());
        assertEquals(View.GONE, talk.findViewById(R.id.row_week_picker).getVisibility());
        press(talk.findViewById(R.id.row_second_picker));
        PostDetailTestSupport.pickMenuRow(1, "call_settings_video");
        assertEquals("On", ((TextView) talk.findViewById(R.id.second_value_text)).getText().toString());
        // a price beyond the own charm level is refused with words and the price stays; one within it is taken
        TextView price = talk.findViewById(R.id.month_value_text);
        pickPrice(talk, R.id.row_month_picker, "50 coins (charm level 3)");
        android.app.Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing() && shows(refused.getWindow().getDecorView(), "Top up or become VIP to unlock this"));
        press(refused.findViewById(R.id.dialogs_btn_ok_layout));
        assertEquals("10 coins a minute", price.getText().toString());
        pickPrice(talk, R.id.row_month_picker, "20 coins (charm level 1)");
        assertEquals("20 coins a minute", price.getText().toString());
        ((EditText) talk.findViewById(R.id.tag_input)).setText("Evening chats");
        press(talk.findViewById(R.id.empty_tag_hint));
        EntityActivity tags = open(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View categories = tags.findViewById(R.id.search_parent_layout);
        press(findText(categories, "Topics"));
        press(findText(categories, "Films"));
        press(tags.findViewById(R.id.end_button));
        until(() -> "Your call tags are saved".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("Your call tags are saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(shows(talk.findViewById(R.id.tag_group), "Films"));
        press(talk.findViewById(R.id.save));
        JSONObject saved = server.state.user(ann.getLongValue("uid"));
        until(() -> "Evening chats".equals(saved.getString("talkName")));
        assertEquals(3, saved.getIntValue("talkVoiceStatus"));
        assertEquals(1, saved.getIntValue("talkVideoStatus"));
        assertEquals(20, saved.getIntValue("talkVideoMoney"));
        assertEquals("Evening chats", saved.getString("talkName"));
        assertEquals("Films", saved.getJSONArray("talkTags").getJSONObject(0).getString("name"));

        EntityActivity profile = open(ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(ann.getLongValue("uid"))));
        press(profile.findViewById(R.id.voice_layout));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("VUserSettingTalk", next.getStringExtra("ViewType"));
        EntityActivity again = open(next);
        ScrollView scroll = (ScrollView) again.findViewById(R.id.row_beauty).getParent().getParent();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        snap(again, "call_settings_again");
        assertEquals("Paused", ((TextView) again.findViewById(R.id.first_value_text)).getText().toString());
        assertEquals("On", ((TextView) again.findViewById(R.id.second_value_text)).getText().toString());
        assertEquals("20 coins a minute", ((TextView) again.findViewById(R.id.month_value_text)).getText().toString());
        assertEquals("Evening chats", ((EditText) again.findViewById(R.id.tag_input)).getText().toString());
        assertTrue(shows(again.findViewById(R.id.tag_group), "Films"));
        press(again.findViewById(R.id.row_beauty));
        assertEquals("VUserBeauty", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra("ViewType"));

        // the message price: 1 coin and then Free, each saved, shown on reopening, and the picker opens on it
        String[] prices = {"1 coins (charm level 1)", "Free"};
        for (int i = 0; i < prices.length; i++) {
            EntityActivity page = open(next);
            pickPrice(page, R.id.value_picker_container, prices[i]);
            press(page.findViewById(R.id.save));
            assertEquals(1 - i, server.state.user(ann.getLongValue("uid")).getIntValue("chatCharge"));
            EntityActivity reopened = open(next);
            snap(reopened, "call_settings_message_price_" + i);
            assertEquals(i == 0 ? "1" : "Free", ((TextView) reopened.findViewById(R.id.value_text)).getText().toString());
            press(reopened.findViewById(R.id.value_picker_container));
            NumberPicker wheel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
            assertEquals(prices[i], wheel.getDisplayedValues()[wheel.getValue()]);
        }

        // another user sees her call rows with no claim that the calls are free (the page has no price to show)
        login(addUser("13900000602", "Bob"));
        EntityActivity seen = open(ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(ann.getLongValue("uid"))));
        HomeUserListTest.snap((View) seen.findViewById(R.id.voice_layout).getParent(), "profile_call_rows");
        assertEquals("Priced per minute", ((TextView) seen.findViewById(R.id.audio_price_text)).getText().toString());
        assertEquals("Priced per minute", ((TextView) seen.findViewById(R.id.video_price_text)).getText().toString());
    }

    /**
     * Me, Call settings at once after a sign-up (the wizard's password and code steps, with the sex
     * its earlier steps took): a woman by QQ gets the message price and tags, and video calls on +
     * Save (once the description is given) ask for the verification; a man gets no message price.
     */
    @Test
    public void callSettingsRightAfterSignUpFollowTheSexChosen() throws Exception {
        JSONObject qqProfile = new JSONObject();
        qqProfile.put("nickname", "Lin");
        qqProfile.put("gender", "\u5973");
        OpenAppParam byQq = new OpenAppParam();
        LoginSession.fillProfileFromQq(qqProfile, byQq);
        JSONObject aMan = new JSONObject();
        aMan.put("mobile", "Max");
        aMan.put("retryCount", 1);
        Object[] signUps = {JsonUtils.toJson(byQq), aMan};
        java.util.concurrent.CountDownLatch atTheEnd = holdOwnProfileLoads();
        for (int i = 0; i < signUps.length; i++) {
            JSONObject filled = JSONObject.parseObject(signUps[i].toString());
            filled.put("avatarUrl", "1995-05-05");
            String phone = "1390000062" + i;
            Activity wizard = Robolectric.buildActivity(UiRegisiterGroup.class, new Intent()
                    .putExtra("obj", filled.toJSONString()).putExtra("index", 2)).setup().visible().get();
            settle();
            ((EditText) wizard.findViewById(R.id.input_et_phone)).setText(phone);
            ((EditText) wizard.findViewById(R.id.input_et_password)).setText("secret99");
            press(wizard.findViewById(R.id.register_next_btn));
            ((EditText) wizard.findViewById(R.id.codeText)).setText(codeFor(phone));
            press(wizard.findViewById(R.id.codeSendButton));
            assertEquals(server.state.userByName(phone).getLongValue("uid"), UserSession.userId.longValue());

            assertTrue((Boolean) ClientConfigLoader.loadAppConfig(true).getTag());
            Activity talk = HomePageTest.pressRow(open(ViewType.VMainMe), R.string.user_profile_pub_talk);
            settle();
            if (i == 0) {
                assertAWomansCallSettings(talk, phone, "call_settings_new_woman_qq");
            } else {
                assertTrue(!talk.findViewById(R.id.value_picker_container).isShown());
                assertTrue(!talk.findViewById(R.id.empty_tag_hint).isShown());
                snap(talk, "call_settings_new_man");
            }
        }
        atTheEnd.countDown();
    }

    /**
     * A woman signed up from the launcher (the login screen's phone, code and password, then the
     * profile form with Female) opens Me, Call settings at once: a woman's page, as above.
     */
    @Test
    @Config(application = com.torleto.client.ApplicationBase.class)
    public void callSettingsRightAfterSigningUpFromTheLauncherAreAWomans() throws Exception {
        // nobody is signed in: the launcher opens the login screen
        UserSession.setSession(0L, null, null);
        java.util.concurrent.CountDownLatch atTheEnd = holdOwnProfileLoads();
        AvatarPickSupport.addPhoto("me.png", 700);
        Activity login = AccountTestSupport.startToLoginScreen();
        String phone = "13900000630";
        ((EditText) login.findViewById(R.id.login_phone_input)).setText(phone);
        press(login.findViewById(R.id.login_submit_button));
        press(login.findViewById(R.id.button_reset_code));
        ((EditText) login.findViewById(R.id.edit_code)).setText(codeFor(phone));
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret99");
        press(login.findViewById(R.id.button_next));
        until(() -> login.findViewById(R.id.et_profile_nickname).isShown());
        ((EditText) login.findViewById(R.id.et_profile_nickname)).setText("Mia");
        SignInJobsTest.finishProfile(login);
        assertEquals("2", server.state.userByName(phone).getString("sex"));

        Activity me = HomePageTest.openHomePage(com.torleto.client.app.AppManager.mainTab);
        Activity talk = HomePageTest.pressRow(me, R.string.user_profile_pub_talk);
        settle();
        assertAWomansCallSettings(talk, phone, "call_settings_new_woman");
        atTheEnd.countDown();
        // the started app's stores, for the next test to reopen (as AccountTestSupport's tests do)
        DatabaseHelper.closeDatabases();
    }

    /** The own profile's loads, which a sign-up starts, answer only once the latch is counted down: Call settings opens before them. */
    private java.util.concurrent.CountDownLatch holdOwnProfileLoads() {
        java.util.concurrent.CountDownLatch atTheEnd = new java.util.concurrent.CountDownLatch(1);
        for (String path : new String[] {"/apps/user/getInfoDetails.php", "/apps/user/getBaseInfo.php"}) {
            ApiServer.Handler load = server.handler(path);
            server.route(path, req -> {
                try {
                    atTheEnd.await(30, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return load.handle(req);
            });
        }
        return atTheEnd;
    }

    /** The code the stand-in sent to the phone, from its log. */
    private String codeFor(String phone) {
        until(() -> server.log().toString().contains("code for " + phone));
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("code for " + phone + ".*: (\\d{6})")
                .matcher(server.log().toString());
        assertTrue(code.find());
        return code.group(1);
    }

    /** A new woman's Call settings: the message price and tags; video calls on + Save ask for the verification. */
    private void assertAWomansCallSettings(Activity talk, String phone, String name) throws Exception {
        snap(talk, name);
        assertTrue(talk.findViewById(R.id.value_picker_container).isShown());
        assertTrue(talk.findViewById(R.id.empty_tag_hint).isShown());
        press(talk.findViewById(R.id.row_second_picker));
        PostDetailTestSupport.pickMenuRow(1, name + "_video");
        press(talk.findViewById(R.id.save));
        assertEquals("Please write a call description", AccountTestSupport.tip(name + "_no_text"));
        ((EditText) talk.findViewById(R.id.tag_input)).setText("Evening chats");
        press(talk.findViewById(R.id.save));
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing() && shows(asked.getWindow().getDecorView(), "Verification needed"));
        HomeUserListTest.snap(asked.getWindow().getDecorView(), name + "_verify");
        asked.dismiss();
        assertNull(server.state.userByName(phone).get("talkVideoStatus"));
    }

    /** Opens the price picker of the row, turns its wheel to the choice and presses OK. */
    private static void pickPrice(Activity talk, int row, String choice) {
        press(talk.findViewById(row));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(choice));
        press(picker.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
