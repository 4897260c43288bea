/*
 * Shows a sign-in summary: a grid of sign-in items, an optional monthly progress bar with its
 * description and count, and a title button whose text depends on the sign-in status. The
 * constructor inflates the layout and sets up the grid, and bindData fills everything from a
 * SignInInfo. The title opens the VReadData screen and closes, the read icon opens it with a
 * different intent and stays open, and the close icon only closes. Cancelling wakes the
 * TalkDispatcher unless setReportOnCancel(false) was called.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.ui.adapter.dialog.DialogSignInItemAdapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.ExpProgressBar;
import com.torleto.client.widget.layout.SpacesItemDecoration;
import com.torleto.platform.tools.ResUtils;

public class SignInDialog extends BaseDialog {
	private RelativeLayout rootLayout = null;
	private ImageView closeIcon, readIcon;
	private TextView titleText, descText, rewardCountText;
	private RelativeLayout progressLayout;
	private RecyclerView recyclerView;
	private Context context;
	/**
	 * Read by cancel, so it also covers cancels from the title and close icon clicks.
	 */
	private boolean reportOnCancel = true;
	private ExpProgressBar progressBar;

	public SignInDialog(Context context) {
		super(context);
		if (0 == 0 && context != null) {
			this.context = context;
			rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_sign_in, null);
			rewardCountText = rootLayout.findViewById(R.id.reward_count);
			descText = rootLayout.findViewById(R.id.month_desc);
			titleText = rootLayout.findViewById(R.id.title);
			progressBar = rootLayout.findViewById(R.id.progress_bar);
			readIcon = rootLayout.findViewById(R.id.read_icon);
			closeIcon = rootLayout.findViewById(R.id.cancel_icon);
			progressLayout = rootLayout.findViewById(R.id.progress_bar_layout);
			recyclerView = rootLayout.findViewById(R.id.sign_in_recycler_view);
			// A spacing of 6, scaled for the screen, is passed as the decoration's last argument.
			int padding6 = ScreenUtils.scale(6);
			recyclerView.addItemDecoration(new SpacesItemDecoration(0, 0, 0, padding6));
			recyclerView.setNestedScrollingEnabled(false);
			// Twelve spans let a row hold four or three items. Positions 0 to 3 take 3 spans each
			// (4 × 3 = 12, the first row), and every later item takes 4 spans, three per row. With
			// 10 items, rows are 0-3, 4-6 and 7-9.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 12);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if (position < 4) {
						return 3;
					}
					return 4;
				}
			});
			recyclerView.setLayoutManager(gridLayoutManager);
		}
		bindClicks();
	}

	private void bindClicks() {

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.title:
					// Stale dispatcher items are removed before the VReadData screen opens, and
					// cancel then closes the dialog.
					TalkDispatcher.getInstance().removeStaleItems();
					ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentNoficeType());
					cancel();
					break;
				case R.id.cancel_icon:
					cancel();
					break;
				case R.id.read_icon:
					// Unlike the title, this click leaves the dialog open.
					ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(22));
					break;
				}
			}
		};
		titleText.setOnClickListener(clickListener);
		readIcon.setOnClickListener(clickListener);
		closeIcon.setOnClickListener(clickListener);
	}

	public void setReportOnCancel(boolean reportOnCancel) {
		this.reportOnCancel = reportOnCancel;
	}

	@Override
	public void cancel() {
		if (reportOnCancel)
			TalkDispatcher.getInstance().wakeUp();
		super.cancel();
	}

	int getDialogWidth() {
		// Screen width minus a fifth: 720 gives 720 - 144 = 576.
		return ScreenUtils.screenWidth - ScreenUtils.screenWidth / 5;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(rootLayout, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		// Touches outside the dialog do not cancel it.
		setCanceledOnTouchOutside(false);
		super.show();
	}

	public void bindData(SignInInfo signInInfo) {
		// A new adapter is created on every call, replacing any earlier items.
		DialogSignInItemAdapter adapter = new DialogSignInItemAdapter(context, signInInfo);
		recyclerView.setAdapter(adapter);
		int monthCycle = signInInfo.getMonthCycle();
		// A monthCycle of 0 or less hides the progress bar, the description and the count
		// together.
		if (monthCycle > 0) {
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(signInInfo.getMonthDay(), signInInfo.getMonthCycle());
			descText.setVisibility(View.VISIBLE);
			descText.setText(signInInfo.getMonthPlain());
			int monthDay = signInInfo.getMonthDay();
			// With monthDay below 1 the count is hidden; otherwise day 5 of a 30-day cycle fills
			// the formatted string with 5 and 30.
			if (monthDay < 1) {
				rewardCountText.setVisibility(View.GONE);
			} else {
				rewardCountText.setVisibility(View.VISIBLE);
				rewardCountText.setText(ResUtils.formatResString(R.string.profile_set_sign_in_progress, monthDay, monthCycle));
			}
		} else {
			descText.setVisibility(View.GONE);
			rewardCountText.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		}
		// Status 0 shows the check_in_now text, and any other status shows my_sign_in.
		if (signInInfo.getStatus() == 0) {
			titleText.setText(ResUtils.getString(R.string.check_in_now));
		} else {
			titleText.setText(ResUtils.getString(R.string.my_sign_in));
		}
	}
}
