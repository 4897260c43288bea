package com.torleto.client.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.tauth.Tencent;
import com.torleto.client.R;
import com.torleto.client.natives.js.JsCallback;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.account.AccountTestSupport;
import com.torleto.client.ui.page.home.HomePageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The own page's daily-task row opens the browser page on the served task page: the page's
 * JavaScript call reaches the app, and its invite link shares through QQ.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserPageTest extends AccountTestSupport {
    @Test
    public void taskPageAnswersItsScriptAndItsInviteLinkSharesThroughQq() throws Exception {
        Activity me = HomePageTest.openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
        clickRow(find(me.getWindow().getDecorView(), me.getString(R.string.user_profile_routine_task)));
        Activity page = open(shadowOf(me).getNextStartedActivity());

        WebView web = page.findViewById(R.id.wvMain);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://" + server.hostAndPort() + "/webs/user/userRoutineTask.php"));
        String html;
        try (InputStream in = new URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("doutuiHelper.jsCallBack('jtyPageTitleColor'"));

        // Robolectric's WebView runs no script: call the bridge as the page's script does.
        JsCallback bridge = (JsCallback) shadowOf(web).getJavascriptInterface("doutuiHelper");
        bridge.jsCallBack("jtyPageTitleColor", "\"#2e7d32\"");
        pass(200);
        assertEquals(Color.parseColor("#2e7d32"),
                ((ColorDrawable) page.findViewById(R.id.top_title_bar).getBackground()).getColor());
        shot(page, "browser_task_page");

        // The invite link, as the WebView hands a tapped link to the page's client.
        String link = html.substring(html.indexOf("doutui://invite_app"), html.indexOf("\">Invite")).replace("&amp;", "&");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        pass(500);
        Bundle shared = Tencent.lastShare();
        assertNotNull(shared);
        assertEquals("http://example.org/invite", shared.getString("targetUrl"));
    }

    @Test
    public void errorPagesRetryLinkReloadsThePage() throws Exception {
        Activity page = openHelpPage();
        WebView web = page.findViewById(R.id.wvMain);
        String loaded = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", loaded);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href='?reset'"));
        int reloads = shadowOf(web).getReloadInvocations();

        // The retry link, as the WebView hands it: resolved against about:blank, the base of a page loaded with none.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:blank?reset"));
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void helpPagesPlaceLinkOpensTheMapShowPage() throws Exception {
        Activity page = openHelpPage();
        WebView web = page.findViewById(R.id.wvMain);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://" + server.hostAndPort() + "/webs/help/help.php"));
        String html;
        try (InputStream in = new URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String link = html.substring(html.indexOf("doutui://open_map"), html.indexOf("\">Visit")).replace("&amp;", "&");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Activity map = open(shadowOf(page).getNextStartedActivity());
        assertEquals(com.torleto.client.ui.activity.util.MapLocationShow.class, map.getClass());
        assertEquals("Help desk", ((android.widget.TextView) map.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Yuejiang Road 1", ((android.widget.TextView) map.findViewById(R.id.addressView)).getText().toString());
        shot(map, "map_show_page");
    }

    @Test
    public void helpPagesSessionPartCarriesTheScreenWidthAndHeight() throws Exception {
        Activity page = openHelpPage();
        String loaded = shadowOf((WebView) page.findViewById(R.id.wvMain)).getLastLoadedUrl();
        String wapSid = java.net.URLDecoder.decode(loaded.substring(loaded.indexOf("wapSid=") + 7), StandardCharsets.UTF_8);
        android.util.DisplayMetrics dm = page.getResources().getDisplayMetrics();
        String screen = dm.widthPixels / dm.density + "*" + dm.heightPixels / dm.density + "*" + dm.density;
        String session = app.json.Codec.decode(wapSid, app.json.Codec.MODE_STANDARD);
        assertTrue(session, session.endsWith("#" + screen));
    }

    /** The help page, opened from its row of the settings list. */
    private Activity openHelpPage() throws Exception {
        new com.torleto.client.uiBase.ViewNavigator();
        Activity settings = open(com.torleto.client.uiBase.ActivityNavigator.getInstance().createIntent(
                com.torleto.client.uiBase.ViewType.VSettingList, org.robolectric.RuntimeEnvironment.getApplication(), null));
        clickRow(find(settings.findViewById(R.id.help_list), settings.getString(R.string.setting_function)));
        return open(shadowOf(settings).getNextStartedActivity());
    }
}
