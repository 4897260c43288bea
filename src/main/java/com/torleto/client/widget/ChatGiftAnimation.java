/*
 * Plays a three-phase gift animation on one image inside an inflated layout: an enter phase fades,
 * grows and slides the image in, a bounce phase doubles its scale, and an exit phase fades,
 * shrinks and slides it away. startGift loads the image from a resource id or URL, sets the
 * animating flag and starts the enter phase. One shared listener reads its state field to chain
 * each phase to the next when it ends. The listener callback gets code 0 when a gift starts and
 * code 1 after the exit phase, when the view is hidden and the flag is cleared so another gift can
 * start.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.AlertManager;

public class ChatGiftAnimation extends FrameLayout{
	private ImageView giftImage;
	private Object animationTag = null;
	
	/**
	 * Receives onCode(0, this) when a gift starts and onCode(1, this) once the exit phase
	 * finishes; may be null.
	 */
	public CodeCallback listener = null;
	
	/**
	 * Set for each gift by startGift; it picks the second argument of the sound call in report, 5
	 * when true and 1 otherwise.
	 */
	public boolean highlight = false;
	/**
	 * Blocks overlapping gifts: startGift sets it, and only the end of the exit phase clears it.
	 */
	public boolean animating = false;
	/**
	 * When false, the sound after the enter phase is skipped.
	 */
	public boolean loop = true;
	
	public Context context;
	public ChatGiftAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public ChatGiftAnimation(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * Binds giftImage. Both constructors call this.
	 */
	void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this FrameLayout and
		// findViewById can reach the image.
		inflater.inflate(R.layout.view_chat_gift, this, true);
		giftImage = (ImageView) findViewById(R.id.img);
	}
	
	public Object getAnimationTag() {
		return animationTag;
	}
	
	public void setAnimationTag(Object animationTag) {
		this.animationTag = animationTag;
	}
	
	public void setGiftImg(String url) {
		// The image is loaded resized to 150 by 150, with each side passed through
		// ScreenUtils.scale.
		ImageLoadHelper.loadResized(context, giftImage, url, ScreenUtils.scale(150), ScreenUtils.scale(150));
	}
	
	public void setGiftResourceId(int resId) {
		giftImage.setImageResource(resId);
	}
	
	/**
	 * 1 for a normal gift and 2 for a big one; it picks the sound in report and the slide path in
	 * createTranslateAnimation.
	 */
	int giftType = 1;
	
	void notifyAnimationState(int state) {
		if (listener != null)
			listener.onCode(state, this);
	}
	
	void report() {
		// Sound id is 4 for a normal gift and 5 for a big one.
		AlertManager.getInstance().playSound(giftType == 1 ? 4 : 5, !highlight ? 1 : 5);
	}
	
	/**
	 * Starts a gift from a URL without highlight; returns false if a gift is already running.
	 */
	public boolean showGift(String url, boolean big) {
		return startGift(url, big, false);
	}
	
	/**
	 * resId may be an Integer resource id or a String URL. Any other type, including null, leaves
	 * the previous image in place but still runs the animation.
	 */
	public boolean startGift(Object resId, boolean big, boolean highlight) {
		if (animating) return false;
		
		animating = true;
		this.highlight = highlight;
		
		giftType = big ? 2 : 1;
		
		if (resId instanceof Integer) 
			setGiftResourceId(Integer.valueOf(resId+""));
		else if (resId instanceof String) 
			setGiftImg(String.valueOf(resId));
		
		// The listener hears about the start before the view becomes visible.
		notifyAnimationState(0);
		setVisibility(VISIBLE);
		playEnterAnimation();
		
		return true;
	}
	
	// state is the phase that ended: 1 enter, 2 bounce, 0 exit
	AnimationEndListener animationCallback = new AnimationEndListener() {
		// A single instance serves all three phases, and each play method overwrites state. A
		// phase must therefore start only after the previous one has ended.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (state == 1) {
				playBounceAnimation();
				// Sound plays once per gift, when the enter phase lands.
				if (loop) report();
			} else if (state == 2) {
				playExitAnimation();
			} else if (state == 0) {
				giftImage.setVisibility(View.GONE);
				// animating is cleared before the listener is told, so a callback that calls
				// startGift again is not rejected.
				animating = false;
				setVisibility(View.GONE);
				notifyAnimationState(1);
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	/**
	 * Animation listener with a mutable state field; animationCallback overrides its no-op end
	 * method.
	 */
	public class AnimationEndListener implements Animation.AnimationListener {
		public int state = 0;
		@Override
		public void onAnimationEnd(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
	}

	void playEnterAnimation() {
		// With AnimationSet(true), the accelerate interpolator is shared by the fade, the scale
		// and the slide, which each run for 1500 ms.
		AnimationSet set=new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());
		
		AlphaAnimation alphaAnimation = createFadeAnimation(false, 1500);
		ScaleAnimation scaleAnimation = createScaleAnimation(0, 1500);
		TranslateAnimation translateAnimation = createTranslateAnimation(0, 1500,  giftType == 2);
		
		set.addAnimation(alphaAnimation);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		
		AnimationEndListener callback = animationCallback;
		callback.state = 1;
		set.setAnimationListener(callback);
		
		// Fill-after holds the image at its final frame until the next phase replaces the
		// animation.
		set.setFillAfter(true);
		// The image is shown again here because the previous gift's exit left it GONE.
		giftImage.setVisibility(View.VISIBLE);
		giftImage.startAnimation(set);
	}
	
	void playBounceAnimation() {
		AnimationSet set=new AnimationSet(true);
		set.setInterpolator(new BounceInterpolator());
		
		ScaleAnimation scaleAnimation = createScaleAnimation(2, 1500);
		// The slide lasts only 10 ms and starts and ends at the same offset, so it pins the image
		// where the enter phase stopped while the scale bounces from 1 to 2.
		TranslateAnimation translateAnimation = createTranslateAnimation(2, 10, giftType == 2);
		
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		
		AnimationEndListener callback = animationCallback;
		callback.state = 2;
		set.setAnimationListener(callback);
		
		set.setFillAfter(true);
		
		giftImage.startAnimation(set);
	}
	
	void playExitAnimation() {
		AnimationSet set=new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());
		
		AlphaAnimation alphaAnimation = createFadeAnimation(true,1500);
		// The shrink starts at scale 2, the size the bounce phase ended on.
		ScaleAnimation scaleAnimation = createScaleAnimation(1, 1500);
		TranslateAnimation translateAnimation = createTranslateAnimation(1, 1500, giftType == 2);

		set.addAnimation(alphaAnimation);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		
		AnimationEndListener callback = animationCallback;
		callback.state = 0;
		set.setAnimationListener(callback);
		
		set.setFillAfter(true);
		
		giftImage.startAnimation(set);
	}
	
	/**
	 * Builds a vertical slide in parent-relative units; m holds fromX, toX, fromY and toY, and X
	 * never moves. value is the resting offset, 0.3 of the parent height for normal gifts and 0.4
	 * for big ones. In type 0, a normal gift goes from 0 to 0.3 and a big one rises from 1 to 0.4.
	 * In type 1, a normal gift drops from 0.3 to 1 and a big one rises from 0.4 to 0.
	 */
	TranslateAnimation createTranslateAnimation(int type, long duration, boolean big) {
		float value = !big ? 0.3f : 0.4f;
		float m[] = new float[]{0, 0, 1, value};
		
		switch (type) {
		case 0:
			if (!big) {
				m[0] = 0;
				m[1] = 0;
				m[2] = 0;
				m[3] = value;
			}
			break;
		case 1:
			if (!big) {
				m[0] = 0;
				m[1] = 0;
				m[2] = value;
				m[3] = 1;
			} else {
				m[0] = 0;
				m[1] = 0;
				m[2] = value;
				m[3] = 0;
			}
			break;
		case 2:
			m[0] = 0;
			m[1] = 0;
			m[2] = value;
			m[3] = value;
			break;
		}

		 TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, m[0], 
				 TranslateAnimation.RELATIVE_TO_PARENT, m[1], TranslateAnimation.RELATIVE_TO_PARENT, m[2], TranslateAnimation.RELATIVE_TO_PARENT, m[3]);
		 
		animation.setDuration(duration);
		
		return animation;
	}
	
	/**
	 * Scales around the view's center: type 0 grows from 0 to 1, type 2 doubles from 1 to 2, and
	 * type 1 shrinks from 2 to 0.
	 */
	ScaleAnimation createScaleAnimation(int type, long duration) {
		ScaleAnimation animation = null;
		switch (type) {
		case 0:
			animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 1:
			animation = new ScaleAnimation(2, 0, 2, 0, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 2:
			animation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		}
		animation.setDuration(duration);
		return animation;
	}
	
	AlphaAnimation createFadeAnimation(boolean fadeOut, long duration) {
		// With fadeOut true, opacity goes from 1 to 0; with false, it goes from 0 to 1.
		AlphaAnimation alphaAnimation = new AlphaAnimation(fadeOut ? 1f : 0, fadeOut ? 0 : 1);
		alphaAnimation.setDuration(duration);
		return alphaAnimation;
	}
	
	CycleInterpolator getTranslate() {
		return new CycleInterpolator(1f);
	}
	
}
