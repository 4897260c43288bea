package com.torleto.client.ui;

import appserver.ApiServer;

/** Opens MainTabStartTest's stored-session start to the tests of other packages. */
public class MainTabStartTestAccess {
	public static MainTabUI restartWithStoredSession(ApiServer server) {
		return MainTabStartTest.restartWithStoredSession(server);
	}

	public static MainTabUI restartWithStoredSession(ApiServer server, java.util.function.Consumer<com.alibaba.fastjson.JSONObject> beforeLogin) {
		return MainTabStartTest.restartWithStoredSession(server, beforeLogin);
	}
}
