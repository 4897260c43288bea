/*
 * Edits one free-text tag in an emoji-capable editor and submits it to the server. initViews fills
 * the editor from UserProfileDao.getTagText and wires the emoji panel and the keyboard switch.
 * bindListeners adds the back and done buttons and a live length counter. submitContent checks the
 * text and then starts a TaskQueue, whose listener sends the request and, on success, fires
 * several EventPipe events and closes. The back key first closes the switch panel if it is open.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.tools.ResUtils;

import app.net.NetworkUtils;
import app.callback.TaskListener;
import app.callback.Task;
import app.callback.TaskQueue;
import app.json.CheckUtils;

public class TagEditActivityPage extends DialogBaseController {
	
	DialogToast loadingDialog;
	private EmojiEditText contentEdit;
	private TextView lengthText;
	private EmojiFaceLayout faceLayout;

	private KeyBoardSwitchControl switchControl;
	private KeyboardSwitchLayout switchLayout;

	public TagEditActivityPage(BaseActivity context) {
		super(context);
	}

	private void initViews() {
		contentEdit = (EmojiEditText) findView(R.id.edit_text);
		contentEdit.setDefaultMaxLength(true);
		FaceHelper.setDefaultFaceText(contentEdit, UserProfileDao.getTagText());
		contentEdit.requestFocus();
		// Places the cursor after the prefilled text; the counter starts at the editor's current
		// length over its maximum length.
		contentEdit.setSelection(contentEdit.getText().toString().length());

		lengthText = (TextView) findView(R.id.numberView);
		lengthText.setText(contentEdit.getCurrentLength() + "/" + contentEdit.getMaxLength());

		faceLayout = (EmojiFaceLayout) findView(R.id.face_layout);
		faceLayout.setAttachEditText(contentEdit);
		switchControl = (KeyBoardSwitchControl) findView(R.id.switch_control);
		switchControl.keepVisible = true;
		switchLayout = (KeyboardSwitchLayout) findView(R.id.switch_root_layout);
		switchLayout.bindActivity(getActivity());
		switchLayout.setActionCallback(switchControl);
		switchLayout.bindEditText(contentEdit);
		switchControl.addItem(0);
		switchControl.addItemWithCount(1, R.id.face_layout);
		switchControl.bindSwitchLayout(switchLayout);
	}

	@Override
	public void init(Object data) {
		boolean isAllGrant=checkPermission(1);
		if (!isAllGrant) {
			getActivity().finish();
		}
		inflateLayout(2131493246);
		initViews();
		bindListeners();
	}


	private void showLoading() {
		if(loadingDialog  == null) {
			loadingDialog = new DialogToast(getActivity(), false);
			loadingDialog.setIcon(DialogsIco.LoadIng);
			loadingDialog.setText(getResources().getString(2131691122));
		}
		loadingDialog.showForSeconds(0);
	}

	/**
	 * Follows the same two-pass protocol as the other pages: with fromHandler false it builds the
	 * request, and otherwise it shows the result. The request converts the editor text again
	 * through FaceHelper.toFaceText, not the stripped string from submitContent.
	 */
	private TaskListener submitCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task queue) {
			if (!queue.fromHandler) {
				Task task = UserRequests.submitTag(FaceHelper.toFaceText(contentEdit.getText()));
				queue.getOwnerQueue().addResult(task);
				queue.getOwnerQueue().cancel();
			} else {
				loadingDialog.dismiss();
				if (queue.getTag() != null) {
					if (queue.getTag().equals(false))
					{
						Dialogs.showToast(getActivity(), queue.getKey().toString());
					} else {
						if (queue.getTag().equals(true))
						{
							// On success, five events are sent: 184, 176, 175, 189 and 172, with
							// "nofince" values 170, 170, 171, 170 and 172. A toast is then shown
							// and the activity closes.
							Intent intent2 = new Intent();
							intent2.putExtra("nofince", 170);
							EventPipe.getInstance().send(184, intent2);
							Intent intent3 = new Intent();
							intent3.putExtra("nofince", 170);
							EventPipe.getInstance().send(176, intent3);
							Intent intent4 = new Intent();
							intent4.putExtra("nofince", 171);
							EventPipe.getInstance().send(175, intent4);
							Intent intent5 = new Intent();
							intent5.putExtra("nofince", 170);
							EventPipe.getInstance().send(189, intent5);
							Intent intent6 = new Intent();
							intent6.putExtra("nofince", 172);
							EventPipe.getInstance().send(172, intent6);
							Dialogs.showToast(getActivity(), getResources().getString(2131691296));
							getActivity().finish();
						}
					}
				}
			}
		}
	};
	private void submitContent() {
		String content = contentEdit.getText().toString().trim();

		while (content.startsWith("\u3000")) {
			content = content.substring(1, content.length()).trim();
		}
		while (content.endsWith("\u3000")) {
			content = content.substring(0,content.length() - 1).trim();
		}
		// The checks run in order and stop at the first failure, showing a toast and refocusing
		// the editor. The forbidden-text check shows its toast without refocusing.
		if (content.length() <= 0) {
			Dialogs.showToast(getActivity(), getResources().getString(2131691544));
			contentEdit.requestFocus();
			return;
		}
		if (CheckUtils.isInvalid(content)) {
			Dialogs.showToastRes(getActivity(), 2131691543);
			contentEdit.requestFocus();
			return;
		}
		if (ResUtils.toBoolean(content)) {
			Dialogs.showToastRes(getActivity(), 2131691542);
			contentEdit.requestFocus();
			return;
		}
		// Measured after stripping, so a one-character entry such as "a" is rejected here.
		if (content.length() < 2) {
			Dialogs.showToast(getActivity(), getResources().getString(2131691540));
			contentEdit.requestFocus();
			return;
		}

		if (TextChecks.isForbidden(content)) {
			Dialogs.showToast(getActivity(), ResUtils.getString(2131691490));
			return;
		}
		// The loading dialog is shown only after every check passes, and the callback dismisses it
		// when the result arrives.
		showLoading();
		TaskQueue task = new TaskQueue();
		task.setConsumers(submitCallback, submitCallback);
		task.start();
	}

	private void bindListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.back_button:
					getActivity().finish();
					break;
				case R.id.end_button:
					// Without a network, only the wireless dialog is shown and no check or request
					// runs.
					boolean internetExist = NetworkUtils.isNetworkAvailable();
					if (internetExist) {
						submitContent();
					} else {
						DialogUtils.showWirelessDialog(getActivity());
					}
					break;
				}
			}
		};
		this.findView(R.id.back_button).setOnClickListener(clickListener);
		this.findView(R.id.end_button).setOnClickListener(clickListener);


		contentEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Recomputed from the full editor text on every change, whatever the size of
					// the edit.
					lengthText.setText(contentEdit.getText().length() + "/"
							+ contentEdit.getMaxLength());
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	}

	/**
	 * Without force, an open switch panel is handed to switchControl.onKeyboardShown and the page
	 * stays; otherwise the loading dialog is dismissed and the activity closes.
	 */
	void exitPage(boolean force) {
		if (!force) {
			if (switchLayout.isShowing()) {
				switchControl.onKeyboardShown();
				return;
			}
		}
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
		getActivity().finish();
	}

	@Override
	public void create() {
		// Closes a leftover loading dialog before the base class runs create.
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
		super.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				exitPage(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
