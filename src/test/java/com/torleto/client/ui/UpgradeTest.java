package com.torleto.client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.AppContext;
import app.net.DownloadTask;
import appserver.ApiServer;
import appserver.endpoints.SettingsEndpoints;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.model.overt.ClientUpgrateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The upgrade check asks the server stand-in; a newer version is downloaded to storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeTest extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void newerVersionIsOfferedAndItsPackageDownloaded() throws Exception {
        byte[] apk = "PK-package-2.0".getBytes("UTF-8");
        server.open("/pkg/packet-2.0.apk", req -> new ApiServer.Page("application/vnd.android.package-archive", apk));
        String url = "http://" + server.hostAndPort() + "/pkg/packet-2.0.apk";
        SettingsEndpoints.publishRelease(server, "2.0.0", url, apk.length, "Faster calls");

        ClientUpgrateInfo info = ClientConfigLoader.getClientUpgradeInfo();
        assertEquals(1, info.m_updateState);
        assertEquals("2.0.0", info.m_newVersion);
        assertEquals(url, info.m_downUrl);

        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "packet.apk");
        DownloadTask task = new DownloadTask(info.m_downUrl, handler);
        task.setSavePathAndOverwrite(target.getAbsolutePath(), true);
        task.start();
        for (int i = 0; i < 100 && (messages.isEmpty() || messages.get(messages.size() - 1).what == 10001); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Message last = messages.get(messages.size() - 1);
        assertEquals(10002, last.what);
        assertEquals(target.getAbsolutePath(), last.obj);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void sameVersionHasNoUpgrade() {
        SettingsEndpoints.publishRelease(server, AppContext.getVersionName(), "http://" + server.hostAndPort() + "/x.apk", 1, "");
        ClientUpgrateInfo info = ClientConfigLoader.getClientUpgradeInfo();
        assertEquals(0, info.m_updateState);
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        List<Integer> whats = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        };
        DownloadTask task = new DownloadTask("http://" + server.hostAndPort() + "/pkg/missing.apk", handler);
        task.setSavePathAndOverwrite(new File(RuntimeEnvironment.getApplication().getCacheDir(), "m.apk").getAbsolutePath(), true);
        task.start();
        for (int i = 0; i < 100 && whats.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Integer.valueOf(10003), whats.get(0));
    }
}
