/*
 * Binds each ChatExtra notice to a ChatCommentViewHolder row and handles taps on that row. convert
 * first resolves rawData into a Post and a user (directly, or through a CallSession), then stores
 * a user id in item.sendTime. It picks the link label and url, subtitle, description, tag line and
 * images from item.subType, then fills the name and avatar from the CallDataHolder cache. Taps
 * reach itemChildClickListener only for the ids registered by bindBottom. The listener reads the
 * sendTime and the view tag that convert left behind, so a row must be bound before its taps mean
 * anything.
 */
package com.torleto.client.ui.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.message.call.CallSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.model.list.Post;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.adapter.viewHolder.ChatCommentViewHolder;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose row layout is fixed in the constructor and whose data list comes from
 * BaseQuickAdapter; each row is a ChatExtra and every helper below writes into the shared
 * ChatCommentViewHolder.
 */
public class ChatCommentListApapter extends BaseQuickAdapter<ChatExtra, ChatCommentViewHolder> {
	/**
	 * Context used for image loading, url opening and detail screens; it is set once in the
	 * constructor.
	 */
	Context activityContext;
	/**
	 * Receives row actions as (code, position, ...) triples; while null, the ids that forward
	 * actions do nothing.
	 */
	TripleCallback actionListener = null;
	/**
	 * Dispatches a tapped child by view id. Only ids added in bindBottom arrive here; 2131297290
	 * is registered there but has no case, so it falls to default and nothing happens.
	 */
	OnItemChildClickListener itemChildClickListener = new OnItemChildClickListener() {
		
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			switch (view.getId()) {
			// These ids open the user-info screen for the id convert stored in sendTime. A Post
			// row opens it only when its flags are 0; any other rawData, such as a CallSession,
			// always opens it.
			case 2131296819:
			case 2131296820:
			case 2131297544:
				ChatExtra chat1 = getItem(position);
				if(null != chat1){
					if(null != chat1.rawData && chat1.rawData instanceof Post){
						Post post = (Post)chat1.rawData;
						if(post.flags == 0){
							TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(chat1.sendTime, 0));
						}	
					}else{
						TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(chat1.sendTime, 0));
					}
				}
				break;
			// Forwards action code 3 with the tapped view as the third argument and null as the
			// fourth.
			case 2131297064:
				if(actionListener != null){
					actionListener.onTriple(3, position, view, null);	
				}
				break;
			// Forwards action code 1 only when the row's Post carries a UserProfile extra, passing
			// that profile and then the view.
			case 2131297303:
				if(actionListener != null){
					ChatExtra chat = getItem(position);
					if(null != chat.rawData && chat.rawData instanceof Post){
						Post tmpPost = (Post)chat.rawData;
						if(tmpPost.extra instanceof UserProfile){
							actionListener.onTriple(1, position, tmpPost.extra, view);	
						}
					}
				}
				
