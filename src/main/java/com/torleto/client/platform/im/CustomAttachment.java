/*
 * Builds IM custom-message attachments whose body is a JSON string of the form {"type": code,
 * "result": payload}. Each static factory assembles a payload from a ChatExtra, ChatMessageInfo,
 * OrderParams, RewardNotice or the current session, wraps it with a numeric type code through
 * wrap, and turns the text into an attachment through parse. The class is also the parser
 * registered with the messaging SDK. parse stores the text unchanged, and toJson and getContent
 * hand it back, so the body sent or stored is exactly the text that was built or received.
 */
package com.torleto.client.platform.im;

import app.json.StringUtils;
import app.json.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.ChatMessageInfo;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.message.call.RewardNotice;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.model.param.OrderParams;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachment implements MsgAttachment, MsgAttachmentParser {

	/**
	 * Puts the payload under "result" next to the integer "type". Every factory here ends with
	 * this call, so a receiver can switch on "type" before it reads "result".
	 */
	private static JSONObject wrap(int type, JSONObject data) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", type);
		jsonObject.put("result", data);
		return jsonObject;
	}

	public static CustomAttachment format(ChatExtra chat) {

		// The cast needs chat.rawData to hold a FullCourseItem; any other type throws
		// ClassCastException, and a null rawData makes the field reads below throw
		// NullPointerException.
		FullCourseItem payInfo = (FullCourseItem) chat.rawData;
		CustomAttachment attachment = new CustomAttachment();
		JSONObject json = new JSONObject();
		json.put("piece", payInfo.stage);
		json.put("createAt", payInfo.updatedAt2);
		json.put("profitValue", chat.replayProfit);
		JSONObject data = new JSONObject();
		data.put("id", payInfo.id);
		data.put("title", payInfo.remark);
		data.put("icoUrl", payInfo.iconUrl);
		data.put("giftType", payInfo.rank);
		json.put("giftInfo", data);
		json = wrap(100007, json);
		// parse returns a new instance, so the attachment created above only serves as the
		// receiver of the call; the returned object is the one that carries the body.
		attachment = attachment.parse(json.toString());

		return attachment;
	}

	public static CustomAttachment formatSendMsgWithdraw(ChatExtra chatExtra) {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject json = new JSONObject();

		json.put("id", chatExtra.payload);
		json.put("uid", UserSession.userId);
		// Example: createdAt 5 writes "gid":5 and updatedAt is ignored; createdAt 0 with updatedAt
		// 7 writes "roomId":7. When both are 0 or less, the payload holds only "id" and "uid".
		if (chatExtra.createdAt > 0) {
			json.put("gid", chatExtra.createdAt);
		} else {
			//房内聊天消息
			if (chatExtra.updatedAt > 0) {
				json.put("roomId", chatExtra.updatedAt);
			}
		}
		json = wrap(100052, json);
		attachment = attachment.parse(json.toString());

		return attachment;
	}

	public static CustomAttachment formatSendPrivilegeMsg(ChatExtra chatExtra) {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject json = new JSONObject();
		// Both keys are optional. An empty tag and a profit of 0 or below leave both out, so type
		// 100055 may carry an empty object.
		if (!StringUtils.isEmpty(chatExtra.tag)) {
			json.put("ordid", chatExtra.tag);
		}
		if (chatExtra.replayProfit > 0) {
			json.put("profitValue", chatExtra.replayProfit);
		}

		json = wrap(100055, json);
		attachment = attachment.parse(json.toString());
		return attachment;
	}

	/**
	 * 格式化发送查看了消息接口
	 */
	public static CustomAttachment formatSendMsgAlreadyRead(ChatMessageInfo extra) {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject json = new JSONObject();

		json.put("msgType", extra.getMsgType());
		// hasContent chooses between a time range (startAt and endAt) and a single msgId; the
		// "ext" object is written in either case.
		if (extra.hasContent()) {
			json.put("startAt", extra.getStartAt());
			json.put("endAt", extra.getEndAt());
		} else {
			json.put("msgId", extra.getMsgId());
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cmd", extra.getCmd());
		jsonObject.put("type", extra.getType());
		json.put("ext", jsonObject);
		json = wrap(100050, json);
		attachment = attachment.parse(json.toString());

		return attachment;
	}


	/**
	 * 格式化私密自拍的消息
	 */
	public static CustomAttachment formatSendMeScreenshots() {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject jsonExtra = new JSONObject();
		jsonExtra.put("cmd", "private");
		jsonExtra.put("type", 0);
		// The text comes from string resources, so it follows the locale in effect when the
		// attachment is built.
		jsonExtra.put("msg", ResUtils.getString(R.string.chat_private_screenshots_msg));
		JSONObject json = wrap(100051, jsonExtra);
		attachment = attachment.parse(json.toString());
		return attachment;
	}

	public static CustomAttachment formatSendMyUserInfo() {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject jsonExtra = new JSONObject();
		jsonExtra.put("uid", UserSession.userId);
		JSONObject json = wrap(100046, jsonExtra);
		attachment = attachment.parse(json.toString());
		return attachment;
	}

	//用ordid请求网关要照片的消息
	public static CustomAttachment formatSendAskForPhoto(OrderParams orders) {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject jsonExtra = new JSONObject();
		jsonExtra.put("ordid", orders.getEndTime());
		jsonExtra.put("profitValue", orders.getAmount());
		JSONObject json = wrap(100047, jsonExtra);
		attachment = attachment.parse(json.toString());
		return attachment;
	}

	public static CustomAttachment formatSendAccostedGift(OrderParams orders) {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject json = new JSONObject();
		// piece is fixed at 1 and createAt is the current time in seconds, while format copies
		// both from the course item. getPayInfo() is read four times and must not return null.
		json.put("piece", 1);
		json.put("ordid", orders.getEndTime());
		json.put("profitValue", orders.getAmount());
		json.put("createAt", DateUtil.currentSeconds());
		JSONObject data = new JSONObject();
		data.put("id", orders.getPayInfo().id);
		data.put("title", orders.getPayInfo().remark);
		data.put("icoUrl", orders.getPayInfo().iconUrl);
		data.put("giftType", orders.getPayInfo().rank);
		json.put("giftInfo", data);
		json = wrap(100042, json);
		attachment = attachment.parse(json.toString());
		return attachment;
	}

	//给用户实名认证的消息
	public static CustomAttachment formatUserReal(RewardNotice chat) {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject json = new JSONObject();
		json.put("createAt", DateUtil.currentSeconds());
		json.put("icoUrl", chat.headerUrl);
		json.put("title", chat.msg);
		json.put("link", chat.link);
		json.put("btnName", chat.btnName);
		// The "UserReal" tag rides inside type 100037 together with the link and button label the
		// receiver shows.
		json.put("thisMsgType", "UserReal");
		json = wrap(100037, json);
		attachment = attachment.parse(json.toString());
		return attachment;
	}

	public static CustomAttachment formatSend100028Msg(ChatExtra chatExtra) {
		CustomAttachment attachment = new CustomAttachment();
		JSONObject json = new JSONObject();
		json.put("uid", UserSession.userId);
		json.put("content", chatExtra.content);
		json = wrap(100028, json);
		attachment = attachment.parse(json.toString());

		return attachment;
	}

	/**
	 * Raw JSON body. It is empty for a new instance, such as the one registered as parser, and set
	 * only by parse.
	 */
	String m_customBody = "";

	public CustomAttachment() {
	}

	public String getContent() {
		return m_customBody;
	}

	//to Json String
	@Override
	public String toJson(boolean send) {
		// The send flag is ignored, so the text is the same for sending and for local storage.
		return m_customBody;
	}

	@Override
	public CustomAttachment parse(String content) {
		CustomAttachment attachment = new CustomAttachment();
		attachment.m_customBody = content;
		return attachment;
	}
}
