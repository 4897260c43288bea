/*
 * Turns feed JSON into MessageItem objects, either a single detail item or a page holding a
 * counter and a list. parseList reads the reckon object through EntityParser.parseCounter,
 * treating a non-append call as a refresh, then fills one MessageItem per list entry via
 * fillFeedItem and tags each with the caller's status. Both parse methods return null for null
 * input.
 */
package com.torleto.client.parser;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.chat.model.MessageList;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;

public class FeedParser {

    public static MessageItem parseDetail(JSONObject rr) {
        if (rr != null) {
            MessageItem result = new MessageItem();
            if (fillFeedItem(rr, result)) {
                return result;
            }
        }

        return null;
    }


    /**
     * Any exception while parsing is logged and gives a null result rather than a partly filled
     * page; when list is absent, items stays as MessageList created it.
     */
    public static MessageList parseList(int status, JSONObject rr, boolean append) {

        if (rr != null) {
            try {
                MessageList result = new MessageList();
                result.store = EntityParser.parseCounter(
                        JsonUtils.getObject(rr, "reckon"), !append);

                JSONArray list = JsonUtils.getArray(rr, "list");
                if (list != null) {
                    result.items = new ArrayList<>();

                    for (int i = 0; i < list.size(); ++i) {
                        // Status is set before filling, and entries for which fillFeedItem fails
                        // are dropped, so items can be shorter than the JSON array.
                        MessageItem order = new MessageItem();
                        order.status = status;
                        if (fillFeedItem(JsonUtils.getObjectAt(list, i), order)) {
                            result.items.add(order);
                        }
                    }
                }

                return result;
            } catch (Exception ex) {
                AppLogs.logException(ex);
            }
        }

        return null;
    }

    /**
     * Each key falls back to 0, an empty string or false; isCharge counts as read only when it is
     * exactly 1, so 2 gives false, and keys map to unlike fields such as readNum to itemId and
     * shareNum to parentId.
     */
    public static boolean fillFeedItem(JSONObject rr, MessageItem result) {
        if (rr != null && result != null) {
            result.createTime = JsonUtils.getLong(rr, "id", 0L);
            result.updateTime = JsonUtils.getLong(rr, "uid", 0L);
            result.imageUrl = JsonUtils.getString(rr, "mediaUrl", "");
            result.title2 = JsonUtils.getString(rr, "title", "");
            result.url = JsonUtils.getString(rr, "remark", "");
            result.flags = JsonUtils.getInt(rr, "commentNum", 0);
            result.count = JsonUtils.getInt(rr, "giftNum", 0);
            result.type = JsonUtils.getInt(rr, "praiseNum", 0);
            result.itemId = JsonUtils.getInt(rr, "readNum", 0);
            result.parentId = JsonUtils.getInt(rr, "shareNum", 0);
            result.read = JsonUtils.getInt(rr, "isCharge", 0) == 1;
            result.level = JsonUtils.getInt(rr, "money", 0);
            result.priority = JsonUtils.getInt(rr, "profitValue", 0);
            result.expireTime = JsonUtils.getLong(rr, "updateAt", 0L);
            result.extra = JsonUtils.getInt(rr, "status", 0);

            return true;
        }
        return false;
    }

}
