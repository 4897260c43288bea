/*
 * Turns mall, wallet and profit JSON from the server into client entities: a Stats wallet summary,
 * GoodsItem goods lists, a CourseList of VIP tiers and a LessonTag profit record. parseAdList and
 * parseAdListResult also write the banner settings into a ConfigItemLarge passed in by the caller.
 * Each goods entry goes through parseGoods, which drops entries that fail its checks, so a list
 * can hold fewer items than the JSON array.
 */
package com.torleto.client.parser;

import app.core.AppContext;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.entity.course.Course;
import com.torleto.client.entity.course.CourseList;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.entity.course.LessonTag;
import com.torleto.client.entity.course.Stats;

import java.util.ArrayList;
import java.util.List;

public class MallParser {

    /**
     * Maps goldBean to score, profitValue to ratio, goldValue to count and increases to total. The
     * other keys read here are not kept on the result. Gives null only when the input is null.
     */
    public static Stats parseWallet(JSONObject jsonObject) {
        if (jsonObject != null) {
            Stats stats = new Stats();
            JsonUtils.getInt(jsonObject, "status", 1);
            stats.score = JsonUtils.getDouble(jsonObject, "goldBean", 0.0d);
            JsonUtils.getDouble(jsonObject, "frozenGoldBean", 0.0d);
            JsonUtils.getDouble(jsonObject, "money", 0.0d);
            stats.ratio = JsonUtils.getDouble(jsonObject, "profitValue", 0.0d);
            JsonUtils.getDouble(jsonObject, "frozenProfitMoney", 0.0d);
            JsonUtils.getDouble(jsonObject, "taxProfitMoney", 0.0d);
            stats.count = JsonUtils.getInt(jsonObject, "goldValue", 0);
            JsonUtils.getLong(jsonObject, "goldBeanExpire", (long) 0);
            JsonUtils.getLong(jsonObject, "profitMoneyExpire", (long) 0);
            stats.total = JsonUtils.getDouble(jsonObject, "increases", 0.0d);
            return stats;
        }
        return null;
    }

    public static ArrayList<GoodsItem> parseAdList(JSONObject response,
                                                   ConfigItemLarge adInfo, boolean needCache) {
        // The banner settings are written only when adInfo.status is 1. Any other status leaves
        // the caller's ConfigItemLarge as it was.
        JSONObject advInfo = JsonUtils.getObject(response, "adInfo");
        if (1 == JsonUtils.getInt(advInfo, "status", 0)) {
            adInfo.bEnable = true;
            adInfo.picUrl = JsonUtils.optString(advInfo, "url");
            // The height goes into gameId, with 50 used when the key is absent. A height of 0, or
            // an empty url, turns the banner back off on the next line.
            adInfo.gameId = JsonUtils.getInt(advInfo, "height", 50);
            if (adInfo.gameId <= 0 || StringUtils.isEmpty(adInfo.picUrl)) {//限制，高度小于1，或者地址不合格
                adInfo.bEnable = false;
            }
        }
        ArrayList<GoodsItem> tmpAdList;
        JSONArray list = JsonUtils.getArray(response, "list");//获取广告装置列表
        // A missing or empty "list" returns null, not an empty list, so callers must check for
        // null.
        if (list != null && list.size() > 0) {
            int adCount = list.size();
            tmpAdList = new ArrayList<>(adCount);
            for (int i = 0; i < adCount; i++) {
                final JSONObject adInfoItem = JsonUtils.getItem(list, i);
                if (adInfoItem == null) {
                    continue;
                }
                //解析并加入
                final GoodsItem adv = parseGoods(adInfoItem);
                if (adv != null) {
                    // With needCache set, only goods with vipGrade above 0 are kept. For example,
                    // grades 0, 2 and 0 keep just the second item. Without needCache, every goods
                    // item that passes parseGoods is kept.
                    if (needCache) {
                        if (adv.vipGrade > 0) {//需要VIP等用户量的广告的加入
                            tmpAdList.add(adv);
                        }
                    } else {
                        tmpAdList.add(adv);
                    }
                }
            }
        } else {
            tmpAdList = null;
        }
        return tmpAdList;
    }

