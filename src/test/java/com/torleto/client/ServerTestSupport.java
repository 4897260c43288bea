package com.torleto.client;

import appserver.ApiServer;

import org.junit.After;
import org.junit.Before;

/**
 * The server stand-in as the app's host for each test: started before the test class's own
 * {@code @Before} methods, stopped after its own {@code @After} methods.
 */
public abstract class ServerTestSupport {
    /** Public, so a test can hand it to another test class's helpers (BlockFromCardTest). */
    public ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
    }

    @After
    public void stopApiServer() {
        server.stop();
    }
}
