package com.torleto.client.hosts;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.core.AppContext;
import app.json.Codec;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.parser.ResponseParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Arrays;

/** The config answer's host list (ClientConfigLoader hands its "domain" to parseHosts) and a failed host's removal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostManagerTest {

    @Before
    public void setUp() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        parseHosts("a.example", "b.example");
    }

    /** Hands parseHosts a config answer's "domain" with these hosts, encoded as the server sends them. */
    private static void parseHosts(String first, String second) {
        JSONObject domain = new JSONObject();
        domain.put("hosts", new JSONArray(Arrays.<Object>asList(Codec.encode(first), Codec.encode(second))));
        ResponseParser.parseHosts(domain, false);
    }

    @Test
    public void removingTheFailedMirrorMovesToTheNextHost() {
        HostManager.removeHost(HostManager.getMirrorUrl(true));

        assertEquals("https://a.example", HostManager.getMirrorUrl(true));
    }

    @Test
    public void afterARestartTheStoredListGivesTheNextHost() {
        // a new process has no list: the first removal loads the stored one
        HostManager.setHostList(null);
        HostManager.removeHost(HostManager.getMirrorUrl(true));
        HostManager.removeHost(HostManager.getMirrorUrl(true));

        assertEquals("https://a.example", HostManager.getMirrorUrl(true));
    }

    @Test
    public void aHostAnswering503LeavesTheList() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        try {
            parseHosts(host, "b.example");
            HostManager.removeHost(HostManager.getMirrorUrl(false));

            new HttpRequester().get(HostManager.getMirrorUrl(false), "/apps/core/config.php");

            assertEquals("http://b.example", HostManager.getMirrorUrl(false));
        } finally {
            server.stop(0);
        }
    }
}
