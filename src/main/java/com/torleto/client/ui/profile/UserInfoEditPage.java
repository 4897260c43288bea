/*
 * Shows the signed-in user's profile as rows of two SettingListViews, each row keyed by an integer
 * id, and lets the user edit them. init checks permission, builds the rows, loads the option lists
 * and starts a TaskQueue. That queue reads the cached profile or fetches it, and fillUserInfo then
 * writes the values into the rows. A row tap reaches itemListener with the row id: most rows open
 * another screen, while rows 10, 11 and 14 open an OptionPicker. A picker choice sets pickerType
 * and a selected index, which pickerResultCallback sends through UserRequests.setUserLevel and
 * writes back to the row on success. Edits made on other screens return as piping events on key
 * 184, whose "nofince" extra picks the row to refresh.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.CityDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.options.OptionLists;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.Verification;
import com.torleto.client.data.user.Voice;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.api.UserRequests;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.layout.SettingListView;
import com.torleto.client.widget.picker.OptionPicker;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.events.piping.PipingBus;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoEditPage extends ClientPage {
	
	/**
	 * Each picker is rebuilt on every tap by its show*OptionPicker method: S serves row 10, T row
	 * 11 and U row 14.
	 */
	private OptionPicker pickerS;
	private OptionPicker pickerT;
	private OptionPicker pickerU;
	
	/**
	 * Stays null until a load succeeds; fillUserInfo does nothing while it is null, and
	 * itemListener cases 2, 6 and 7 check it before reading fields.
	 */
	UserDetail userInfo=null;
	RelativeLayout headerLayout;
	CircleImageView avatarView;
	SettingListView infoList;
	SettingListView settingList;
	DialogToast loadingDialog;

	/**
	 * Seeded from the profile in fillUserInfo and preselected when a picker opens. A picker choice
	 * overwrites the index before its request; the index is then sent as the request value and, on
	 * success, used as the position in the matching option list.
	 */
	private int selectedSIndex = 0,selectedTIndex=0,selectedUIndex=0;

	/**
	 * fillUserInfo indexes these lists by wealth (0..6), popularity (0..1) and matchScore (0..8),
	 * so they need at least 7, 2 and 9 entries.
	 */
	private List<String> sOptions = new ArrayList<String>();
	private List<String> tOptions = new ArrayList<String>();
	private List<String> uOptions = new ArrayList<String>();
	/**
	 * Set to 5, 6 or 8 by the picker listeners before their queue starts; pickerResultCallback
	 * uses it to pick both the request and the row to update.
	 */
	private int pickerType = 0;
	
	public UserInfoEditPage(BaseActivity activity) {
		super(activity);
	}
	
	@Override
	public void init(Object intentData) {
		// Without permission 1 the activity finishes before setContentView, so no views, lists or
		// listeners are set up.
		if (!this.checkPermission(1)) {
			getActivity().finish();
			return;
		}
		setContentView(R.layout.v_user_info);
		
		// initSettingLists must run first because bindClickListeners uses headerLayout.
		// loadOptions fills the option lists before it starts the load queue, so fillUserInfo can
		// index them.
		this.initSettingLists();
		loadOptions();
		bindClickListeners();
		registerPipingListener();
		
	}
	
	private void bindClickListeners() {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_left:
					getActivity().finish();
					break;
				case R.id.rl_head:
					ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);
					break;
				}
			}
		};

		findView(R.id.iv_left).setOnClickListener(l);
		headerLayout.setOnClickListener(l);
	}

	private void initSettingLists() {
		headerLayout = (RelativeLayout) findView(R.id.rl_head);
		avatarView= (CircleImageView) findView(R.id.circleImageView1);
		infoList = (SettingListView) findView(R.id.mylist1);
		infoList.flatBackground=false;
		// Both lists share one listener; row ids do not repeat across the lists, so a single
		// switch on the id routes every tap.
		infoList.clickListener=itemListener;
		
		settingList = (SettingListView) findView(R.id.mylist2);
		settingList.flatBackground=false;
		settingList.clickListener=itemListener;

		// item ids are matched by itemListener, fillUserInfo and the piping listener
		ArrayList<ItemViewInfo> list = new ArrayList<ItemViewInfo>(8);

		// Rows appear in insertion order, not id order, so row 14 shows between rows 3 and 4.
		list.add(new ItemViewInfo(1, getResources().getString(R.string.user_info_nick_name),
				0, false));
		list.add(new ItemViewInfo(2, getResources().getString(R.string.user_info_voice),
				0, false));
		list.add(new ItemViewInfo(3, getResources().getString(R.string.vedit_address),
				0, false));
		list.add(new ItemViewInfo(14, getResources().getString(R.string.user_info_score),
				0, false));
		list.add(new ItemViewInfo(4, getResources().getString(R.string.vedit_age),
				0, false));
		list.add(new ItemViewInfo(5, getResources().getString(R.string.info_sound),
				0, false));
		list.add(new ItemViewInfo(6, getResources().getString(R.string.user_info_wall),
				0, false));
		list.add(new ItemViewInfo(7, getResources().getString(R.string.user_info_hobby),
				0, false));
		list.add(new ItemViewInfo(13, getResources().getString(R.string.user_info_personality_tags),
				0, false));
		list.add(new ItemViewInfo(8, getResources().getString(R.string.user_info_followers),
				0, false));
		infoList.setItems(list, 1);

		ArrayList<ItemViewInfo> sList = new ArrayList<ItemViewInfo>(2);
		sList.add(new ItemViewInfo(9, getResources().getString(R.string.vuser_appointments),
				0, false));
		sList.add(new ItemViewInfo(10, getResources().getString(R.string.user_info_emotion),
				0, false));
		sList.add(new ItemViewInfo(11, getResources().getString(R.string.user_info_tryst),
				0, false));
		settingList.setItems(sList, 1);

	}

	private void fillUserInfo() {
		if (userInfo != null) {
			
			if (userInfo.avatar!=null) {
				ImageLoadHelper.loadObject(getActivity(), 2, avatarView, userInfo.avatar);
			}
			if (userInfo.nickname!=null) {
				infoList.setItemContext(1,userInfo.nickname);
			}else{
				infoList.setItemContext(1,"");
			}
			
			// A missing voice or an empty body shows the ispubic_n text in title color; otherwise
			// the body is shown in highlight color.
			if (userInfo.voice != null) {
				if (StringUtils.isEmpty(userInfo.voice.body)) {
					infoList.setItemContext(2,getResources().getString(R.string.ispubic_n));
					infoList.setItemContextColor(2,ResUtils.getColor(R.color.title_txt));
				}else{
					infoList.setItemContext(2,String.valueOf(userInfo.voice.body));
					infoList.setItemContextColor(2,ResUtils.getColor(R.color.hl));
				}
			}else{
				infoList.setItemContext(2,getResources().getString(R.string.ispubic_n));
				infoList.setItemContextColor(2,ResUtils.getColor(R.color.title_txt));
			}
			
			
			if (userInfo.industry!=null) {
				// The row is filled only when industry is set; its text joins
				// CityDao.getParentName(lastActiveAt), a space and industry.
				String addressStr = CityDao.getParentName(userInfo.lastActiveAt);
				infoList.setItemContext(3,addressStr + " " +userInfo.industry);
			}else{
				infoList.setItemContext(3,getResources().getString(R.string.vw_unknown));
			}
			
			int weight = userInfo.weight;
			// A weight of zero or below is shown as unknown.
			if (weight>0) {
				infoList.setItemContext(4,String.valueOf(weight));
			}else{
				infoList.setItemContext(4,getResources().getString(R.string.vw_unknown));
			}


			Verification verification = userInfo.verification;
			// voiceSign 1 or 3 shows "verified". Otherwise the voice duration is shown in whole
			// seconds by integer division (4500 becomes "4s"), and a zero duration or missing
			// voice shows the record prompt.
			if (verification != null && (verification.voiceSign == 1 || verification.voiceSign == 3)) {
				infoList.setItemContext(5,getResources().getString(R.string.verified));
				infoList.setItemContextColor(5,ResUtils.getColor(R.color.hl));
			} else {
				if (userInfo.voice != null) {
					if(userInfo.voice.duration > 0){
						infoList.setItemContext(5,userInfo.voice.duration / 1000 + "s");
						infoList.setItemContextColor(5,ResUtils.getColor(R.color.hl));
					}else{
						infoList.setItemContext(5,getResources().getString(R.string.cmd_record));
						infoList.setItemContextColor(5,ResUtils.getColor(R.color.title_txt));
					}
				} else {
					infoList.setItemContext(5,getResources().getString(R.string.cmd_record));
					infoList.setItemContextColor(5,ResUtils.getColor(R.color.title_txt));
				}
			}
			
			if (userInfo.getPics()!=null && userInfo.getPics().size() > 0) {
				infoList.setItemContext(6, String.valueOf(userInfo.getPics().get(0)));
			}else{
				infoList.setItemContext(6,getResources().getString(R.string.vw_unknown));
			}

			if(!StringUtils.isEmpty(this.userInfo.hobby)){
				infoList.setItemContext(7,String.valueOf(this.userInfo.hobby));				
			}else{
				infoList.setItemContext(7,getResources().getString(R.string.vw_unknown));
			}

			
			int followers = this.userInfo.followers;
			// A negative count leaves the row's text as it was.
			if (followers >= 0) {
				this.infoList.setItemContext(8, String.valueOf(followers));
			}

			
			int empt = this.userInfo.wealth;
			
			// Only 0..6 is accepted: wealth 3 sets selectedSIndex to 3 and shows sOptions.get(3),
			// while 7 or -1 shows unknown and leaves the index at its previous value.
			if (empt > -1 && empt < 7) {
				this.selectedSIndex = empt;
				settingList.setItemContext(10, this.sOptions.get(empt));
			}else{
				settingList.setItemContext(10, getResources().getString(R.string.vw_unknown));				
			}

			
			int tempt = this.userInfo.popularity;
			
			// Only popularity 0 or 1 is accepted, with the same handling as the block above.
			if (tempt > -1 && tempt < 2) {
				this.selectedTIndex = tempt;
				settingList.setItemContext(11, this.tOptions.get(tempt));
			}else{
				settingList.setItemContext(11, getResources().getString(R.string.vw_unknown));	
			}
			
			List<UserPersonalityTagInfo> ptList = this.userInfo.personalityTags;
			if (ptList!=null && ptList.size() > 0) {
				infoList.setItemContext(13, this.buildPersonalityTagsText());
			}else{
				infoList.setItemContext(13,getResources().getString(R.string.vw_unknown));
			}
			
			int levelTempt = this.userInfo.matchScore;
			
			// Only matchScore 0..8 is accepted.
			if (levelTempt > -1 && levelTempt < 9) {
				this.selectedUIndex = levelTempt;
				infoList.setItemContext(14, this.uOptions.get(levelTempt));
			}else{
				infoList.setItemContext(14,getResources().getString(R.string.vw_unknown));	
			}

		}

	}

	/**
	 * The code argument is the row id from initSettingLists; ids 12 and any other unmatched value
	 * do nothing.
	 */
	CodeCallback itemListener = new CodeCallback() {
		@Override
		public void onCode(int code, Object data) {
			Intent intent =null;
			switch (code) {
			case 1:
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateName, getActivity(), null);
				break;
			case 2:
				// The voice body is passed under type 1; a null userInfo, voice or body becomes
				// "".
				Voice voice = userInfo != null ? userInfo.voice : null;
				if (voice!=null) {
					if (voice.body!=null) {
						intent = IntentFactory.intentUserInfo(1, voice.body);
					}else{
						intent = IntentFactory.intentUserInfo(1, "");
					}
				}else{
					intent = IntentFactory.intentUserInfo(1, "");
				}
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateUserInfo, getActivity(), intent);
				break;
			case 3:
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateCity, getActivity(), null);
				break;
			case 4:
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateAge, getActivity(), null);
				break;
			case 5:
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateSound, getActivity(), null);
				break;
			case 6:
				// An empty picsJson sends "" under type 2; otherwise the first picture is sent
				// when it is non-null and non-empty.
				if (userInfo == null || StringUtils.isEmpty(userInfo.picsJson)) {
					intent = IntentFactory.intentUserInfo(2, "");
				}else{
					if (userInfo.getPics().get(0)!=null && userInfo.getPics().get(0).length() > 0) {
						intent = IntentFactory.intentUserInfo(2, userInfo.getPics().get(0));
					}else{
						intent = IntentFactory.intentUserInfo(2, "");
					}	
				}
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateUserInfo, getActivity(), intent);
				break;
			case 7:				
				String hobby = userInfo != null ? userInfo.hobby : null;
				if(hobby!=null){
					intent = IntentFactory.intentUserInfo(3, hobby);
				}else{
					intent = IntentFactory.intentUserInfo(3, "");
				}
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateUserInfo, getActivity(),intent);
				break;
			case 8:				
				TagNavigator.openTag(getContext(), ServerTag.open_userLevelInfo, null);
				break;
			case 9:
				ActivityNavigator.getInstance().open(ViewType.VUserAppointment, getActivity(), null);
				break;
			case 10:
				// Rebuilding the picker before show() makes it preselect the current
				// selectedSIndex.
				showSOptionPicker();
				pickerS.show();
				break;	
			case 11:
				showTOptionPicker();
				pickerT.show();
				break;		
			case 13:
				ActivityNavigator.getInstance().open(ViewType.VUserPersonalityTag, getActivity(), null);
				break;	
			case 14:
				showUOptionPicker();
				pickerU.show();
				break;	
			}
		}
	};
	
	
	/**
	 * One listener handles both phases. With fromHandler false it loads the profile and sends UI
	 * work through handler. With fromHandler true it gets the Task added to the owner queue.
	 */
	private TaskListener userLoadCallback=new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			
			// The first phase tries the cache first, and a hit fills the rows through message 0.
			// On a miss it asks the server: a non-null key passes the request Task to the handler
			// phase and cancels the queue. A value of 304 with no profile sends message 1, which
			// shows an error and finishes; any other outcome does nothing.
			if (!task.fromHandler) {
				userInfo = UserProfileDao.getProfile(UserSession.userId.longValue());
				if (userInfo!=null) {
					handler.sendEmptyMessage(0);
				}else{
					Task post = UserRequests.getUserInfo(UserSession.userId.longValue());
					if (post.getKey() != null) {
						task.getOwnerQueue().addResult(post);
						task.getOwnerQueue().cancel();
					} else if(post.getValue()!=null && post.getValue().equals(304)){
						if (userInfo == null) {
							handler.sendEmptyMessage(1);
						}
					}
				}
			}else{
				// A false tag shows the key as error text. A true tag casts the key to UserDetail,
				// stores it and refills the rows.
				if (task.getTag()!=null) {
					if (task.getTag().equals(false)) {
						Dialogs.showTipDialog(getActivity(), task.getKey().toString());
					}else if(task.getTag().equals(true)){
						userInfo= (UserDetail) task.getKey();
						handler.sendEmptyMessage(0);
					}
				}
				
			}
			
		}};
		
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only messages 0 and 1 are handled; any other what value is ignored.
				switch(msg.what){
				case 0:
					fillUserInfo();
					break;
				case 1:
					Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.un_error));
					getActivity().finish();
					break;
				}
			}
		};
	

	
	private void registerPipingListener() {
		// The listener watches key 184 and uses the nofince extra to choose a row. A value it does
		// not list, such as the 180 that pickerResultCallback posts, is ignored here.
		EventRegistry sp = new EventRegistry();
		sp.addListener(184, new EventListener<Integer>() {

			@Override
			public void onEvent(Integer key, Object data, Object sender) {
				if (data instanceof Intent) {
					Intent intent = (Intent) data;
					int temp = intent.getIntExtra("nofince", -1);
					switch (temp) {
					case 170:
						infoList.setItemContext(1, UserProfileDao.getSelfNote());
						break;
					case 171:
						// When userInfo.voice is present, it writes to userInfo as well so
						// that a later tap on row 2 passes the new text.
						String voiceBody = UserProfileDao.getSelfTagByIndex(1);
						if (userInfo.voice != null) {
							userInfo.voice.body = voiceBody;
						}
						infoList.setItemContext(2, voiceBody);
						break;
					case 172:
						infoList.setItemContext(3, UserProfileDao.getSelfLocation());
						break;
					case 173:
						infoList.setItemContext(4, UserProfileDao.getSelfCode());
						break;
					case 174:
						infoList.setItemContext(5, getResources().getString(R.string.verified));
						infoList.setItemContextColor(5,ResUtils.getColor(R.color.hl));
						break;
					case 175:
						// picsJson is replaced before getPics() re-reads it; an empty list leaves
						// row 6 unchanged.
						userInfo.picsJson=UserProfileDao.getSelfTagByIndex(2);
						ArrayList<String> picsList = userInfo.getPics();
						if (picsList!=null && picsList.size() > 0) {
							infoList.setItemContext(6, picsList.get(0));
						}
						break;
					case 176:
						userInfo.hobby = UserProfileDao.getSelfTagByIndex(3);
						infoList.setItemContext(7, userInfo.hobby);
						break;
					case 168:
						// Reloads the avatar text, then reloads the image from it.
						userInfo.avatar= UserProfileDao.getProfileText(UserSession.userId);
						ImageLoadHelper.loadObject(getActivity(), 2, avatarView, userInfo.avatar);
						break;	
					case 182:
						// Replaces the whole userInfo with the copy from CallDataHolder before
						// rebuilding the tag row from it.
						userInfo=CallDataHolder.getInstance().getUserDetail(UserSession.userId.longValue(), true);
						List<UserPersonalityTagInfo> list = userInfo.personalityTags;
						if (list!=null && list.size() > 0) {
							infoList.setItemContext(13, buildPersonalityTagsText());
						} else {
							infoList.setItemContext(13,getResources().getString(R.string.vw_unknown));
						}
						break;
					}
				}
			}

		});
		this.registerPipeListener(sp);

	}
	
	
	private void showLoading() {
		// The dialog is created once and reused; pickerResultCallback dismisses it in its handler
		// phase.
		if (loadingDialog == null) {
			loadingDialog = new DialogToast(getActivity(), false);
			loadingDialog.setIcon(DialogsIco.LoadIng);
			loadingDialog.setText(getResources().getString(R.string.cmd_loading));
		}
		loadingDialog.showForSeconds(0);

	}
	
	private String buildPersonalityTagsText() {
		// Joins the non-empty m_name values with the full-width comma "，" and removes the trailing
		// one, so "A", "" and "B" give "A，B". With no names it returns "". Callers check that
		// personalityTags is non-null and non-empty.
		String resultStr = "";
		List<UserPersonalityTagInfo> list = userInfo.personalityTags;
		for (UserPersonalityTagInfo info : list) {
			if(!StringUtils.isEmpty(info.m_name)){
				resultStr += info.m_name + "，";
			}
		}
		if (resultStr.length()>0) {
			resultStr = resultStr.substring(0, resultStr.length()-1);
		}
		return resultStr;
	}
	
	private void showTOptionPicker() {
		OptionPicker.Builder builder = new OptionPicker.Builder(getActivity(), new OptionPicker.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				// 返回的分别是三个级别的选中位置
				pickerType = 6;
				// The index is stored before the request, so the next time this picker opens it
				// preselects this choice whatever the outcome.
				selectedTIndex = options1;
				showLoading();
				TaskQueue tq = new TaskQueue();
				tq.setConsumers(pickerResultCallback, pickerResultCallback);
				tq.start();
			}
		});
		builder.setCancelable(true);
		builder.setTitleColor(R.color.pick_title);
		builder.setTextSize(21);
		builder.setSelectedOption(selectedTIndex);
		builder.setBackgroundColor(0xffffff);
		builder.setContainer(null);
		pickerT = builder.build();
		pickerT.setOptions(this.tOptions);
	}
	
	private void loadOptions() {
		// The lists are appended, not replaced; init is the only caller, so they are filled once.
		OptionLists ol = new OptionLists();
		this.sOptions.addAll(ol.getEmotionOptions());
		this.tOptions.addAll(ol.getTrystOptions());
		this.uOptions.addAll(ol.getEduOptions());

		TaskQueue tq = new TaskQueue();
		tq.setConsumers(userLoadCallback, userLoadCallback);
		tq.start();
	}
	
	private void showUOptionPicker() {
		OptionPicker.Builder builder = new OptionPicker.Builder(getActivity(), new OptionPicker.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				// 返回的分别是三个级别的选中位置
				pickerType = 8;
				selectedUIndex = options1;
				showLoading();
				TaskQueue tq = new TaskQueue();
				tq.setConsumers(pickerResultCallback, pickerResultCallback);
				tq.start();
			}
		});
		builder.setCancelable(true);
		builder.setTitleColor(R.color.pick_title);
		builder.setTextSize(21);
		builder.setSelectedOption(selectedUIndex);
		builder.setBackgroundColor(0xffffff);
		builder.setContainer(null);
		pickerU = builder.build();
		pickerU.setOptions(this.uOptions);
	}
	
	private void showSOptionPicker() {
		OptionPicker.Builder builder = new OptionPicker.Builder(getActivity(), new OptionPicker.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				// 返回的分别是三个级别的选中位置
				pickerType = 5;
				selectedSIndex = options1;
				showLoading();
				TaskQueue tq = new TaskQueue();
				tq.setConsumers(pickerResultCallback, pickerResultCallback);
				tq.start();
			}
		});
		builder.setCancelable(true);
		builder.setTitleColor(R.color.pick_title);
		builder.setTextSize(21);
		builder.setSelectedOption(selectedSIndex);
		builder.setBackgroundColor(0xffffff);
		builder.setContainer(null);
		pickerS = builder.build();
		pickerS.setOptions(this.sOptions);
	}
	
	private TaskListener pickerResultCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if(!task.fromHandler){
				Task post = null;
				// Type 8 sends setUserLevel(9, selectedUIndex), 6 sends (6, selectedTIndex) and 5
				// sends (5, selectedSIndex). The returned Task is then added as the queue result
				// and the queue cancelled.
				switch (pickerType) {
				case 8:
					post = UserRequests.setUserLevel(9, selectedUIndex);
					break;
				case 6:
					post = UserRequests.setUserLevel(6, selectedTIndex);
					break;
				case 5:
					post = UserRequests.setUserLevel(5, selectedSIndex);
					break;
				}
				task.getOwnerQueue().addResult(post);
				task.getOwnerQueue().cancel();

			}else{
				// The loading dialog is shown by showLoading before the queue starts, so it is
				// closed here whatever the outcome.
				loadingDialog.dismiss();
				if (task.getTag()!=null) {
					if (task.getTag().equals(false)) {
						// on error
						Dialogs.showTipDialog(getActivity(), task.getKey().toString());
					} else if (task.getTag().equals(true)) {
						Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.set_success));

						// Other listeners on key 184 learn of the change through nofince 180.
						Intent data = new Intent();
						data.putExtra("nofince", 180);
						PipingBus.getInstance().post(184, data);

						// The row is rewritten from the stored index; for example, type 6 with
						// index 1 sets row 11 to tOptions.get(1).
						switch (pickerType) {
						case 8:
							infoList.setItemContext(14, uOptions.get(selectedUIndex));
							break;
						case 6:
							settingList.setItemContext(11, tOptions.get(selectedTIndex));
							break;
						case 5:
							settingList.setItemContext(10, sOptions.get(selectedSIndex));
							break;
						}
					}
				}
			}
		}

	};
	
}
