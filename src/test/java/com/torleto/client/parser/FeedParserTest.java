package com.torleto.client.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.chat.model.MessageList;
import com.torleto.client.list.CounterState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A feed page (list plus "reckon" counter) read by FeedParser and EntityParser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParserTest {

	static JSONObject result(String envelope) {
		return JSON.parseObject(envelope).getJSONObject("result");
	}

	@Test
	public void feedPageGivesItemsAndCounter() {
		JSONObject r = result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{"
				+ "\"reckon\":{\"count\":2,\"pull\":false,\"version\":9},"
				+ "\"list\":[{\"id\":11,\"uid\":5,\"mediaUrl\":\"http://img/p.jpg\",\"title\":\"t\",\"isCharge\":1},"
				+ "3,{\"id\":12}]}}");
		MessageList page = FeedParser.parseList(2, r, false);
		assertEquals(2, page.size());
		assertEquals(11L, page.items.get(0).createTime);
		assertEquals(5L, page.items.get(0).updateTime);
		assertEquals("http://img/p.jpg", page.items.get(0).imageUrl);
		assertTrue(page.items.get(0).read);
		assertEquals(2, page.items.get(1).status);
		assertEquals("", page.items.get(1).imageUrl);
		assertFalse(page.items.get(1).read);
		assertEquals(2, page.store.count);
		assertFalse(page.store.enabled);
		assertEquals(9, page.store.index);

		assertNull(FeedParser.parseList(2, result("{\"code\":500,\"msg\":\"down\"}"), false));
	}

	@Test
	public void counterMoreFlagFollowsRefreshOrAppend() {
		// refresh: "pull" read directly, default true
		assertTrue(EntityParser.parseCounter(new JSONObject(), true).enabled);
		// append: only a count of 0 ends the list; a missing count keeps it open
		CounterState appendEmpty = EntityParser.parseCounter(JSON.parseObject("{\"count\":0}"), false);
		assertFalse(appendEmpty.enabled);
		assertTrue(EntityParser.parseCounter(JSON.parseObject("{\"pull\":false}"), false).enabled);
		CounterState none = EntityParser.parseCounter(null, true);
		assertTrue(none.enabled);
		assertEquals(0, none.count);
	}
}
