package com.torleto.client.ui;

import appserver.ApiServer;

/** Opens MainTabStartTest's stored-session start to the tests of other packages. */
public class MainTabStartTestAccess {
	public static MainTabUI restartWithStoredSession(ApiServer server) {
		return MainTabStartTest.restartWithStoredSession(server);
	}
}
