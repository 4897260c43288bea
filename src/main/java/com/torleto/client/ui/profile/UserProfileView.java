/*
 * Shows a user's profile inside a dialog-style controller and lets the viewer follow, report, send
 * gifts or start a voice or video call. The constructor finds the views, wires the click handlers,
 * starts a background load of the user's gift wall and subscribes to profile-change events.
 * bindProfile fills every section from a UserDetail; buildBaseInfoItems and buildDetailItems turn
 * its fields into label rows, and pickOption maps stored option indexes to display text. Call taps
 * pass through CallJudge, then ActionDialogs, then showCallPermissionDialog, which judges again
 * before startAudioCall or startVideoCall. The builders and click handlers read the shared profile
 * field without a null check, so it must be set by bindProfile or an event before they run.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStarter;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.options.OptionLists;
import com.torleto.client.storage.CityDao;
import com.torleto.client.storage.OccupationCache;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.list.MessageTip;
import com.torleto.client.list.RangeFilter;
import com.torleto.client.list.UserCandidate;
import com.torleto.client.entity.course.Group;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.Verification;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.model.param.RelationParams;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.GuardSystemView;
import com.torleto.client.widget.ImageOverlyList;
import com.torleto.client.widget.LabelTextViewGoup;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.personalityTag.PersonalityTagLayout;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.NumberUtil;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileView extends DialogBaseController{
	
	LinearLayout giftLayout;
	/**
	 * Null until bindProfile or the event handler assigns it; the row builders and click handlers
	 * dereference it directly.
	 */
	UserDetail profile = null;
	/**
	 * After the first bindProfile this is never null: it takes profile.relation when present,
	 * keeps the previous value otherwise, or starts as a new RelationInfo. followCallback reads
	 * and updates its followed flag.
	 */
	private RelationInfo relation = null;
	/**
	 * Holds a Boolean used as the in-flight flag for the follow request: refreshFollowStatus sets
	 * it to true and followCallback resets it to false once the request returns.
	 */
	Object requesting = false;
	/**
	 * Owner of the profile being shown; comparing it with UserSession.userId decides between
	 * own-profile and other-profile behaviour throughout the class.
	 */
	long userId = 0;
	/**
	 * False means the detail labels are hidden and the arrow points down; only toggleDetails flips
	 * it.
	 */
	boolean detailsExpanded = false;
	/**
	 * Created on the first showReportDialog call and reused afterwards.
	 */
	private GiftPurchaseDialog reportDialog = null;
	LinearLayout toggleLayout;
	LabelTextViewGoup detailLabels;
	ImageView expandArrow;
	LabelTextViewGoup baseInfoLabels;
	LinearLayout photoWallLayout;
	EmptyDataDuideUser emptyView;
	LinearLayout tagsLayout;
	HorizontalScrollView tagScroll;
	TextView emptyTagText;
	LinearLayout guardianLayout;
	GuardSystemView guardView;

	RelativeLayout signatureLayout;
	TextView signatureText;

	TextView firstStatText;
	TextView secondStatText;
	TextView thirdStatText;

	ImageView firstStatIcon;
	ImageView secondStatIcon;
	ImageView thirdStatIcon;


	TextView genderText;
	TextView idText;
	ImageView selfBadge;

	TextView statusTextOne;
	TextView statusTextTwo;
	TextView statusTextThree;
	ImageView statusIconOne;
	ImageView statusIconTwo;
	ImageView statusIconThree;

	PersonalityTagLayout tagLayout;

	LinearLayout audioCallLayout;
	LinearLayout videoCallLayout;

	TextView titleTagText;


	TextView audioPriceText;
	TextView videoPriceText;
	TextView audioStatusText;
	TextView videoStatusText;

	NestedScrollView scrollView;

	public UserProfileView(BaseActivity activity, long userId) {
		super(activity);
		setContentView(R.layout.v_user_profile);
		this.userId = userId;

		// Views must be bound first, because bindClickListeners attaches listeners to these fields
		// and reloadProfile uses emptyView right away.
		bindViews();
        initExtras();
		bindClickListeners();
		reloadProfile();
		registerEvents();
	}

	/**
	 * Provides the option lists that hometownIndex, capitalIndex, forwardIndex and likeRankIndex
	 * index into through pickOption.
	 */
	OptionLists optionDictionary = new OptionLists();

	/**
	 * Builds the basic-info rows in display order; each MessageTip's first number is the row's
	 * type code. The user ID and birthday rows are always added, even if birthday is empty, so the
	 * list holds 2 to 8 rows; the capacity of 5 is only a starting size.
	 */
	private ArrayList<MessageTip> buildBaseInfoItems() {
		ArrayList<MessageTip> result = new ArrayList<MessageTip>(5);
		result.add(new MessageTip(1, R.string.u_user_id, String.valueOf(userId)));
		//地址
		if (TextUtils.isEmpty(profile.addressText)) {
			// With no free-text address, the row is built from the area lookup as parent name plus
			// city name. If areaId is 0 or less, or CityDao finds nothing, no address row is
			// added.
			if (profile.areaId > 0) {
				RangeFilter areaEntity = CityDao.findById(String.valueOf(profile.areaId));
				if (areaEntity != null) {
					String address = CityDao.getParentName(profile.areaId) +" "+ areaEntity.name;
					result.add(new MessageTip(3, R.string.u_address, address));
				}
			}
		}else {
			// A free-text address still gets the parent name of areaId in front, e.g. parent
			// "North" and text "Main St" gives "North Main St".
			String address = CityDao.getParentName(profile.areaId) +" "+ profile.addressText;
			result.add(new MessageTip(3, R.string.u_address, address));
		}
		//家乡
      if (profile.hometownIndex >-1){
		  // A negative index means unset. An index past the end of the list still adds a row, but
		  // with an empty value, because pickOption returns "".
		  String hometown = pickOption(profile.hometownIndex, optionDictionary.getHometownOptions());
		  result.add(new MessageTip(28, R.string.u_hometown, hometown));
      }

		ArrayList<String> tags = profile.getTags();

		// Only the first tag is shown, and only when it is not blank after trimming.
		if(tags!=null&&tags.size()>0){
			String firstTag =tags.get(0);
			if(!StringUtils.isEmpty(firstTag.trim())){
				result.add(new MessageTip(4, R.string.u_tag, firstTag));
			}
		}


        //资产
		if(profile.capitalIndex >-1){
			// Code 26 is reused by the "other" row in buildDetailItems; the two live in different
			// label groups.
			String capitalName = pickOption(profile.capitalIndex,optionDictionary.getCapitalOptions());
			result.add(new MessageTip(26, R.string.u_capital, capitalName));
		}
		//转发
		if(profile.forwardIndex >-1){
			String forwardName = pickOption(profile.forwardIndex,optionDictionary.getForwardOptions());
			result.add(new MessageTip(27, R.string.u_forward, forwardName));
		}

		//生日
		    result.add(new MessageTip(2, R.string.u_birthday, profile.birthday));
		//录音
		if (profile.voice!=null && !StringUtils.isEmpty(profile.voice.url)) {
			// The voice row carries the recording URL as its value and is the only row built here
			// whose state is set, to 1.
			String soundUrl =profile.voice.url;
			MessageTip tip = new MessageTip(5, R.string.u_auido, soundUrl) ;
			tip.state = 1;
			result.add(tip);
		}
		return result;
	}

	/**
	 * Builds the detail rows: occupation (21), game rank (22), mood (23), like rank (24) and
	 * workplace (25) are always present and fall back to the noData text. Row 26 is added only
	 * when status is 2.
	 */
	private ArrayList<MessageTip> buildDetailItems() {
		ArrayList<MessageTip> result = new ArrayList<MessageTip>(5);
		MessageTip tag;
		String occupationName ="";
		// The occupation text is the parent name (when parentId is positive and found), then the
		// name, then occupationDetail, joined by spaces, e.g. "Tech Engineer Backend".
		UserCandidate occupation =OccupationCache.getOccupationById(String.valueOf(profile.occupationId));
		if(occupation!=null){
			 if(occupation.parentId  > 0){
				 UserCandidate parent = OccupationCache.getOccupationById(String.valueOf(occupation.parentId));
				 if(parent!=null)
					 occupationName= parent.name +" ";
				}
			 occupationName = occupationName +occupation.name +" "+ profile.occupationDetail ;
			tag = new MessageTip(21, R.string.u_occupationName, occupationName);
		}else {
			occupationName =getActivity().getResources().getString(R.string.noData);
			tag = new MessageTip(21, R.string.u_occupationName, occupationName);
		}
		result.add(tag);
		//游戏大神排名
		String gameRank =getActivity().getResources().getString(R.string.noData);
		// A rank of 0 or less counts as missing and shows noData.
		if(profile.gameRank>0){
			gameRank=profile.gameRank +"";
		}
		tag = new MessageTip(22, R.string.u_gameRank, gameRank);
		result.add(tag);

        //心情值
        String mood =getActivity().getResources().getString(R.string.noData);
        // Mood is halved for display as a double, so 7 becomes "3.5" and 8 becomes "4.0"; 0 or
        // less shows noData.
        if (profile.mood > 0) {
            double value = profile.mood;
            value = value / 2.0;
            mood = value + "";
        }
        tag = new MessageTip(23, R.string.u_mood, mood);
        result.add(tag);

		//喜欢排名
		if(profile.likeRankIndex>-1){
			// Same index rule as in buildBaseInfoItems: a negative index means noData, and an
			// index past the end gives an empty value.
			String likeRank =pickOption(profile.likeRankIndex,optionDictionary.getLikeRankOptions());
			tag =new MessageTip(24, R.string.u_likeRank, likeRank);
		}else {
			String likeRank =getActivity().getResources().getString(R.string.noData);
			tag =new MessageTip(24, R.string.u_likeRank, likeRank);
		}

		result.add(tag);
		//工作单位
		String works =getActivity().getResources().getString(R.string.noData);
		if(!StringUtils.isEmpty(profile.works)){
			works=profile.works;
		}
		tag = new MessageTip(25, R.string.u_works, works);
		result.add(tag);
		//其他
		if (profile.status ==2){
			// Combines otherValue and otherFlag, where the char '0' means no flag. Value 0 with
			// flag '0' gives u_other_null; value 3 with flag 'A' gives "3,A"; value 0 with 'A'
			// gives "A"; value 3 with '0' gives "3". A negative value with flag '0' gives an empty
			// string.
			String other ;
			if (profile.otherValue ==0&&profile.otherFlag =='0'){
				other =getResources().getString(R.string.u_other_null);
			} else {
				 other ="";
				if (profile.otherValue  >0){
					other =other +profile.otherValue +"";
				}
				if (profile.otherFlag !='0'){
					if (profile.otherValue  >0){
						other =other +","+profile.otherFlag+"";
					}else {
						other =other +profile.otherFlag+"";
					}
				}
			}
			tag = new MessageTip(26, R.string.u_other, other);
			result.add(tag);
		}
		return result;
	}

	private void initExtras() {
	}

	/**
	 * Resolves every view field from the layout; it must run before any method that reads these
	 * fields. Both label groups turn their icons off, and the personality tag layout is made
	 * non-clickable with fixed spacing.
	 */
	private void bindViews() {
		scrollView = (NestedScrollView) findView(R.id.scroll_layout);
		giftLayout = (LinearLayout)findView(R.id.gift_layout);
		toggleLayout = (LinearLayout)findView(R.id.toggle_layout);
		LinearLayout layout = (LinearLayout)findView(2131297942);
		audioCallLayout = (LinearLayout)findView(R.id.voice_layout);
		videoCallLayout = (LinearLayout)findView(R.id.video_layout);

		titleTagText = (TextView)findView(R.id.title_tag_text);
		audioPriceText = (TextView)findView(R.id.audio_price_text);
		videoPriceText = (TextView)findView(R.id.video_price_text);
		audioStatusText  = (TextView)findView(R.id.audio_status_text);
		videoStatusText = (TextView)findView(R.id.video_status_text);

		firstStatText = (TextView)findView(R.id.first_stat_text);
		secondStatText=(TextView)findView(R.id.second_stat_text);
		thirdStatText = (TextView)findView(R.id.third_stat_text);

		firstStatIcon = (ImageView)findView(R.id.first_stat_icon);
		secondStatIcon=(ImageView)findView(R.id.second_stat_icon);
		thirdStatIcon = (ImageView)findView(R.id.third_stat_icon);

		signatureLayout = (RelativeLayout)findView(R.id.signature_layout);
		signatureText = (TextView)findView(R.id.signature_text);

		genderText = (TextView)findView(R.id.gender_text);
		idText = (TextView)findView(R.id.id_text);


		baseInfoLabels = (LabelTextViewGoup)findView(R.id.base_info_labels);
		baseInfoLabels.iconEnabled = false;
		detailLabels = (LabelTextViewGoup)findView(R.id.detail_labels);
		detailLabels.iconEnabled = false;
		photoWallLayout = (LinearLayout)findView(R.id.photo_layout);
		emptyView = (EmptyDataDuideUser)findView(R.id.empty_view);
		expandArrow = (ImageView)findView(R.id.expand_arrow_view);

		tagsLayout = (LinearLayout)findView(R.id.tag_layout);
		selfBadge = (ImageView)findView(R.id.img_tag);
        tagScroll = (HorizontalScrollView)findView(R.id.tag_scroll_view);

		tagLayout = (PersonalityTagLayout)findView(R.id.personality_tag_layout);
		tagLayout.setIsOnClick(false);
		tagLayout.setHorizontalDiver(40);
		tagLayout.setVerticalDiver(25);
		emptyTagText = (TextView)findView(R.id.tag_null_tips);

		statusIconOne = (ImageView)findView(R.id.status_icon_one);
		statusIconTwo = (ImageView)findView(R.id.status_icon_two);
		statusIconThree = (ImageView)findView(R.id.status_icon_three);

		statusTextOne = (TextView)findView(R.id.status_text_one);
		statusTextTwo = (TextView)findView(R.id.status_text_two);
		statusTextThree = (TextView)findView(R.id.status_text_three);

		guardianLayout = (LinearLayout)findView(R.id.guardian_item_layout);
		guardView =  (GuardSystemView)findView(R.id.guard_view);
	}

	/**
	 * Works on a copy of the list and checks the bounds, so an out-of-range index, including a
	 * negative one, returns "" instead of throwing. For example, index 3 of a 3-item list gives
	 * "".
	 */
	private String pickOption(int index, List<String> list) {
		final List<String> options = new ArrayList<String>();
		options.addAll(list);
		if (index >= 0 && index < options .size())
			return options.get(index);
		return "";
	}

	private void registerEvents() {
		EventRegistry registry= new EventRegistry();
		// Event 184 carries an Intent whose "nofince" extra selects what changed in the own or
		// shown profile.
		registry.register(184, new EventListener() {
			@Override
			public void onEvent(Integer type, Object data, Object userData) {
				if (data instanceof Intent) {
					Intent intent = (Intent)data;
					// A missing extra reads as -1 and falls to the default case, which ignores the
					// event.
					int flag = intent.getIntExtra("nofince", -1);
					switch (flag) {
						// These flags only break out of the switch, so they fall through to the
						// base-info rebuild below.
						case 171:
						case 172:
						case 180:
							break;
						// Flag 175 stores the refreshed picture data and then also falls through
						// to the base-info rebuild.
						case 175:
							profile.picsJson = UserProfileDao.getSelfTagByIndex(2);
							break;
						// Flag 176 updates only the signature section: it shows the text with
						// FaceHelper when non-empty, otherwise it hides the section. It returns
						// before the base-info rebuild.
						case 176:
							String signature = UserProfileDao.getSelfTagByIndex(3);
							if (!StringUtils.isEmpty(signature)) {
								FaceHelper.setFaceText(signatureText,signature);
								signatureLayout.setVisibility(View.VISIBLE);
							} else {
								signatureText.setText(getActivity().getResources().getString(R.string.noData));
								signatureLayout.setVisibility(View.GONE);
							}
							return;
						// Flags 177 and 179 rebuild the detail rows, and only when this is the
						// viewer's own profile.
						case 177:
						case 179:
                            if (userId == UserSession.userId.longValue()) {
                                profile = UserProfileDao.getProfile(userId);
                                detailLabels.setItems(buildDetailItems());
                            }
                            return;
						// Flag 178 takes the profile from CallDataHolder, refreshes the likes
						// count and restarts the gift wall load; it does not call bindProfile.
						case 178:
							profile =CallDataHolder.getInstance().getUser(userId,true);
							idText.setText(String.valueOf(profile.likes));
							reloadProfile();
							return;
                        // Flag 182 rebinds the whole profile from storage but passes false, so the
                        // guard view is not reinitialised.
                        case 182:
                            profile = UserProfileDao.getProfile(userId);
                            bindProfile(profile,false);
                            return;
                        default:
                            return;
                    }
					// the remaining events refresh the base info of the own profile
					if (userId == UserSession.userId.longValue()) {
						profile = UserProfileDao.getProfile(userId);
						baseInfoLabels.setItems(buildBaseInfoItems());
					}
				}
			}
		});
		super.registerPipeListener(registry);
	}

    @Override
	public void init(Object data) {

    }

    public void onReady() {

    }

    private void bindClickListeners() {
		// One listener serves every clickable section and dispatches on the view id.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.gift_layout:
						openGift();
						break;
					case R.id.guardian_item_layout:
						// Own profile opens the viewer's guardian page; another user opens their
						// guard ranking, but only when the profile carries a positive userId.
						if (profile.userId== UserSession.userId.longValue()) {
							ActivityNavigator.getInstance().open(ViewType.VMyGuardian, getContext(), null);
						}else {
							if (profile.userId >0){
								ActivityNavigator.getInstance().open(ViewType.VGuardRank, getContext(), IntentFactory.intentForUserId(profile.userId));
							}
						}
						break;
					case R.id.toggle_layout:
						toggleDetails();
						break;
					case R.id.voice_layout:
					    if(profile.userId == UserSession.userId.longValue()){
							ActivityNavigator.getInstance().open(ViewType.VUserSettingTalk, getActivity(), null);
					    }else {
							// A status of 0 or 3 counts as not open and only shows a message; any
							// other value, such as 1, 2 or 4, goes on to the permission check.
							int voice_status =profile.price.voiceStatus;
							if(voice_status ==0 || voice_status == 3){
								Dialogs.showMessage(getContext(), R.string.s_call_tip_not_open_voice);
							}else {
								// The caller's own full profile is judged against the target's.
								// Each remedy dialog (types 14 to 17) opens a fix-up screen with
								// button 1 and continues to the voice permission dialog (12) with
								// button 2.
								UserDetail me =UserProfileDao.getProfileFull(UserSession.userId.longValue(),true);
								switch (CallJudge.judgeCallStatus(profile, me)) {
									case ME_NEED_REAL:
                                        ActionDialog realAuthDialog =new ActionDialog(getContext(), 14);
										realAuthDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
														break;
													case 2:
														showCallPermissionDialog(12);
														break;
												}
											}
										});
										realAuthDialog.show();
										break;
									case NEED_HEADURL_NORMAL:
										ActionDialog headUrlDialog =new ActionDialog(getContext(), 15);
										headUrlDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);
														break;
													case 2:
														showCallPermissionDialog(12);
														break;
												}
											}
										});
										headUrlDialog.show();
										break;
									case ME_NEED_SYSAUTH_LEVEL:
										ActionDialog sysAuthDialog =new ActionDialog(getContext(), 16);
										sysAuthDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														TagNavigator.openTag(getContext(), ServerTag.open_applyAnchor,null);
														break;
													case 2:
														showCallPermissionDialog(12);
														break;
												}
											}
										});
										sysAuthDialog.show();
										break;
									case ME_NEED_CREATE_ALBUM:
										ActionDialog albumDialog =new ActionDialog(getContext(), 17);
										albumDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);
														break;
													case 2:
														showCallPermissionDialog(12);
														break;
												}
											}
										});
										albumDialog.show();
										break;
									case CALL:
										showCallPermissionDialog(12);
										break;
									default:
										showCallPermissionDialog(19);
										break;
								}
							}
						}
						break;
					// Mirrors the voice branch, but uses the video status and message, permission
					// dialog 11 for CALL and the button-2 continuation, and 18 for unlisted
					// outcomes.
					case R.id.video_layout:
					    if(profile.userId == UserSession.userId.longValue()){
							ActivityNavigator.getInstance().open(ViewType.VUserSettingTalk, getActivity(), null);
					    }else {
							int video_status =profile.price.videoStatus;
							if(video_status ==0 || video_status == 3){
								Dialogs.showMessage(getContext(), R.string.s_call_tip_not_open_video);
							}else {
								UserDetail me =UserProfileDao.getProfileFull(UserSession.userId.longValue(),true);
								switch (CallJudge.judgeCallStatus(profile, me)) {
									case ME_NEED_REAL:
										ActionDialog realAuthDialog =new ActionDialog(getContext(), 14);
										realAuthDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
														break;
													case 2:
														showCallPermissionDialog(11);
														break;
												}
											}
										});
										realAuthDialog.show();
										break;
									case NEED_HEADURL_NORMAL:
										ActionDialog headUrlDialog =new ActionDialog(getContext(), 15);
										headUrlDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);
														break;
													case 2:
														showCallPermissionDialog(11);
														break;
												}
											}
										});
										headUrlDialog.show();
										break;
									case ME_NEED_SYSAUTH_LEVEL:
										ActionDialog sysAuthDialog =new ActionDialog(getContext(), 16);
										sysAuthDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														TagNavigator.openTag(getContext(), ServerTag.open_applyAnchor,null);
														break;
													case 2:
														showCallPermissionDialog(11);
														break;
												}
											}
										});
										sysAuthDialog.show();
										break;
									case ME_NEED_CREATE_ALBUM:
										ActionDialog albumDialog =new ActionDialog(getContext(), 17);
										albumDialog.setCallback(new TripleCallback() {
											@Override
											public void onTriple(int id, Object data, Object extData, Object userData) {
												switch (id){
													case 1:
														ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);
														break;
													case 2:
														showCallPermissionDialog(11);
														break;
												}
											}
										});
										albumDialog.show();
										break;
									case CALL:
										showCallPermissionDialog(11);
										break;
									default:
										showCallPermissionDialog(18);
										break;
								}
							}
						}
						break;
                    // Tapping the photo wall opens the gift screen, the same as the gift section.
                    case R.id.photo_layout:
                        openGift();
                        break;
                    case R.id.tag_layout:
                        // The personality tag section reacts only on the viewer's own profile.
                        if(profile.userId == UserSession.userId.longValue()){
                            ActivityNavigator.getInstance().open(ViewType.VUserPersonalityTag, getActivity(), null);
                        }
                        break;
				}
			}
		};

		giftLayout.setOnClickListener(clickListener);
        guardianLayout.setOnClickListener(clickListener);
        audioCallLayout.setOnClickListener(clickListener);
        videoCallLayout.setOnClickListener(clickListener);
		toggleLayout.setOnClickListener(clickListener);
		toggleLayout.setOnClickListener(clickListener);
		tagsLayout.setOnClickListener(clickListener);
		photoWallLayout .setOnClickListener(clickListener);
        // The empty-state view has its own listener and opens the report dialog only when
        // getViewType reports 3 for the tapped view.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyView.getViewType(v) == 3){
                    showReportDialog();
                }
            }
        });
	}

	/**
	 * Clears the empty-state guide, then fetches the user's gifts inside the task consumer. The
	 * result goes through post, so onPhotoWallLoaded, which changes views, runs as a posted
	 * Runnable and not inside the task callback.
	 */
	void reloadProfile() {
		emptyView.clearDuide();
		TaskQueue takes = new TaskQueue();
		takes.setConsumer(new TaskListener() {
			@Override
			public void onTaskDone(Task parent) {
				final Task photos = UserRequests.getUserGifts(userId);
				post(new Runnable() {
					@Override
					public void run() {
						onPhotoWallLoaded(photos);
					}
				});
			}
		});
		takes.start();
	}

	/**
	 * Opens the gift screen with this profile's userId passed as the content id.
	 */
	void openGift() {
		ActivityNavigator.getInstance().open(ViewType.VUserGift, getActivity(), IntentFactory.intentForContentId(userId));
	}

	/**
	 * Shows or hides the detail rows. The caller must be logged in. For another user's profile,
	 * the caller also has to pass a real-name status check and a VIP tier check; if either fails,
	 * a dialog or VIP page opens instead and nothing toggles.
	 */
	void toggleDetails() {
		if (!checkLogin()) {
			return;
		}

        if (UserSession.userId.longValue() != userId) {
            // Status 1 or 2 passes; any other value opens the authentication prompt. The cached
            // profile is used first, with VerificationDao as the fallback; if both return null, no
            // status check applies.
            Verification verification = CallDataHolder.getInstance().getUser(UserSession.userId.longValue(), true).verification;
            if (verification != null) {
                int realstatus = verification.realStatus;
                if (realstatus != 1 && realstatus != 2) {
                    showAuthDialog();
                    return;
                }
            } else {
                Verification otherAuthModel = VerificationDao.loadFullProfile(UserSession.userId.longValue());
				if (otherAuthModel != null) {
					int realstatus = otherAuthModel.realStatus;
					if (realstatus != 1 && realstatus != 2) {
                        showAuthDialog();
						return;
					}
				}
            }

			//vip
			int vipId =PrivilegeChecker.getTier3Code(UserSession.getUserDetail(true));
			// A nonzero tier code routes to the VIP introduction page through NavRouter and skips
			// the toggle.
			if(vipId !=0){
				NavRouter.NavContext navCtx = NavRouter.obtain(true);
				navCtx.context = getActivity();
				navCtx.type = vipId;
				navCtx.pending = true;
				navCtx.title = ResUtils.getString(R.string.vip_privilege_see_introduction);
				NavRouter.applyExtras(null,navCtx);
				return;
			}

		}
		// show or hide the detail section
		if (detailsExpanded) {
			detailsExpanded = false;
			detailLabels.setVisibility(View.GONE);
			expandArrow.setImageResource(R.drawable.icon_arrow_down);
		}else {
			detailsExpanded = true;
			detailLabels.setVisibility(View.VISIBLE);
			expandArrow.setImageResource(R.drawable.icon_arrow_up);
			// Message 1 is queued rather than handled inline, so fullScroll runs in a later
			// message after the detail labels became visible.
			uiHandler.sendMessage(uiHandler.obtainMessage(1));
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * builds this controller. Codes: 0 shows msg.obj as a tip, 1 scrolls to the bottom, 3 reports
	 * the follow result and broadcasts event 176 with nofince 173.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0: { // message
					if (msg.obj != null) {
						Dialogs.showTipDialog(getActivity(), msg.obj.toString());
					}
					break;
				}
				case 1: { // show more
					scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
					break;
				}
				case 3: { // follow
					RecordParams flag = (RecordParams)msg.obj;
					Dialogs.showMessage(getActivity(),flag.isFlagged()?R.string.msg_guanzhu:R.string.msg_guanzhu_cancel);
					Intent intent = new Intent();
					intent.putExtra("nofince", 173);
					EventBus.getDefault().post(176, intent);
					break;
				}
			}
			// Calling the superclass afterwards keeps the standard callback and handleMessage
			// delivery in place.
			super.dispatchMessage(msg);
		}
	};

	/**
	 * The caller must be logged in. The dialog keeps the arguments from its first creation, while
	 * the target id is set again on every show.
	 */
	public void showReportDialog() {
		if (!checkLogin()) {
			return;
		}
		if (reportDialog == null) {
			reportDialog = new GiftPurchaseDialog(getActivity());
			reportDialog.setPayArgs(32, userId);
		}
		reportDialog.setTargetId(userId);
		reportDialog.show();
	}

	/**
	 * Choosing ok opens real-name authentication; cancel only closes the dialog.
	 */
	void showAuthDialog() {
		SelectDialog2 dlg = new SelectDialog2(getContext());
		dlg.setTitle(R.string.s_tip_desc2);
		dlg.setBodyTextRes(R.string.s_need_auth);
		dlg.setCancelable(true);
		dlg.setButtons(DialogType.ok_cancel,
				new SelectDialog2.OnPickListener() {
					@Override
					public void onPick(DialogPick choice,
									   SelectDialog2 criteria, Object userData,
									   Object userData2) {
						if (choice == DialogPick.ok) {
							ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
						}
					}
				});
		dlg.setButtonTextsRes(R.string.confirm, R.string.cancel);
		dlg.show();
	}

	/**
	 * Toggles the follow state of the shown user. It does nothing on the viewer's own profile,
	 * when the login check fails, or while a previous request is still running.
	 */
	public void refreshFollowStatus() {
		if (userId == UserSession.userId.longValue()) { // myself
			return;
		}
		if (!checkLogin()) {
			return;
		}
		// The flag is read and set to true inside one block; a caller that finds it true returns
		// without queueing a second request.
		synchronized(requesting) {
			if ((Boolean)requesting) {
				return;
			}
			requesting = true;
		}
		TaskQueue takes = new TaskQueue();
		takes.setConsumer(followCallback);
		takes.start();
	}

	/**
	 * Sends the opposite of relation.followed. On success (tag true) it updates relation and sends
	 * code 3; otherwise it sends code 0 with the key text as the message. Both paths go through
	 * uiHandler for display.
	 */
	TaskListener followCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task parent) {
			RelationParams param = new RelationParams();
			param.setId(userId);
			param.setFlagged(!relation.followed);
			param.setFollow();
			Task follower = UserRequests.updateUserFlag(param);
			if ((Boolean)follower.getTag()) {
				relation.followed = param.isFlagged();
				Message msg = uiHandler.obtainMessage(3, param);
				uiHandler.sendMessage(msg);
			}else {
				uiHandler.sendMessage(uiHandler.obtainMessage(0, follower.getKey().toString()));
			}
			// Cleared on both outcomes, so the next refreshFollowStatus call can start a new
			// request.
			requesting = false;
		}
	};

	/**
	 * Returns null until bindProfile has run at least once.
	 */
	public RelationInfo getRelation() {
		return relation;
	}

	/**
	 * In the dialog callback, id 5 is the voice path and id 6 the video path, and data carries the
	 * target id as a Long. Both users are judged again; without judge info the call starts free of
	 * charge (0). The id only gates the call, and the call itself always targets this view's
	 * userId.
	 */
	protected void showCallPermissionDialog(int type) {
		ActionDialog dialog = new ActionDialog(getContext(),type,profile,null);
		dialog.setCallback(new TripleCallback() {
			@Override
			public void onTriple(int id, Object data, Object extData, Object userData) {
				switch (id){
					case 5:
						long targetId0 = (Long)data;
						if(targetId0 > 0){
							UserDetail me =CallDataHolder.getInstance().getUser(UserSession.userId.longValue(),true);
							UserDetail other =CallDataHolder.getInstance().getUser(targetId0,true);
							// NEED_REAL_FRIEND offers authentication or calling anyway. CALL
							// starts with free 0, TA_PAY_CALL with free 1, and unlisted outcomes
							// show the not-open message.
							if(CallJudge.hasJudgeInfo(other, me)){
								switch (CallJudge.judgeCallStatusByTypeA(other, me)) {
									case NEED_REAL:
										showAuthAlert(R.string.s_password_realAuth);
										break;
									case NEED_REAL_FRIEND:
										showCallConfirm(0);
										break;
									case NEED_FRIEND:
										Dialogs.showMessage(getContext(), R.string.s_call_tip_not_friend_call);
										break;
									case CALL:
										startAudioCall(0);
										break;
									case TA_PAY_CALL:
										startAudioCall(1);
										break;
									default:
										Dialogs.showMessage(getContext(), R.string.s_call_tip_not_open_voice);
										break;
								}
							}else{
								startAudioCall(0);
							}
						}
						break;
					case 6:
						long targetId1 = (Long)data;
						if(targetId1 > 0){
							UserDetail me =CallDataHolder.getInstance().getUser(UserSession.userId.longValue(),true);
							UserDetail other =CallDataHolder.getInstance().getUser(targetId1,true);
							if(CallJudge.hasJudgeInfo(other, me)){
								switch (CallJudge.judgeCallStatusByTypeB(other, me)) {
									case NEED_REAL:
										showAuthAlert(R.string.s_password_realAuth);
										break;
									case NEED_REAL_FRIEND:
										showCallConfirm(1);
										break;
									case NEED_FRIEND:
										Dialogs.showMessage(getContext(), R.string.s_call_tip_not_friend_video);
										break;
									case CALL:
										startVideoCall(0);
										break;
									case TA_PAY_CALL:
										startVideoCall(1);
										break;
									default:
										Dialogs.showMessage(getContext(), R.string.s_call_tip_not_open_video);
										break;
								}
							}else{
								startVideoCall(0);
							}
						}
						break;
				}
			}
		});
		dialog.show();
	}

    /**
     * Same ok-goes-to-authentication dialog as showAuthDialog, with a caller-chosen body text.
     */
    public void showAuthAlert(int resId){
        SelectDialog2 dlg = new SelectDialog2(getContext());
        dlg.setTitle(R.string.s_tip_desc2);
        dlg.setBodyTextRes(resId);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick choice, SelectDialog2 criteria, Object userData, Object userData2) {
                if (choice == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        dlg.setButtonTextsRes(R.string.confirm, R.string.cancel);
        dlg.show();
    }

    /**
     * Ok opens authentication; any other pick, including the call button, starts the call with
     * free 0. Type 0 is voice, 1 is video, and any other type does nothing.
     */
    void showCallConfirm(final int type){
		SelectDialog2 dlg = new SelectDialog2(getContext());
		dlg.setTitle(R.string.s_tip_desc2);
		dlg.setBodyTextRes(R.string.s_call_tip_repeat_real_auth_message);
		dlg.setCancelable(true);
		dlg.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
			@Override
			public void onPick(DialogPick choice, SelectDialog2 criteria, Object userData, Object userData2) {
				if (choice == DialogPick.ok) {
					ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
				}else {
					switch (type) {
						case 0: // 语音
							startAudioCall(0);
							break;
						case 1: // 视频
							startVideoCall(0);
							break;
					}
				}
			}
		});
		dlg.setButtonTextsRes(R.string.confirm, R.string.j_call);
		dlg.show();
	}


	/**
	 * If a call instance already exists, confirmCall asks before starting another one; otherwise
	 * the call starts right away. free is passed through unchanged.
	 */
	public void startVideoCall(int free) {
		if (CallManager.hasInstance()) {
			confirmCall(CallChatTypeEnum.VIDEO,free);
		} else {
			CallStarter.startCall(getActivity(), userId, CallChatTypeEnum.VIDEO, free);
		}
	}

	public void startAudioCall(int free) {
		if (CallManager.hasInstance()) {
			confirmCall(CallChatTypeEnum.AUDIO,free);
		} else {
			CallStarter.startCall(getActivity(), userId, CallChatTypeEnum.AUDIO, free);
		}
	}

	/**
	 * Stores the profile and refreshes every section from it, including both label groups.
	 * needUpdateVipInfo decides whether the guard view is reinitialised; event 182 passes false.
	 */
	public void bindProfile(UserDetail userdetail, boolean needUpdateVipInfo) {
        this.profile =userdetail;
        if (profile.relation != null) {
            relation = profile.relation;
        }
		if (relation == null) {
			relation = new RelationInfo();
		}

		// The self badge appears only on the viewer's own profile, and each case formats
		// u_gender_view with its own string resource.
		if (userdetail.userId == UserSession.userId.longValue()){
            selfBadge.setVisibility(View.VISIBLE);
			genderText.setText(ResUtils.getFormattedString(R.string.u_gender_view, 2131690695));
        }else {
            selfBadge.setVisibility(View.GONE);
			genderText.setText(ResUtils.getFormattedString(R.string.u_gender_view, 2131690691));
        }
        idText.setText(String.valueOf(profile.likes));
        //签名
        if (!StringUtils.isEmpty(profile.hobby)) {
            FaceHelper.setFaceText(signatureText,profile.hobby);
            signatureLayout.setVisibility(View.VISIBLE);
        }else {
            signatureLayout.setVisibility(View.GONE);
        }
		// The three counters show distance, longitude and latitude converted with
		// NumberUtil.toInt, and each icon uses the level VipUtils derives from the same value.
		thirdStatText.setText(""+NumberUtil.toInt(profile.distance));
		secondStatText.setText(""+NumberUtil.toInt(profile.longitude));
		firstStatText.setText(""+NumberUtil.toInt(profile.latitude));

		// A status of 1 switches the first icon to level category 2; every other status uses
		// category 1.
		if (profile.status ==1){
			ImageLoadHelper.loadResized(getContext(), firstStatIcon,ApiRequests.getLevelIconUrl(2, VipUtils.getLevelByExp(profile.latitude)),0,0);
		}else {
			ImageLoadHelper.loadResized(getContext(), firstStatIcon,ApiRequests.getLevelIconUrl(1, VipUtils.getLevelByExp(profile.latitude)),0,0);
		}

		ImageLoadHelper.loadResized(getContext(), secondStatIcon,ApiRequests.getLevelIconUrl(3, VipUtils.getLevelByExp(profile.longitude)),0,0);
		ImageLoadHelper.loadResized(getContext(), thirdStatIcon,ApiRequests.getLevelIconUrl(4, VipUtils.getLevelByExp(profile.distance)),0,0);

		baseInfoLabels.setItems(buildBaseInfoItems());
		detailLabels.setItems(buildDetailItems());

		// The call section is filled only when price exists and videoStatus is nonzero. Both price
		// texts get the same string, formatted with no arguments.
		if (profile.price !=null){
			int videoStatus =profile.price.videoStatus;
			if(videoStatus != 0){
				//开通状态
				FaceHelper.setDefaultFaceText(titleTagText,profile.price.talkName);
				audioPriceText.setText(ResUtils.formatResString(R.string.s_free_text_two_param, new Object[]{}));
				videoPriceText.setText(ResUtils.formatResString(R.string.s_free_text_two_param, new Object[]{}));

				// Voice and video status map the same way: 1 to state_6, 2 to state_5, 4 to
				// state_8, and anything else to state_4.
				int voicedatingStatus = profile.price.voiceStatus;
				switch (voicedatingStatus){
					case 1:
						audioStatusText.setText(getResources().getString(R.string.state_6));
						break;
					case 2:
						audioStatusText.setText(getResources().getString(R.string.state_5));
						break;
					case 4:
						audioStatusText.setText(getResources().getString(R.string.state_8));
						break;
					default:
						audioStatusText.setText(getResources().getString(R.string.state_4));
						break;
				}

				int videodatingStatus = profile.price.videoStatus;
				switch (videodatingStatus){
					case 1:
						videoStatusText.setText(getResources().getString(R.string.state_6));
						break;
					case 2:
						videoStatusText.setText(getResources().getString(R.string.state_5));
						break;
					case 4:
						videoStatusText.setText(getResources().getString(R.string.state_8));
						break;
					default:
						videoStatusText.setText(getResources().getString(R.string.state_4));
						break;
				}
			}
		}

		// With tags the section shows them. Without tags, the viewer's own profile shows the empty
		// hint and hides the scroller, while another user's profile hides the whole section.
		if(profile.personalityTags!=null && profile.personalityTags.size()>0){
			tagsLayout.setVisibility(View.VISIBLE);
			emptyTagText.setVisibility(View.GONE);
			tagScroll.setVisibility(View.VISIBLE);
			tagLayout.setTags(profile.personalityTags,false);
		}else {
			if(this.profile.userId == UserSession.userId.longValue()) {
				tagsLayout.setVisibility(View.VISIBLE);
				emptyTagText.setVisibility(View.VISIBLE);
				tagScroll.setVisibility(View.GONE);
			}else {
				tagsLayout.setVisibility(View.GONE);
			}
		}

		if (this.profile.verification!=null){

			//real
			if(this.profile.verification.realStatus == 1){
				// A status of 1 counts as verified (highlighted icon and auth colour) for
				// real-name, email and ID card alike; a missing verification object shows all
				// three as unverified.
				statusIconOne.setImageResource(R.drawable.tag_guan_id_c);
				statusTextOne.setTextColor(ResUtils.getColor(R.color.user_value_text_auth));
			}else {
				statusIconOne.setImageResource(R.drawable.tag_guan_id_normal);
				statusTextOne.setTextColor(ResUtils.getColor(R.color.user_value_text));
			}

			//email
			if(this.profile.verification.emailStatus == 1){
				statusIconThree.setImageResource(R.drawable.tag_guan_email_c);
				statusTextThree.setTextColor(ResUtils.getColor(R.color.user_value_text_auth));
			}else {
				statusIconThree.setImageResource(R.drawable.tag_guan_email_normal);
				statusTextThree.setTextColor(ResUtils.getColor(R.color.user_value_text));
			}

			//idcard
			if(this.profile.verification.idCardStatus ==1){
				statusIconTwo.setImageResource(R.drawable.tag_guan_idnum_c);
				statusTextTwo.setTextColor(ResUtils.getColor(R.color.user_value_text_auth));
			}else {
				statusIconTwo.setImageResource(R.drawable.tag_guan_idnum_normal);
				statusTextTwo.setTextColor(ResUtils.getColor(R.color.user_value_text));
			}
		}else {
			statusIconOne.setImageResource(R.drawable.tag_guan_id_normal);
			statusIconThree.setImageResource(R.drawable.tag_guan_email_normal);
			statusIconTwo.setImageResource(R.drawable.tag_guan_idnum_normal);

			statusTextOne.setTextColor(ResUtils.getColor(R.color.user_value_text));
			statusTextTwo.setTextColor(ResUtils.getColor(R.color.user_value_text));
			statusTextThree.setTextColor(ResUtils.getColor(R.color.user_value_text));
		}
		if (needUpdateVipInfo){
			guardView.setInitData(profile);
		}
	}

	/**
	 * A true tag with a Group key holding items builds the photo rows; any other result shows the
	 * empty guide, whose text differs for the own and other profiles.
	 */
	void onPhotoWallLoaded(Task parent) {
		if ((parent.getTag() != null) && (Boolean) parent.getTag()) {
			final Group group = (Group) parent.getKey();
			if (group.itemCount() > 0) {
				// Rows are built in a layout callback so the container's width is known. The
				// listener removes itself first, so the build runs only once.
				photoWallLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						photoWallLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						photoWallLayout.removeAllViews();
						int width = photoWallLayout.getWidth();
						// The width is divided by the scaled 75-unit cell size, e.g. 600 px at
						// scale(75)=150 gives 4 images per row. A result of 0 or less, as with a
						// zero width, falls back to 8.
						int max =width/ScreenUtils.scale(75);
						if (max <=0 || max ==8){
							max =8;
						}
						// Adds at most 3 rows, each filled from the same group with the same
						// maximum; the item count is checked again before each row.
						for(int i=0; group.itemCount() >0 &&i<3;i++){
							ImageOverlyList row = new ImageOverlyList(getContext());
							row.setPhysicsImageSize(35);
							row.setPhysicSpace(-40);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.topMargin=ScreenUtils.scale(10);
							row.setLayoutParams(params);
							row.setMaxCount(max);
							row.addItems(group, true);
							photoWallLayout.addView(row);
						}
					}
				});
				photoWallLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				return;
			}
		}

		emptyView.setCompactMode();
		emptyView.setIcoSize(60);
		int type =4;
		emptyView.setDuideType(type, false);

		if (userId == UserSession.userId.longValue()) {
			emptyView.setMessage(R.string.s_had_no_upload_photo_text);
			emptyView.setSubMessage(R.string.s_had_no_upload_photo_text_tip);
		}else{
			emptyView.setMessage(R.string.s_had_no_upload_photo_text2);
			emptyView.setSubMessage(R.string.s_had_no_upload_photo_text_tip2);
		}

	}

	/**
	 * Touching outside does not close this dialog, but back does; only ok starts the call, with
	 * the given media type and free value.
	 */
	void confirmCall(final CallChatTypeEnum mediaType, final int free) {
		SelectDialog2 dialog = new SelectDialog2(getContext());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.s_tip_desc2);
		dialog.setBodyTextRes(R.string.s_call_tip_call_them_message);
		dialog.setCancelable(true);
		dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
			@Override
			public void onPick(DialogPick choice, SelectDialog2 criteria, Object userData, Object userData2) {
				if (choice == DialogPick.ok) {
					CallStarter.startCall(getActivity(), userId, mediaType,free);
				}
			}
		});
		dialog.setButtonTextsRes(R.string.call, R.string.cancel);
		dialog.show();
	}

}
