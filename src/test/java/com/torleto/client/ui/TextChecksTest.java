package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.torleto.client.parser.ResponseParser;
import com.torleto.platform.tools.filter.WordFilterExtended;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.core.AppContext;
import app.json.DatabaseHelper;

/**
 * The word filters that the client config sends (ResponseParser stores them through
 * DeviceSettingsDao) decide what the input checks refuse and what a shown message masks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextChecksTest {

	@Before
	public void setUp() throws Exception {
		AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
		// The filter loads its words once per process; another test may have loaded an empty list.
		Field instance = WordFilterExtended.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	@Test
	public void serverWordListsDecideWhatIsRefusedAndMasked() {
		ResponseParser.parseSensitiveFilter(JSON.parseObject("{\"sensitiveFilter\":{\"words\":[\"badword\"],"
				+ "\"regular\":[\"\\\\d{3}-\\\\d{4}\"]}}"));
		ResponseParser.parseContactFilter(JSON.parseObject("{\"contactFilter\":{\"words\":[\"wechat\"]}}"));

		assertTrue(TextChecks.containsSensitiveWord("a BadWord here"));
		assertTrue(TextChecks.containsSensitiveWord("call 555-1234"));
		assertFalse(TextChecks.containsSensitiveWord("hello there"));
		assertEquals("a ** here", TextChecks.filterText("a badword here"));
		assertTrue(TextChecks.containsAdvert("add my WeChat"));
		assertFalse(TextChecks.containsAdvert("hello there"));

		// The server can close the sensitive filter: nothing is refused or masked then.
		ResponseParser.parseSensitiveFilter(JSON.parseObject("{\"sensitiveFilter\":{\"open\":0,\"words\":[\"badword\"]}}"));
		assertFalse(TextChecks.containsSensitiveWord("a badword here"));
		assertEquals("a badword here", TextChecks.filterText("a badword here"));
	}

	@Test
	public void anEmptyEntryInAWordListLeavesTheOtherWordsMasked() {
		ResponseParser.parseSensitiveFilter(JSON.parseObject("{\"sensitiveFilter\":{\"words\":[\"\",\"badword\"]}}"));

		assertTrue(TextChecks.containsSensitiveWord("a badword here"));
		assertEquals("a ** here", TextChecks.filterText("a badword here"));
	}

	@Test
	public void aCapitalisedWordLeavesALongerWordOfItsLetterMasked() {
		ResponseParser.parseSensitiveFilter(JSON.parseObject("{\"sensitiveFilter\":{\"words\":[\"casino\",\"Cat\"]}}"));

		assertTrue(TextChecks.containsSensitiveWord("a casino here"));
		assertEquals("a ** and a **", TextChecks.filterText("a casino and a cat"));
	}

	@Test
	public void namesMobilesAndBlankInput() {
		assertTrue(TextChecks.containsEmoji("Ann \uD83D\uDE00"));
		assertFalse(TextChecks.containsEmoji("Ann"));
		assertFalse(TextChecks.isInvalidMobile("13812345678"));
		assertTrue(TextChecks.isInvalidMobile("12345"));
		assertTrue(TextChecks.isBlank("  \n"));
	}
}
