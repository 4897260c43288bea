package com.torleto.client.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;

import com.torleto.client.R;
import com.torleto.client.natives.js.JsCallback;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.ui.SignedInPageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The browser page loads a page served from this machine, and the page's JavaScript call reaches the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserPageTest extends SignedInPageTestSupport {
    @Test
    public void loadsTheServedPageAndAnswersItsScript() throws Exception {
        Intent args = new Intent().putExtra("nofince", 0)
                .putExtra("url", "http://" + server.hostAndPort() + "/webs/help/help.php?wapSid=1")
                .putExtra("urlTitle", "Help");
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VReadData, RuntimeEnvironment.getApplication(), args);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();

        WebView web = page.findViewById(R.id.wvMain);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://" + server.hostAndPort() + "/webs/help/help.php"));
        String html;
        try (InputStream in = new URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("doutuiHelper.jsCallBack('jtyPageTitleColor'"));

        // Robolectric's WebView runs no script: call the bridge as the page's script does.
        JsCallback bridge = (JsCallback) shadowOf(web).getJavascriptInterface("doutuiHelper");
        bridge.jsCallBack("jtyPageTitleColor", "\"#3366cc\"");
        assertEquals(Color.parseColor("#3366cc"),
                ((ColorDrawable) page.findViewById(R.id.top_title_bar).getBackground()).getColor());
    }
}
