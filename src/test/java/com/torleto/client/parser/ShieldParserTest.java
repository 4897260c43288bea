package com.torleto.client.parser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.AppContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.model.overt.ClientShieldInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shield flags of the config answer, stored by ShieldParser and read back by AppContext.getShieldInfo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShieldParserTest {

	@Before
	public void setUp() {
		AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
	}

	static JSONObject result(String envelope) {
		return JSON.parseObject(envelope).getJSONObject("result");
	}

	@Test
	public void shieldFlagsAreStoredAndReadBackByTheApp() {
		AppContext.getShieldInfo();
		ClientShieldInfo parsed = ShieldParser.parseShieldInfo(
				result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{\"testTryHs\":1,\"testTryHcs\":0}}"), false);
		assertTrue(parsed.m_mainShield);
		assertFalse(parsed.m_versionShield);
		// the parse dropped the app's cached copy, so the app reads the stored one
		ClientShieldInfo app = AppContext.getShieldInfo();
		assertTrue(app.m_mainShield);
		assertFalse(app.m_versionShield);
	}

	@Test
	public void missingFlagOrFailedAnswerKeepsTheStoredFlags() {
		ShieldParser.parseShieldInfo(JSON.parseObject("{\"testTryHs\":0,\"testTryHcs\":1}"), false);
		assertNull(ShieldParser.parseShieldInfo(JSON.parseObject("{\"testTryHcs\":0}"), false));
		assertNull(ShieldParser.parseShieldInfo(result("{\"code\":500,\"msg\":\"down\",\"sysAt\":1}"), false));
		ClientShieldInfo stored = ShieldParser.parseShieldInfo(null, true);
		assertFalse(stored.m_mainShield);
		assertTrue(stored.m_versionShield);
	}
}
