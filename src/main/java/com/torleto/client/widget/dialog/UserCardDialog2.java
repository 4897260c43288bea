/*
 * Shows a profile card for another user, filled by setUser: it loads that user, sets the avatar,
 * name and name color, chooses a suggestion list by the user's status and decides whether the auth
 * button appears. One shared click listener handles the card. The dropdown opens a PickDialog
 * whose choice becomes the input hint, and send posts the typed text or else the hint as a text
 * message. Block removes the conversation, and auth either shows a warning or opens PlayerDialog
 * to send a recorded voice message. selfInfo is loaded only through setUser, so setUser must run
 * before send or auth is clicked.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.OrderActions;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.IntentHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.CircleImageView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.ResUtils;

import app.core.AppContext;
import app.callback.TripleCallback;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户个人信息卡弹窗-弹窗
 */
public class UserCardDialog2 extends BaseDialog
{
	private Context context;
	private LinearLayout contentLayout;
	private CircleImageView avatarView;
	private TextView nameText;
	private RelativeLayout dropdownRow;
	private ImageView arrowIcon;
	private EditText hintField;
	private TextView sendButton;
	private TextView blockButton;
	private TextView authButton;
	private ImageView closeButton;

	private RelativeLayout rootView = null;
	private boolean dropdownOpen = false;

	UserDetail selfInfo;
	UserDetail userInfo;
	List<String> optionList = null;

	private boolean canApply = false;
	private boolean authRequired = true;
	private int minLevel = 6;

	/**
	 * The views exist only when context is non-null, and bindClicks attaches listeners to them, so
	 * it runs after inflation.
	 */
	public UserCardDialog2(Context context)
	{
		super(context);
		boolean inflated = false;
		if (!inflated)
		{
			if (context != null)
			{
				this.context = context;
				LayoutInflater mInflater = LayoutInflater.from(context);
				rootView = (RelativeLayout)mInflater.inflate(R.layout.dialog_card2, null);
				contentLayout = (LinearLayout)rootView.findViewById(R.id.content);

				// 固定弹窗宽度和上边距
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.scale(300), LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, ScreenUtils.scale(30), 0, 0);
				contentLayout.setLayoutParams(params);

				avatarView = (CircleImageView)rootView.findViewById(R.id.field_header);
				nameText = (TextView)rootView.findViewById(R.id.field_name);
				dropdownRow = (RelativeLayout)rootView.findViewById(R.id.dropdown_row);
				arrowIcon = (ImageView)rootView.findViewById(R.id.arrow_icon);
				hintField = (EditText)rootView.findViewById(R.id.field_hint);
				// No text is set on the field here, so its text stays empty and send falls back to
				// the hint.
				hintField.setEnabled(false);
				sendButton = (TextView)rootView.findViewById(R.id.btn_ok);
				blockButton = (TextView)rootView.findViewById(R.id.btn_block);
				authButton = (TextView)rootView.findViewById(R.id.btn_auth);
				closeButton = (ImageView)rootView.findViewById(R.id.btn_close);
			}	
		}

