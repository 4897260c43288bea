package com.torleto.client;

import appserver.ApiServer;

import com.torleto.client.app.UserSession;
import com.torleto.client.timedtask.TimedTaskScheduler;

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

    /**
     * The app's timed tasks (sign-in, ads, accounts) run on a thread of their own that outlives the
     * test; it is stopped first, so that a late answer can't end the next test's session.
     */
    @After
    public void stopApiServer() throws InterruptedException {
        stopTimedTasks();
        server.stop();
    }

    public static void stopTimedTasks() throws InterruptedException {
        TimedTaskScheduler.destroy();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("timed-task".equals(t.getName()))
                t.join(5000);
    }

    /** The server's answer on path fails (HTTP 500) while the returned flag is set. */
    protected java.util.concurrent.atomic.AtomicBoolean failingWhileSet(String path) {
        ApiServer.Handler handler = server.handler(path);
        java.util.concurrent.atomic.AtomicBoolean down = new java.util.concurrent.atomic.AtomicBoolean();
        server.route(path, req -> {
            if (down.get())
                throw new ApiServer.ApiError(500, "Busy");
            return handler.handle(req);
        });
        return down;
    }

    /** A new user on the server, signed in with its session only; returns its uid. */
    protected long logIn(String phone) {
        long uid = server.state.addUser(phone, "pw").getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        return uid;
    }

    /** As logIn, with the name, avatar and role that a login stores (the pages that ask for a full sign-in). */
    protected long logIn(String phone, String name, int role) {
        long uid = logIn(phone);
        UserSession.userName = name;
        UserSession.userAvatar = "a.png";
        UserSession.userRole = role;
        return uid;
    }
}
