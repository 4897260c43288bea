package com.torleto.client.ui.account.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torleto.client.ui.ViewTexts.shows;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import com.torleto.client.ui.account.AccountSecurityJobsTest;
import com.torleto.client.ui.account.AccountTestSupport;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings page's switches are stored and read back; the about page shows the version. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SettingsPagesTest extends AccountTestSupport {

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userAvatar = "";
        UserSession.userRole = -1;
        UserSession.cachedPaidFlag = -1;
    }

    private EntityActivity open(ViewType type) {
        Intent intent = ActivityNavigator.getInstance().createIntent(type, RuntimeEnvironment.getApplication(), null);
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    @Test
    public void switchesAreStoredAndReadBack() {
        UserSession.setSession(501L, "t", "s");
        UserSession.userName = "Ann";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
        AccountSettings.ensureRecord(501L);
        EntityActivity page = open(ViewType.VSettingList);
        assertTrue(shows(page.findViewById(R.id.accout_list), page.getString(R.string.setting_profile)));
        assertTrue(shows(page.findViewById(R.id.help_list), page.getString(R.string.setting_about)));

        Switch notify = page.findViewById(R.id.notify_sw);
        Switch message = page.findViewById(R.id.message_sw);
        Switch ring = page.findViewById(R.id.ring_sw);
        assertFalse(notify.isChecked());
        assertFalse(AccountSettings.isNotifyEnabled());

        notify.setChecked(false);
        notify.setChecked(true); // asks first; cancelling leaves it off
        message.setChecked(true);
        ring.setChecked(false);

        assertTrue(TipsPreferences.isTodayTaskOpen());
        assertFalse(TipsPreferences.isTodayFateOpen());
        assertEquals(page.getString(R.string.today_fate_close),
                ((TextView) page.findViewById(R.id.ring_text)).getText().toString());

        // A new page reads the stored values back.
        EntityActivity again = open(ViewType.VSettingList);
        assertTrue(((Switch) again.findViewById(R.id.message_sw)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.ring_sw)).isChecked());
    }

    @Test
    public void theConfirmedNotificationSwitchIsStoredAndSentWithoutABackgroundError() throws Exception {
        java.util.List<Throwable> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        com.alibaba.fastjson.JSONObject user = server.state.addUser("13800000091", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "Bea";
        UserSession.userAvatar = "b.png";
        UserSession.userRole = 0;
        UserSession.cachedPaidFlag = -1;
        AccountSettings.ensureRecord(user.getLongValue("uid"));
        EntityActivity page = open(ViewType.VSettingList);
        Switch notify = page.findViewById(R.id.notify_sw);
        notify.setChecked(true);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout).performClick();
        Thread.sleep(500); // the setting is sent in the background
        assertTrue(AccountSettings.isNotifyEnabled());
        until(() -> server.state.user(user.getLongValue("uid")).getIntValue("disturb") == 1);
        assertEquals(1, server.state.user(user.getLongValue("uid")).getIntValue("disturb"));

        UserSession.cachedPaidFlag = -1; // as after a new start: read from the store
        Switch again = open(ViewType.VSettingList).findViewById(R.id.notify_sw);
        assertTrue(again.isChecked());
        again.setChecked(false);
        Thread.sleep(500);
        assertFalse(AccountSettings.isNotifyEnabled());
        until(() -> server.state.user(user.getLongValue("uid")).getIntValue("disturb") == 0);
        assertEquals(0, server.state.user(user.getLongValue("uid")).getIntValue("disturb"));
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void theSwitchPageOpensFromItsSettingsRowAndSavesTheSwitch() throws Exception {
        com.alibaba.fastjson.JSONObject user = server.state.addUser("13800000092", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "Cid";
        UserSession.userAvatar = "c.png";
        UserSession.userRole = 0;
        AccountSettings.ensureRecord(uid);
        server.state.user(uid).put("beeCome", 1);
        EntityActivity settings = open(ViewType.VSettingList);
        shot(settings, "settings_list");
        AccountSecurityJobsTest.titledWithBack(settings, settings.getString(R.string.action_set), R.id.back);
        View label = find(settings.findViewById(R.id.notices_list), settings.getString(R.string.setting_new_notices));
        assertTrue(((View) label.getParent()).getHeight() >= 48); // a row a finger can take
        clickRow(label);
        android.app.Activity page = open(shadowOf(settings).getNextStartedActivity());
        AccountSecurityJobsTest.titledWithBack(page, page.getString(R.string.setting_account_security), R.id.back);
        Switch toggle = page.findViewById(R.id.toggle);
        assertEquals(page.getString(R.string.switch_page_label), toggle.getText().toString());
        shot(page, "switch_page");

        press(toggle); // on needs VIP: the recharge offer shows, nothing is sent
        press(page.findViewById(R.id.confirm_btn));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.state.user(uid).getIntValue("beeCome"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        press(toggle); // off can always be saved
        press(page.findViewById(R.id.confirm_btn));
        for (int i = 0; i < 100 && server.state.user(uid).getIntValue("beeCome") != 2; i++) {
            pass(50);
        }
        assertEquals(2, server.state.user(uid).getIntValue("beeCome"));
        press(page.findViewById(R.id.back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theAboutRowsUpgradeOfferDownloadsThePackageToExternalStorage() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.torleto.platform.tools.MediaManager.initPaths(); // as the app's start does
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] apk = "PK-package-2.0".getBytes("UTF-8");
        server.open("/pkg/packet-2.0.apk", req -> new appserver.ApiServer.Page("application/vnd.android.package-archive", apk));
        String url = "http://" + server.hostAndPort() + "/pkg/packet-2.0.apk";
        appserver.endpoints.SettingsEndpoints.publishRelease(server, "2.0.0", url, apk.length, "Faster calls");
        java.io.File target = new java.io.File(android.os.Environment.getExternalStorageDirectory(), app.json.Codec.encode(url) + ".apk");
        logIn();

        EntityActivity settings = open(ViewType.VSettingList);
        clickRow(find(settings.findViewById(R.id.help_list), settings.getString(R.string.setting_about)));
        android.app.Activity about = open(shadowOf(settings).getNextStartedActivity());
        shot(about, "about_settings_page");
        AccountSecurityJobsTest.titledWithBack(about, about.getString(R.string.setting_about), R.id.back);
        clickRow(find(about.findViewById(R.id.setting_list), about.getString(R.string.setting_update)));
        for (int i = 0; i < 100 && !shownText().contains("Faster calls"); i++) {
            pass(50);
        }
        shot(about, "upgrade_offer");
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));
        for (int i = 0; i < 100 && !target.isFile(); i++) {
            pass(50);
        }
        pass(500);
        assertTrue(target.toString(), target.isFile());
        org.junit.Assert.assertArrayEquals(apk, java.nio.file.Files.readAllBytes(target.toPath()));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theAboutRowsContactRowShowsTheServersContacts() throws Exception {
        com.alibaba.fastjson.JSONObject about = new com.alibaba.fastjson.JSONObject();
        about.put("company", "Packet Works");
        about.put("qq", "24680");
        server.state.config.put("about", about);
        logIn();
        EntityActivity settings = open(ViewType.VSettingList);
        clickRow(find(settings.findViewById(R.id.help_list), settings.getString(R.string.setting_about)));
        android.app.Activity page = open(shadowOf(settings).getNextStartedActivity());
        clickRow(find(page.findViewById(R.id.setting_list), page.getString(R.string.about_contact_row)));
        android.app.Activity contact = open(shadowOf(page).getNextStartedActivity());
        String loaded = shadowOf((android.webkit.WebView) contact.findViewById(R.id.wvMain)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://" + server.hostAndPort() + "/webs/my/contact.php"));
        String html;
        try (java.io.InputStream in = new java.net.URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("qq: 24680") && html.contains("company: Packet Works"));
    }

    private void logIn() {
        com.alibaba.fastjson.JSONObject user = server.state.addUser("13800000093", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "Dee";
        UserSession.userAvatar = "d.png";
        UserSession.userRole = 0;
        AccountSettings.ensureRecord(uid);
    }

    @Test
    public void aboutPageShowsTheVersion() throws Exception {
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        EntityActivity page = open(ViewType.VSettingAbout);
        assertEquals(version, ((TextView) page.findViewById(R.id.version_txt)).getText().toString());
    }
}
