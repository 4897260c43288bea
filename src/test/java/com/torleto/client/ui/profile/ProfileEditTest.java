package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The own profile's edit pages, opened from the profile edit page, saving to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProfileEditTest extends ProfileTestSupport {
    @Before
    public void fetchProfile() {
        fetchOwnProfile();
    }

    @Test
    public void nicknameIsSavedOnTheServerAndShownAgain() throws Exception {
        EntityActivity edit = open(ViewType.VUserInfoEdit);
        View row = ((ViewGroup) edit.findViewById(R.id.mylist1)).getChildAt(0);
        assertTrue(shows(row, "Ann"));
        press(clickable(row));
        EntityActivity page = open(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        snap(page, "nickname_editor");
        // titled with the row's word
        assertTrue(shows(page.findViewById(R.id.root_back).getRootView(), page.getString(R.string.user_info_nick_name)));
        ((EditText) page.findViewById(R.id.edit_point)).setText("Annie");
        assertEquals("5/15", ((TextView) page.findViewById(R.id.values)).getText().toString());
        press(page.findViewById(R.id.root_save));
        until(() -> "Annie".equals(server.state.user(ann.getLongValue("uid")).getString("nickName")));
        assertEquals("Annie", server.state.user(ann.getLongValue("uid")).getString("nickName"));
        assertTrue(page.isFinishing());
        // back on the edit page, the Nickname row shows the new name
        settle();
        snap(edit, "profile_edit_renamed");
        assertTrue(shows(row, "Annie"));

        EntityActivity again = open(ViewType.VUserUpdateName);
        assertEquals("Annie", ((EditText) again.findViewById(R.id.edit_point)).getText().toString());
    }

    /** The signature row opens an editor titled so; the signature typed is saved. */
    @Test
    public void signatureEditorIsTitledSoAndSaves() throws Exception {
        EntityActivity page = openFromEditPage(R.id.mylist1, 1);
        snap(page, "signature_editor");
        assertEquals("Signature", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ((EditText) page.findViewById(R.id.content)).setText("Sea and sun");
        press(page.findViewById(R.id.done));
        com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    /** The Hobbies row: the text saved reads on the row once the profile is loaded again, and the row opens the editor holding it. */
    @Test
    public void hobbiesSavedShowOnTheRowAndOpenInTheEditor() throws Exception {
        EntityActivity page = openFromEditPage(R.id.mylist1, 6);
        ((EditText) page.findViewById(R.id.content)).setText("Hiking");
        press(page.findViewById(R.id.done));
        com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(page::isFinishing);

        // the app loads its own profile from the server again (as after the next login), then the page opens
        fetchOwnProfile();
        EntityActivity edit = open(ViewType.VUserInfoEdit);
        View row = ((ViewGroup) edit.findViewById(R.id.mylist1)).getChildAt(6);
        snap(edit, "profile_edit_hobby");
        assertTrue(shows(row, "Hiking"));
        press(clickable(row));
        EntityActivity again = open(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        snap(again, "hobby_editor");
        assertEquals("Hobbies", ((TextView) again.findViewById(R.id.title)).getText().toString());
        EditText content = again.findViewById(R.id.content);
        assertEquals("Hiking", content.getText().toString());
        content.setText("Swimming");
        press(again.findViewById(R.id.done));
        com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(again::isFinishing);
        settle();
        assertTrue(shows(row, "Swimming"));
        assertEquals("Swimming", server.state.user(ann.getLongValue("uid")).getJSONArray("hobby").getString(0));
    }

    /** An empty nickname is not sent and a too long one is refused by the server: each says why. */
    @Test
    public void tooLongOrEmptyNicknameIsRefused() {
        EntityActivity page = openFromEditPage(R.id.mylist1, 0);
        EditText input = page.findViewById(R.id.edit_point);
        input.setText("");
        press(page.findViewById(R.id.root_save));
        assertTrue(!page.isFinishing());
        assertEquals(page.getString(R.string.label_vpn_input_toast), latestToast());

        input.setText("abcdefghijklmnop");
        press(page.findViewById(R.id.root_save));
        assertEquals("Ann", server.state.user(ann.getLongValue("uid")).getString("nickName"));
        assertTrue(!page.isFinishing());
        assertEquals("Nickname must hold 1 to 15 characters", latestToast());
        press(page.findViewById(R.id.root_back));
        assertTrue(page.isFinishing());
    }

    /** The Voice intro row opens the recorder: a 3 s recording is dropped as too short, a 7 s one is sent and kept. */
    @Test
    public void voiceIntroOfFiveSecondsOrMoreIsKeptOnTheServer() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EntityActivity page = openFromEditPage(R.id.mylist1, 5);
        View record = page.findViewById(R.id.recordButton), send = page.findViewById(R.id.sendButton);
        snap(page, "voice_intro");
        press(record);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        press(record);
        assertEquals(page.getString(R.string.verify_voice_too_short), latestToast());
        assertTrue(!send.isEnabled());

        press(record);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        press(record);
        snap(page, "voice_intro_recorded");
        press(send);
        com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(page::isFinishing);
        assertEquals("Your voice intro is saved", com.torleto.client.ui.account.AccountTestSupport.tip("voice_intro_saved"));
        com.alibaba.fastjson.JSONObject clip = server.state.user(ann.getLongValue("uid")).getJSONObject("signMedia");
        assertEquals(7000L, clip.getLongValue("duration"));
        assertEquals(server.state.list("files").get(0).getString("url"), clip.getString("url"));
    }

    /** The text of the last toast the app showed (DialogToast draws its own view). */
    private static String latestToast() {
        View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString();
    }

    /** A region with no cities under it (Hong Kong) is picked on the city page, shown and saved. */
    @Test
    public void cityPageTakesARegionWithoutCities() {
        EntityActivity page = open(ViewType.VUserUpdateCity);
        press(clickable(page.findViewById(R.id.setting_list)));
        org.robolectric.shadows.ShadowActivity.IntentForResult toPicker = Shadows.shadowOf(page).getNextStartedActivityForResult();
        com.torleto.client.ui.activity.util.CitySelect picker = org.robolectric.Robolectric
                .buildActivity(com.torleto.client.ui.activity.util.CitySelect.class, toPicker.intent).setup().get();
        android.widget.ListView regions = picker.findViewById(R.id.city_list);
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            View region = regions.getAdapter().getView(i, null, regions);
            if (shows(region, "香港")) {
                regions.performItemClick(region, i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(page).receiveResult(toPicker.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        settle();
        assertTrue(shows(page.findViewById(R.id.setting_list), "香港"));
        press(page.findViewById(R.id.title_save_button));
        until(() -> server.state.user(ann.getLongValue("uid")).getLongValue("areaId") == 34L);
        assertEquals(34L, server.state.user(ann.getLongValue("uid")).getLongValue("areaId"));
    }

    @Test
    public void birthdayIsPickedSavedOnTheServerAndTheAgeShownAgain() throws Exception {
        EntityActivity page = openFromEditPage(R.id.mylist1, 4);
        snap(page, "birthday");
        ViewGroup rows = page.findViewById(R.id.sub_profile_setting_list);
        press(clickable(rows));
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.DatePicker wheel = find(picker.getWindow().getDecorView(), android.widget.DatePicker.class);
        wheel.updateDate(2000, 0, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2000-01-01", ((TextView) page.findViewById(R.id.sub_activity_birthday_edit_TextView_edit)).getText().toString());
        press(page.findViewById(R.id.topBarTextView_save));
        until(() -> "2000-01-01".equals(server.state.user(ann.getLongValue("uid")).getString("birthday")));
        assertEquals("2000-01-01", server.state.user(ann.getLongValue("uid")).getString("birthday"));
        String age = UserProfileDao.getSelfCode();
        assertTrue(Integer.parseInt(age) >= 26);

        Activity again = open(ViewType.VUserUpdateAge);
        assertTrue(shows(again.getWindow().getDecorView(), age));
    }

    @Test
    public void emotionPickedOnTheEditPageIsSavedAndShownAgain() throws Exception {
        EntityActivity edit = open(ViewType.VUserInfoEdit);
        ViewGroup list = edit.findViewById(R.id.mylist2);
        press(clickable(list.getChildAt(1)));
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
        wheel.setValue(2);
        String chosen = wheel.getDisplayedValues()[2];
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        until(() -> server.state.user(ann.getLongValue("uid")).getIntValue("emotionState") == 2);
        assertEquals(2, server.state.user(ann.getLongValue("uid")).getIntValue("emotionState"));

        EntityActivity again = open(ViewType.VUserInfoEdit);
        snap(again, "profile_edit");
        assertTrue(shows(again.findViewById(R.id.mylist2), chosen));
        // each row's word says what it edits: schooling, the hobby and remark texts, the level; the tag line
        for (String word : new String[] {"Education", "Hobbies", "About me", "Level"}) {
            assertTrue(word, shows(again.findViewById(R.id.mylist1), word));
        }
        assertTrue(shows(again.findViewById(R.id.mylist2), "Tag line"));

        // Dating: each choice is saved, shown on reopening, and the wheel opens on it
        press(clickable(((ViewGroup) again.findViewById(R.id.mylist2)).getChildAt(2)));
        picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
        for (int choice = wheel.getDisplayedValues().length - 1; choice >= 0; choice--) {
            wheel.setValue(choice);
            chosen = wheel.getDisplayedValues()[choice];
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            int saved = choice;
            until(() -> server.state.user(ann.getLongValue("uid")).getIntValue("trystState") == saved);
            assertEquals(choice, server.state.user(ann.getLongValue("uid")).getIntValue("trystState"));
            again = open(ViewType.VUserInfoEdit);
            assertTrue(chosen, shows(((ViewGroup) again.findViewById(R.id.mylist2)).getChildAt(2), chosen));
            press(clickable(((ViewGroup) again.findViewById(R.id.mylist2)).getChildAt(2)));
            picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
            assertEquals(choice, wheel.getValue());
        }
        picker.dismiss();
        View dating = ((ViewGroup) again.findViewById(R.id.mylist2)).getChildAt(2);
        dating.requestRectangleOnScreen(new android.graphics.Rect(0, 0, dating.getWidth(), dating.getHeight()), true);
        settle();
        snap(again, "profile_edit_dating");
    }

    @Test
    public void aRefusedPickIsNotShownAsSaved() {
        EntityActivity edit = open(ViewType.VUserInfoEdit);
        ViewGroup list = edit.findViewById(R.id.mylist2);
        clickable(list.getChildAt(1)).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
        wheel.setValue(3);
        String chosen = wheel.getDisplayedValues()[3];
        // the session has ended on the server: the save is refused
        server.state.login(ann.getLongValue("uid"));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(!server.state.user(ann.getLongValue("uid")).containsKey("emotionState"));
        assertTrue(!shows(list, chosen));
    }

    @Test
    public void areaPickedFromTheCityListIsSavedAndShownAgain() throws Exception {
        EntityActivity page = openFromEditPage(R.id.mylist1, 2);
        press(clickable(((ViewGroup) page.findViewById(2131297737)).getChildAt(0)));
        Intent citySelect = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent picked = new Intent().putExtra("id", 1101L).putExtra("city", "North-Harbour");
        Shadows.shadowOf(page).receiveResult(citySelect, Activity.RESULT_OK, picked);
        snap(page, "area");
        press(page.findViewById(2131296389));
        until(() -> server.state.user(ann.getLongValue("uid")).getLongValue("areaId") == 1101L);
        assertEquals(1101L, server.state.user(ann.getLongValue("uid")).getLongValue("areaId"));
        EntityActivity edit = open(ViewType.VUserInfoEdit);
        assertTrue(shows(edit.findViewById(R.id.mylist1), "Harbour"));

        EntityActivity again = open(ViewType.VUserUpdateCity);
        assertTrue(shows(again.getWindow().getDecorView(), "Harbour"));
    }
}
