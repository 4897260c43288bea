package com.torleto.client.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The verification status page (VUserPeopleAuthentication), opened from the security page, with the
 * photo sent from its button as PhotoUploadPageTest sends it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AuthStatusPageTest extends AccountTestSupport {
    @Before
    public void login() {
        logIn("13900000552", "u", 0);
    }

    /** With no verification state known (the server's details carry none), a sent photo marks the status page pending. */
    @Test
    public void statusPageWithNoVerificationStateShowsTheSentPhotoPending() throws Exception {
        PhotoUploadPageTest.deviceCamera();
        appserver.ApiServer.Handler details = server.handler("/apps/user/getInfoDetails.php");
        server.route("/apps/user/getInfoDetails.php", req -> {
            JSONObject answer = (JSONObject) details.handle(req);
            answer.remove("idCardStatus");
            answer.getJSONObject("userInfo").remove("saftAuthInfo");
            return answer;
        });
        Activity status = PhotoUploadPageTest.openStatusPage();
        press(status.findViewById(R.id.auth_btn));
        EntityActivity host = Robolectric.buildActivity(EntityActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
        PhotoUploadPageTest.takePhoto(host);
        press(host.findViewById(R.id.auth_btn));
        PhotoUploadPageTest.waitFor(host::isFinishing);

        TextView button = status.findViewById(R.id.auth_btn);
        assertEquals(status.getString(R.string.r_auth_pending), button.getText().toString());
        assertTrue(!button.isEnabled());
    }
}
