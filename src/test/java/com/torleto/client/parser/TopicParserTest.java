package com.torleto.client.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.callback.Task;

import com.alibaba.fastjson.JSON;
import com.torleto.client.entity.room.RoomList;
import com.torleto.client.entity.room.RoomPage;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.net.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A coterie post list answer handed to TopicParser.onTopicListResult, as UserRequests hands it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicParserTest {

	static ApiResponse answer(String body) {
		ApiResponse r = new ApiResponse();
		r.code = 200;
		r.responded = true;
		r.result = body;
		return r;
	}

	@Test
	public void postListGivesRoomListWithVotesAndAuthors() {
		Task task = new Task();
		boolean ok = TopicParser.onTopicListResult(task, answer("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1700000000,"
				+ "\"result\":{\"reckon\":{\"count\":2,\"pull\":true},\"list\":["
				+ "{\"id\":31,\"uid\":4,\"title\":\"Vote\",\"commentNum\":2,\"coverList\":[\"http://img/1\",\"http://img/2\"],"
				+ "\"voteList\":[{\"text\":\"yes\",\"count\":3},{\"text\":\"no\",\"count\":1}],"
				+ "\"userInfo\":{\"uid\":4,\"nickName\":\"Cy\"},\"topicInfo\":{\"id\":9,\"title\":\"Cats\"}},"
				+ "{\"id\":32,\"uid\":6}]}}"), true);
		assertTrue(ok);
		assertEquals(Boolean.TRUE, task.getTag());
		RoomList list = (RoomList) task.getKey();
		assertEquals(2, list.items.size());
		assertEquals(2, list.user.count);
		RoomDetail first = list.items.get(0);
		assertEquals("Vote", first.title);
		assertEquals(2, first.covers.size());
		assertEquals("Cy", first.userInfo.nickname);
		assertEquals(4, first.users.get(0).total);
		assertEquals(4, first.users.get(1).total);
		assertEquals(9L, first.topicInfo.id);
		// a post without author or topic: the author takes the post's uid, status defaults to 1
		RoomDetail second = list.items.get(1);
		assertEquals(6L, second.userInfo.userId);
		assertEquals(1, second.status);
		assertNull(second.topicInfo);
		assertNull(second.users);
	}

	@Test
	public void failedCodeAndNoAnswerGiveMessageAndCode() {
		Task failed = new Task();
		assertFalse(TopicParser.onTopicListResult(failed,
				answer("{\"code\":100035,\"msg\":\"topic closed\",\"sysAt\":1}"), true));
		assertEquals(Boolean.FALSE, failed.getTag());
		assertEquals("topic closed", failed.getKey());
		assertEquals(100035, failed.getValue());

		ApiResponse down = new ApiResponse();
		down.result = "network down";
		Task none = new Task();
		assertFalse(TopicParser.onTopicListResult(none, down, true));
		assertEquals("network down", none.getKey());
		assertEquals(-1, none.getValue());

		// success code without a result object
		Task empty = new Task();
		assertFalse(TopicParser.onTopicListResult(empty, answer("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1}"), true));
		assertEquals(200, empty.getValue());
	}

	@Test
	public void coterieListDropsEntriesThatAreNoObjects() {
		RoomPage page = TopicParser.parseCoterieList(JSON.parseObject("{\"list\":[{\"id\":5,\"title\":\"Dogs\","
				+ "\"paperNum\":12},7,{\"id\":6}]}"), true);
		assertEquals(2, page.count());
		assertEquals("Dogs", page.entries.get(0).title);
		assertEquals(12, page.entries.get(0).paperNum);
		assertEquals(1, page.entries.get(1).status);
		assertNull(TopicParser.parseCoterieList(null, true));
	}
}
