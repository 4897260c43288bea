package com.torleto.client.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.text.TextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A moment (dynamic) from a feed answer read by DynamicParser into the TextItem the feed cards show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicParserTest {

	static JSONObject result(String envelope) {
		return JSON.parseObject(envelope).getJSONObject("result");
	}

	@Test
	public void momentGivesTextItemWithItsAuthor() {
		JSONObject r = result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{\"id\":501,\"uid\":3,"
				+ "\"title\":\"Sunny\",\"coverUrl\":\"http://img/c.jpg\",\"commentNum\":4,\"la\":31.2,\"lo\":121.5,"
				+ "\"location\":\"Shanghai\",\"address\":\"Bund\",\"createAt\":1700000000,"
				+ "\"userInfo\":{\"uid\":8,\"nickName\":\"Bo \",\"headerUrl\":\"http://img/b.png\"}}}");
		TextItem item = DynamicParser.parseDynamic(r);
		assertEquals(501L, item.id);
		assertEquals("Sunny", item.title);
		assertEquals("http://img/c.jpg", item.coverUrl);
		assertEquals(4, item.commentNum);
		assertEquals(31.2, item.latitude, 0.0001);
		assertEquals("Shanghai", item.location);
		assertEquals("Bund", item.description);
		assertEquals("Bo", item.source.nickname);
		// the author's own uid wins over the item's
		assertEquals(8L, item.uid);
		assertEquals(8L, item.source.userId);
	}

	@Test
	public void missingAuthorAndLiteralNullLocation() {
		TextItem item = DynamicParser.parseDynamic(JSON.parseObject("{\"uid\":3,\"location\":\"null\"}"));
		assertEquals(3L, item.source.userId);
		assertEquals("", item.location);
		assertEquals("", item.description);
		assertEquals("", item.title);

		assertNull(DynamicParser.parseDynamic(result("{\"code\":100001,\"msg\":\"gone\",\"sysAt\":1}")));
	}
}
