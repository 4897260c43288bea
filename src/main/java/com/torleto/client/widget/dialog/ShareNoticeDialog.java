/*
 * Shows a notice with an image, a title, an optional message and an action label, plus a spinner
 * that rotates without end. bindData fills the views from a ShareInfo and starts the spinner. The
 * action label opens the stored link when one is set and then closes; the close icon only closes.
 * Every cancel first wakes the TalkDispatcher, and show turns off cancelling by touching outside.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.StringUtils;
import com.torleto.client.R;
import com.torleto.client.entity.menu.ShareInfo;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.TextTagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.uiBase.ScreenUtils;

public class ShareNoticeDialog extends BaseDialog {
	private RelativeLayout rootLayout = null;
	private ImageView closeIcon, imageView, spinnerView;
	private TextView titleText, subText, actionText;
	private Context context;
	private String linkUrl = "";

	public ShareNoticeDialog(Context context) {
		super(context);
		if (0 == 0) {
			if (context != null) {
				this.context = context;
				rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_notice2, null);
				imageView = rootLayout.findViewById(R.id.image_view);
				spinnerView = rootLayout.findViewById(R.id.spinner_view);
				titleText = rootLayout.findViewById(R.id.notice_title);
				subText = rootLayout.findViewById(R.id.msg);
				actionText = rootLayout.findViewById(R.id.title);
				closeIcon = rootLayout.findViewById(R.id.cancel_icon);
			}
			bindClicks();
		}
	}

	private void bindClicks() {

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.title:
					// An empty link skips navigation, but the dialog is cancelled either way; a
					// non-empty link is made absolute before opening.
					if (!StringUtils.isEmpty(linkUrl)) {
						TextTagNavigator.openUrl(getContext(), TextTagUtils.toAbsoluteUrl(linkUrl), true, true, null);
					}
					cancel();
					break;
				case R.id.cancel_icon:
					cancel();
					break;
				}
			}
		};
		actionText.setOnClickListener(clickListener);
		closeIcon.setOnClickListener(clickListener);
	}

	private void startSpinner() {

		// One full turn around the view's center every 5000 ms.
		Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(5000);

		// The identity interpolator gives constant speed, so repeats join without easing.
		Interpolator lin = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		};

		rotate.setInterpolator(lin);
		// -1 equals Animation.INFINITE, so the rotation repeats with no count limit.
		rotate.setRepeatCount(-1);
		spinnerView.startAnimation(rotate);
	}

	@Override
	public void cancel() {
		// Runs for every cancel, including those from the action label and the close icon.
		TalkDispatcher.getInstance().wakeUp();
		super.cancel();
	}

	int getDialogWidth() {
		// Screen width minus a fifth: 1080 gives 1080 - 216 = 864.
		return ScreenUtils.screenWidth - ScreenUtils.screenWidth / 5;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(rootLayout, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		setCanceledOnTouchOutside(false);
		super.show();
	}

	public void bindData(ShareInfo shareInfo) {
		// The image is loaded only when an icon URL is present.
		if (!StringUtils.isEmpty(shareInfo.getIcoUrl())) {
			ImageLoadHelper.loadUserHeader(context, imageView, shareInfo.getIcoUrl());
		}
		titleText.setText(shareInfo.getTitle());
		actionText.setText(shareInfo.getBtnName());
		// Read by the action click; an empty value makes that click only close.
		linkUrl = shareInfo.getTagLink();
		if (!StringUtils.isEmpty(shareInfo.getPlainText())) {
			subText.setVisibility(View.VISIBLE);
			subText.setText(shareInfo.getPlainText());
		} else {
			subText.setVisibility(View.GONE);
		}
		// Each bindData call starts a new rotation on spinnerView.
		startSpinner();
	}
}