    static GoodsItem parseGoods(JSONObject goodsItem) {
        // Rejects an entry when any of these holds: id is 0 or less; salesMoney is 0 or less while
        // AppContext is not yet initialized; isApplePay is 1; payGateway is missing or empty.
        // Otherwise it builds the GoodsItem.
        long goodsId = JsonUtils.getLong(goodsItem, "id", (long) 0);
        if (goodsId <= 0) {
            return null;
        }
        Double salesMoney = JsonUtils.getDouble(goodsItem, "salesMoney", 0.0d);
        if (salesMoney <= 0 && !AppContext.isInitialized()) {
            return null;
        }
        //判断是否接入苹果支付接口
        int applePay = JsonUtils.getInt(goodsItem, "isApplePay", 0);
        if (applePay == 1) {
            return null;
        }
        //解析支付网关
        List<String> payGateways = JsonUtils.getStringList(goodsItem, "payGateway");
        if (payGateways == null || payGateways.size() <= 0) {
            return null;
        }
        GoodsItem adItem = new GoodsItem();
        adItem.id = goodsId;
        //商品图片
        adItem.picUrl = JsonUtils.optString(goodsItem, "picUrl");
        //短标题
        adItem.shortTitle = JsonUtils.optString(goodsItem, "shortTitle");
        //内容
        adItem.content = JsonUtils.optString(goodsItem, "content");
        //内容SEO
        adItem.bodySeo = JsonUtils.optString(goodsItem, "bodySeo");
        //标题SEO
        adItem.titleSeo = JsonUtils.optString(goodsItem, "titleSeo");
        //商品图片
        adItem.picUrl = JsonUtils.optString(goodsItem, "picUrl");
        //VIP等级
        adItem.vipGrade = JsonUtils.getInt(goodsItem, "vipGrade", 0);
        //售价
        adItem.salesMoney = salesMoney.intValue();
        //支付网关
        adItem.payGateways = payGateways;
        JsonUtils.getStringList(goodsItem, "commTag");
        Double money = JsonUtils.getDouble(goodsItem, "money", 0.0d);
        // money is copied only when positive, so a zero or missing value leaves the GoodsItem's
        // own default in place.
        if (money > 0) {
            adItem.money = money.intValue();
        }
        adItem.background = JsonUtils.getString(goodsItem, "background", null);
        adItem.name = JsonUtils.optString(goodsItem, "title");
        JsonUtils.getLong(goodsItem, "goodsId", (long) 0);
        return adItem;
    }

    public static CourseList parseVipList(JSONObject object) {
        // Returns null when "list" is missing or empty. Otherwise it adds one Course per array
        // index, with no check that the item exists.
        JSONArray array = JsonUtils.getArray(object, "list");
        CourseList course = null;
        JSONObject jsonObject;
        Course goodsItem;
        if (array != null) {
            if (array.size() <= 0) {
                return null;
            }
            course = new CourseList();
            course.courses = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); i++) {
                jsonObject = JsonUtils.getItem(array, i);
                goodsItem = new Course();
                //id
                goodsItem.id = JsonUtils.getLong(jsonObject, "id", (long) 0);
                //名称
                goodsItem.name = JsonUtils.getString(jsonObject, "name", "");
                //图标
                goodsItem.icon = JsonUtils.getString(jsonObject, "icoUrl", "");
                JsonUtils.getString(jsonObject, "tag", "");
                //VIP等级
                goodsItem.state = JsonUtils.getInt(jsonObject, "vipGrade", 1);
                //描述
                goodsItem.description = JsonUtils.getString(jsonObject, "desc", "");
                JsonUtils.getInt(jsonObject, "isNew", 0);
                course.courses.add(goodsItem);
            }
        }
        return course;
    }

    public static ArrayList<GoodsItem> parseAdListResult(JSONObject response,
                                                         ConfigItemLarge adInfo, boolean needCache) {
        // Unwraps the "result" object and hands it to parseAdList. A missing wrapper gives null
        // without touching adInfo.
        JSONObject object = JsonUtils.getObject(response, "result");
        if (object != null) {
            return parseAdList(object, adInfo, needCache);
        }
        return null;
    }

    /**
     * 利润
     */
    public static LessonTag parseProfitOrder(JSONObject jsonObject) {
        // Always returns a LessonTag. A null input gives one with default fields. The order id
        // goes into name and profitValue into weight.
        LessonTag lessonTag = new LessonTag();
        if (jsonObject != null) {
            lessonTag.name = JsonUtils.optString(jsonObject, "ordid");
            lessonTag.weight = JsonUtils.getFloat(jsonObject, "profitValue", 0.0f);
        }
        return lessonTag;
    }
}
