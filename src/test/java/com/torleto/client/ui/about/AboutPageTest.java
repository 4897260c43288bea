package com.torleto.client.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torleto.client.ui.ViewTexts.shows;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core.AppContext;
import appserver.endpoints.SettingsEndpoints;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.ui.activity.UiProperty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The about page (UiProperty model 7) shows the version and the server's about rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutPageTest extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        ActivityStack.initialize();
    }

    private UiProperty openAboutPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UiProperty.class).putExtra("m_model", 7);
        UiProperty page = Robolectric.buildActivity(UiProperty.class, intent).setup().get();
        TextView version = page.findViewById(R.id.versionText);
        for (int i = 0; i < 100 && version.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return page;
    }

    @Test
    public void showsVersionCompanyAndContactRowsFromTheServer() throws Exception {
        JSONObject about = new JSONObject();
        about.put("company", "Packet Works");
        about.put("qq", "24680");
        about.put("email", "help@packet.example");
        server.state.config.put("about", about);

        UiProperty page = openAboutPage();
        TextView company = page.findViewById(R.id.companyText);
        for (int i = 0; i < 100 && company.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(((TextView) page.findViewById(R.id.versionText)).getText().toString()
                .startsWith(page.getString(R.string.app_version) + " 1.0.0"));
        assertEquals("Packet Works", ((TextView) page.findViewById(R.id.companyText)).getText().toString());
        TextView qq = page.findViewById(R.id.qqText);
        assertEquals(View.VISIBLE, qq.getVisibility());
        assertEquals("24680", qq.getTag());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emailText).getVisibility());
        assertEquals("help@packet.example", page.findViewById(R.id.emailText).getTag());
        assertEquals(View.GONE, page.findViewById(R.id.weixinText).getVisibility());
        View list = page.findViewById(R.id.setting_list);
        assertTrue(shows(list, page.getString(R.string.top_menu_intro)));
        assertTrue(shows(list, page.getString(R.string.top_menu_update)));
    }

    @Test
    public void aNewerReleaseIsNamedOnTheUpdateRow() throws Exception {
        SettingsEndpoints.publishRelease(server, "2.1.0", "http://127.0.0.1/none.apk", 10L, "fixes");

        UiProperty page = openAboutPage();
        // the page may show a copy kept from an earlier answer first; the server's answer follows
        View list = page.findViewById(R.id.setting_list);
        for (int i = 0; i < 100 && !shows(list, "2.1.0"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(shows(list, "2.1.0"));
    }
}
