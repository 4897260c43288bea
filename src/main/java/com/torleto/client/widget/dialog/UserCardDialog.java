/*
 * Shows a profile card dialog that starts with a flip image; tapping the image rotates it a half
 * turn three times in a row, after which the description body and link texts are revealed. The
 * chain runs through flipHandler: message 0 starts one rotation, and each rotation's end posts
 * either another 0 or, after the third, message 1 to refresh the content. setUserInfo fills name,
 * description and amount text and must come before that refresh, because refreshContent reads
 * userInfo. Cancelling the card also clears and wakes the TalkDispatcher queue.
 */
package com.torleto.client.widget.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.list.ProfileInfo;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.uiBase.ScreenUtils;
import app.callback.ServerTagCallback;
import app.json.StringUtils;

public class UserCardDialog extends BaseDialog {
	private ProfileInfo userInfo;
	private RelativeLayout rootView = null;

	private TextView coinText, nameText, faceText;
	private ImageView flipImage;
	private TextView linkText1, linkText2;
	private LinearLayout badgeLayout;
	private ImageView tipImage;
	private RelativeLayout bodyLayout;
	private ImageView closeImage;

	private String firstLink, secondLink;
	/**
	 * Counts finished rotations across taps and is not reset here, so once it reaches 3 each
	 * further tap gives one rotation followed by the content refresh.
	 */
	private int flipCount = 0;// number of flips done so far

	private LinkTagHandler textTagHandler = null;
	FaceImageGetter faceHelper = null;

