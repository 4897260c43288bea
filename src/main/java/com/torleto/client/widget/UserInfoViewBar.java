/*
 * Fills a header bar with one user's avatar, name, VIP icon, level text, balance row and a follow
 * button. The user comes from setUserInfo or, by uid, from CallDataHolder; the follow state comes
 * from ContactSettingsDb, and refresh draws both. Tapping follow sends a request through a
 * TaskQueue and hides the button on success. An EventPipe listener is built on the first refresh
 * that binds events, reruns refresh when a matching balance event arrives, and is kept registered
 * only while the view is attached. When the avatar is missing, a profile request may post the
 * user's price as an event, but it does not redraw the bar.
 */
package com.torleto.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;
import app.json.NumberUtil;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.FollowParam;
import com.torleto.client.api.UserRequests;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.storage.ContactSettingsDb;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

public class UserInfoViewBar extends LinearLayout {
	Context context;
	UserInfo2 userInfo;
	LinearLayout container = null;
	CircleImageView avatarView = null;
	ImageView genderIcon = null;
	TextView nameView = null;
	TextView levelView;
	TextView infoView = null;
	TextView balanceView;
	TextView followButton;
	private RelationInfo styleInfo = null;
	protected EventRegistry eventHandler = null;
	private boolean eventRegistered = false;
	long uid = 0;
	/**
	 * A boxed Boolean that serves as both the in-flight flag and the monitor for followUser; the
	 * synchronized block locks whichever Boolean the field holds at that moment.
	 */
	Object requesting = false;
	/**
	 * False after markFollowed and true after markUnfollowed; it picks the button look and, in
	 * refresh, the plain name color.
	 */
	boolean lightTheme = true;

