package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A tag that opens a main tab (DialogUtils.openMainTab) selects it on the running main tabs. */
@RunWith(RobolectricTestRunner.class)
public class OpenMainTabTest extends ServerTestSupport {

    private static MainTabUI launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainTabUI.class, intent).setup().get();
    }

    @Test
    public void openMainTabSelectsTheTabAndTellsItsListener() {
        // A session stored by the app's own password login (after the first start's agreement)
        // opens the next start on the main tabs.
        server.state.addUser("13900000002", app.json.Codec.encrypt("secret7"));
        launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(com.torleto.client.R.id.widgetdialog_face_positive).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Boolean.TRUE, UserRequests.loginByPassword("13900000002", "secret7").getTag());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainTabUI main = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        final int[] told = {-1};
        AppManager.mainTab.getMainBarMenu().tabSwitchListener = (code, data) -> told[0] = code;

        DialogUtils.openMainTab(main, 2);

        assertEquals(2, AppManager.mainTab.getMainBarMenu().selectedIndex);
        assertEquals(2, told[0]);
    }
}
