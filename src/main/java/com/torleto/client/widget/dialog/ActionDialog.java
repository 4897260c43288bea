/*
 * A modal dialog whose content depends on an integer mode given to the constructor. The
 * constructor inflates a shared frame, and prepareContent picks one setup method per mode. Each
 * setup method creates a MessageCardView, adds its subviews to the message and content containers,
 * and registers resultListener. When the card reports message 1, 2 or 3, resultListener acts
 * according to the mode: it may save a tips preference, open a screen, or pass a numbered code to
 * the callback set through setCallback, and then it cancels the dialog. The fields data and
 * secondaryData carry mode-specific input, such as a UserDetail, a price or a flag.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.callback.TripleCallback;
import app.json.StringUtils;
import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.MessageCardView;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.tools.ResUtils;

public class ActionDialog extends BaseDialog {

    private RelativeLayout contentLayout =null;
	private RelativeLayout contentContainer;
	private LinearLayout messageContainer;

	/**
	 * Chooses both the layout built in prepareContent and the reaction in resultListener; it is
	 * fixed at construction because no setter exists.
	 */
	private int mode = 0;
	/**
	 * Created by whichever setup method runs and null until then; resultListener and
	 * showResultDialog dereference it, so both need a successful prepareContent first.
	 */
	private MessageCardView body;
	private ImageView infoButton;
	private ImageView closeButton;
	/**
	 * The constructor's context, used to inflate the card and to start navigation from the click
	 * handlers.
	 */
	private Context hostContext;

	/**
	 * Result of the constructor's prepareContent call; when false, show tries again, so data
	 * supplied later through setData can still produce a body.
	 */
	private boolean prepared;

	public ActionDialog(final Context context,int mode) {
		this(context,mode,null,null);
	}

	public ActionDialog(final Context context,int mode,Object data,Object secondary_data) {
		super(context);
		if(contentLayout ==null){
			if(context!=null){
				this.hostContext = context;
				this.mode = mode;
				this.data = data;
				this.secondaryData = secondary_data;
				contentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_base_content, null);
				contentContainer = (RelativeLayout) contentLayout.findViewById(R.id.rl_content_container);
				messageContainer = (LinearLayout) contentLayout.findViewById(R.id.ll_message_container);
				infoButton = (ImageView) contentLayout.findViewById(R.id.iv_dialog_info);
				closeButton = (ImageView) contentLayout.findViewById(R.id.iv_dialog_close);
				// The card column is fixed at 300 scaled units and centered horizontally,
				// independent of the window width set in onCreate.
				RelativeLayout.LayoutParams containter_params = new RelativeLayout.LayoutParams(ScreenUtils.scale(300), ViewGroup.LayoutParams.WRAP_CONTENT);
				containter_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				contentContainer.setLayoutParams(containter_params);
				// The message area spans the column and starts 30 scaled units down.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, ScreenUtils.scale(30), 0, 0);
				messageContainer.setLayoutParams(params);
			}
			// Content is built before the listeners are bound, and both steps need the views found
			// above.
			prepared = prepareContent();
			bindClickListeners();
		}
	}
	
	/**
	 * Mode-specific input: a UserDetail for modes 11, 12, 18 and 19, an Integer price for modes 14
	 * to 17, and a Boolean for mode 20; for modes 5 and 9 it is passed back unchanged in the
	 * callback.
	 */
	private Object data;
	/**
	 * Read only by modes 14 to 17, as an Integer where 1 selects the ergD wording and any other
	 * value selects ergL.
	 */
	private Object secondaryData;
	/**
	 * May stay null; every forward checks it, so the dialog still cancels and saves preferences
	 * without a callback.
	 */
	private TripleCallback callback;
	/**
	 * Handed to every card built here through setListener; it turns card messages into preference
	 * writes, navigation and callback codes.
	 */
	TripleCallback resultListener =new TripleCallback() {
		@Override
		public void onTriple(int msg,Object arg1,Object arg2,Object arg3) {
			switch(msg){
			case 1:
				// Reaction to message 1, by mode.
				switch(mode){
				// Modes 1 to 4 only save their agreement flag when the checkbox from
				// setupMessageLayout is ticked, and they send nothing to the callback.
				case 2:
					if(body.isChecked()) {
						TipsPreferences.setCoterieContributeAgree(true);
					}
					break;
				case 1:
					if(body.isChecked()) {
						TipsPreferences.setDynamicContributeAgree(true);
					}
					break;
				case 3:
					if(body.isChecked()) {
						TipsPreferences.setAlbumContributeAgree(true);
					}
					break;
				case 4:
					if(body.isChecked()) {
						TipsPreferences.setTopicContributeAgree(true);
					}
					break;
					// The prompt mode reports code 1.
					case 6:
						if(callback!=null) {
							callback.onTriple(1,null,null,null);
						}
						break;
				// Code 3 is sent whether or not the box is ticked; only the saved tip depends on
				// it.
				case 8:
					if(body.isChecked()) {
						TipsPreferences.setAskPhotoTip();
					}
					if(callback!=null) {
						callback.onTriple(3,null,null,null);
					}
					break;
				// Code 4 passes data back to the caller as received.
				case 9:
					if(body.isChecked()) {
						TipsPreferences.setSelectPhotoTip();
					}
					if(callback!=null) {
						callback.onTriple(4,data,null,null);
					}
					break;
					case 7:
						if(body.isChecked()) {
							TipsPreferences.setTaskListTip();
						}
						break;
				// Stale items are removed before the routine-task page opens.
				case 10:
					TalkDispatcher.getInstance().removeStaleItems();
					TagNavigator.openTag(hostContext, ServerTag.open_user_routine_task,IntentFactory.intentNoficeType());
					break;
				// The instanceof test guards the cast, and a null data fails it, so no code is
				// sent in that case; the callback receives code 6 with the user's id.
				case 11:
				case 18:
					if(callback!=null && data instanceof UserDetail) {
						callback.onTriple(6,((UserDetail)data).userId,null,null);
					}
					break;
				// Same guard as above, sending code 5 with the user's id.
				case 12:
				case 19:
					if(callback!=null && data instanceof UserDetail) {
						callback.onTriple(5,((UserDetail)data).userId,null,null);
					}
					break;

					case 13:
						if(callback!=null){
							callback.onTriple(8,null,null,null);
						}

					// The notice modes 14 to 17 all report code 1 for message 1.
					case 14:
					case 15:
					case 16:
					case 17:
						if(callback!=null) {
							callback.onTriple(1,null,null,null);
						}
						break;
					// The gift flag is saved before the callback check, so it is stored even with
					// no callback; code 7 carries data.
					case 5:

						TipsPreferences.setAccstedGift();
						if(callback!=null) {
							callback.onTriple(7,data,null,null);
						}

						break;
					// Opens the authentication screen with no extra intent.
					case 20:
					        ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication,hostContext, (Intent) null);
					        break;
				}
				// Runs for every mode, including modes with no case above.
				cancel();
				break;
			// Message 2 sends code 2, and only for mode 6 and modes 14 to 17.
			case 2:
				if(mode == 6){
					if(callback!=null) {
						callback.onTriple(2,null,null,null);
					}
				}else{
					switch(mode){
						case 14:
						case 15:
						case 16:
						case 17:
							if(callback!=null) {
								callback.onTriple(2,null,null,null);
							}
							break;
					}
				}
				cancel();
			// For mode 10, message 3 opens the mark-money tag using the dialog's own context.
			case 3:
				if(mode == 10){
					TagNavigator.openTag(getContext(), ServerTag.open_mark_money,null);
				}
				cancel();
				break;
			}

		}
	};

	@Override
	public void cancel() {
	    super.cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentLayout was inflated in the constructor; here it is attached at four fifths of the
		// screen width.
		super.setContentView(contentLayout,new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		// When the constructor's attempt failed, content is built again; if it still fails, the
		// dialog is never shown. Both paths then set the same window attributes.
		if (!prepared) {
			if (prepareContent()) {
				setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams lay = window.getAttributes();
				lay.alpha = 1;
				lay.gravity = Gravity.CENTER_VERTICAL;
				setWindowAttributes(lay);
				super.show();
			}
		} else {
			setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams lay = window.getAttributes();
			lay.alpha = 1;
			lay.gravity = Gravity.CENTER_VERTICAL;
			setWindowAttributes(lay);
			super.show();
		}
	}

	// Builds the dialog body for the current mode; false when the mode has nothing to show.
	private boolean prepareContent() {
		// A failed case adds no views, so a later attempt starts from empty containers.
		switch (mode) {
			case 6:
				infoButton.setVisibility(View.VISIBLE);
				setupPromptLayout();
				return true;
			case 8:
				setupMessageLayout(ResUtils.getString(R.string.npromise_photo_tips));
				return true;
			case 5:
				setupDetailLayout();
				return true;
			case 9:
				setupMessageLayout(ResUtils.getString(R.string.select_npromise_photo));
					return true;
			case 2:
				setupMessageLayout(ResUtils.getString(R.string.contribute_finr));
				return true;
			case 4:
				setupMessageLayout(ResUtils.getString(R.string.contribute_finr));
				return true;
			case 1:
				setupMessageLayout(ResUtils.getString(R.string.contribute_finr));
					return true;
				case 3:
					setupMessageLayout(ResUtils.getString(R.string.contribute_finr));
						return true;
			case 10:
				setupRoutineLayout();
				return true;
				case 20:
					// A non-Boolean or null data falls back to true, which picks the first-time
					// tips text.
					setupConfirmLayout(data instanceof Boolean ? (boolean)data :true);
					return true;
				case 14:
					// Mode 14 adds a price line only when data and secondaryData are both Integers
					// and the price is positive. For example, data 30 and secondaryData 1 format
					// mute_discount_tips with the ergD string and 30. A price of 0 uses the plain
					// layout below.
					if(data!=null && data instanceof Integer && secondaryData!=null && secondaryData instanceof Integer){
						int mutePrice = (int) data;
						if(mutePrice>0){
							setupNoticeLayout(ResUtils.getString(R.string.mute_discount),ResUtils.getString(R.string.to_rc_mute_setting),ResUtils.formatResString(R.string.mute_discount_tips,(((Integer) secondaryData)==1?ResUtils.getString(R.string.ergD):ResUtils.getString(R.string.ergL)),mutePrice));
							return true;
						}
					}

					// Without a usable price, null is passed as the sub text.
					setupNoticeLayout(ResUtils.getString(R.string.mute_discount),ResUtils.getString(R.string.to_rc_mute_setting),null);
					return true;
				case 15:
					if(data!=null && data instanceof Integer && secondaryData!=null && secondaryData instanceof Integer){
						int mutePrice = (int) data;
						if(mutePrice>0){
							setupNoticeLayout(ResUtils.getString(R.string.mute_7_days),ResUtils.getString(R.string.to_rc_mute_setting1),ResUtils.formatResString(R.string.mute_discount_tips,(((Integer) secondaryData)==1?ResUtils.getString(R.string.ergD):ResUtils.getString(R.string.ergL)),mutePrice));
							return true;
						}
					}
					setupNoticeLayout(ResUtils.getString(R.string.mute_7_days),ResUtils.getString(R.string.to_rc_mute_setting1),null);
					return true;
				case 16:
					if(data!=null && data instanceof Integer && secondaryData!=null && secondaryData instanceof Integer){
						int mutePrice = (int) data;
						if(mutePrice>0){
							setupNoticeLayout(ResUtils.getString(R.string.mute_forever),ResUtils.getString(R.string.to_rc_mute_setting2),ResUtils.formatResString(R.string.mute_discount_tips,(((Integer) secondaryData)==1?ResUtils.getString(R.string.ergD):ResUtils.getString(R.string.ergL)),mutePrice));
							return true;
						}
					}
					setupNoticeLayout(ResUtils.getString(R.string.mute_forever),ResUtils.getString(R.string.to_rc_mute_setting2),null);
					return true;
				// Same price rule as mode 14, but the title comes from formatResString with no
				// arguments.
				case 17:
					if(data!=null && data instanceof Integer && secondaryData!=null && secondaryData instanceof Integer){
						int mutePrice = (int) data;
						if(mutePrice>0){
							setupNoticeLayout(ResUtils.formatResString(R.string.cancel_mute_tips),ResUtils.getString(R.string.to_rc_mute_setting3),ResUtils.formatResString(R.string.mute_discount_tips,(((Integer) secondaryData)==1?ResUtils.getString(R.string.ergD):ResUtils.getString(R.string.ergL)),mutePrice));
							return true;
						}
					}
					setupNoticeLayout(ResUtils.formatResString(R.string.cancel_mute_tips),ResUtils.getString(R.string.to_rc_mute_setting3),null);
					return true;
				case 7:
					setupMessageLayout(ResUtils.getString(R.string.info_record_tips));
					return true;
				case 13:
					setupStatusLayout();
					return true;
				// Mode 11 builds style 2 and mode 12 builds style 1; without a UserDetail, it
				// falls out to return false.
				case 11:
					if(data instanceof UserDetail){
						setupItemLayout((UserDetail)data, 2);
						return true;
					}
					break;
				case 12:
					if(data instanceof UserDetail){
						setupItemLayout((UserDetail)data, 1);
						return true;
					}
					break;
				// Modes 18 and 19 mirror 11 and 12, using the info layout instead of the price
				// layout.
				case 18:
					if(data instanceof UserDetail){
						setupItemInfoLayout((UserDetail)data, 2);
						return true;
					}
					break;
				case 19:
					if(data instanceof UserDetail){
						setupItemInfoLayout((UserDetail)data, 1);
						return true;
					}
					break;
		}
		// Any mode not listed above has no content.
		return false;
	}

	private void bindClickListeners() {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The info button is made visible only in mode 6, by prepareContent.
				case R.id.iv_dialog_info:
					ActivityNavigator.getInstance().open(ViewType.VReadData,hostContext, IntentFactory.intentForNofince(24));
					break;
				case R.id.iv_dialog_close:
					cancel();
					break;
				}
			}
		};
		closeButton.setOnClickListener(l);
		infoButton.setOnClickListener(l);
	}

	public ActionDialog setCallback(TripleCallback callback) {
		this.callback = callback;
		return this;
	}
	
	public void setData(Object data){
		this.data =data;
	}

	/**
	 * For example, a width of 1080 gives 1080 - 216 = 864; the integer division rounds the
	 * subtracted fifth down.
	 */
	int getDialogWidth() {
		return ScreenUtils.screenWidth - ScreenUtils.screenWidth / 5;
	}

	private void setupItemInfoLayout(UserDetail detail,int style){
		// The status read here belongs to the session user (UserSession.userId), not to the detail
		// shown.
		int onlineState = CallDataHolder.getInstance().getUser(UserSession.userId,true).status;
		body = new MessageCardView(hostContext);
		messageContainer.addView(body.inflateSubtitleView(80,0));
		messageContainer.addView(body.inflateSingleOptionView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		body.setAvatars(detail.avatar, detail.nickname,null);
		if(style ==1){
			body.setContent(ResUtils.formatResString(R.string.talker_status_info1),false);
		}else{
			body.setContent(ResUtils.formatResString(R.string.talker_status_info1),false);
		}
		// Status 2 adds an extra tip line under the content.
		if(onlineState==2){
			body.setSubText(ResUtils.getString(R.string.cantalk_status_tips));
		}
		closeButton.setVisibility(View.VISIBLE);
		body.setFirstOptionText(ResUtils.getString(R.string.user_detail));
		body.setListener(resultListener);
	}

	private void setupItemLayout(UserDetail detail,int style){
		int onlineState = CallDataHolder.getInstance().getUser(UserSession.userId,true).status;

		body = new MessageCardView(hostContext);
		messageContainer.addView(body.inflateSubtitleView(80,0));
		messageContainer.addView(body.inflateSingleOptionView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		body.setAvatars(detail.avatar, detail.nickname,null);
		// The price text appears only when this check passes; otherwise the plain
		// message_for_talker1 text is used and the status tip is skipped.
		if(ChannelShield.allowsFeature1010()) {
			if(style ==1){
				// Style 1 uses purple_buds with the voice price, or 5 when the user has no price
				// object.
				if(detail.price == null) {
					body.setContent(ResUtils.formatResString(R.string.message_for_talker, ResUtils.getString(R.string.purple_buds), 5), false);
				}else {
					body.setContent(ResUtils.formatResString(R.string.message_for_talker, ResUtils.getString(R.string.purple_buds), detail.price.voiceMoney), false);
				}
			}else{
				// Style 2 uses light_orchid with the video price, or 10 when price is null.
				if(detail.price == null) {
					body.setContent(ResUtils.formatResString(R.string.message_for_talker, ResUtils.getString(R.string.light_orchid), 10), false);
				}else {
					body.setContent(ResUtils.formatResString(R.string.message_for_talker, ResUtils.getString(R.string.light_orchid), detail.price.videoMoney), false);
				}
			}
			if(onlineState==2){
				body.setSubText(ResUtils.getString(R.string.refresh_status_tips));
			}

		}else{
			if(style ==1){
				body.setContent(ResUtils.formatResString(R.string.message_for_talker1),false);
			}else{
				body.setContent(ResUtils.formatResString(R.string.message_for_talker1),false);
			}
		}
		closeButton.setVisibility(View.VISIBLE);
		body.setFirstOptionText(ResUtils.getString(R.string.user_detail));
		body.setListener(resultListener);
	}

	private void setupStatusLayout(){
		int status = SettingsDao.getInt10();
		body = new MessageCardView(hostContext);
		messageContainer.addView(body.inflateSubtitleView(80,0));
		messageContainer.addView(body.inflateSingleOptionView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		// The single option is labelled close_dialog, and for mode 13 message 1 sends callback
		// code 8.
		body.setContent(ResUtils.formatResString(R.string.daw_my_status_tips),true);
		body.setFirstOptionText(ResUtils.getString(R.string.close_dialog));
		body.setListener(resultListener);
		closeButton.setVisibility(View.VISIBLE);
	}

	private void setupDetailLayout(){
		body = new MessageCardView(hostContext);
		// Unlike the other subtitle layouts, this one uses 100 and 30 as arguments.
		messageContainer.addView(body.inflateSubtitleView(100,30));
		messageContainer.addView(body.inflateSingleOptionView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		body.setAvatars(null, ResUtils.getString(R.string.set_money),null);
		body.setContent(ResUtils.getString(R.string.daw_tips),false);
		body.setFirstOptionText(ResUtils.getString(R.string.set_money_now));
		body.setListener(resultListener);
		closeButton.setVisibility(View.VISIBLE);
	}

	private void setupRoutineLayout(){
		body = new MessageCardView(hostContext);
		// Message 1 from this card leads to the routine-task page; message 3 leads to mark-money.
		messageContainer.addView(body.inflateSubtitleView(80,0));
		messageContainer.addView(body.inflateSingleOptionView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		body.setAvatars(null, ResUtils.getString(R.string.mark_money_title),null);
		body.setContent(ResUtils.getString(R.string.mark_money_tips),true);
		closeButton.setVisibility(View.VISIBLE);
		body.setFirstOptionText(ResUtils.getString(R.string.go_to_task));
		body.setListener(resultListener);
	}

    /**
     * This is the only layout with a checkable view, so modes 1 to 4 and 7 to 9, which read
     * isChecked, all build their card here.
     */
    private void setupMessageLayout(String message) {
		body = new MessageCardView(hostContext);
		messageContainer.addView(body.inflateSubtitleView(70,0));
		messageContainer.addView(body.inflateCheckableView());
		messageContainer.addView(body.inflateSingleOptionView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		body.setContent(message, false);
		body.setFirstOptionText(ResUtils.getString(R.string.i_know));
		body.setListener(resultListener);
	}

    /**
     * The mode 6 card sets no text here; showResultDialog fills its title, content and option
     * labels.
     */
    private void setupPromptLayout(){
		body = new MessageCardView(hostContext);
		messageContainer.addView(body.inflateTitledView());
		messageContainer.addView(body.inflateOptionsView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		body.setListener(resultListener);
		closeButton.setVisibility(View.VISIBLE);
	}

	private void setupConfirmLayout(boolean is_first){
		body = new MessageCardView(hostContext);
		messageContainer.addView(body.inflateSubtitleView(70,0));
		messageContainer.addView(body.inflateSingleOptionView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		// The flag chosen in prepareContent picks between the first and second authentication
		// tips.
		body.setContent(ResUtils.getString(is_first?R.string.people_authentication_tips_first:R.string.people_authentication_tips_second),false);
		body.setFirstOptionText(ResUtils.getString(R.string.i_know_p));
		body.setListener(resultListener);
	}

	/**
	 * Used by modes 14 to 17. The first option and a cancel option map to messages that
	 * resultListener turns into callback codes 1 and 2.
	 */
	private void setupNoticeLayout(String title,String first,String above){
		body = new MessageCardView(hostContext);
		messageContainer.addView(body.inflateSubtitleView(80,0));
		messageContainer.addView(body.inflateOptionsView());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentContainer.addView(body.inflateAvatarView(),params);
		body.setAvatars(null, ResUtils.getString(R.string.shut_mic),null);
		body.setContent(title, false);
		// The sub text is set only when above is non-empty by StringUtils.isEmpty.
		if(!StringUtils.isEmpty(above))
			body.setSubText(above);
		closeButton.setVisibility(View.VISIBLE);
		body.setOptionTexts(first, ResUtils.getString(R.string.cancel), null, null);
		body.setListener(resultListener);
	}

	/**
	 * Fills the existing card, so prepareContent must already have created body. The index is
	 * shown as its decimal string, and second and third go to the avatar slots.
	 */
	public void showResultDialog(String first,String second,String third,int index,String fourth,
                                            String fifth,int count) {
		// With count 1, the second and fourth labels are null, so only the agree and read labels
		// are given; any other count sets all four.
		if(count==1) {
			body.setOptionTexts(ResUtils.getString(R.string.got_it_agree), null, ResUtils.getString(R.string.read_agree), null);
		}else{
			body.setOptionTexts(ResUtils.getString(R.string.got_it_agree),ResUtils.getString(R.string.give_up),ResUtils.getString(R.string.read_agree),ResUtils.getString(R.string.open_sound));
		}
		body.setAvatars(second,null,third);
		body.setTitleAndContent(first,String.valueOf(index),fourth,fifth);
	}

}
