/*
 * Shows the account-security settings screen: three groups of setting rows whose status texts and
 * colours come from one Verification record, plus an overall security level. The record is first
 * loaded from VerificationDao, then replaced by a background user request run through a TaskQueue,
 * and reloaded again when event 168 arrives. Every path that changes userInfo posts message 0 to
 * messageHandler, which redraws the rows through refreshItems. Row taps go through
 * itemClickListener, which uses userInfo to choose between opening another screen and showing a
 * tip. init must run first, because it finds the row views that every refresh writes to.
 */
package com.torleto.client.ui.account.security;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.data.user.Verification;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.layout.SettingItemView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.ArrayList;

/**
 * 账户安全
 */

public class AccountSecurityView extends DialogBaseController {

	private SettingItemView securityItems;
	private SettingItemView paymentItems;
	private SettingItemView optionalItems;

	private TextView statusText;

	/**
	 * Stays null until the cached profile or a request result arrives, so the click handlers check
	 * it for null before reading any field.
	 */
	private Verification userInfo = null;

	/**
	 * The code is the row id given to ItemViewInfo in initViews (1 to 6), so each case below must
	 * keep matching those ids.
	 */
	CodeCallback itemClickListener = new CodeCallback() {
		@Override
		public void onCode(final int code, final Object data) {
			switch(code) {
				case 1:
					ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);// 个人认证
					break;
				case 2:// 邮箱
					// With no record yet, this falls to the else branch and opens the bind-phone
					// screen rather than the payment-password screen.
					if (userInfo != null && userInfo.expireTime == 0L) {
						Dialogs.showMessage(getActivity(), R.string.no_bind_phone_number);
						ActivityNavigator.getInstance().open(ViewType.VMoneyPwd, getActivity(),
								IntentFactory.intentForPhone(userInfo != null ? userInfo.idCardNo : null));
					} else {
						ActivityNavigator.getInstance().open(ViewType.VBindPhoneShow, getActivity(),
								IntentFactory.intentForPhone(userInfo != null ? userInfo.idCardNo : null));
					}
					break;
				case 3:// 实名验证
					// Status 2 is the state that refreshItems labels "under verification", so a
					// second identity submission is blocked with a tip.
					if (userInfo != null && userInfo.idCardStatus == 2) {
						Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.identity_verifying));
						return;
					}
					else {
						ActivityNavigator.getInstance().open(ViewType.VIdentity, getActivity(), null);
					}
					break;
				case 4:// 登陆密码
					ActivityNavigator.getInstance().open(ViewType.VPwdUpdate, getActivity(),
							IntentFactory.intentForPhone(userInfo != null ? userInfo.idCardNo : null));
					break;
				case 5:// 支付密码
					ActivityNavigator.getInstance().open(ViewType.VMoneyPwd, getActivity(),
							IntentFactory.intentForPhone(userInfo != null ? userInfo.idCardNo : null));
					break;
				case 6:// 绑定支付宝

