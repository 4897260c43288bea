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
import com.torleto.client.l.user.UserProfile;
import com.torleto.client.model.list.Post;
import com.torleto.client.l.media.MediaBase;
import com.torleto.client.l.room.detail.RoomDetail;
import com.torleto.client.l.text.TextItem;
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

public class ChatCommentListApapter extends BaseQuickAdapter<ChatExtra, ChatCommentViewHolder> {
	Context activityContext;
	TripleCallback actionListener = null;
	OnItemChildClickListener itemChildClickListener = new OnItemChildClickListener() {
		
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			switch (view.getId()) {
			case 2131296819:
			case 2131296820:
			case 2131297544:
				ChatExtra chat1 = getItem(position);
				if(null != chat1){
					if(null != chat1.rawData && chat1.rawData instanceof Post){
						Post item1 = (Post)chat1.rawData;
						if(item1.anonymous == 0){
							TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(chat1.sendTime, 0));
						}	
					}else{
						TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(chat1.sendTime, 0));
					}
				}
				break;
			case 2131297064:
				if(actionListener != null){
					actionListener.onTriple(3, position, view, null);	
				}
				break;
			case 2131297303:
				if(actionListener != null){
					ChatExtra chat = getItem(position);
					if(null != chat.rawData && chat.rawData instanceof Post){
						Post tmpPost = (Post)chat.rawData;
						if(tmpPost.content instanceof UserProfile){
							actionListener.onTriple(1, position, tmpPost.content, view);	
						}
					}
				}
				
				break;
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
	
	public ChatCommentListApapter(Context activityContext) {
		super(2131492911, null);
		this.activityContext = activityContext;
		setOnItemChildClickListener(itemChildClickListener);
	}
	
	
	void bindSubtitle(ChatCommentViewHolder holder, String text){
		if(TextUtils.isEmpty(text)){
			holder.subtitleText.setVisibility(View.GONE);
		}else{
			holder.subtitleText.setText(text);
			holder.subtitleText.setVisibility(View.VISIBLE);
		}
	}
	
	public int getSize(){
		List<ChatExtra> listCache = getData();
		return listCache == null ? 0 : listCache.size();
	}
	
