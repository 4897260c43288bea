package com.torleto.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.torleto.client.model.param.OpenRequestParams;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The report page with a reason, a title, a text and a picture: the picture is uploaded with the
 * token the report's first step answers, and the report on the server holds its url.
 */
@RunWith(RobolectricTestRunner.class)
public class UserReportUploadTest extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        JSONObject user = server.state.addUser("13800000071", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void reportWithPictureIsStoredWithItsUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImagePickSupport.addPhotos();

        // key names the reported user; reason 2 is set as the reason list's pick sets it (the pick
        // dialog's own layout is not in this branch yet)
        Intent open = new Intent(app, UiUserReport.class).putExtra("key", 9001L);
        UiUserReport report = Robolectric.buildActivity(UiUserReport.class, open).setup().get();
        Field form = UiUserReport.class.getDeclaredField("reportParams");
        form.setAccessible(true);
        ((OpenRequestParams) form.get(report)).setLevel(2);
        ((EditText) report.findViewById(R.id.report_inputTitle)).setText("Spam");
        ((EditText) report.findViewById(R.id.report_inputContent)).setText("Sends the same link to everyone");

        report.findViewById(R.id.report_addImage).performClick();
        Intent toGrid = shadowOf(report).getNextStartedActivityForResult().intent;
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        layout(list);
        list.getChildAt(1).findViewById(R.id.cb_check).performClick();
        grid.findViewById(R.id.imageSelect_BUTTON_ok).performClick();
        shadowOf(report).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());

        report.findViewById(R.id.report_submitReport).performClick();
        List<JSONObject> reports = server.state.list("reports");
        for (int i = 0; i < 200 && (reports.isEmpty() || reports.get(0).getString("mediaList").isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, reports.size());
        JSONObject stored = reports.get(0);
        assertEquals("2", stored.getString("type"));
        assertEquals(9001L, stored.getLongValue("key"));
        assertEquals("Spam", stored.getString("title"));
        assertEquals("Sends the same link to everyone", stored.getString("content"));
        List<JSONObject> files = server.state.list("files");
        assertEquals(1, files.size());
        String url = JSON.parseArray(stored.getString("mediaList")).getJSONObject(0).getString("url");
        assertEquals(files.get(0).getString("url"), url);
        assertTrue(url.endsWith(".png"));
    }
}