	/**
	 * The no-argument Handler runs on the looper of the thread that built the dialog, so rotations
	 * and view updates happen there.
	 */
	Handler flipHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:// flip
				startFlip();
				break;
			case 1:// displaying
				refreshContent();
				break;
			}
			// Calling super after the switch still lets the Handler's normal callback and
			// handleMessage dispatch run.
			super.dispatchMessage(msg);
		}
	};

	@SuppressLint("InflateParams")
	public UserCardDialog(Context context) {
		super(context);
		// With a null context none of the views or the tag handler are created.
		if (rootView == null && context != null) {
			rootView = (RelativeLayout) LayoutInflater.from(context)
					.inflate(2131493024, null);
			coinText = rootView.findViewById(R.id.name_value_text);
			nameText = rootView.findViewById(R.id.name_text);
			faceText = rootView.findViewById(R.id.desc_text);
			flipImage = rootView.findViewById(R.id.flip_image);
			linkText1 = rootView.findViewById(R.id.link_text_1);
			linkText2 = rootView.findViewById(R.id.link_text_2);
			badgeLayout = rootView.findViewById(R.id.gift_content);
			tipImage = rootView.findViewById(R.id.tip_image);
			bodyLayout = rootView.findViewById(R.id.desc_layout);
			closeImage = rootView.findViewById(R.id.close_image);
			textTagHandler = new LinkTagHandler(context);
			// Server tags inside the description open their absolute URL through TagNavigator.
			textTagHandler.setListener(new ServerTagCallback() {
				@Override
				public void onServerTag(ServerTag tagName, boolean nofollow,
						Object obj) {
					TagNavigator.openUrl(getContext(),
							TextTagUtils.toAbsoluteUrl(tagName.name()), true,
							true, null);
				}
			});
		}
		bindClickListeners();
	}

	/**
	 * Final state after the flips: body shown, tip and flip images hidden but still taking space,
	 * badge area removed from layout.
	 */
	private void refreshContent() {
		bodyLayout.setVisibility(View.VISIBLE);
		tipImage.setVisibility(View.INVISIBLE);
		flipImage.setVisibility(View.INVISIBLE);
		badgeLayout.setVisibility(View.GONE);
		// A link text shows only when both its label and its link are non-empty, so a visible link
		// text always has a target.
		if (!StringUtils.isEmpty(userInfo.getFirstLinkText())
				&& !StringUtils.isEmpty(firstLink)) {
			linkText1.setVisibility(View.VISIBLE);
			linkText1.setText(userInfo.getFirstLinkText());
		} else
			linkText1.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(userInfo.getSecondLinkText())
				&& !StringUtils.isEmpty(secondLink)) {
			linkText2.setVisibility(View.VISIBLE);
			linkText2.setText(userInfo.getSecondLinkText());
		} else
			linkText2.setVisibility(View.GONE);
	}

	private void startFlip() {
		// Each rotation is a 500 ms half turn from 0 to 180 degrees around the Y axis, restarting
		// from 0 each time.
		ObjectAnimator oa = ObjectAnimator.ofFloat(flipImage, "rotationY",
				0.0f, 180f);
		oa.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				flipCount++;
				// Example: on the first tap, rotations 1 and 2 end with another message 0 and the
				// third with message 1, so about 1.5 seconds pass before the content appears.
				if (flipCount < 3)// flip 3 times
				{
					flipHandler
							.sendMessage(flipHandler.obtainMessage(0));
				} else {
					flipHandler
							.sendMessage(flipHandler.obtainMessage(1));
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		oa.setDuration(500).start();// startup the animation
	}

	@Override
	public void cancel() {
		// The talk queue is cleared and its dispatcher woken on every cancel, including the close
		// image.
		TalkDispatcher.getInstance().clearQueue();
		TalkDispatcher.getInstance().wakeUp();
		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content width comes from dialogWidth; the height wraps the card.
		super.setContentView(rootView, new ViewGroup.LayoutParams(
				dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		// Touches outside never cancel the card; closing goes through the close image or other
		// cancel calls.
		setCanceledOnTouchOutside(false);
		super.show();
	}

	private void refreshCoinText() {
		if (userInfo != null) {
			// Only the first positive amount is shown, checked in the order score, coins, points;
			// if none is positive the text is hidden.
			if (userInfo.getScore() > 0)
				coinText.setText(userInfo.getScore() + "金米");
			else if (userInfo.getCoins() > 0)
				coinText.setText(userInfo.getCoins() + "约币");
			else if (userInfo.getPoints() > 0)
				coinText.setText(userInfo.getPoints() + "积分");
			else
				coinText.setVisibility(View.GONE);
		}
	}

	private void bindClickListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all four views, switching on the clicked view's id; link
				// texts navigate only when their link is non-empty.
				switch (v.getId()) {
				case R.id.link_text_1:
					if (!StringUtils.isEmpty(firstLink))
						TagNavigator.openUrl(getContext(),
								TextTagUtils.toAbsoluteUrl(firstLink), true,
								true, null);
					break;
				case R.id.link_text_2:
					if (!StringUtils.isEmpty(secondLink))
						TagNavigator.openUrl(getContext(),
								TextTagUtils.toAbsoluteUrl(secondLink), true,
								true, null);
					break;
				case R.id.close_image:
					cancel();
					break;
				case R.id.flip_image:
					flipHandler.sendMessage(flipHandler.obtainMessage(0));
					break;
				default:
					break;
				}
			}
		};
		linkText1.setOnClickListener(clickListener);
		linkText2.setOnClickListener(clickListener);
		closeImage.setOnClickListener(clickListener);
		flipImage.setOnClickListener(clickListener);
	}

	/**
	 * @param userInfo
	 *            the userInfo to set
	 */
	public void setUserInfo(ProfileInfo userInfo) {
		// userInfo must be non-null; its links are cached for the click handler and
		// refreshContent, and an empty name or description leaves its view invisible but still
		// sized.
		this.userInfo = userInfo;
		this.firstLink = userInfo.getFirstLink();
		this.secondLink = this.userInfo.getSecondLink();
		if (!StringUtils.isEmpty(this.userInfo.getName())) {
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(this.userInfo.getName());
		} else
			nameText.setVisibility(View.INVISIBLE);
		if (!StringUtils.isEmpty(this.userInfo.getDescription())) {
			faceText.setVisibility(View.VISIBLE);
			// The description is rendered with face images and clickable server tags.
			FaceHelper.setFaceTextWithTags(null, faceText,
					this.userInfo.getDescription(), getFaceHelper(FaceType.DefaultFace),
					textTagHandler);
		} else
			faceText.setVisibility(View.INVISIBLE);
		refreshCoinText();
	}

	int dialogWidth() {
		int dw = ScreenUtils.screenWidth;
		// The card is 80% of the screen width: 1080 - 216 = 864 on a 1080-pixel screen.
		return dw - dw / 5;
	}

	FaceImageGetter getFaceHelper(FaceType type) {
		// The getter is created once and shared, and its large size is set to 25 by 25 on every
		// call.
		if (faceHelper == null) {
			faceHelper = new FaceImageGetter(false);
		}
		faceHelper.setLargeSize(25, 25);
		return faceHelper;
	}
}