					// Checks are ordered: an unverified identity (status 0) first asks for
					// real-name verification, then a pending identity or a pending Alipay binding
					// only shows a tip. A null userInfo skips all of them and opens the binding
					// screen directly.
					if (userInfo != null && userInfo.idCardStatus == 0) {
						SelectDialog2 dialog = getProgressDialog();
						dialog.setCancelable(true);
						// Only the OK pick opens the identity screen; cancelling the dialog does
						// nothing.
						dialog.setButtons(DialogType.ok, new SelectDialog2.OnPickListener() {
							@Override
							public void onPick(final DialogPick pick, final SelectDialog2 dialog, final Object arg1, final Object arg2) {
								if (pick == DialogPick.ok) {
									ActivityNavigator.getInstance().open(ViewType.VIdentity, getActivity(), null);
								}
							}
						});
						dialog.setBodyTextRes(R.string.before_bind_you_must_do_real_verify);
						dialog.show();
					} else {
						if (userInfo != null && userInfo.idCardStatus == 2) {
							Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.ali_bind_verifying));
							return;
						} else if (userInfo != null && userInfo.aliAuthStatus == 2) {
							Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.ali_bind_verified));
							return;
						} else {
							ActivityNavigator.getInstance().open(ViewType.VBindAlipay, getActivity(), null);
						}
					}
					break;
			}
		}
	};

	public AccountSecurityView(final BaseActivity activity) {
		super(activity);
	}

	/**
	 * Needs a non-null userInfo and the views found by initViews; init and the event listener
	 * check for null before posting message 0. Row ids 1 to 3 are written to securityItems, 4 and
	 * 5 to paymentItems and 6 to optionalItems, matching how initViews split them.
	 */
	private void refreshItems() {
		int status = userInfo.realStatus;
		// 个人信息
		if (status == 1) {
			securityItems.setItemContext(1, getResources().getString(R.string.verified));
			securityItems.setItemContextColor(1, getResources().getColor(R.color.personal_item_status_security));
		} else if (status == 2) {
			securityItems.setItemContext(1, getResources().getString(R.string.under_verification));
			securityItems.setItemContextColor(1, getResources().getColor(R.color.personal_item_status_not_security));
		} else {
			securityItems
					.setItemContext(1, getResources().getString(R.string.not_verified));
			securityItems.setItemContextColor(1, getResources().getColor(R.color.personal_item_status_not_security));
		}

		// 邮箱
		if (userInfo.emailStatus == 1) {
			securityItems.setItemContext(2, getResources().getString(R.string.bind));
			securityItems.setItemContextColor(2, getResources().getColor(R.color.personal_item_status_security));
		} else {
			securityItems.setItemContext(2, getResources().getString(R.string.unbinded));
			securityItems.setItemContextColor(2, getResources().getColor(R.color.personal_item_status_not_security));
		}

		// 身份认证
		status = userInfo.idCardStatus;
		if (status == 1) {
			securityItems.setItemContext(3, getResources().getString(R.string.verified));
			securityItems.setItemContextColor(3, getResources().getColor(R.color.personal_item_status_security));
		} else if (status == 2) {
			securityItems.setItemContext(3, getResources().getString(R.string.under_verification));
			securityItems.setItemContextColor(3, getResources().getColor(R.color.personal_item_status_not_security));
		} else {
			securityItems
					.setItemContext(3, getResources().getString(R.string.not_verified));
			securityItems.setItemContextColor(3, getResources().getColor(R.color.personal_item_status_not_security));
		}
		// 登陆密码
		int loginPasswrodStrength = passwordStrength(UserSession.userAvatar);
		if (loginPasswrodStrength == 3) {
			paymentItems.setItemContext(4, getResources().getString(R.string.strength_high));
		} else if (loginPasswrodStrength == 2) {
			paymentItems.setItemContext(4, getResources().getString(R.string.strength_middle));
		} else {
			paymentItems.setItemContext(4, getResources().getString(R.string.strength_low));
		}
		paymentItems.setItemContextColor(4, getResources().getColor(R.color.personal_item_status_not_security));

		// 支付密码
		if (userInfo.expireTime == 1) {
			paymentItems.setItemContext(5, getResources().getString(R.string.bind));
			paymentItems.setItemContextColor(5, getResources().getColor(R.color.personal_item_status_security));
		} else {
			paymentItems.setItemContext(5, getResources().getString(R.string.unbinded));
			paymentItems.setItemContextColor(5, getResources().getColor(R.color.personal_item_status_not_security));
		}

		// 绑定支付宝
		if (userInfo.aliAuthStatus == 1) {
			optionalItems.setItemContext(6, getResources().getString(R.string.bind));
			optionalItems.setItemContextColor(6, getResources().getColor(R.color.personal_item_status_security));
		} else if (userInfo.aliAuthStatus == 2) {
			optionalItems.setItemContext(6, getResources().getString(R.string.under_verification));
			optionalItems.setItemContextColor(6, getResources().getColor(R.color.personal_item_status_not_security));
		} else {
			optionalItems.setItemContext(6, getResources().getString(R.string.not_bound));
			optionalItems.setItemContextColor(6, getResources().getColor(R.color.personal_item_status_not_security));
		}

		// Runs last so the summary line reflects the same record just drawn into the rows.
		updateStatusText();
	}

	/**
	 * The same listener serves as both queue consumers and branches on fromHandler. When false, it
	 * issues the user request; a non-null key hands the result task to the queue and cancels it.
	 * When true, the tag carries the outcome: false means the key is a message to show, true means
	 * the key is the new Verification.
	 */
	private TaskListener userInfoCallback = new TaskListener() {
		@Override
		public void onTaskDone(final Task task) {
			if (!task.fromHandler) {
				Task newTask = UserRequests.getCurrentUser();
				Object result = newTask.getKey();
				if (result != null) {
					task.getOwnerQueue().addResult(newTask);
					task.getOwnerQueue().cancel();
				} else {
					Object value = newTask.getValue();
					// A 304 value ends the screen only when nothing was loaded from the cache;
					// with a cached record the screen keeps showing it.
					if (value != null && value.equals(304) && userInfo == null) {
						messageHandler.sendEmptyMessage(1);
					}
				}
			} else {
				if (task.getTag() == null) {
					return;
				}
				if (task.getTag().equals(false)) {
					if (task.getKey() != null) {
						Dialogs.showTipDialog(getActivity(), task.getKey().toString());
					}
				} else if (task.getTag().equals(true)) {
					userInfo = (Verification)task.getKey();
					messageHandler.sendEmptyMessage(0);
				}
			}
		}
	};

	/**
	 * 更新ui
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch(msg.what) {
				case 0:
					refreshItems();
					break;
				case 1:
					Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.session_error));
					getActivity().finish();
			}
		}
	};

	@Override
	public void init(final Object arg0) {
		// Without permission 1 the activity closes before any layout or request is set up.
		if (!checkPermission(1)) {
			getActivity().finish();
			return;
		}
		inflateLayout(R.layout.c_account_security);

		// Views are found and listeners set before any message 0 can be handled, since
		// refreshItems writes to these views.
		initViews();
		initListeners();

		// Cached data is drawn right away; the queue started below can replace it later.
		userInfo = VerificationDao.loadProfile(UserSession.userId);
		if (userInfo != null) {
			messageHandler.sendEmptyMessage(0);
		}

		final TaskQueue queue = new TaskQueue();
		queue.setConsumers(userInfoCallback, userInfoCallback);
		queue.start();

		registerPipeListener();
	}

	/**
	 * 更新界面通知
	 */
	private void registerPipeListener() {
		final EventRegistry cb = new EventRegistry();
		cb.register(168, new EventListener() {
			@Override
			public void onEvent(final Integer notification, final Object arg1, final Object arg2) {
				if (arg1 instanceof Intent) {// 有别的界面更新用户信息就通知此界面
					Intent intent = (Intent)arg1;
					int code = intent.getIntExtra("nofince", -1);
					switch (code) {
						case 168:// 绑定支付宝后，调用此通知更新界面
							userInfo = VerificationDao.loadFullProfile(UserSession.userId);
							if (userInfo != null) {
								messageHandler.sendEmptyMessage(0);
							}
							break;
					}
				}
			}
		});
		registerPipeListener(cb);
	}

	/**
	 * Counts three bound items (email, identity, payment password) with value 1 each. For example,
	 * email 1, identity 2 and payment 1 give 2, which is the middle level; 0 or 1 gives low and 3
	 * gives high.
	 */
	private void updateStatusText() {
		int count = 0;
		if (userInfo.emailStatus == 1) {
			count++;
		}
		if (userInfo.idCardStatus == 1) {
			count++;
		}
		if (userInfo.expireTime == 1L) {
			count++;
		}
		if (count > 2) {
			statusText.setText(getResources().getString(R.string.security_level_high));
		} else if (count == 2) {
			statusText.setText(getResources().getString(R.string.security_level_middle));
		} else if (count < 2) {
			statusText.setText(getResources().getString(R.string.security_level_low));
		}

	}

	private void initViews() {
		statusText = (TextView)findView(R.id.tv_secutity_status);

		securityItems = (SettingItemView)findView(R.id.view_item1);
		paymentItems = (SettingItemView)findView(R.id.view_item2);
		optionalItems = (SettingItemView)findView(R.id.view_item3);

		securityItems.listener = itemClickListener;
		paymentItems.listener = itemClickListener;
		optionalItems.listener = itemClickListener;

		ArrayList<ItemViewInfo> list = new ArrayList<ItemViewInfo>(4);
		list.add(new ItemViewInfo(1, getResources().getString(R.string.real_verify),
				R.drawable.security_verify, false, true));// 1实名认证
		list.add(new ItemViewInfo(2, getResources().getString(R.string.email_bind),
				R.drawable.security_email, false, true));// 2邮箱绑定
		list.add(new ItemViewInfo(3, getResources().getString(R.string.identity_verify),
				R.drawable.security_id, false, true));// 3实名认证
		securityItems.setItems(list);

		list = new ArrayList<ItemViewInfo>(4);
		// Row 4 keeps id 4 and the same icon; only its label depends on UserSession.verified.
		if (UserSession.verified) {
			list.add(new ItemViewInfo(4, getResources().getString(R.string.login_password),
					R.drawable.security_login, false, true));// 4登录密码
		} else {
			list.add(new ItemViewInfo(4, getResources().getString(R.string.lock_spassword),
					R.drawable.security_login, false, true));// 4登录密码
		}
		list.add(new ItemViewInfo(5, getResources().getString(R.string.payment_password),
				R.drawable.security_lock, false, true));// 5支付
		paymentItems.setItems(list);

		// The Alipay group is filled only when the cached user's status is not 1 and ChannelShield
		// allows the feature; otherwise the third group gets no rows.
		if (CallDataHolder.getInstance().getUser(UserSession.userId, true).status != 1
				&& ChannelShield.allowsFeature1010()) {
			list = new ArrayList<ItemViewInfo>(4);
			list.add(new ItemViewInfo(6, getResources().getString(R.string.bind_alipay),
					R.drawable.security_aplipay, false, true));// 6绑定支付宝
			optionalItems.setItems(list);
		}
	}

	private void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
					case R.id.iv_back:
						getActivity().finish();
						break;
				}
			}
		};

		findView(R.id.iv_back).setOnClickListener(listener);
	}

	/**
	 * Tests patterns in order and returns at the first match, so a later pattern only sees input
	 * that failed all earlier ones. For example, "abc123" fails the digits-only, letters-only,
	 * symbols-only and no-digit tests, fails digits-and-symbols, and matches \w* for 2. "ab1!"
	 * fails every test up to \w* and matches [\w\W]* for 3. The empty string matches \d* and
	 * returns 1.
	 */
	public int passwordStrength(String password) {
		if (password.matches("\\d*")) { //纯数字

			return 1;
		} else if (password.matches("[a-zA-Z]+")) { //纯字母

			return 1;
		} else if (password.matches("\\W+$")) { //纯标点符号

			return 1;
		} else if (password.matches("\\D*")) { //字母和标点符号

			return 2;
		} else if (password.matches("[\\d\\W]*")) { //数字和标点符号

			return 2;
		} else if (password.matches("\\w*")) {  //数字和字母

			return 2;
		} else if (password.matches("[\\w\\W]*")) {//三者都包含

			return 3;
		} else {

			return 1;
		}
	}

}