	void bindDescription(ChatCommentViewHolder holder, String text){
		if(TextUtils.isEmpty(text)){
			holder.descriptionText.setText("");
			holder.descriptionText.setVisibility(View.INVISIBLE);
		}else{
			FaceHelper.setDefaultFaceText(holder.descriptionText, text);
			holder.descriptionText.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	protected void convert(ChatCommentViewHolder helper, ChatExtra item) {
		if(null == item.rawData){
			ImMessageHelper.dispatchMessage(item);
		}
		if(null == item.rawData){
			return;
		}
		Post tmpPost = null;
		UserInfo2 tmpUser = null;
		if(item.rawData instanceof Post){
			tmpPost = (Post)item.rawData;
			tmpUser = tmpPost.user;
		}
		CallSession call = null;
		if(item.rawData instanceof CallSession){
			call = (CallSession)item.rawData;
			tmpPost = (Post)call.target;
			tmpUser = call.user;
		}
		if(null != tmpUser && tmpUser.userId > 0){
			item.sendTime = tmpUser.userId;
		}else if(null != tmpPost && tmpPost.userId > 0){
			item.sendTime = tmpPost.userId;
		}else if(null != call && call.userId > 0){
			item.sendTime = call.userId;
		}
		//隐藏不应该显示的视图
		helper.audioLayout.setVisibility(View.GONE);
		helper.attachImageView.setVisibility(View.GONE);
		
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
				bindLinkText(helper, ResUtils.getString2(2131689951), TextTagUtils.buildTagUrl(ServerTag.ui_finePush_detail, "" + tmpPost.targetId));
				break;
			case 100011:
				bindLinkText(helper, ResUtils.getString2(2131689952), TextTagUtils.buildTagUrl(ServerTag.ui_coteric_paper_detail, "" + tmpPost.targetId));
				break;
			case 100012:
				bindLinkText(helper, ResUtils.getString2(2131689947), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_photo, "" + tmpPost.targetId));
				break;
			case 100013:
				bindLinkText(helper, ResUtils.getString2(2131689948), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_video, "" + tmpPost.targetId));
				break;
			case 100014:
				bindLinkText(helper, ResUtils.getString2(2131689949), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_sound, "" + tmpPost.targetId));
				break;
			case 100027:
				bindLinkText(helper, ResUtils.getString2(2131689950), TextTagUtils.buildTagUrl(ServerTag.ui_dynamic_paper_detail, "" + tmpPost.targetId));
				break;
			}
			hideBadge(helper, false);
			bindDescription(helper, tmpPost.text);
			if(null != tmpPost.origin){
				bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			}else{
				bindTagLine(helper, null);
			}
			bindSubtitle(helper, ResUtils.getString2(2131689972));
			break;
		case 100001:
			bindLinkText(helper, ResUtils.getString2(2131689951), TextTagUtils.buildTagUrl(ServerTag.ui_finePush_detail, "" + tmpPost.targetId));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString2(2131689970));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100002:
			bindLinkText(helper, ResUtils.getString2(2131689951), null);
			hideBadge(helper, true);
			bindSubtitle(helper,ResUtils.getString2(2131689964));
			TextItem textItem = (TextItem)tmpPost.content;
			bindDescription(helper, tmpPost.text);
			bindTagLine(helper, ResUtils.formatResString(2131689941, new Object[]{}));
			break;
		case 100003:
			bindLinkText(helper, ResUtils.getString2(2131689952), null);
			hideBadge(helper, true);
			bindSubtitle(helper,ResUtils.getString2(2131689973));
			RoomDetail chat = (RoomDetail)tmpPost.content;
		
			bindAttachImages(helper, chat, item.subType);
			bindDescription(helper, tmpPost.text);
			bindTagLine(helper, ResUtils.formatResString(2131689942, new Object[]{}));
			break;
		case 100015:
		case 100016:
		case 100017:
			hideBadge(helper, true);
			MessageItem message2 = (MessageItem)tmpPost.content;
			//根据子类型设置媒体类型
			switch (item.subType) {
			case 100015:
				message2.mediaType = 1;
				bindAttachImages(helper, message2, item.subType);
				break;
			case 100016:
				message2.mediaType = 2;
				break;
			case 100017:
				message2.mediaType = 3;
				break;
			default:
				break;
			}
			bindDescription(helper, tmpPost.text);
			String imageUrl2 = message2.imageUrl;
			if(TextUtils.isEmpty(imageUrl2)){
				imageUrl2 = message2.mediaUrl;
			}
			if(TextUtils.isEmpty(imageUrl2)){
				bindTagLine(helper, ResUtils.getString2(2131689934));
			}else{
				switch (message2.mediaType) {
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
			
			
			switch (message2.mediaType) {
			case 1:
				bindLinkText(helper, ResUtils.getString2(2131689947), null);	
				bindSubtitle(helper,ResUtils.getString2(2131689961));
				break;
			case 2:
				bindLinkText(helper, ResUtils.getString2(2131689948), null); 	
				bindSubtitle(helper,ResUtils.getString2(2131689962));
				break;
			case 3:
				bindLinkText(helper, ResUtils.getString2(2131689948), null); 	
				bindSubtitle(helper,ResUtils.getString2(2131689963));
				break;
			default:
				break;
			}
			break;
		case 100018:
			bindLinkText(helper, ResUtils.getString2(2131689952), TextTagUtils.buildTagUrl(ServerTag.ui_coteric_paper_detail, "" + tmpPost.targetId));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString2(2131689971));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100019:
			bindLinkText(helper, ResUtils.getString2(2131689947), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_photo, "" + tmpPost.targetId));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString2(2131689966));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100020:
			bindLinkText(helper, ResUtils.getString2(2131689948), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_video, "" + tmpPost.targetId));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString2(2131689968));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100021:
			bindLinkText(helper, ResUtils.getString2(2131689949), TextTagUtils.buildTagUrl(ServerTag.ui_user_album_sound, "" + tmpPost.targetId));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString2(2131689967));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100025:
			bindLinkText(helper, ResUtils.getString2(2131689950), TextTagUtils.buildTagUrl(ServerTag.ui_dynamic_paper_detail, "" + tmpPost.targetId));
			hideBadge(helper, false);
			bindSubtitle(helper,ResUtils.getString2(2131689969));
			bindDescription(helper, null);
			bindTagLine(helper, ResUtils.formatResString(2131689939, new Object[]{}));
			break;
		case 100026:
			bindLinkText(helper, ResUtils.getString2(2131689950), null);
			hideBadge(helper, true);
			bindSubtitle(helper,ResUtils.getString2(2131689960));
			UserProfile want = (UserProfile)tmpPost.content;
			bindAudio(helper, want);
			bindAttachImages(helper, want, item.subType);
			
			bindDescription(helper, tmpPost.text);
			bindTagLine(helper, ResUtils.formatResString(2131689940, new Object[]{}));
			break;
		default:
			bindLinkText(helper, null, null);
			hideBadge(helper, false);
			break;
		}
		
		String timeStr = DateUtil.formatRelativeSeconds(item.uid);
		helper.timeText.setText(timeStr);
		UserDetail u = CallDataHolder.getInstance().getUser(item.sendTime);
		if(null != u){
			if(tmpPost.anonymous == 0){
				FaceHelper.setDefaultFaceText(helper.nickText, u.nickname);
				ImageLoadHelper.loadObject(activityContext, 1, helper.headImage, (Object) u.avatar);
			}else{
				helper.headImage.setImageDrawable(ResUtils.getDrawable2(2131230831));
				helper.nickText.setText(ResUtils.getString2(2131689595));
			}
		}else if(null != tmpUser && tmpUser.userId > 0){
			FaceHelper.setDefaultFaceText(helper.nickText, tmpUser.nickname);
			ImageLoadHelper.loadObject(activityContext, 1, helper.headImage, (Object) tmpUser.avatar);
		}else{
			helper.nickText.setText("");
			ImageLoadHelper.loadObject(activityContext, 1, helper.headImage, (Object) "");
		}
		
		switch (item.subType) {
		case 100015:
			if(helper.attachImageView.getSize() > 0){
				helper.attachImageView.setVisibility(View.VISIBLE);
				bindBottom(helper);
			}else{
				helper.attachImageView.setVisibility(View.GONE);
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
					bindTags(helper, origin);
				}
			}
			bindBottom(helper);
			break;
		default:
			if(null != tmpPost){
				bindTags(helper, tmpPost);
				if(null != tmpPost.origin){
					ArrayList<String> tmp = tmpPost.origin.images;
					if(tmp != null ){
						bindImageGrid(helper, tmp, 0, tmpPost.userId);
					}
				}
			}else{
				bindTags(helper, null);
			}
			bindBottom(helper);
			return;
		}
	}


	private void bindAudio(ChatCommentViewHolder helper, Object str) {
		if(str instanceof UserProfile){
			UserProfile profile = (UserProfile)str;
			if(profile.sounds != null && profile.sounds.size() > 0){
				helper.audioDurationText.setText((profile.sounds.get(0).duration/1000L)+"");
				helper.audioLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		helper.audioLayout.setVisibility(View.GONE);
	}

	private void bindAttachImages(ChatCommentViewHolder helper, Object rawData,
			int typeInt) {
		if(null == rawData){
			return;
		}
		switch (typeInt) {
		case 100026:
			if(rawData instanceof UserProfile){
				UserProfile profile = (UserProfile)rawData;
				if(null != profile.photos && profile.photos.size() > 0){
					
					List<String> urls2 = new ArrayList<>();
					for (MediaBase tmp : profile.photos) {
						urls2.add(tmp.url);
					}
					bindImageGrid(helper, urls2, 100026, profile.userId);
					helper.attachImageView.setImages(urls2, 2, profile.userId);
				}
			}
			break;
		case 100003:
			if(rawData instanceof RoomDetail){
				RoomDetail profile2 = (RoomDetail)rawData;
				if(null != profile2.images && profile2.images.size() > 0){
					List<String> chat = profile2.images;
					helper.attachImageView.setImages(chat, 3, profile2.userId);
				}
			}
			break;
		case 100015:
			if(rawData instanceof MessageItem){
				
				MessageItem tmp = (MessageItem)rawData;
				if(!StringUtils.isEmpty(tmp.thumbUrl)){
					
					List<String> urls3 = new ArrayList<>();
					urls3.add(tmp.thumbUrl);
					helper.attachImageView.setImages(urls3, 4, tmp.updateTime);
				}
			}
			break;
		default:
			helper.attachImageView.setVisibility(View.GONE);
			break;
		}
	}
	
	private void bindTags(ChatCommentViewHolder helper, Post tmpPost) {
		if(null == tmpPost){
			helper.postImageView.setVisibility(View.GONE);
			return;
		}
		helper.postImageView.setImages(tmpPost.images, 1, tmpPost.userId);
		if(helper.postImageView.getSize() > 0){
			helper.postImageView.setVisibility(View.VISIBLE);	
		}else{
			helper.postImageView.setVisibility(View.GONE);	
		}
		
		
	}

	private void bindImageGrid(ChatCommentViewHolder hoder, List<String> urls, int typeInt ,long time) {
		if(urls != null && urls.size() > 0){
			switch (typeInt) {
			case 100001:
				hoder.attachImageView.setImages(urls, 3, time);
				break;
			case 100025:
				hoder.attachImageView.setImages(urls, 2, time);
				break;
			case 100018:
				hoder.attachImageView.setImages(urls, 3, time);
				break;
			case 100019:
			case 100020:
			case 100021:
				hoder.attachImageView.setImages(urls, 4, time);
				break;
			default:
				hoder.attachImageView.setImages(urls, 1, time);
				break;
			}
			if(hoder.attachImageView.getSize() > 0){
				hoder.attachImageView.setVisibility(View.VISIBLE);	
			}
			
		}else{
			hoder.attachImageView.setVisibility(View.GONE);
		}
		
	}
	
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
	
	
	private void openDetail(ChatExtra chat2) {
		Object bean = null;
		if(chat2.rawData instanceof Post){
			Post tmp = (Post)chat2.rawData;
			bean = tmp.content;
		}else if(chat2.rawData instanceof CallSession){
			CallSession tmp = (CallSession)chat2.rawData;
			bean = tmp.target;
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
			TagNavigator.openTag(activityContext, ServerTag.ui_coteric_paper_detail, IntentFactory.intentIdInfo(tmp.id, tmp));
		}else if(bean instanceof UserProfile){
			UserProfile tmp = (UserProfile)bean;
			TagNavigator.openTag(activityContext, ServerTag.ui_dynamic_paper_detail, IntentFactory.intentIdInfo(tmp.id, tmp));
		}
	
		
	}

	void bindLinkText(ChatCommentViewHolder helper, String linkStr, String url) {
		if(TextUtils.isEmpty(linkStr)){
			helper.linkText.setVisibility(View.GONE);
			helper.linkText.setTag(null);
		}else{
			helper.linkText.setText(linkStr); 
			helper.linkText.setVisibility(View.VISIBLE);
			helper.linkText.setTag(url);
		}
	}
	
	void hideBadge(ChatCommentViewHolder helper, boolean focusEach){
	
		helper.badgeView.setVisibility(View.GONE);
	}
	
	void bindTagLine(ChatCommentViewHolder holder, String tagLine){
		if(TextUtils.isEmpty(tagLine) && (holder.attachImageView.getSize() == 0) && holder.audioLayout.getVisibility() == View.GONE){
			holder.tagLineLayout.setVisibility(View.GONE);
		}else{
			FaceHelper.setDefaultFaceText(holder.tagLineText, tagLine);
			holder.tagLineLayout.setVisibility(View.VISIBLE);
		}
	}
	

	public void setActionListener(TripleCallback actionListener) {
		this.actionListener = actionListener;
	}
}
