package com.torleto.client.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.list.ConfigItemLarge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The recharge goods answer as the recharge screens read it through MallParser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MallParserTest {

	static JSONObject result(String envelope) {
		return JSON.parseObject(envelope).getJSONObject("result");
	}

	static final String GOODS = "{\"code\":200,\"msg\":\"ok\",\"sysAt\":1,\"result\":{"
			+ "\"adInfo\":{\"status\":1,\"url\":\"http://img/ad\",\"height\":0},"
			+ "\"list\":[{\"id\":1,\"salesMoney\":9.9,\"money\":12.5,\"shortTitle\":\"60 coins\",\"payGateway\":[\"wx\",\"ali\"]},"
			+ "{\"id\":2,\"salesMoney\":30,\"vipGrade\":2,\"payGateway\":[\"wx\"]},"
			+ "{\"id\":3,\"salesMoney\":30,\"payGateway\":[]},"
			+ "{\"id\":4,\"salesMoney\":30,\"isApplePay\":1,\"payGateway\":[\"wx\"]},"
			+ "{\"id\":0,\"salesMoney\":30,\"payGateway\":[\"wx\"]}]}}";

	@Test
	public void goodsListKeepsPayableGoods() {
		ConfigItemLarge ad = new ConfigItemLarge();
		ArrayList<GoodsItem> goods = MallParser.parseAdList(result(GOODS), ad, false);
		assertEquals(2, goods.size());
		assertEquals("60 coins", goods.get(0).shortTitle);
		assertEquals(9, goods.get(0).salesMoney);
		assertEquals(2, goods.get(0).payGateways.size());
		assertEquals(2L, goods.get(1).id);
		// the ad's height is 0, so it is switched off again
		assertEquals("http://img/ad", ad.picUrl);
		assertFalse(ad.bEnable);
	}

	@Test
	public void memberModeKeepsVipGoodsAndFailedAnswerGivesNull() {
		ArrayList<GoodsItem> vip = MallParser.parseAdList(result(GOODS), new ConfigItemLarge(), true);
		assertEquals(1, vip.size());
		assertEquals(2, vip.get(0).vipGrade);

		ConfigItemLarge ad = new ConfigItemLarge();
		assertNull(MallParser.parseAdList(result("{\"code\":100036,\"msg\":\"no\"}"), ad, false));
		assertFalse(ad.bEnable);
		assertTrue(MallParser.parseAdList(JSON.parseObject("{\"list\":[{\"id\":0}]}"), ad, false).isEmpty());
	}
}
