/*
 * Builds a ShareInfo from a domain object and sends it to the chosen channel. share maps
 * RoomDetail, UserProfile, MessageItem, UserDetail and Section objects onto ShareInfo fields
 * through the small text and image helpers, or uses a passed ShareInfo as it is, and then switches
 * on ShareTypeModel. shareInvite fills defaults and replaces the {Gender}, {InviteCode} and {Url}
 * placeholders from the current user, then calls share with the info's own share type. The helpers
 * return resource defaults when their inputs are empty or null. getShareTypes lists the entries
 * offered in the share panel.
 */
package com.torleto.client.ui;

import android.app.Activity;
import android.content.Context;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.StringUtils;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.data.user.Base;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.Section;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.model.Share.ShareTarget;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.platform.device.SmsSender;
import com.torleto.client.platform.share.TencentShare;
import com.torleto.client.tools.ImageLoader.ImageSizeProvider;
import com.torleto.client.widget.dialog.ShareDialog;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class ShareHelper {

	public static void share(Context context, ShareTypeModel type,
			Object object) {
		ShareInfo info = null;
		if (object instanceof RoomDetail) {
			info = new ShareInfo();
			RoomDetail item = (RoomDetail) object;
			// Each branch calls the same five setters in the same order; getShareUrl gets 1 here,
			// 2 for profiles, 3 for messages, 5 for user details and 4 for sections.
			info.setTitle(ApiRequests.getShareUrl(1, item.id));
			info.setPageUrl(imageOf(item.owner));
			info.setContent(nameOrDefault(item.title));
			info.setLinkUrl(describe(item.topicInfo, item.owner));
			info.setImageUrl(describe(item.topicInfo, item.owner));
		} else if (object instanceof UserProfile) {
			info = new ShareInfo();
			UserProfile item = (UserProfile) object;
			info.setTitle(ApiRequests.getShareUrl(2, item.userId));
			info.setPageUrl(imageOfPost(item));
			info.setContent(shareText(item, info));
			info.setLinkUrl(subtitle(item.avatarUrl, item.wallet));
			info.setImageUrl(subtitle(item.nickname, item.wallet));
		} else if (object instanceof MessageItem) {
			info = new ShareInfo();
			MessageItem item = (MessageItem) object;
			info.setTitle(ApiRequests.getShareUrl(3, item.createTime));
			info.setPageUrl(imageOrUser(item.imageUrl, item.updateTime));
			info.setContent(titleOrDefault(item.url));
			info.setLinkUrl(countText(item.updateTime));
			info.setImageUrl(countText(item.updateTime));
		} else if (object instanceof UserDetail) {
			info = new ShareInfo();
			Base item = (UserDetail) object;
			info.setTitle(ApiRequests.getShareUrl(5, item.userId));
			// The empty URL makes imageOrUser load this user's avatar when userId is above zero,
			// and return null otherwise.
			info.setPageUrl(imageOrUser("", item.userId));
			info.setContent(getDefaultText(item.userId));
			info.setLinkUrl(ResUtils.getString(R.string.share_link));
			info.setImageUrl(ResUtils.getString(R.string.share_link));
		} else if (object instanceof Section) {
			info = new ShareInfo();
			TopicInfo section = (Section) object;
			info.setTitle(ApiRequests.getShareUrl(4, StringUtils.toLong(section.topicId, 0L)));
			info.setPageUrl(loadImage(section.imageUrl));
			info.setContent(describeFlag(section.name));
			// Because subName is empty, pickText returns the normalized section name, or a default
			// description when the name is empty too.
			info.setLinkUrl(pickText("", section.name));
			info.setImageUrl(pickText("", section.name));
		} else if(object instanceof ShareInfo){
			info = (ShareInfo) object;
		}
		switch (type) {
		case qq: {
			// Both qq cases cast context to Activity, so they need an Activity context or the cast
			// throws ClassCastException.
			TencentShare.getInstance().shareToQQ((Activity) context, info.getPageUrl(), info.getTitle(), info.getContent(), info.getLinkUrl());
			break;
		}
		case qqzone: {
			TencentShare.getInstance().shareToQzone((Activity) context, info.getPageUrl(), info.getTitle(), info.getContent(), info.getLinkUrl());
			break;
		}
		case weixinFirnd: {
			// Context and info travel in a Task on a new TaskQueue, and the share call runs from
			// the listener's onTaskDone rather than directly here.
			Task shareTask = new Task();
			shareTask.setKey(context);
			shareTask.setValue(info);
			TaskQueue queue = new TaskQueue();
			queue.addTask(shareTask);
			queue.setConsumer(new TaskListener() {
				@Override
				public void onTaskDone(Task task) {
					Context context = (Context) task.getKey();
					ShareInfo info = (ShareInfo) task.getValue();
					// A shareCount of 0 sends the launcher icon as the image id. isChecked, set by
					// shareText when medals exist, is passed through. The friend case passes false
					// and the circle case true, which is the only difference between the two
					// blocks.
					WxApiHelper.shareWebpage(context, info.getShareCount() == 0 ? R.drawable.ic_launcher : info.getShareCount(), info.getTitle(), info.getContent(), info.getLinkUrl(), false, info.getPageUrl(), info.isChecked());
				}
			});
			queue.start();
			break;
		}
		case weixinCircle: {
			Task shareTask = new Task();
			shareTask.setKey(context);
			shareTask.setValue(info);
			TaskQueue queue = new TaskQueue();
			queue.addTask(shareTask);
			queue.setConsumer(new TaskListener() {
				@Override
				public void onTaskDone(Task task) {
					Context context = (Context) task.getKey();
					ShareInfo info = (ShareInfo) task.getValue();
					WxApiHelper.shareWebpage(context, info.getShareCount() == 0 ? R.drawable.ic_launcher : info.getShareCount(), info.getTitle(), info.getContent(), info.getLinkUrl(), true, info.getPageUrl(), info.isChecked());
				}
			});
			queue.start();
			break;
		}
		case sms: {
			// Text is sent only when extra is non-empty and at most 140 characters, after {Gender}
			// is replaced; longer text sends nothing and gives no error.
			if (!StringUtils.isEmpty(info.getExtra()) && info.getExtra().length() <= 140) {
				SmsSender.send(context, replaceGender(info.getExtra()));
			}
			break;
		}
		// app and boardPanel both show ShareDialog with the built info; no break is needed as this
		// is the last case.
		case app:
		case boardPanel: {
			ShareDialog d = new ShareDialog(context);
			d.setShareContent(info);
			d.show();
		}
		}
	}

	public static void shareInvite(Context context, ShareInfo info) {
		// A null info is replaced by a new one, which the steps below fill with defaults.
		if (info == null) {
			info = new ShareInfo();
		}
		info.setContent(contentOrDefault(info.getContent()));
		// The current user's status selects the wording: 2 gives the female string, any other
		// value the male string.
		UserInfo2 user = CallDataHolder.getInstance().loadUser(
				UserSession.userId, true);
		String content = info.getImageUrl();
		if (StringUtils.isEmpty(content)) {
			content = ResUtils.getString(R.string.share_text);
		}
		// The placeholders are regex patterns with escaped braces. For example, with status 2 and
		// userId 42, "{Gender} code {InviteCode} {Url}" becomes the female string, then "42", then
		// the app-go URL that linkOrDefault(null) returns.
		info.setImageUrl((user.status == 2 ? content.replaceAll(
				"\\{Gender\\}", ResUtils.getString(R.string.female)) : content
				.replaceAll("\\{Gender\\}", ResUtils.getString(R.string.male)))
				.replaceAll("\\{InviteCode\\}", String.valueOf(UserSession.userId))
				.replaceAll("\\{Url\\}", linkOrDefault(null)));
		// linkUrl gets only the gender replacement, with share_text1 as its default.
		content = info.getLinkUrl();
		if (StringUtils.isEmpty(content)) {
			content = ResUtils.getString(R.string.share_text1);
		}
		info.setLinkUrl(user.status == 2 ? content.replaceAll("\\{Gender\\}",
				ResUtils.getString(R.string.female)) : content.replaceAll(
				"\\{Gender\\}", ResUtils.getString(R.string.male)));
		// extra gets the gender replacement only when it is non-empty; it has no default.
		content = info.getExtra();
		if (!StringUtils.isEmpty(content)) {
			info.setExtra(user.status == 2 ? content.replaceAll("\\{Gender\\}",
					ResUtils.getString(R.string.female)) : content.replaceAll(
					"\\{Gender\\}", ResUtils.getString(R.string.male)));
		}

		if (StringUtils.isEmpty(info.getTitle())) {
			info.setTitle(ApiRequests.getShareAppGoUrl());
		}

		// The channel comes from the info itself, so callers choose it through ShareInfo.
		share(context, info.getShareType(), info);
	}

	public static String getDefaultText(long userId) {
		return ResUtils.formatResString(R.string.page_user_share_text,
				new Object[] {});
	}

	/**
	 * Null or empty content is returned unchanged; otherwise the current user from getUser picks
	 * the gender string, with status 2 meaning female.
	 */
	public static String replaceGender(String content) {
		if (!StringUtils.isEmpty(content)) {
			UserInfo2 user = CallDataHolder.getInstance().getUser(
					UserSession.userId);
			if (user.status == 2) {
				content = content.replaceAll("\\{Gender\\}",
						ResUtils.getString(R.string.female));
			} else {
				content = content.replaceAll("\\{Gender\\}",
						ResUtils.getString(R.string.male));
			}
		}
		return content;
	}

	/**
	 * This and the next three helpers return their argument unless StringUtils.isEmpty reports it
	 * empty; then they return a fixed resource string, except linkOrDefault, which returns the
	 * app-go URL.
	 */
	public static String contentOrDefault(String content) {
		if (StringUtils.isEmpty(content))
			content = ResUtils.getString(R.string.share_default_content);
		return content;
	}

	public static String linkOrDefault(String content) {
		if (StringUtils.isEmpty(content))
			content = ApiRequests.getShareAppGoUrl();
		return content;
	}

	public static String titleOrDefault(String content) {
		if (StringUtils.isEmpty(content))
			content = ResUtils.getString(R.string.share_default_title);
		return content;
	}

	public static String nameOrDefault(String content) {
		if (StringUtils.isEmpty(content))
			content = ResUtils.getString(R.string.share_default_name);
		return content;
	}

	/**
	 * A null user gives null; otherwise the avatar is resized to the user header size.
	 */
	public static String imageOf(UserInfo2 info) {
		String url = null;
		if (info != null) {
			url = ImageSizeProvider.getUserHeaderSize().resizeUrl(0, info.avatar);
		}
		return url;
	}

	/**
	 * Uses the first badge's URL, then a non-empty wallet avatar, and otherwise returns null.
	 */
	public static String imageOfPost(UserProfile info) {
		String url = null;
		if (info != null) {
			if (info.badges != null && info.badges.size() > 0) {
				url = ImageSizeProvider.getUserHeaderSize().resizeUrl(
						0,
						info.badges.get(0).url);
			}else if (info.wallet != null && !StringUtils.isEmpty(info.wallet.avatar)) {
				url = ImageSizeProvider.getUserHeaderSize().resizeUrl(
						0,
						info.wallet.avatar);
			}
		}
		return url;
	}

	/**
	 * A missing owner or nickname returns the default description whatever the topic holds. A
	 * named topic adds the enter-topic prefix as the second format argument, where an unnamed one
	 * adds ""; the topic name itself is not inserted.
	 */
	public static String describe(TopicInfo topic, UserInfo2 owner) {
		if (owner == null || StringUtils.isEmpty(owner.nickname)) {
			return ResUtils.getString(R.string.share_default_description);
		} else if (topic != null && !StringUtils.isEmpty(topic.name)) {
			return ResUtils.formatResString(
					R.string.share_default_description_format,
					CheckUtils.normalize(owner.nickname),
					ResUtils.formatResString(R.string.prefix_enter_sub_media_topic));
		} else {
			return ResUtils.formatResString(
					R.string.share_default_description_format,
					CheckUtils.normalize(owner.nickname), "");
		}
	}

	/**
	 * The name only chooses between the two resources; its text is not inserted.
	 */
	public static String describeFlag(String name) {
		if (!StringUtils.isEmpty(name)) {
			return ResUtils.formatResString(
					R.string.share_default_description2,
					new Object[] {});
		} else {
			return ResUtils.getString(R.string.share_default_description3);
		}

	}

	/**
	 * A non-empty nickname is normalized and returned; otherwise whether owner is null picks
	 * between the two resources.
	 */
	public static String subtitle(String nickname, UserInfo2 owner) {
		if (StringUtils.isEmpty(nickname)) {
			if (owner != null) {
				return ResUtils.formatResString(R.string.share_default_guanli,
						new Object[] {});
			} else {
				return ResUtils.getString(R.string.share_default_guanli_desp);
			}
		} else {
			return CheckUtils.normalize(nickname);
		}
	}

	/**
	 * Checked in order: a non-empty subName, then a non-empty name, then the default description.
	 */
	public static String pickText(String subName, String name) {

		if (!StringUtils.isEmpty(subName)) {
			return ResUtils.formatResString(R.string.share_default_subject,
					new Object[] {});
		} else if (!StringUtils.isEmpty(name)) {
			return CheckUtils.normalize(name);
		} else {
			return ResUtils.formatResString(
					R.string.share_default_description2, new Object[] {});
		}

	}

	/**
	 * A time above zero selects share_default_msg; zero or a negative time selects
	 * share_default_msg_desp.
	 */
	public static String countText(long time) {
		if (time > 0) {
			return ResUtils.formatResString(R.string.share_default_msg,
					new Object[] {});
		}
		return ResUtils.getString(R.string.share_default_msg_desp);
	}

	/**
	 * A non-empty URL wins; otherwise a positive userId loads that user's avatar, and anything
	 * else returns null.
	 */
	public static String imageOrUser(String url, long userId) {
		if (!StringUtils.isEmpty(url)) {
			return ImageSizeProvider.getUserHeaderSize().resizeUrl(0, url);
		} else {
			if (userId > 0) {
				UserInfo2 user = CallDataHolder.getInstance().loadUser(userId,
						true);
				return ImageSizeProvider.getUserHeaderSize().resizeUrl(0,
						user.avatar);
			}
		}
		return null;
	}

	public static String loadImage(String path) {
		if (!StringUtils.isEmpty(path)) {
			return ImageSizeProvider.getUserHeaderSize().resizeUrl(0, path);
		} else {
			return null;
		}
	}

	/**
	 * A non-empty nickname is returned normalized, and marks the share checked when medals exist.
	 * Without a nickname, medals give share_text3 and also mark it checked. Every other case
	 * returns the default name and leaves checked unchanged.
	 */
	public static String shareText(UserProfile info, ShareInfo share) {
		if (info != null) {
			if (!StringUtils.isEmpty(info.nickname)) {
				if (info.medals != null && info.medals.size() > 0) {
					share.setChecked(true);
				}
				return CheckUtils.normalize(info.nickname);
			} else {
				if (info.medals != null && info.medals.size() > 0) {
					share.setChecked(true);
					return ResUtils.getString(R.string.share_text3);
				}
			}
		}
		return ResUtils.getString(R.string.share_default_name);
	}

	/**
	 * Returns two targets, weixinFirnd and weixinCircle, each with a name string and a drawable id
	 * stored in id.
	 */
	public static ArrayList<ShareTarget> getShareTypes() {
		ArrayList<ShareTarget> list = new ArrayList<ShareTarget>();
		ShareTarget item0 = new ShareTarget();
		item0.name = ResUtils.getString( R.string.pyq);
		item0.id = R.drawable.share_weixin;
		SHARE_MEDIA media0 = SHARE_MEDIA.WEIXIN;
		item0.type = ShareTypeModel.weixinFirnd;
		list.add(item0);

		ShareTarget item1 = new ShareTarget();
		item1.name = ResUtils.getString( R.string.bqq);
		item1.id = R.drawable.share_plain;
		SHARE_MEDIA media1 = SHARE_MEDIA.WEIXIN_CIRCLE;
		item1.type = ShareTypeModel.weixinCircle;
		list.add(item1);

		return list;
	}

}
