/*
 * Runs a four-step registration wizard whose pages (nickname, profile, password, verification
 * code) are registered in that index order with a PageNavigator. goToStep is the one entry for
 * moving between steps: it hides the keyboard, clamps the step, updates the title and records the
 * furthest step reached, which handleBackPressed later uses to decide whether leaving needs
 * confirmation. onCreate must build the navigator and pages before the first goToStep, then may
 * jump to a step from the "obj" and "index" extras. startRegister runs a TaskQueue whose listener
 * makes the login request with registerInfo off the handler and then updates the UI from the
 * handler.
 */
package com.torleto.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppContext;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;
import app.json.StringUtils;
import com.torleto.client.R;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.AppManager;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.profile.PasswordSetupPage;
import com.torleto.client.ui.profile.RegisterNicknamePage;
import com.torleto.client.ui.profile.RegisterProfilePage;
import com.torleto.client.ui.profile.RegisterVerifyCodePage;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.PipingCenter;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.PageInfo;
import com.torleto.platform.ui.PageNavigator;

public class UiRegisiterGroup extends ApiBaseActivity
{
	private TextView titleText;
	private FrameLayout containerLayout;
	private ImageView backButton;
	public PageNavigator tabController = null;

	/**
	 * Shared state that the wizard pages fill in; loadIntentData replaces it when the "obj" extra
	 * carries JSON.
	 */
	public OpenAppParam registerInfo = null;
	/**
	 * Highest step index shown so far; it only grows, so going back to step 0 still remembers that
	 * later steps were visited.
	 */
	private int maxReachedStep = 0;
	/**
	 * Set by the request listener when a failed result carries the value 100002, just before the
	 * wizard jumps to the password step.
	 */
	public boolean needLogin = false;

	private void setStepTitle(int step)
	{
		switch (step)
		{
		case 0:
			titleText.setText(R.string.s_step_one_of_four);
			break;
		case 1:
			titleText.setText(R.string.s_step_two_of_four);
			break;
		case 2:
			titleText.setText(R.string.s_step_three_of_four);
			break;
		case 3:
			titleText.setText(R.string.s_step_four_of_four);
			break;

		default:
			break;
		}
	}

	/**
	 * A step outside 0 to 3 falls back to 0, so goToStep(4) shows the first page with the "one of
	 * four" title. The page is only switched when it differs from the current index, and a
	 * navigator exception is logged rather than thrown.
	 */
	public boolean goToStep(int step)
	{
		ResUtils.hideKeyboard(this);
		if (step < 0 || step >= 4)
		{
			step = 0;
		}

		setStepTitle(step);

		if (step > maxReachedStep)
		{
			maxReachedStep = step;
		}

		try
		{
			if (tabController.getCurrentIndex() != step)
				tabController.showPage(step);
		}
		catch (Exception ex)
		{
			AppLogs.logException(ex);
		}

		return false;
	}

	private void loadIntentData()
	{
		String inputedData = getIntent().getStringExtra("obj");
		if (!StringUtils.isEmpty(inputedData))
		{
			// Steps are only restored when the JSON is present; otherwise the wizard stays on step
			// 0 with the empty OpenAppParam created in onCreate.
			registerInfo = JsonUtils.fromJson(getIntent().getStringExtra("obj"), OpenAppParam.class);
			goToStep(getIntent().getIntExtra("index", 0));
		}
	}