				break;
			// A view tag is the url that bindLinkText stored; if TagNavigator.openUrl reports it
			// handled the url, the tap ends here. With no tag, or when openUrl returns false,
			// openDetail opens a screen chosen by the extra's type.
			case 2131297541:
			case 2131297543:
				ChatExtra chat2 = getItem(position);
				if(null != chat2){
					Object urlObject = view.getTag();
					if(null != urlObject){
						String linkUrl = urlObject.toString();
						if(TagNavigator.openUrl(activityContext, linkUrl, true, null)){
							return;
						}
					}
					openDetail(chat2);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Passes the row layout id and a null initial list, and installs the single shared child-click
	 * listener for all rows.
	 */
	public ChatCommentListApapter(Context activityContext) {
		super(2131492911, null);
		this.activityContext = activityContext;
		setOnItemChildClickListener(itemChildClickListener);
	}
	
	
	/**
	 * Hides nameText with GONE when the text is null or empty, so the row collapses; otherwise it
	 * shows the text.
	 */
	void bindSubtitle(ChatCommentViewHolder holder, String text){
		if(TextUtils.isEmpty(text)){
			holder.nameText.setVisibility(View.GONE);
		}else{
			holder.nameText.setText(text);
			holder.nameText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the row count, treating a null data list as 0.
	 */
	public int getSize(){
		List<ChatExtra> listCache = getData();
		return listCache == null ? 0 : listCache.size();
	}
	
	/**
	 * Empty text clears contentText and uses INVISIBLE, which keeps its space, unlike the GONE
	 * used for the subtitle. Non-empty text goes through FaceHelper so face codes render.
	 */
	void bindDescription(ChatCommentViewHolder holder, String text){
		if(TextUtils.isEmpty(text)){
			holder.contentText.setText("");
			holder.contentText.setVisibility(View.INVISIBLE);
		}else{
			FaceHelper.setDefaultFaceText(holder.contentText, text);
			holder.contentText.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Called per visible row. Every path that gets past the rawData check rebinds the link,
	 * subtitle, name and avatar. It ends in a switch that sets picture visibility and calls
	 * bindBottom.
	 */
	@Override
	protected void convert(ChatCommentViewHolder helper, ChatExtra item) {
		// Gives ImMessageHelper a chance to fill rawData. If rawData is still null afterwards, the
		// method returns without touching any view.
		if(null == item.rawData){
			ImMessageHelper.dispatchMessage(item);
		}
		if(null == item.rawData){
			return;
		}
		Post tmpPost = null;
		UserInfo2 tmpUser = null;
		// A Post supplies its own author. A CallSession supplies its participant and its extra,
		// which the cast requires to be a Post or null.
		if(item.rawData instanceof Post){
			tmpPost = (Post)item.rawData;
			tmpUser = tmpPost.author;
		}
		CallSession call = null;
		if(item.rawData instanceof CallSession){
			call = (CallSession)item.rawData;
			tmpPost = (Post)call.extra;
			tmpUser = call.participant;
		}
		// sendTime becomes the first positive value of the user's userId, the post's likeCount or
		// the call's timeout, and is left unchanged if none is positive. For example, userId 0
		// with likeCount 42 gives sendTime 42. That value is later used for the cache lookup and
		// for the user-info tap.
		if(null != tmpUser && tmpUser.userId > 0){
			item.sendTime = tmpUser.userId;
		}else if(null != tmpPost && tmpPost.likeCount > 0){
			item.sendTime = tmpPost.likeCount;
		}else if(null != call && call.timeout > 0){
			item.sendTime = call.timeout;
		}
		//隐藏不应该显示的视图
		helper.bottomLayout.setVisibility(View.GONE);
		// Both views start hidden for this bind, so only helpers that set them visible again show
		// them.
		helper.picList.setVisibility(View.GONE);
		
		// Every case except default dereferences tmpPost, so these subtypes need a Post. In this
		// group the tag line is shown only when the post has an origin.
		switch (item.subType) {
		case 100000:
		case 100011:
		case 100012:
		case 100013:
		case 100014:
		case 100027:
			//按子类型设置链接
			switch (item.subType) {
			case 100000:
				// The url is the tag plus an id query, e.g. updatedAt 57 gives "id=57". It is
				// stored as replyText's tag for the tap handler.
				bindLinkText(helper, ResUtils.getString(2131689951), TextTagUtils.buildTagUrl(ServerTag.ui_finePush_detail, "id=" + tmpPost.updatedAt));
				break;
			case 100011:
				bindLinkText(helper, ResUtils.getString(2131689952), TextTagUtils.buildTagUrl(ServerTag.ui_coteric_paper_detail, "id=" + tmpPost.updatedAt));
				break;
			case 100012:
				bindLinkText(helper, ResUtils.getString(2131689947), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_photo, "id=" + tmpPost.updatedAt));
				break;
			case 100013:
				bindLinkText(helper, ResUtils.getString(2131689948), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_video, "id=" + tmpPost.updatedAt));
				break;
			case 100014:
				bindLinkText(helper, ResUtils.getString(2131689949), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_sound, "id=" + tmpPost.updatedAt));
				break;
			case 100027:
				bindLinkText(helper, ResUtils.getString(2131689950), TextTagUtils.buildTagUrl(ServerTag.ui_dynamic_paper_detail, "id=" + tmpPost.updatedAt));
				break;
			}
			hideBadge(helper, false);
			bindDescription(helper, tmpPost.text);
			if(null != tmpPost.origin){
				bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			}else{
				bindTagLine(helper, null);
			}
			bindSubtitle(helper, ResUtils.getString(2131689972));
			break;
		// One of the origin-only subtypes: fixed link and subtitle, no description, and always a
		// tag line. The pictures come later, from the post's origin.
		case 100001:
			bindLinkText(helper, ResUtils.getString(2131689951), TextTagUtils.buildTagUrl(ServerTag.ui_finePush_detail, "id=" + tmpPost.updatedAt));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString(2131689970));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		// The link label is shown without a url, so tapping a link-handling view falls through to
		// openDetail.
		case 100002:
			bindLinkText(helper, ResUtils.getString(2131689951), null);
			hideBadge(helper, true);
			bindSubtitle(helper,ResUtils.getString(2131689964));
			TextItem textItem = (TextItem)tmpPost.extra;
			bindDescription(helper, tmpPost.text);
			bindTagLine(helper, ResUtils.formatResString(2131689941, new Object[]{}));
			break;
		case 100003:
			bindLinkText(helper, ResUtils.getString(2131689952), null);
			hideBadge(helper, true);
			bindSubtitle(helper,ResUtils.getString(2131689973));
			RoomDetail chat = (RoomDetail)tmpPost.extra;
		
			// Loads the room's covers into picList before bindTagLine, which checks picList's
			// size.
			bindAttachImages(helper, chat, item.subType);
			bindDescription(helper, tmpPost.text);
			bindTagLine(helper, ResUtils.formatResString(2131689942, new Object[]{}));
			break;
		// Writes status 1, 2 or 3 into the shared MessageItem, which changes the model object
		// itself. The later switches read that status back to choose the tag line, link and
		// subtitle.
		case 100015:
		case 100016:
		case 100017:
			hideBadge(helper, true);
			MessageItem messageItem = (MessageItem)tmpPost.extra;
			//根据子类型设置媒体类型
			switch (item.subType) {
			case 100015:
				messageItem.status = 1;
				bindAttachImages(helper, messageItem, item.subType);
				break;
			case 100016:
				messageItem.status = 2;
				break;
			case 100017:
				messageItem.status = 3;
				break;
			default:
				break;
			}
			bindDescription(helper, tmpPost.text);
			// Prefers imageUrl and falls back to iconUrl. When both are empty, the tag line uses
			// one fixed string whatever the status.
			String imageUrl = messageItem.imageUrl;
			if(TextUtils.isEmpty(imageUrl)){
				imageUrl = messageItem.iconUrl;
			}
			if(TextUtils.isEmpty(imageUrl)){
				bindTagLine(helper, ResUtils.getString(2131689934));
			}else{
				switch (messageItem.status) {
				case 1:
					bindTagLine(helper, ResUtils.formatResString(2131689936, new Object[]{}));
					break;
				case 2:
					bindTagLine(helper, ResUtils.formatResString(2131689937, new Object[]{}));
					break;
				case 3:
					bindTagLine(helper, ResUtils.formatResString(2131689938, new Object[]{}));
					break;
				default:
					break;
				}
			}
			
			
			// Statuses 2 and 3 share a link label but get different subtitles. Any other status
			// leaves the link and subtitle as the recycled row had them.
			switch (messageItem.status) {
			case 1:
				bindLinkText(helper, ResUtils.getString(2131689947), null);	
				bindSubtitle(helper,ResUtils.getString(2131689961));
				break;
			case 2:
				bindLinkText(helper, ResUtils.getString(2131689948), null); 	
				bindSubtitle(helper,ResUtils.getString(2131689962));
				break;
			case 3:
				bindLinkText(helper, ResUtils.getString(2131689948), null); 	
				bindSubtitle(helper,ResUtils.getString(2131689963));
				break;
			default:
				break;
			}
			break;
		// Same pattern as the 100001 case; only the tag url, link label and subtitle differ.
		case 100018:
			bindLinkText(helper, ResUtils.getString(2131689952), TextTagUtils.buildTagUrl(ServerTag.ui_coteric_paper_detail, "id=" + tmpPost.updatedAt));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString(2131689971));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100019:
			bindLinkText(helper, ResUtils.getString(2131689947), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_photo, "id=" + tmpPost.updatedAt));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString(2131689966));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100020:
			bindLinkText(helper, ResUtils.getString(2131689948), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_video, "id=" + tmpPost.updatedAt));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString(2131689968));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100021:
			bindLinkText(helper, ResUtils.getString(2131689949), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_sound, "id=" + tmpPost.updatedAt));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString(2131689967));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100025:
			bindLinkText(helper, ResUtils.getString(2131689950), TextTagUtils.buildTagUrl(ServerTag.ui_dynamic_paper_detail, "id=" + tmpPost.updatedAt));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString(2131689969));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		// bindAudio and bindAttachImages must run before bindTagLine, because it keeps quoteLayout
		// visible when bottomLayout is visible or picList has images.
		case 100026:
			bindLinkText(helper, ResUtils.getString(2131689950), null);
			hideBadge(helper, true);
			bindSubtitle(helper,ResUtils.getString(2131689960));
			UserProfile want = (UserProfile)tmpPost.extra;
			bindAudio(helper, want);
			bindAttachImages(helper, want, item.subType);
			
			bindDescription(helper, tmpPost.text);
			bindTagLine(helper, ResUtils.formatResString(2131689940, new Object[]{}));
			break;
		// Unknown subtypes hide the link and clear its tag, so a tap goes to openDetail. The
		// subtitle, description and tag line are not rebound here.
		default:
			bindLinkText(helper, null, null);
			hideBadge(helper, false);
			break;
		}
		
		// item.uid is formatted as a relative time into praiseText, while the nickname goes into
		// timeText.
		String timeStr = DateUtil.formatRelativeSeconds(item.uid);
		helper.praiseText.setText(timeStr);
		// Looks up cached user details by the id resolved into sendTime above.
		UserDetail u = CallDataHolder.getInstance().getUser(item.sendTime);
		// a user not loaded yet (a blank, visible record) shows as the notice names them
		if(null != u && !u.isVisible()){
			// A Post with flags other than 0 gets a fixed drawable and string instead of the
			// cached nickname and avatar.
			if(null == tmpPost || tmpPost.flags == 0){
				FaceHelper.setDefaultFaceText(helper.timeText, u.nickname);
				ImageLoadHelper.loadObject(activityContext, 1, helper.avatar, (Object) u.avatar);
			}else{
				helper.avatar.setImageDrawable(ResUtils.getDrawable(2131230831));
				helper.timeText.setText(ResUtils.getString(2131689595));
			}
		}else if(null != tmpUser && tmpUser.userId > 0){
			FaceHelper.setDefaultFaceText(helper.timeText, tmpUser.nickname);
			ImageLoadHelper.loadObject(activityContext, 1, helper.avatar, (Object) tmpUser.avatar);
		}else{
			helper.timeText.setText("");
			ImageLoadHelper.loadObject(activityContext, 1, helper.avatar, (Object) "");
		}
		
		// Final picture pass; every branch ends by calling bindBottom. For 100015, picList becomes
		// visible only if bindAttachImages gave it images.
		switch (item.subType) {
		case 100015:
			if(helper.picList.getSize() > 0){
				helper.picList.setVisibility(View.VISIBLE);
				bindBottom(helper);
			}else{
				helper.picList.setVisibility(View.GONE);
				bindBottom(helper);
			}
			return;
		case 100001:
		case 100018:
		case 100019:
		case 100020:
		case 100021:
		case 100025:
			if(null != tmpPost){
				Post origin = tmpPost.origin;
				if(null != origin && null != origin.images){
					// The origin's images go into secondPicList. When the origin or its images are
					// null, secondPicList keeps its previous state.
					bindTags(helper, origin);
				}
			}
			bindBottom(helper);
			break;
		default:
			if(null != tmpPost){
				// The post's own images fill secondPicList. The origin's images go to picList with
				// type 0, which bindImageGrid maps to mode 1.
				bindTags(helper, tmpPost);
				if(null != tmpPost.origin){
					ArrayList<String> tmp = tmpPost.origin.images;
					if(tmp != null ){
						bindImageGrid(helper, tmp, 0, tmpPost.likeCount);
					}
				}
			}else{
				bindTags(helper, null);
			}
			bindBottom(helper);
			return;
		}
	}


	/**
	 * Shows the first medal's duration divided by 1000 in moreText, e.g. 15500 becomes "15"
	 * because the division truncates. With no medals, bottomLayout is hidden.
	 */
	private void bindAudio(ChatCommentViewHolder helper, Object str) {
		if(str instanceof UserProfile){
			UserProfile profile = (UserProfile)str;
			if(profile.medals != null && profile.medals.size() > 0){
				helper.moreText.setText((profile.medals.get(0).duration/1000L)+"");
				helper.bottomLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		helper.bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Fills picList with a mode number and an id for the three supported subtypes, leaving
	 * visibility to the caller. Any other type hides picList, and null data returns at once.
	 */
	private void bindAttachImages(ChatCommentViewHolder helper, Object rawData,
			int typeInt) {
		if(null == rawData){
			return;
		}
		switch (typeInt) {
		case 100026:
			if(rawData instanceof UserProfile){
				UserProfile profile = (UserProfile)rawData;
				if(null != profile.badges && profile.badges.size() > 0){
					
					List<String> badgeUrls = new ArrayList<>();
					for (MediaBase tmp : profile.badges) {
						badgeUrls.add(tmp.url);
					}
					// bindImageGrid gets 100026, which has no case there, so it applies mode 1 and
					// may show picList. The next line sets the same urls with mode 2.
					bindImageGrid(helper, badgeUrls, 100026, profile.userId);
					helper.picList.setImages(badgeUrls, 2, profile.userId);
				}
			}
			break;
		case 100003:
			if(rawData instanceof RoomDetail){
				RoomDetail room = (RoomDetail)rawData;
				if(null != room.covers && room.covers.size() > 0){
					List<String> chat = room.covers;
					helper.picList.setImages(chat, 3, room.userId);
				}
			}
			break;
		case 100015:
			if(rawData instanceof MessageItem){
				
				MessageItem tmp = (MessageItem)rawData;
				if(!StringUtils.isEmpty(tmp.imageUrl)){
					
					List<String> imageUrls = new ArrayList<>();
					imageUrls.add(tmp.imageUrl);
					helper.picList.setImages(imageUrls, 4, tmp.updateTime);
				}
			}
			break;
		default:
			helper.picList.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Fills secondPicList with mode 1 keyed by likeCount, and shows it only if the list reports
	 * images afterwards. A null post hides it.
	 */
	private void bindTags(ChatCommentViewHolder helper, Post tmpPost) {
		if(null == tmpPost){
			helper.secondPicList.setVisibility(View.GONE);
			return;
		}
		helper.secondPicList.setImages(tmpPost.images, 1, tmpPost.likeCount);
		if(helper.secondPicList.getSize() > 0){
			helper.secondPicList.setVisibility(View.VISIBLE);	
		}else{
			helper.secondPicList.setVisibility(View.GONE);	
		}
		
		
	}

	/**
	 * Picks a mode from typeInt, with 1 as the default. Null or empty urls hide picList. Non-empty
	 * urls show it only when it reports a size above 0, and never hide it otherwise.
	 */
	private void bindImageGrid(ChatCommentViewHolder hoder, List<String> urls, int typeInt ,long time) {
		if(urls != null && urls.size() > 0){
			switch (typeInt) {
			case 100001:
				hoder.picList.setImages(urls, 3, time);
				break;
			case 100025:
				hoder.picList.setImages(urls, 2, time);
				break;
			case 100018:
				hoder.picList.setImages(urls, 3, time);
				break;
			case 100019:
			case 100020:
			case 100021:
				hoder.picList.setImages(urls, 4, time);
				break;
			default:
				hoder.picList.setImages(urls, 1, time);
				break;
			}
			if(hoder.picList.getSize() > 0){
				hoder.picList.setVisibility(View.VISIBLE);	
			}
			
		}else{
			hoder.picList.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Registers these eight child ids so BaseQuickAdapter routes their taps to the adapter's
	 * child-click listener.
	 */
	private void bindBottom(BaseViewHolder helper) {
		helper.addOnClickListener(2131297541);
		helper.addOnClickListener(2131297543);
		helper.addOnClickListener(2131297064);
		helper.addOnClickListener(2131296819);
		helper.addOnClickListener(2131296820);
		helper.addOnClickListener(2131297544);
		helper.addOnClickListener(2131297290);
		helper.addOnClickListener(2131297303);
	}
	
	
	/**
	 * Takes the extra from a Post or CallSession and opens a screen by its type. A null extra, or
	 * one of any other type, opens nothing. UserProfile uses userId as its id.
	 */
	private void openDetail(ChatExtra chat2) {
		Object bean = null;
		if(chat2.rawData instanceof Post){
			Post tmp = (Post)chat2.rawData;
			bean = tmp.extra;
		}else if(chat2.rawData instanceof CallSession){
			CallSession tmp = (CallSession)chat2.rawData;
			bean = tmp.extra;
		}
		if(null == bean){
			return;
		}
	
		if(bean instanceof MessageItem){
			MessageItem tmp = (MessageItem)bean;
			ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, activityContext, IntentFactory.intentForItemDefault(tmp));
		}else if(bean instanceof TextItem){
			TextItem tmp = (TextItem)bean;
			TagNavigator.openTag(activityContext, ServerTag.ui_finePush_detail, IntentFactory.intentIdInfo(tmp.id, tmp));
		}else if(bean instanceof RoomDetail){
			RoomDetail tmp = (RoomDetail)bean;
			TagNavigator.openTag(activityContext, ServerTag.ui_coteric_paper_detail, IntentFactory.intentIdDetail(tmp.id, tmp));
		}else if(bean instanceof UserProfile){
			UserProfile tmp = (UserProfile)bean;
			TagNavigator.openTag(activityContext, ServerTag.ui_dynamic_paper_detail, IntentFactory.intentIdInfoDefault(tmp.userId, tmp));
		}
	
		
	}

	/**
	 * Keeps the url as replyText's tag, and clears the tag when hidden so a recycled row cannot
	 * keep an older url.
	 */
	void bindLinkText(ChatCommentViewHolder helper, String linkStr, String url) {
		if(TextUtils.isEmpty(linkStr)){
			helper.replyText.setVisibility(View.GONE);
			helper.replyText.setTag(null);
		}else{
			helper.replyText.setText(linkStr); 
			helper.replyText.setVisibility(View.VISIBLE);
			helper.replyText.setTag(url);
		}
	}
	
	/**
	 * Hides dateText for every call; the flag argument is not read.
	 */
	void hideBadge(ChatCommentViewHolder helper, boolean focusEach){
	
		helper.dateText.setVisibility(View.GONE);
	}
	
	/**
	 * quoteLayout is hidden only when there is no tag text, picList reports no images and
	 * bottomLayout is GONE. Otherwise it is shown, even when the text is empty.
	 */
	void bindTagLine(ChatCommentViewHolder holder, String tagLine){
		if(TextUtils.isEmpty(tagLine) && (holder.picList.getSize() == 0) && holder.bottomLayout.getVisibility() == View.GONE){
			holder.quoteLayout.setVisibility(View.GONE);
		}else{
			FaceHelper.setDefaultFaceText(holder.likeCountText, tagLine);
			holder.quoteLayout.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Replaces the listener; passing null stops the forwarded actions.
	 */
	public void setActionListener(TripleCallback actionListener) {
		this.actionListener = actionListener;
	}
}
