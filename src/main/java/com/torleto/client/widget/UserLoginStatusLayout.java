/*
 * Shows a small status badge for a user. computeStatus turns the user's grade into a code from 0
 * to 4, and for ordinary grades it uses the time since the user was last active. updateStatus maps
 * that code to a label, a background with or without shadow, and a visibility. The activity
 * thresholds and the offline-visibility switch come from AppManager.getCachedValue. Every
 * constructor runs initViews before any update method can run.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.platform.tools.ResUtils;

public class UserLoginStatusLayout extends LinearLayout
{
	private LinearLayout statusBox;
	private TextView statusText;

	public UserLoginStatusLayout(Context paramContext)
	{
		super(paramContext);
		initViews();
	}

	public UserLoginStatusLayout(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		initViews();
	}

	public UserLoginStatusLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		initViews();
	}

	/**
	 * Fixed grades win over activity: grade 5 gives 3, 1 gives 1, 4 gives 4 and 3 gives 0, and any
	 * other grade goes to the time check. Code 1 shows online, 2 recently logged in and 0 offline,
	 * while 3 and 4 use the vip backgrounds.
	 */
	private int computeStatus(UserInfo2 userInfo)
	{
		switch (userInfo.grade)
		{
		default:
			// current time in seconds, corrected by the server time offset
			long now = System.currentTimeMillis() / 1000L + AppManager.beijingTimeDiff;
			// A non-positive clock or lastActive skips the comparison and reports offline (0).
			if (now > 0L)
			{
				long lastActive = userInfo.lastActive;
				if (lastActive > 0L)
				{
					// Both thresholds are compared in the same seconds as now. If
					// getCachedValue(1) returned 300 and getCachedValue(2) returned 3600, a user
					// idle for 1000 seconds fails the first test and gets 2, and one idle for 4000
					// seconds gets 0.
					if (now - lastActive < AppManager.getCachedValue(1))
						return 1;
					if (now - userInfo.lastActive < AppManager.getCachedValue(2))
						return 2;
				}
			}
			return 0;
		case 5:
			return 3;
		case 1:
			return 1;
		case 4:
			return 4;
		case 3:
			return 0;
		}
	}

	private void initViews()
	{
		View localView = View.inflate(getContext(), R.layout.view_user_login_status, this);
		this.statusBox = ((LinearLayout)localView.findViewById(R.id.status_box));
		this.statusText = ((TextView)localView.findViewById(R.id.status_text));
	}

	/**
	 * Changes only the alpha of the status box's background drawable (range 0 to 255), not the
	 * view's own alpha, and is skipped when the box was not found.
	 */
	public void setAlpha(int paramInt)
	{
		LinearLayout localLinearLayout = this.statusBox;
		if (localLinearLayout != null)
			localLinearLayout.getBackground().setAlpha(paramInt);
	}

	/**
	 * withShadow picks between the shadowed and the flat variant of each background.
	 */
	public void updateStatus(UserInfo2 userInfo, boolean withShadow)
	{
		switch (computeStatus(userInfo))
		{
		// Reached only for codes outside 0 to 4, which computeStatus does not return, and the
		// badge is hidden.
		default:
			setVisibility(View.GONE);
			return;
		case 1:
			this.statusText.setText(R.string.state_online);
			if (withShadow)
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_online_status));
			else
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_online_status_no_shadow));
			setVisibility(View.VISIBLE);
			return;
		case 2:
			this.statusText.setText(R.string.state_recent_logined);
			if (withShadow)
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_online_status));
			else
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_online_status_no_shadow));
			setVisibility(View.VISIBLE);
			return;
		case 3:
			this.statusText.setText(R.string.state_secret);
			if (withShadow)
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_vip_status));
			else
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_vip_status_no_shadow));
			setVisibility(View.VISIBLE);
			return;
		case 4:
			this.statusText.setText(R.string.state_vip);
			if (withShadow)
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_vip_status));
			else
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_vip_status_no_shadow));
			setVisibility(View.VISIBLE);
			return;
		case 0:
			this.statusText.setText(R.string.state_offline);
			if (withShadow)
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_offline_status));
			else
				this.statusBox.setBackground(ResUtils.getDrawable(R.drawable.bg_offline_status_no_shadow));
			// The offline badge is shown only when cached setting 0 equals 1; otherwise the view
			// is hidden even though its text and background were already set.
			if (AppManager.getCachedValue(0) == 1)
				setVisibility(View.VISIBLE);
			else
				setVisibility(View.GONE);
			return;
		}
	}
}
