package com.torleto.client.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.course.SectionList;
import com.torleto.client.list.ChatActionQueue;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.list.ConfigItemSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Config answers (splash, web and banner slots, gift list) as the server stand-in sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParserTest {

	static JSONObject result(String envelope) {
		return JSON.parseObject(envelope).getJSONObject("result");
	}

	@Test
	public void splashAndWebSlotsGiveWhatTheScreensRead() {
		JSONObject r = result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1700000000,\"result\":{"
				+ "\"tSplash\":{\"url\":\"http://img/a.png\",\"link\":\"app://open\",\"status\":1,\"version\":4},"
				+ "\"tMeIndexWebView\":{\"url\":\"http://web/me\",\"height\":120,\"status\":2}}}");
		ConfigItemSmall splash = new ConfigItemSmall();
		assertTrue(ResponseParser.parseLinkItem(r.getJSONObject("tSplash"), splash));
		assertEquals("http://img/a.png", splash.url);
		assertEquals("app://open", splash.link);
		assertEquals(3, splash.time);
		assertEquals(4, splash.version);
		assertTrue(splash.enabled);

		ConfigItemLarge web = new ConfigItemLarge();
		assertTrue(ResponseParser.parseModelItem(r.getJSONObject("tMeIndexWebView"), web));
		assertEquals("http://web/me", web.url);
		assertEquals(120, web.height);
		assertFalse(web.enabled);

		ConfigItemLarge empty = new ConfigItemLarge();
		ResponseParser.parseModelItem(new JSONObject(), empty);
		assertEquals(200, empty.height);
		assertFalse(ResponseParser.parseLinkItem(null, splash));
	}

	@Test
	public void bannerItemsCarryImageLinkSizeAndStatus() {
		JSONObject r = result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{\"tMsgBanner\":"
				+ "{\"version\":2,\"model\":\"add\",\"list\":[{\"url\":\"http://img/b1\",\"link\":\"http://x\","
				+ "\"height\":300,\"width\":540,\"status\":1},{\"url\":\"http://img/b2\"}]}}}");
		ChatActionQueue queue = new ChatActionQueue();
		assertTrue(ResponseParser.fillBanner(r.getJSONObject("tMsgBanner"), queue));
		assertTrue(queue.isAdd());
		assertEquals(2, queue.items.size());
		assertEquals("http://img/b1", queue.items.get(0).getCursor());
		assertEquals("http://x", queue.items.get(0).getToken());
		assertEquals(300, queue.items.get(0).getPageSize());
		assertEquals(540, queue.items.get(0).getPageIndex());
		assertEquals(1, queue.items.get(0).getCount());
		// a missing height falls back to 200, a missing status hides the banner
		assertEquals(200, queue.items.get(1).getPageSize());
		assertEquals(0, queue.items.get(1).getCount());
	}

	@Test
	public void giftListDropsSectionsWithoutIdAndFailedAnswerGivesNull() {
		JSONObject r = result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{\"list\":["
				+ "{\"id\":7,\"name\":\"Hot\",\"giftList\":[{\"id\":70,\"title\":\"Rose\",\"money\":5}]},"
				+ "{\"id\":0,\"name\":\"bad\"}]}}");
		SectionList gifts = ResponseParser.parseGiftList(r);
		assertEquals(1, gifts.sections.size());
		assertEquals("Hot", gifts.sections.get(0).title);
		assertEquals(70L, gifts.sections.get(0).lessons.get(0).id);
		assertEquals("Rose", gifts.sections.get(0).lessons.get(0).remark);
		assertEquals(5, gifts.sections.get(0).lessons.get(0).stock);
		assertEquals(1, gifts.sections.get(0).lessons.get(0).sold);

		assertNull(ResponseParser.parseGiftList(result("{\"code\":100035,\"msg\":\"no\"}")));
		assertNull(ResponseParser.parseGiftList(result("{\"code\":200,\"msg\":\"ok\",\"result\":{\"list\":[]}}")));
	}
}