	public UserInfoViewBar(Context context) {
		super(context);
		init(context);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.avartar:
			case R.id.flag:
			case R.id.nickname:
			case R.id.content:
				// Opens the profile from the full userInfo when one is held, otherwise from the
				// uid alone.
				if (null != userInfo)
					TagNavigator.openTag(context, ServerTag.open_userInfo, IntentFactory.intentForItem(userInfo, 0));
				else
					TagNavigator.openTag(context, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(uid, 0));
				break;
			case R.id.follow_button:
				followUser();
				break;
			}
		}
	};

	private void followUser() {
		// Nothing is sent for the system user id or when requireLogin on the top activity returns
		// false. After that, the flag blocks a second tap until the task finishes.
		if (uid == UserSession.SYSTEM_USER_ID)
			return;
		if (!UserSession.requireLogin((Activity) ActivityStackBase.getInstance().peek(), true, true, 3))
			return;
		synchronized (requesting) {
			if ((Boolean) requesting)
				return;
			requesting = true;
		}
		TaskQueue queue = new TaskQueue();
		queue.setConsumer(new TaskListener() {

			@Override
			public void onTaskDone(Task task) {
				// The request is built and sent inside the queue consumer. Its result is applied
				// through followButton.post so the views change on the UI thread. A true tag means
				// success; otherwise the key text is shown.
				FollowParam param = new FollowParam();
				param.setUid(uid);
				param.setFollow(true);
				param.build();
				final Task result = UserRequests.updateUserFlag(param);
				followButton.post(new Runnable() {

					@Override
					public void run() {
						if ((Boolean) result.getTag()) {
							styleInfo.followed = true;
							// Passing true hides the button, since the argument means already
							// followed.
							setFollowButtonVisible(true);
						} else {
							Dialogs.showMessage(context, result.getKey().toString());
						}
					}

				});
				// Cleared once the result is posted, whether or not the follow succeeded.
				requesting = false;
			}

		});
		queue.start();
	}

	public UserInfoViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void registerEventListener() {
		eventHandler = new EventRegistry();
		// Reacts only to event type 176 whose sender is an Intent carrying 168 in the "nofince"
		// extra; other codes and senders are ignored.
		eventHandler.addListener(176, new EventListener() {
			@Override
			public void onEvent(Integer type, Object sender, Object data) {
				if (!(sender instanceof Intent)) {
					return;
				}
				Intent i = (Intent) sender;
				switch (i.getIntExtra("nofince", -1)) {
				case 168:
					long uid = i.getLongExtra("uid", 0);
					// The local uid comes from the event; the bar's own id is read through
					// UserInfoViewBar.this.uid.
					if(uid == UserInfoViewBar.this.uid){
						float num = i.getFloatExtra("num", 0);
						// Redraws from cached data first. A positive num then replaces the balance
						// text that refresh wrote; with num 0 the refreshed text stays.
						refresh(false, false);
						if(num > 0){
							String value = ResUtils.formatResString(R.string.user_balance, NumberUtil.formatDouble(num),VipUtils.getLevelName(VipUtils.getLevelByRecharge(num)));
							balanceView.setText(value);
						}
					}
					break;
				}
			}

		});
		EventPipe.getInstance().register(eventHandler);
		// Marked registered so that onDetachedFromWindow unregisters it.
		eventRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// eventHandler stays null until a refresh with bindEvents, so a bar never loaded that way
		// never registers; later attaches reuse the same registry.
		if (eventHandler != null && !eventRegistered) {
			EventPipe.getInstance().register(eventHandler);
			eventRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (eventHandler != null && eventRegistered) {
			EventPipe.getInstance().unregister(eventHandler);
			eventRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	public void markFollowed() {
		setModel(true);
	}
	public void markUnfollowed() {
		setModel(false);
	}

	public long getUid() {
		// A positive uid wins over userInfo, since loadUser sets only uid.
		if (uid > 0)
			return uid;
		if (userInfo != null)
			return userInfo.userId;
		return 0;
	}

	public void setUserInfo(UserInfo2 user) {
		// A null user is ignored; otherwise the bar redraws without binding events or asking the
		// server.
		if (user != null) {
			uid = user.userId;
			this.userInfo = user;
			refresh(false, false);
		}
	}

	/**
	 * Passing true gives white text on the followed background, and false gives the skin color on
	 * the plain one; updateNameColor then recolors the name.
	 */
	private void setModel(boolean like){
		if(like){
			this.lightTheme = false;
			followButton.setTextColor(Color.WHITE);
			followButton.setBackgroundResource(R.drawable.bg_transfer_followed);
		}else{
			this.lightTheme = true;
			followButton.setTextColor(ResUtils.getColor(R.color.global_skin_color));
			followButton.setBackgroundResource(R.drawable.bg_transfer);
		}
		updateNameColor();
	}

	public void loadUser(long uid, long delay) {
		this.uid = uid;
		// With a positive delay, the refresh is posted to run later. Either way it binds events
		// and may request the profile.
		if (delay > 0) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					refresh(true, true);
				}

			}, delay);

		} else {
			refresh(true, true);
		}
	}

	private void init(final Context context) {
		this.context = context;
		View convertView = View.inflate(context, R.layout.ntf_user_info_headerbar, this);
		container = (LinearLayout) convertView.findViewById(R.id.user_sum_ll);
		avatarView = (CircleImageView) convertView.findViewById(R.id.avartar);
		genderIcon = (ImageView) convertView.findViewById(R.id.flag);
		nameView = (TextView) convertView.findViewById(R.id.nickname);
		levelView = (TextView) convertView.findViewById(R.id.level);
		infoView = (TextView) convertView.findViewById(R.id.content);
		balanceView = (TextView) convertView.findViewById(R.id.user_balance);
		TextView userSub = (TextView) convertView.findViewById(R.id.user_sub);
		TextView userFans = (TextView) convertView.findViewById(R.id.user_fans);
		followButton = (TextView) convertView.findViewById(R.id.follow_button);

		avatarView.setOnClickListener(clickListener);
		infoView.setOnClickListener(clickListener);
		nameView.setOnClickListener(clickListener);
		followButton.setOnClickListener(clickListener);
	}

	void refresh(boolean bindEvents, boolean requestUserInfo) {
		// The held userInfo is reused only while its userId matches uid; otherwise CallDataHolder
		// supplies one.
		if (userInfo == null || userInfo.userId != uid)
			userInfo = CallDataHolder.getInstance().getUser(uid, true);
		// A system user gets the level view, an avatar drawn from its unread count and a name from
		// SystemUsers, and the follow button is hidden.
		if (SystemUsers.isSystemUser(userInfo.userId)) {
			levelView.setVisibility(View.VISIBLE);
			genderIcon.setVisibility(View.GONE);
			ImageLoadHelper.loadObject(context, 2, avatarView,
					Integer.valueOf(SystemUsers.getUnreadCount(userInfo.userId)));
			nameView.setText(SystemUsers.getName(userInfo.userId));
			infoView.setVisibility(View.GONE);
			setFollowButtonVisible(true);
		} else {
			// A profile request starts only when asked for and the avatar is empty.
			if (StringUtils.isEmpty(userInfo.avatar) && requestUserInfo)
				getRequestUserInfo();
			levelView.setVisibility(View.GONE);
			// When isVisible() returns true, only the event binding and timed task run, and
			// avatar, name and level keep their previous content; those are filled only in the
			// other branch.
			if (userInfo == null || userInfo.isVisible()) {
				if (bindEvents) {
					if (eventHandler == null) {
						registerEventListener();
					}
					TimedTaskHandler.scheduleTaskOnce(1, true, true);
				}
			} else {
				ImageLoadHelper.loadObject(context, 2, (ImageView) avatarView, (Object) userInfo.avatar);
				FaceHelper.setFaceText(nameView, userInfo.nickname);
				// An active tier shows the VIP icon and gives the name the skin color.
				if (PrivilegeChecker.isActiveTier(userInfo.options)) {
					genderIcon.setImageResource(VipUtils.getVipIconRes(userInfo.options.type));
					genderIcon.setVisibility(View.VISIBLE);
					nameView.setTextColor(ResUtils.getColor(R.color.global_skin_color));
				}else{
					if(lightTheme)
						nameView.setTextColor(ResUtils.getColor(R.color.color_333333));
					else
						nameView.setTextColor(Color.WHITE);
					genderIcon.setVisibility(View.GONE);
				}
				infoView.setText(VipUtils.getLevelText(userInfo));
				VipUtils.bindLevelView(infoView, userInfo, false, false);
			}
			// The system user id returns here, so the balance row and updateNameColor are skipped.
			if (uid == UserSession.SYSTEM_USER_ID) {
				this.setFollowButtonVisible(true);
				return;
			}
			// A stored relation replaces styleInfo. Without one, the previous value is kept, or a
			// new default RelationInfo is made when there was none.
			RelationInfo info = ContactSettingsDb.loadSettings(uid);
			if (info != null) {
				styleInfo = info;
			}
			if (styleInfo == null) {
				styleInfo = new RelationInfo();
			}
			setFollowButtonVisible(styleInfo.followed);
		}
		// No balance shows a zero balance. The row is made visible either way.
		if (!SystemUsers.isSystemUser(userInfo.userId)) {
			// The level name is derived from the balance through getLevelByRecharge, the same way
			// the balance event derives it from num.
			if(userInfo.balance > 0) {
				double balance = userInfo.balance;
				String value = ResUtils.formatResString(R.string.user_balance, NumberUtil.formatDouble(balance),VipUtils.getLevelName(VipUtils.getLevelByRecharge(balance)));
				balanceView.setText(value);
				container.setVisibility(View.VISIBLE);
			}else {

				String value = ResUtils.formatResString(R.string.user_balance, NumberUtil.formatDouble(0),VipUtils.getLevelName(VipUtils.getLevelByRecharge(0)));
				balanceView.setText(value);
				container.setVisibility(View.VISIBLE);
			}
		}
		// Runs last, so its name color replaces the one chosen above.
		updateNameColor();
	}

	public UserInfoViewBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * True means followed and hides the button; false shows it.
	 */
	private void setFollowButtonVisible(boolean followed) {
		if (followed) {
			followButton.setVisibility(View.GONE);
		} else {
			followButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateNameColor() {
		// A visible VIP icon gives the skin color; otherwise the name is color_333333 under either
		// theme.
		if (genderIcon.getVisibility() == View.VISIBLE) {
			nameView.setTextColor(ResUtils.getColor(R.color.global_skin_color));
		} else {
			if (lightTheme) {
				nameView.setTextColor(ResUtils.getColor(R.color.color_333333));
			} else {
				nameView.setTextColor(ResUtils.getColor(R.color.color_333333));
			}
		}
	}

	private void getRequestUserInfo() {
		TaskQueue queue = new TaskQueue();
		// The same listener serves as both consumers and tells the two calls apart by
		// task.fromHandler.
		queue.setConsumers(callback, callback);
		queue.start();
	}

	// Loads the user detail in the background, then announces the talk info once it is complete.
	private TaskListener callback = new TaskListener() {

		@Override
		public void onTaskDone(Task task) {
			// The call with fromHandler false makes the request, adds its result to the owning
			// queue and cancels the queue.
			if (!task.fromHandler) {
				Task result = UserRequests.getUserDetail(uid, true);
				task.getOwnerQueue().addResult(result);
				task.getOwnerQueue().cancel();
			} else {
				// The other call treats a true tag as success and the key as the UserDetail, which
				// replaces userInfo; no views are redrawn here.
				if (task.getTag() != null && task.getTag().equals(true)) {
					userInfo = (UserDetail) task.getKey();
					// The event, type 179 with 187 in "nofince", is posted only when avatar,
					// nickname and price are all present, carrying the price as JSON.
					if (!StringUtils.isEmpty(userInfo.avatar) && !StringUtils.isEmpty(userInfo.nickname)
							&& userInfo.price != null) {
						Intent intent = new Intent();
						intent.putExtra("userChatTalkInfo", JsonUtils.toJson(userInfo.price));
						intent.putExtra("notify", 0);
						intent.putExtra("nofince", 187);
						EventPipe.getInstance().post(179, intent);
					}
				}
			}
		}
	};


}
