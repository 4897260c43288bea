package com.torleto.client.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.Verification;
import com.torleto.client.data.user.Voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A user's profile answer read by UserInfoParser and UserParser into the UserDetail the profile screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserParserTest {

	static JSONObject result(String envelope) {
		return JSON.parseObject(envelope).getJSONObject("result");
	}

	static final String DETAIL = "{\"code\":200,\"msg\":\"ok\",\"sysAt\":1700000000,\"result\":{"
			+ "\"uid\":42,\"nickName\" : \" Ann \",\"headerUrl\":\"http://img/a.png\",\"sex\":2,\"level\":3,"
			+ "\"charmValue\":250,\"fansNum\":7,\"vipGrade\":2,\"vipLevel\":5,\"vipYear\":1,"
			+ "\"talkVoiceStatus\":1,\"talkVideoMoney\":30,\"talkName\":\"Ann's line\","
			+ "\"userRelation\":{\"isFollow\":1,\"isBlack\":2,\"noDisturb\":1,\"nickName\":\"Annie\"},"
			+ "\"signMedia\":{\"url\":\"http://snd/a.aac\",\"duration\":5000000000},\"userSign\":\"hi\"}}";

	@Test
	public void profileAnswerFillsTheUserDetail() {
		UserDetail user = new UserDetail();
		UserInfoParser.parseUser(user, result(DETAIL));
		assertEquals(42L, user.userId);
		assertEquals("Ann", user.nickname);
		assertEquals("http://img/a.png", user.avatar);
		assertEquals(3, user.followers);
		assertEquals(2.5, user.latitude, 0.0001);
		assertEquals(7, user.fansCount);
		assertFalse(user.visible);
		// vip, call price and relation come from their gating fields
		assertEquals(2, user.options.type);
		assertEquals(5, user.options.count);
		assertTrue(user.options.enabled);
		assertEquals(1, user.price.voiceStatus);
		assertEquals(30, user.price.videoMoney);
		assertTrue(user.profile.follow);
		assertFalse(user.profile.black);
		assertTrue(user.profile.noDisturb);
		assertEquals("Annie", user.profile.nickName);
		// UserInfoParser keeps a duration beyond the int range
		assertEquals("hi", user.voice.body);
		assertEquals(5000000000L, user.voice.duration);
	}

	@Test
	public void missingFieldsGiveTheMarkersEachParserUses() {
		JSONObject bare = result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{\"uid\":9}}");
		UserDetail summary = new UserDetail();
		UserParser.fillUserFull(summary, bare);
		assertEquals(9L, summary.userId);
		assertEquals(-1, summary.fansCount);
		assertEquals(-1, summary.followers);
		assertNull(summary.options);
		assertNull(summary.price);
		assertNull(summary.profile);

		UserDetail full = new UserDetail();
		UserInfoParser.parseUser(full, bare);
		assertEquals(0, full.fansCount);
		assertEquals(-1, full.matchScore);
		assertEquals(-10, full.offset);
		assertEquals("9", full.pickDisplayName(true, null));

		// signMedia alone gives a voice whose body stays unset
		Voice sign = UserParser.parseUserSign(JSON.parseObject("{\"signMedia\":{\"url\":\"u\",\"duration\":3}}"));
		assertEquals("u", sign.url);
		assertEquals(3L, sign.duration);
		// an isFollow outside the answer means no relation
		assertNull(UserInfoParser.parseRelation(JSON.parseObject("{\"isBlack\":1}"), false));
	}

	@Test
	public void failedAnswerLeavesTheUserAsItWas() {
		UserDetail user = new UserDetail();
		user.nickname = "kept";
		UserInfoParser.parseUser(user, result("{\"code\":100010,\"msg\":\"no such user\",\"sysAt\":1}"));
		UserParser.fillUserFull(user, result("{\"code\":500,\"msg\":\"down\"}"));
		assertEquals("kept", user.nickname);
		assertTrue(user.visible);
	}

	@Test
	public void authInfoFoldsStatusThreeAndRaisesPhoneStatusForABoundPhone() {
		JSONObject r = result("{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{\"saftAuthInfo\":"
				+ "{\"idCardStatus\":1,\"aliAuthStatus\":3,\"realUserlStatus\":3,\"sysUserlStatus\":3,"
				+ "\"bindPhone\":\"13800000001\",\"voiceSignStatus\":1}}}");
		Verification v = UserInfoParser.parseVerification(r, true);
		assertEquals(2, v.aliAuthStatus);
		assertEquals(2, v.realUserStatus);
		assertEquals(3, v.sysUserStatus);
		assertEquals(1, v.phoneStatus);
		assertEquals("13800000001", v.idCardNo);
		assertEquals(-1, v.expireTime);
		assertEquals(1, v.voiceSign);

		assertNull(UserInfoParser.parseVerification(JSON.parseObject("{}"), true));
		assertNull(UserInfoParser.parseVerification(JSON.parseObject("{\"aliAuthStatus\":1}"), false));
	}
}