	private void initViews()
	{
		tabController = new PageNavigator(this);

		containerLayout = (FrameLayout) findViewById(R.id.pageContainer);
		backButton = (ImageView) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.dialogTitle);
		tabController.setContainer(containerLayout);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UiRegisiterGroup.this.handleBackPressed();
			}
		});
	}

	private void initTabs()
	{
		int totalSteps = 4;

		// Cleared first so the four PageInfo entries are added in order and index i matches the
		// step numbers used by goToStep and setStepTitle.
		tabController.clearAll();
		PageInfo pageInfo = null;
		for (int i = 0; i < totalSteps; i++)
		{
			switch (i)
			{
			case 0:
				pageInfo = tabController.createPageInfo("i_" + i);
				pageInfo.setPageClass(RegisterNicknamePage.class);
				break;
			case 1:
				pageInfo = tabController.createPageInfo("i_" + i);
				pageInfo.setPageClass(RegisterProfilePage.class);
				break;
			case 2:
				pageInfo = tabController.createPageInfo("i_" + i);
				pageInfo.setPageClass(PasswordSetupPage.class);
				break;

			case 3:
				pageInfo = tabController.createPageInfo("i_" + i);
				pageInfo.setPageClass(RegisterVerifyCodePage.class);
				break;
			default:
				break;
			}
			tabController.addPageInfo(pageInfo);
		}
	}

	/**
	 * From any later step this goes back one step, so from step 2 it shows step 1 and returns
	 * true. At step 0, if a later step was ever reached, a confirmation dialog is shown and true
	 * is returned; otherwise the login screen opens, the activity finishes and false is returned.
	 */
	public boolean handleBackPressed()
	{
		if (tabController != null)
		{
			int currentIndex = tabController.getCurrentIndex();
			if (currentIndex != 0)
			{
				goToStep(tabController.getCurrentIndex() - 1);
				return true;
			}
			else
			{
				if (maxReachedStep > 0)
				{
					SelectDialog2 dialog = new SelectDialog2(this);
					dialog.setBodyTextRes(R.string.s_msg_you_will_lose_every_thing);
					dialog.setCancelable(false);
					dialog.setCallbackOnCancel(true);
					dialog.setButtonTextsRes(R.string.s_button_continue, 2131690103);
					dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener()
					{
						@Override
						public void onPick(DialogPick pick, SelectDialog2 dialog, Object tag, Object p3)
						{
							// Only the cancel choice leaves for the login screen; the other button
							// just closes the dialog and keeps the wizard open.
							if (pick == DialogPick.cancel)
							{
								TagNavigator.openTag(UiRegisiterGroup.this, ServerTag.open_login, null);
								finish();
							}
						}
					});

					dialog.show();
					return true;
				}
				else
				{
					TagNavigator.openTag(this, ServerTag.open_login, null);
					finish();
					return false;
				}
			}
		}
		else
		{
			TagNavigator.openTag(this, ServerTag.open_login, null);
			finish();
		}

		return false;
	}

	private TextView submitButton;

	/**
	 * The same listener serves both queue consumers, and task.fromHandler tells the two calls
	 * apart.
	 */
	private TaskListener requestCallback = new TaskListener()
	{
		@Override
		public void onTaskDone(Task task)
		{
			// The async call runs handleLogin with registerInfo. When the result reports
			// isExpired, it posts the user, notifies a login change and handles the invitation
			// code: "inputed" or an empty code both send piping message 169, and any other code is
			// posted as a notice. The result is then handed back to the queue, which is cancelled.
			if (!task.fromHandler)// async step
			{
				Task result = UserRequests.handleLogin(registerInfo);
				if (result.isExpired())
				{
					LoginSession.postParam(registerInfo.user);
					AppContext.getInstance().callback.notifyLoginChanged(false);

					String copyCode = AppPreferences.getCopyInvitationCode();
					if ("inputed".equals(copyCode))
					{
						Intent intentAdDlg = new Intent();
						intentAdDlg.putExtra("nofince", 177);
						PipingCenter.getInstance().send(169, intentAdDlg);
					}
					else if (StringUtils.isEmpty(copyCode))
					{
						Intent intentAdDlg = new Intent();
						intentAdDlg.putExtra("nofince", 177);
						PipingCenter.getInstance().send(169, intentAdDlg);
					}
					else
						LoginSession.postNotice(copyCode);
				}
				task.getOwnerQueue().addResult(result);
				task.getOwnerQueue().cancel();
				return;
			}

			if (submitButton != null)
			{
				submitButton.setEnabled(true);
			}
			// A result without a tag changes nothing but the submit button; a tag must be a
			// Boolean, since the cast unboxes it.
			if (task.getTag() == null)
				return;

			boolean isSuccessful = (boolean) task.getTag();
			if (isSuccessful)
			{
				AppManager.showMainTab(getApplicationContext());
				setResult(RESULT_OK, null);
				// On success the main tab opens and RESULT_OK is set before this activity closes
				// 500 ms later.
				finishAfterDelay(500L);
			}
			else
			{
				if (task.getKey() != null)
				{
					DialogToast dialog = showLoadingDialog(false);
					dialog.setText(task.getKey().toString());
					dialog.showForSeconds(2);
				}

				// The value, when present, must be an Integer for the cast; 100002 sends the user
				// to step 2, the password page.
				if (task.getValue() != null && (int) task.getValue() == 100002)
				{
					needLogin = true;
					goToStep(2);
				}
			}
		}
	};

	/**
	 * Each call starts a fresh queue, so repeated submissions run independent requests against the
	 * same registerInfo.
	 */
	public void startRegister()
	{
		ResUtils.hideKeyboard(this);
		TaskQueue innerQueue = new TaskQueue();
		innerQueue.setConsumers(requestCallback, requestCallback);
		innerQueue.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarDefaultColor(this);
		setContentView(R.layout.activity_register_group);
		initViews();
		initTabs();
		goToStep(0);

		// Created after goToStep(0) and before loadIntentData, which may replace it with the
		// object parsed from the intent.
		registerInfo = new OpenAppParam();

		loadIntentData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed only when handleBackPressed returns true, that is, when
		// stepping back within the wizard or showing the leave confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPressed())
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A page passes its submit control here so the handler step of the listener can re-enable it
	 * when a result arrives; a null button is skipped there.
	 */
	public void setSubmitButton(TextView button)
	{
		submitButton = button;
	}
}
