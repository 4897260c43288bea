package com.torleto.client.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.core.AppContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.user.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A coterie paper (post) answer read by PaperParser into the UserProfile the post cards show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaperParserTest {

	@Before
	public void setUp() {
		AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
	}

	static JSONObject result(String envelope) {
		return JSON.parseObject(envelope).getJSONObject("result");
	}

	@Test
	public void paperGivesCountsVotesImagesAndMedia() {
		UserProfile paper = PaperParser.parsePaper(result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{"
				+ "\"id\":77,\"uid\":5,\"content\":\"Hello\",\"commentNum\":3,\"praiseNum\":8,\"collectionNum\":2,"
				+ "\"voteList\":[{\"text\":\"a\",\"count\":4},{\"text\":\"b\",\"count\":6}],"
				+ "\"imageList\":[{\"url\":\"http://img/1\",\"wh\":\"640.5*480\"}],"
				+ "\"mediaInfo\":[{\"url\":\"http://v/1\",\"t\":\"1\",\"wh\":\"320*240\"},{\"url\":\"http://s/1\",\"t\":\"2\",\"d\":9}],"
				+ "\"userInfo\":{\"uid\":5,\"nickName\":\"Di\"}}}"));
		assertEquals(77L, paper.userId);
		assertEquals(5L, paper.createdAt);
		assertEquals("Hello", paper.nickname);
		assertEquals(3, paper.level);
		assertEquals(8, paper.charm);
		assertEquals(2, paper.age);
		assertEquals(10, paper.tags.get(0).total);
		assertEquals(640, paper.badges.get(0).width);
		assertEquals(480, paper.badges.get(0).height);
		assertEquals(240, paper.medals.get(0).height);
		assertEquals(9L, paper.medals.get(1).duration);
		assertEquals("Di", paper.wallet.nickname);
	}

	@Test
	public void imageWithoutSizeIsReadWithNoHeight() {
		UserProfile paper = PaperParser.parsePaper(JSON.parseObject("{\"id\":79,"
				+ "\"imageList\":[{\"url\":\"http://img/2\"},{\"url\":\"http://img/3\",\"wh\":\"640\"}],"
				+ "\"mediaInfo\":[{\"url\":\"http://v/2\",\"t\":\"1\"}]}"));
		assertEquals(2, paper.badges.size());
		assertEquals(640, paper.badges.get(1).width);
		assertEquals(0, paper.badges.get(1).height);
		assertEquals(0, paper.medals.get(0).height);
	}

	@Test
	public void missingFieldsGiveNoPositionAndVisibleStatus() {
		UserProfile paper = PaperParser.parsePaper(JSON.parseObject("{\"id\":78}"));
		assertEquals(200.0, paper.latitude, 0.0);
		assertEquals(200.0, paper.longitude, 0.0);
		assertEquals(1, paper.guardLevel);
		assertEquals("", paper.nickname);
		assertNull(paper.tags);
		assertNull(paper.badges);
		assertNull(paper.medals);
		assertNull(PaperParser.parsePaper(result("{\"code\":100020,\"msg\":\"deleted\",\"sysAt\":1}")));
	}
}
