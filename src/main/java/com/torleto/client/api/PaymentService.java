/*
 * Wraps the client's account, wallet, product-list, payment-order, order-message and withdrawal
 * server calls as static methods. Each method returns a Task. On success paths the tag is set true
 * and the key holds the parsed result. On failure the key usually holds a message, and the value
 * sometimes holds a link or a flag. Many methods also write what they receive to local stores or
 * chat helpers before returning. Several treat code 304 as a cue to return the stored local copy
 * instead.
 */
package com.torleto.client.api;

import android.content.Intent;
import android.graphics.Bitmap;

import app.callback.Task;
import app.json.DateUtil;
import app.json.JsonUtils;
import app.json.Codec;
import app.json.StringUtils;
import app.net.DownloadTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.parser.MallParser;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.ProfileCache;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.CourseList;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.entity.course.LessonTag;
import com.torleto.client.entity.course.PayOrder;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.overt.PaymentChatInfo;
import com.torleto.client.model.param.LocationParams;
import com.torleto.client.model.param.OrderParams;
import com.torleto.client.model.param.ParamRecord;
import com.torleto.client.model.param.ParamStatus;
import com.torleto.client.model.param.ExtractParam;
import com.torleto.client.model.param.PayParam;
import com.torleto.client.model.param.PaymentParam;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.jtycore.R;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentService {

    /**
     * Requests base account data and parses it into a Stats record. The session profile is updated
     * and the event posted only when parsing and StatsDao.saveRecord both succeed. On success the
     * tag is true and the key is the Stats. Code 304 falls back to the stored record in both the
     * responded and the unresponded branch. Any other failure puts an error message in the key.
     * With readLocalOnError, a stored record then overwrites that message, giving tag true and a
     * Stats key.
     */
    public static Task loadCurrentUserInfo(boolean readLocalOnError) {
        ApiResponse response = ApiRequests.requestBaseAccounts();
        Task task = new Task(false);
        if (response.responded) {
            if (response.isSuccess()) {
                JSONObject jsonObject = response.getResult();
                if (jsonObject != null) {
                    Stats stats = MallParser.parseWallet(jsonObject);
                    // A failed save is treated like a parse failure: the result is reported and
                    // control falls through to the generic account error message.
                    if (stats != null && StatsDao.saveRecord(stats, jsonObject)) {
                        UserSession.setProfile(stats);
                        // UserSession.id is unboxed with longValue, so it must be non-null here
                        // and on every other path that reads the stored record.
                        UserInfo2 userInfo = CallDataHolder.getInstance().loadUser(UserSession.id.longValue(), true);
                        // The today-task flag is only ever switched on here, never off. A score of
                        // 51 with status 1 turns it on; a score of exactly 50 does not.
                        if (stats.score > 50 && userInfo.status == 1) {
                            TipsPreferences.setTodayTaskOpen(true);
                        }
                        task.setTag(true);
                        task.setKey(stats);
                        Intent i = new Intent();
                        i.putExtra("nofince", 168);
                        // Posted after UserSession.setProfile, so the session already holds the
                        // new Stats when the event goes out.
                        EventBus.getDefault().post(183, i);
                        return task;
                    } else {
                        response.reportResult(true);
                    }
                } else {
                    response.reportResult(true);
                }
            } else {
                // A responded, unsuccessful 304 returns the stored record without running the
                // today-task check that the unresponded 304 branch runs.
                if (response.code == 304) {
                    Stats stats = StatsDao.getRecord(UserSession.id.longValue());
                    if (stats != null) {
                        task.setTag(true);
                        task.setKey(stats);
                        return task;
                    }
                }
                response.reportResult(true);
            }
            // Reached by every responded failure that did not return early, including a 304 with
            // no stored record.
            task.setKey(ResUtils.getString(R.string.accout_request_error));
        } else {
            if (response.code == 304) {
                Stats stats = StatsDao.getRecord(UserSession.id.longValue());
                if (stats != null) {
                    UserInfo2 userInfo = CallDataHolder.getInstance().loadUser(UserSession.id.longValue(), true);
                    if (stats.score > 50 && userInfo.status == 1) {
                        TipsPreferences.setTodayTaskOpen(true);
                    }
                    task.setTag(true);
                    task.setKey(stats);
                    return task;
                }
            }
            task.setKey(response.getMsg());
        }
        // Runs after the error key is set, so a stored record replaces the message only when one
        // exists; otherwise the message and the false tag remain.
        if (readLocalOnError) {
            Stats stats = StatsDao.getRecord(UserSession.id.longValue());
            if (stats != null) {
                task.setTag(true);
                task.setKey(stats);
            }
        }
        return task;
    }

    /**
     * Sends the record's type as source and its duration as key, both as strings. Only
     * special-type records parse the response and write sync state. A non-special success returns
     * tag true with no value. A failure puts the message, or the raw result, in the key and the
     * link in the value.
     */
    public static Task loadPaymentParams(ParamRecord paramRecord) {
        Task task = new Task(false);
        PaymentParam payment = new PaymentParam();
        payment.source = String.valueOf(paramRecord.getType());
        payment.key = String.valueOf(paramRecord.getDuration());
        ApiResponse response = ApiRequests.requestPaymentService(payment);
        if (response.responded) {
            if (response.isSuccess()) {
                if (paramRecord.isSpecialType()) {
                    LessonTag orderTag = MallParser.parseProfitOrder(response.getResult());
                    // The parsed tag's id is overwritten with the duration so it matches the key
                    // used by the updateStatus and saveTag calls that follow.
                    orderTag.id = paramRecord.getDuration();

                    // Status 1 is written before the tag is saved, both keyed by the same
                    // duration.
                    ConversationSyncManager.updateStatus(paramRecord.getDuration(), 1);
                    ConversationSyncManager.saveTag(paramRecord.getDuration(), orderTag);
                    task.setValue(orderTag);
                }
                task.setTag(true);
                return task;
            } else {
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }

        // The link is taken even when the server did not respond.
        task.setValue(response.getLink());
        task.setTag(false);
        return task;
    }

    /**
     * isLadyDemo chooses between the VIP privilege SKU request and the recharge SKU request. The
     * same flag is passed to the parser. parseAdList fills configItem and returns the goods list.
     */
    public static Task loadSessionList(boolean isLadyDemo, String cacheDir, boolean readLocalOnError) {
        Task task = new Task(false);
        ApiResponse response;
        if (isLadyDemo) {
            response = ApiRequests.requestVipPrivilegeSkus(readLocalOnError);
        } else {
            response = ApiRequests.requestRechargeSkus(readLocalOnError);
        }
        if (response.responded) {
            if (response.isSuccess()) {
                ConfigItemLarge configItem = new ConfigItemLarge();
                ArrayList<GoodsItem> space = MallParser.parseAdList(response.getResult(), configItem, isLadyDemo);
                if (space != null) {
                    // The raw response text is cached to cacheDir only when parsing produced a
                    // list. A failed save is only reported and does not change the outcome.
                    if (!MediaFileUtil.saveText(cacheDir, response.result)) {
                        response.reportResult(true);
                    }
                } else {
                    response.reportResult(true);
                }
                // Set whether or not parsing worked, so a success can carry a null goods list in
                // the key with tag true.
                task.setValue(configItem);
                task.setKey(space);
                task.setTag(true);
            } else {
                task.setKey(response.getMsg());
                // The value is a flag: false for a server-side failure. An unresponded call gives
                // true unless its code is 304. For example, no response with code 304 yields value
                // false, and with code 500 yields true.
                task.setValue(false);
            }
        } else {
            task.setKey(response.result);
            task.setValue(response.code != 304);
        }
        return task;
    }

    /**
     * Maps ParamStatus fields onto PayParam: state becomes orderType, startTime becomes key,
     * retryCount becomes payGateway, title becomes cardNo, and description becomes cardPwd. Each
     * response field is passed through Codec.decode with 1 before use. Any missing or invalid
     * field ends the method with the generic network message and tag false.
     */
    public static Task createPaymentOrder(ParamStatus customerExtraData) {

        Task task = new Task(false);

        PayParam pay = new PayParam();
        pay.orderType = customerExtraData.state;
        pay.key = String.valueOf(customerExtraData.startTime);
        pay.payGateway = String.valueOf(customerExtraData.retryCount);
        pay.cardNo = customerExtraData.title;
        pay.cardPwd = customerExtraData.description;
        ApiResponse response = ApiRequests.payOrder(pay);

        if (response.responded) {

            if (response.isSuccess()) {

                PayOrder payInfo = new PayOrder();

                JSONObject jsonObject = response.getResult();

                String orderId = Codec.decode(JsonUtils.getString(jsonObject, "orderSn", ""), 1);

                // parseLong defaults to 0, so an absent, empty or unparsable orderSn becomes 0 and
                // is rejected by the next check.
                payInfo.orderId = StringUtils.parseLong(orderId, 0L);

                if (payInfo.orderId <= 0) {
                    task.setKey(ResUtils.getString(R.string.http_network_response));
                    return task;
                }

                // A decoded "3" gives gateway 3 and passes; an empty or non-numeric string gives 0
                // and is rejected.
                int payGateway = StringUtils.parseInt(Codec.decode(JsonUtils.getString(jsonObject, "payGateway", ""), 1), 0);
                payInfo.payGateway = payGateway;
                if (payInfo.payGateway <= 0) {
                    task.setKey(ResUtils.getString(R.string.http_network_response));
                    return task;
                }

                // gateways 2 and 3 come with a signature
                if (payInfo.payGateway == 2 || payInfo.payGateway == 3) {
                    String sign = Codec.decode(JsonUtils.getString(jsonObject, "sign", ""), 1);
                    if (StringUtils.isEmpty(sign)) {
                        task.setKey(ResUtils.getString(R.string.http_network_response));
                        return task;
                    }
                    payInfo.sign = sign;
                }

                // gateway 3 also needs the prepay fields
                if (payInfo.payGateway == 3) {
                    // The four prepay fields are checked in order. The first empty one returns
                    // early, and payInfo, with whatever fields were already set, is dropped.
                    String partnerId = Codec.decode(JsonUtils.getString(jsonObject, "partnerid", ""), 1);
                    if (StringUtils.isEmpty(partnerId)) {
                        task.setKey(ResUtils.getString(R.string.http_network_response));
                        return task;
                    }
                    payInfo.partnerId = partnerId;

                    String prepayId = Codec.decode(JsonUtils.getString(jsonObject, "prepayid", ""), 1);
                    if (StringUtils.isEmpty(prepayId)) {
                        task.setKey(ResUtils.getString(R.string.http_network_response));
                        return task;
                    }
                    payInfo.prepayId = prepayId;

                    String nonceStr = Codec.decode(JsonUtils.getString(jsonObject, "noncestr", ""), 1);
                    if (StringUtils.isEmpty(nonceStr)) {
                        task.setKey(ResUtils.getString(R.string.http_network_response));
                        return task;
                    }
                    payInfo.nonceStr = nonceStr;

                    String timestamp = Codec.decode(JsonUtils.getString(jsonObject, "timestamp", ""), 1);
                    if (StringUtils.isEmpty(timestamp)) {
                        task.setKey(ResUtils.getString(R.string.http_network_response));
                        return task;
                    }
                    payInfo.timestamp = timestamp;
                }

                // A positive gateway other than 2 or 3, such as 1, returns with only orderId and
                // payGateway set.
                task.setKey(payInfo);
                task.setTag(true);
            } else {
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Posts the order params and then handles two kinds locally. A consume order saves one
     * outgoing message and marks its first id. An order-type order parses the gift and notifies
     * each listed recipient. A successful response matching neither kind still falls to the
     * failure path, with the message in the key and the link in the value.
     */
    public static Task sendOrderMessage(OrderParams orderParams, long sendTime) {
        Task task = new Task(false);

        ApiResponse response = ApiRequests.addSessionParam(orderParams);

        if (response.responded && response.isSuccess()) {
            if (orderParams.isConsume()) {
                FullCourseItem courseItem = FullCourseItem.fromItem(orderParams.getPayInfo());
                // createdAt takes the caller's sendTime, while updatedAt2 takes the current time
                // in seconds.
                courseItem.createdAt = sendTime;
                courseItem.updatedAt2 = DateUtil.currentSeconds();
                ImMessageHelper2.saveMessage(courseItem, 1, orderParams.getAmount());
                // getIds must not be empty, because get(0) throws on an empty list.
                MessageDao.updateState(orderParams.getIds().get(0), 1);
                task.setKey(sendTime);
                task.setTag(true);

                return task;
            } else if (orderParams.isOrder()) {

                JSONObject jsonObject = response.getResult();

                CourseItem goods = new CourseItem();
                ResponseParser.parseGift(goods, JsonUtils.getJSONObject(jsonObject, "giftInfo"));
                goods.operator = 1;
                goods.receiverId = 5;
                // The gift's stock is applied to the session duration before the id check, so it
                // happens even when the gift id is not positive.
                UserSession.updateDuration((double) goods.stock);

                // A non-positive gift id skips the recipient loop but still returns tag true.
                if (goods.id > 0) {

                    JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "ords");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            long lad = JsonUtils.getLong((JSONObject) jsonArray.get(i), "uid", 0l);
                            long nomend = JsonUtils.getLong((JSONObject) jsonArray.get(i), "ordid", 0l);
                            // profitValue is read from the top-level object, not from the entry,
                            // so every recipient gets the same amount.
                            float price = JsonUtils.getFloat(jsonObject,"profitValue", 0.0f);

                            OrderParams params = new OrderParams();
                            params.setEndTime(nomend);
                            params.setPayInfo(goods);
                            params.setAmount(price);
                            ImMessageHelper2.sendGreeting(params, lad);

                            FullCourseItem courseItem = FullCourseItem.fromItem(goods);
                            // Here createdAt is set to the entry's uid, not to sendTime as in the
                            // consume branch.
                            courseItem.createdAt = lad;
                            courseItem.updatedAt2 = DateUtil.currentSeconds();
                            ImMessageHelper2.saveMessage(courseItem, 0, 0.0f);
                            // Clearing chat state comes after the greeting is sent and the message
                            // saved for that uid.
                            ImMessageHelper2.clearChatState(lad);
                        }
                    }
                }

                task.setTag(true);

                return task;
            }
        }
        task.setKey(response.getMsg());
        task.setValue(response.getLink());
        task.setTag(false);

        return task;
    }

    /**
     * Requests the VIP privilege list. On success the parsed CourseList goes in the key and the
     * raw JSON is cached in ProfileCache. A responded failure puts the response code in the value.
     * An unresponded 304 loads the cached list.
     */
    public static Task fetchAccountInfo() {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestVipPrivileges();
        if (response.responded) {
            if (response.isSuccess()) {
                // Parsing exceptions are logged and swallowed, so they end in the generic error
                // message below.
                try {
                    JSONObject jParams = response.getResult();
                    if (jParams != null) {
                        CourseList courseList = MallParser.parseVipList(jParams);
                        if (courseList != null) {
                            task.setKey(courseList);
                            task.setTag(true);
                            ProfileCache.saveProfile(jParams);
                            return task;
                        }
                    } else {
                        response.reportResult(true);
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                // Reached for a null result (already reported once above), a null parsed list, or
                // a caught exception.
                task.setKey(ResUtils.getString(R.string.error_explain));
                response.reportResult(true);
            } else {
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else if (response.code == 304) {
            CourseList courseList = ProfileCache.loadProfile();
            if (courseList != null) {
                task.setKey(courseList);
                task.setTag(true);
                return task;
            }
            // The cache gave nothing, so a 304 with no stored list is reported as the generic
            // error.
            task.setKey(ResUtils.getString(R.string.error_explain));
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Returns 1 if the image named by the path's file name already exists locally or was
     * downloaded and saved. It returns 0 for an empty name, a failed or recycled download, or a
     * failed save.
     */
    public static int compressImageFile(String path) {
        String fileName = MediaFileUtil.getFileName(path);
        if (!StringUtils.isEmpty(fileName)) {
            if (MediaManager.findUserFile(MediaManager.FileType.Image, fileName) != null) {
                return 1;
            } else {
                DownloadTask downloadFile = new DownloadTask();
                downloadFile.setUrl(path);
                Bitmap bitmap = downloadFile.downloadBitmap();
                int retValue = 0;
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (MediaFileUtil.saveBitmap(bitmap, MediaManager.getUserFile(MediaManager.FileType.Image, fileName), 8, true)) {
                        retValue = 1;
                    }
                    try {
                        // The bitmap is recycled once it has been written, whether or not the save
                        // succeeded. Exceptions from recycle are ignored so they cannot change the
                        // return value.
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                    return retValue;
                }
            }
        }
        return 0;
    }

    /**
     * Sends latitude as money, address as password and city as remark. On success, the balance
     * minus latitude is stored through StatsDao.setData4; for example, a balance of 100.0 and a
     * latitude of 30.0 stores 70.0. The key holds the server message in both outcomes.
     */
    public static Task deductBalance(double balance, LocationParams params) {
        Task task = new Task(false);
        ExtractParam extract = new ExtractParam();
        extract.money = String.valueOf(params.getLatitude());
        extract.password = params.getAddress();
        extract.remark = params.getCity();
        ApiResponse response = ApiRequests.requestExtractProfit(extract);
        if (response.responded && response.isSuccess()) {
            StatsDao.setData4(balance - params.getLatitude());
            task.setKey(response.getMsg());
            task.setTag(true);

            return task;
        }

        task.setKey(response.getMsg());
        task.setTag(false);

        return task;
    }

    /**
     * Only the first element is sent to the server, so the list must be non-empty, as get(0)
     * throws otherwise. After a successful response every element is saved locally with the same
     * sendTime.
     */
    public static Task sendGiftBatch(List<OrderParams> paramsList, long sendTime) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.addSessionParam(paramsList.get(0));
        if (response.responded && response.isSuccess()) {

            for (int i = 0; i < paramsList.size(); i++) {
                FullCourseItem courseItem = FullCourseItem.fromItem(paramsList.get(i).getPayInfo());
                courseItem.createdAt = sendTime;
                courseItem.updatedAt2 = DateUtil.currentSeconds();
                ImMessageHelper2.saveMessage(courseItem, 1, paramsList.get(i).getAmount());
                // Together these branches mark every id in the element's list. An element with no
                // ids marks nothing.
                if (paramsList.get(i).getIds().size() > 1) {
                    for (Long him2 : paramsList.get(i).getIds()) {
                        MessageDao.updateState(him2, 1);
                    }
                } else if (paramsList.get(i).getIds().size() > 0) {
                    MessageDao.updateState(paramsList.get(i).getIds().get(0), 1);
                }

            }

            // The key carries sendTime so the caller can match the batch it sent.
            task.setKey(sendTime);
            task.setTag(true);

            return task;
        }

        task.setKey(response.getMsg());
        task.setTag(false);

        return task;
    }

    /**
     * Posts the order params like sendOrderMessage. A consume order clears the state of its first
     * id, so getIds must not be empty. An order-type order sends a photo request to each listed
     * recipient. A successful response of neither kind gives the message and tag false. An
     * unresponded call puts the raw result in the key and the link in the value.
     */
    public static Task confirmOrder(OrderParams orderParams, long sendTime) {
        Task task = new Task(false);

        ApiResponse response = ApiRequests.addSessionParam(orderParams);

        if (response.responded && response.isSuccess()) {
            if (orderParams.isConsume()) {
                FullCourseItem courseItem = FullCourseItem.fromItem(orderParams.getPayInfo());
                courseItem.createdAt = sendTime;
                courseItem.updatedAt2 = DateUtil.currentSeconds();

                MessageDao.clearState(orderParams.getIds().get(0));
                task.setKey(sendTime);
                task.setTag(true);

                return task;
            } else if (orderParams.isOrder()) {
                // The session duration is increased by 5.0 before the ords list is checked, so
                // this happens even when the method then returns failure.
                UserSession.updateDuration(5.0);
                JSONObject jParams = response.getResult();
                float price = JsonUtils.getFloat(jParams,"profitValue", 0.0f);
                JSONArray jsonArray = JsonUtils.getJSONArray(jParams, "ords");
                // A successful request with no ords entries is still reported as failure, with the
                // server message.
                if (jsonArray == null || jsonArray.size() <= 0) {

                    task.setKey(response.getMsg());
                    task.setTag(false);

                    return task;
                } else {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        long lad = JsonUtils.getLong((JSONObject) jsonArray.get(i), "uid", 0l);
                        long nomend = JsonUtils.getLong((JSONObject) jsonArray.get(i), "ordid", 0l);

                        OrderParams params = new OrderParams();
                        params.setEndTime(nomend);
                        // Each recipient gets the same top-level profitValue, paired with its own
                        // ordid as the end time.
                        params.setAmount(price);
                        ImMessageHelper2.sendAskForPhotoWithParams(params, lad);

                        ImMessageHelper2.clearChatState(lad);
                    }

                    task.setTag(true);

                    return task;
                }
            }
            task.setKey(response.getMsg());
            task.setTag(false);

            return task;
        }
        task.setKey(response.result);
        task.setValue(response.getLink());
        task.setTag(false);

        return task;
    }

    /**
     * Requests payment chat details for a peer. A result object is copied into PaymentChatInfo,
     * with defaults of 0 or an empty string for missing fields. A null object gives the message
     * and tag false.
     */
    public static Task loadPaymentChatInfo(long peerId) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestPaymentChatService(peerId);
        if (response.responded) {
            if (response.isSuccess()) {
                JSONObject jsonObject = response.getResult();
                if (jsonObject != null) {
                    PaymentChatInfo info = new PaymentChatInfo();
                    info.setChatChage(JsonUtils.getInt(jsonObject, "chatCharge", 0));
                    info.setOrdid(JsonUtils.getLong(jsonObject, "ordid", 0L));
                    info.setOrdSign(JsonUtils.getString(jsonObject, "ordSign", ""));
                    info.setProfitValue(JsonUtils.getFloat(jsonObject, "profitValue", 0.0f));
                    task.setTag(true);
                    task.setKey(info);
                } else {
                    task.setKey(response.getMsg());
                    task.setTag(false);
                }
            } else {
                // A responded but unsuccessful call also sets tag true, with the link as the key,
                // so tag true alone does not mean the key is a PaymentChatInfo.
                task.setTag(true);
                task.setKey(response.getLink());
            }
        } else {
            task.setKey(response.getMsg());
            task.setTag(false);
        }
        return task;
    }

    /**
     * Sends the order id and sign. Only a successful response writes status 2 for the order into
     * ConversationSyncManager. Otherwise the key holds the message and the tag is false.
     */
    public static Task updateOrderStatus(long orderId, String ordSign) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestChatGiveBack(orderId, ordSign);
        if (response.responded && response.isSuccess()) {
            ConversationSyncManager.updateStatus(orderId, 2);
            task.setTag(true);
            return task;
        }
        task.setKey(response.getMsg());
        task.setTag(false);
        return task;
    }
}
