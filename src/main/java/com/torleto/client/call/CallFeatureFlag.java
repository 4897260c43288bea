package com.torleto.client.call;

import app.json.StringUtils;

/** A feature flag kept as text: set unless empty, "0" or "false". */
public class CallFeatureFlag {
	public static boolean isFeatureEnabled(String value) {
		return !StringUtils.isEmpty(value) && !"0".equals(value) && !"false".equalsIgnoreCase(value);
	}
}
