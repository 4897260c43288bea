/*
 * Hosts one of several pages in a shared layout, picking the page from the integer intent extra
 * "m_model": 1 shows registration, 2 feedback and 7 about. onCreate inflates the common layout,
 * finds its views, binds the back button and then asks createContentView for the page, which also
 * sets the title and, for some pages, the action button's text and click handler. The page goes
 * into contentLayout or, when addToContent is false, into secondaryLayout with the scroll view
 * hidden. finish unregisters receiver and notifies callback before closing, and the remaining
 * methods show toast-style messages and a progress dialog.
 */
package com.torleto.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.CodeCallback;
import com.torleto.client.R;
import com.torleto.client.ui.about.AboutPage;
import com.torleto.client.ui.about.FeedbackPage;
import com.torleto.client.ui.profile.RegisterView;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

public class UiProperty extends ApiBaseActivity
{
	TextView titleText;
	LinearLayout contentLayout;
	LinearLayout secondaryLayout;
	ScrollView scrollView;
	TextView tipText;
	Button actionButton;
	/**
	 * When non-null, receives onCode(0, null) from finish, whatever the reason for finishing.
	 */
	CodeCallback callback = null;
	/**
	 * Read once in onCreate after createContentView, so a page case may change it before the view
	 * is placed.
	 */
	boolean addToContent = true;

	public void showResultCode(int retCode)
	{
		showMessage(ResUtils.getString(retCode));
	}

	/**
	 * With leaveInputTip true the dialog from showLoadingDialog is dismissed at once; otherwise it
	 * shows the resId text with the loading icon and a duration of 0.
	 */
	public void showLoading(int resId, boolean leaveInputTip)
	{
		DialogToast dialog = showLoadingDialog(false);
		if (leaveInputTip)
		{
			dialog.dismiss();
		}
		else
		{
			dialog.setTextRes(resId);
			dialog.setIcon(DialogsIco.LoadIng);
			dialog.showForSeconds(0);
		}
	}

	/**
	 * Unregistered in finish only when non-null.
	 */
	public BroadcastReceiver receiver = null;

	@Override
	public void finish()
	{
		// The unregister and the callback each sit in their own try block, so an exception from
		// either is swallowed and super.finish still runs.
		try
		{
			if (receiver != null)
			{
				unregisterReceiver(receiver);
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			if (callback != null)
			{
				callback.onCode(0, null);
			}
		}
		catch (Exception e)
		{
		}

		super.finish();
	}

	public void exit()
	{

		finish();
	}

	/** 当前的模式 */
	int model = 0;

	/**
	 * Any model other than 1, 2 or 7 leaves the views untouched and returns null, so onCreate
	 * finishes the activity; a missing "m_model" extra gives 0 and takes that path.
	 */
	View createContentView()
	{
		View userView = null;
		switch (model)
		{
		case 1:
			titleText.setText(R.string.s_register);
			RegisterView registerView = new RegisterView(this);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(2131690103);
			actionButton.setOnClickListener(registerView.getSubmitListener());
			userView = registerView.getContainer();
			break;
		case 7:
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("");
			titleText.setText(R.string.about);
			AboutPage aboutPage = new AboutPage(this);
			addToContent = true;
			userView = aboutPage.getContainer();
			break;
		case 2:
			titleText.setText(R.string.a_setting_feedback);
			FeedbackPage feedbackPage = new FeedbackPage(this);

			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.s_submit);
			actionButton.setOnClickListener(feedbackPage.getSubmitClickListener());
			userView = feedbackPage.getContainer();
			break;
		}
		return userView;
	}

	void bindBackButton()
	{
		backView.setOnClickListener(backClickListener);
	}

	View backView;

	void findViews()
	{
		backView = findViewById(R.id.btn_back);
		contentLayout = (LinearLayout) findViewById(R.id.contentContainer);
		titleText = (TextView) findViewById(R.id.dialogTitle);
		actionButton = (Button) findViewById(R.id.submit);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		secondaryLayout = (LinearLayout) findViewById(R.id.container_secondary);
		tipText = (TextView) findViewById(R.id.tip_text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetActivityBackBound(null);
		setContentView(R.layout.layout_common_property);
		Intent intent = getIntent();
		model = intent.getIntExtra("m_model", 0);

		findViews();
		bindBackButton();

		// createContentView needs findViews to have run first, since it writes to titleText,
		// tipText and actionButton.
		View userView = createContentView();
		if (userView == null)
		{
			finish();
			return;
		}

		if (addToContent)
		{
			contentLayout.addView(userView, ScreenUtils.matchParams);
		}
		else
		{
			scrollView.setVisibility(View.GONE);
			secondaryLayout.setVisibility(View.VISIBLE);
			secondaryLayout.addView(userView, ScreenUtils.matchParams);
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only btn_back is handled; a click from any other view id does nothing.
			switch (v.getId())
			{
			case R.id.btn_back:
				finish();
				break;
			}
		}
	};

	/**
	 * Shows the text with the general icon for 2 seconds.
	 */
	public void showMessage(String text)
	{
		showDialogMessage(text, 2);
	}

	public void showDialogMessage(String text, int showForSeconds)
	{
		DialogToast toast = showLoadingDialog(false);
		toast.setText(text);
		toast.setIcon(DialogsIco.General);
		toast.showForSeconds(showForSeconds);
	}

	public void toggleProgressDialogById(int msgResId, boolean hiding)
	{
		toggleProgressDialog(msgResId, hiding);
	}

	/**
	 * msg must be either a String, used as the title text, or an Integer resource id, which the
	 * cast unboxes; hiding cancels the dialog and ignores msg.
	 */
	public void toggleProgressDialog(Object msg, boolean hiding)
	{
		LoadingDialog dialog = getWaitDialog();
		if (hiding)
		{
			dialog.cancel();
			return;
		}
		if (msg instanceof String)
		{
			dialog.setTitle(msg.toString());
		}
		else
		{
			dialog.setTitle((int) msg);
		}
		dialog.show();
	}
}