		bindClicks();
	}

	/**
	 * Builds one TipDialogInfo per option, tagged with its index, so the picked index maps
	 * straight back into optionList. The listener resets dropdownOpen and the arrow on every pick,
	 * including a negative index, which leaves the hint unchanged.
	 */
	private void showOptionList()
	{
		ArrayList<TipDialogInfo> infos = new ArrayList<>(4);
		for (int i = 0; i < optionList.size(); i++)
			infos.add(new TipDialogInfo(i, optionList.get(i)));
		PickDialog dlg = new PickDialog(context);
		dlg.setAnimated(false);
		dlg.setItems(infos);
		// The lambda captures this local copy, so it keeps the list that was shown even if setUser
		// replaces optionList before the pick.
		final List<String> options = optionList;
		dlg.setOnPickListener((selected, index, dialog, tag) -> {
			if (index >= 0)
				hintField.setHint(options.get(index));
			dropdownOpen = false;
			arrowIcon.setImageResource(R.drawable.it_down);
		});
		dlg.showAt(dropdownRow, ScreenUtils.screenHeight / 4);
	}

	public void cancel()
	{
		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show()
	{
		setCanceledOnTouchOutside(false);
		super.show();
	}

	/**
	 * 有条件的显示认证按钮
	 */
	private void updateAuthVisibility()
	{
		selfInfo = CallDataHolder.getInstance().loadUser(UserSession.SYSTEM_USER_ID, true);
		// The button can appear only when the user loaded for SYSTEM_USER_ID has status 2 and the
		// viewed user has status 1; in every other case it is hidden.
		if (selfInfo.status == 2 && userInfo.status == 1)
		{
			String content = SettingsDao.getData8();
			// The pipe is escaped because split takes a regular expression. With fewer than three
			// fields, canApply, authRequired and minLevel keep their current values (false, true
			// and 6 at first). For example, "1|0|8" gives canApply true, authRequired false and
			// minLevel 8.
			String[] parts = content.split("\\|");
			if (parts.length > 2)
			{
				canApply = StringUtils.parseIntOrDefault(parts[0], 0) == 1;
				authRequired = StringUtils.parseIntOrDefault(parts[1], 0) == 1;
				minLevel = StringUtils.parseIntOrDefault(parts[2], 6);
			}

			if (canApply)
				authButton.setVisibility(View.VISIBLE);
			else
				authButton.setVisibility(View.GONE);
		}
		else
			authButton.setVisibility(View.GONE);
	}

	private void bindClicks()
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.btn_close:
					cancel();
					break;
					
				case R.id.dropdown_row:
					// The row toggles: a second tap only resets the arrow and the flag, while
					// opening also shows the picker, whose pick resets them as well.
					if (dropdownOpen)
					{
						arrowIcon.setImageResource(R.drawable.it_down);
						dropdownOpen = false;
					}
					else
					{
						arrowIcon.setImageResource(R.drawable.it_up);
						dropdownOpen = true;
						showOptionList();
					}
					break;
					
				case R.id.btn_ok:
					// For these offset values of the current user, send shows the open-chat prompt
					// instead of a message, and the card stays open.
					if (selfInfo.offset == 0
							|| selfInfo.offset == 2
							|| selfInfo.offset == 3
							|| selfInfo.offset == 4
							)
					{
						showOpenChatDialog();
						return;
					}

					// Empty text sends the current hint, which is the random suggestion from
					// setUser or the one picked from the dropdown.
					if (StringUtils.isEmpty(hintField.getText().toString()))
						OrderActions.sendTextMessage(userInfo.userId, hintField.getHint().toString());
					else
						OrderActions.sendTextMessage(userInfo.userId, hintField.getText().toString());
					cancel();
					break;

				case R.id.btn_block:
					OrderActions.removeConversation(userInfo.userId);
					cancel();
					break;

				case R.id.btn_auth:
					// Checks run in order. First real-name auth, when it is required and the
					// current user is not staff; then level against minLevel. Failing either shows
					// a warning whose OK opens the matching page, and the card stays open. For
					// example, with minLevel 6, a level of 5 gets the level warning.
					if (authRequired && !selfInfo.isStaff())
					{
						SelectDialog2 dlg = new SelectDialog2(getContext());
						dlg.setDismissOnPick(false);
						dlg.setTitle(R.string.warning);
						dlg.setBodyTextRes(R.string.prompt_not_real_to_apply);
						dlg.setCancelable(true);
						dlg.setButtons(DialogType.ok_cancel, (selected, dialog, tag, extra) -> {
							if (selected == DialogPick.ok)
								TagNavigator.openTag(getContext(), ServerTag.open_auth_real, null);
						});
						dlg.setButtonTextsRes(R.string.goto_auth, R.string.cancel);
						dlg.show();
						break;
					}
					if (selfInfo.level < minLevel)
					{
						SelectDialog2 dlg = new SelectDialog2(getContext());
						dlg.setDismissOnPick(false);
						dlg.setTitle(R.string.warning);
						dlg.setBodyTextRes(R.string.prompt_not_enough_level_to_apply);
						dlg.setCancelable(true);
						dlg.setButtons(DialogType.ok_cancel, (selected, dialog, tag, extra) -> {
							if (selected == DialogPick.ok)
								TagNavigator.openTag(getContext(), ServerTag.open_applyAnchor, null);
						});
						dlg.setButtonTextsRes(R.string.goto_auth, R.string.cancel);
						dlg.show();
						break;
					}

					// Both checks passed, so the recorder dialog opens; the card closes only after
					// a voice message is sent.
					PlayerDialog dlg = new PlayerDialog(getContext());
					dlg.setCallback(new TripleCallback() {
						@Override
						public void onTriple(int type, Object audioPath, Object audioDuration, Object v3) {
							// Only type 1 with both values present sends a voice message. audioPath must
							// be a String path and audioDuration a Long duration, or the casts throw.
							if (type == 1)
							{
								if (audioPath != null)
								{
									if (audioDuration != null)
									{
										String audio = (String)audioPath;
										final long duration = (Long)audioDuration;
										// 得到音频路径
										OrderActions.sendVoiceMessage(userInfo.userId, audio, duration);
										cancel();
									}
								}
							}
						}
					});
					dlg.show();
					break;
				}
			}
		};

		// All five views share one listener, which tells them apart by view id.
		closeButton.setOnClickListener(listener);
		dropdownRow.setOnClickListener(listener);
		sendButton.setOnClickListener(listener);
		blockButton.setOnClickListener(listener);
		authButton.setOnClickListener(listener);
	}

	/**
	 * 窗口提示，提示去打开会话
	 */
	public void showOpenChatDialog() {
		// The prompt is shown on this card's context when an application context exists. Without
		// it, only a tip is shown.
		if (AppContext.getApplication() != null) {
			// OK opens the chat tag through the application context and then closes this card;
			// cancel leaves both alone.
			SelectDialog2 dialog = new SelectDialog2(getContext());
			dialog.setTitle(2131690110);
			dialog.setBodyTextRes(2131689715);
			dialog.setCancelable(true);
			dialog.setButtons(DialogType.ok_cancel, (selected, dialog2, tag, extra) -> {
				if (selected == DialogPick.ok) {
					TagNavigator.openTag(AppContext.getApplication(), ServerTag.open_chat, IntentHelper.intentForId(70L));
					cancel();
				}
			});
			dialog.setButtonTextsRes(2131691213, 2131690097);
			dialog.show();
		}else {
			Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.go_chat_with_portraits));
		}
	}

	public void setUser(long userId)
	{
		// Loads the viewed user; everything below reads from it. Status 1 selects the anchor list,
		// and every other status uses the common list.
		userInfo = CallDataHolder.getInstance().loadUser(userId, true);
		ImageLoadHelper.loadObject(getContext(), 2, (ImageView) avatarView, (Object) userInfo.avatar);
		FaceHelper.setFaceText(nameText, userInfo.nickname);

		switch (userInfo.status)
		{
			case 1:
				optionList = Arrays.asList(ResUtils.getStringArray(R.array.opt_list_for_anchor));
				break;
			case 0:
				optionList = Arrays.asList(ResUtils.getStringArray(R.array.opt_list_for_common));
				break;
			default:
				optionList = Arrays.asList(ResUtils.getStringArray(R.array.opt_list_for_common));
				break;
		}

		if (PrivilegeChecker.isActiveTier(userInfo.options))
			nameText.setTextColor(ResUtils.getColor(R.color.gold));
		else
			nameText.setTextColor(ResUtils.getColor(R.color.text_black));
		// Picks a random starting hint. Math.random() lies in [0,1), so with 5 options 0.73 × 5 =
		// 3.65 truncates to index 3, and the index never reaches size.
		hintField.setHint(optionList.get((int)(Math.random() * optionList.size())));

		// Runs last because it reads userInfo and sets selfInfo, which the send and auth clicks
		// depend on.
		updateAuthVisibility();
	}
}
