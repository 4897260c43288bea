/*
 * Wraps an AdBannerViewPager and a dot indicator inside the inflated banner layout. The pager is
 * created on the first setItems, linked to the indicator and added to the container, and later
 * calls reuse it. startPlaying and stopPlaying forward to the pager's auto-scroll and do nothing
 * before the first setItems.
 */
package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.list.PageState;
import com.torleto.client.widget.layout.DotdotdotLayout;

import java.util.ArrayList;

public class AdBannerView extends RelativeLayout {
	private AdBannerViewPager bannerPager;
	private RelativeLayout bannerContainer;
	private DotdotdotLayout indicator;

	public AdBannerView(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		// Inflates into this view, which must then supply a RelativeLayout with id ll_parent and a
		// DotdotdotLayout with id images_indicator.
		View view = View.inflate(this.getContext(), R.layout.layout_banner, this);
		bannerContainer = (RelativeLayout)view.findViewById(R.id.ll_parent);
		indicator = (DotdotdotLayout)view.findViewById(R.id.images_indicator);
	}
	
	/**
	 * 设置banner广告数据
	 * @param items 广告数据
	 * @param round 是否需要圆角背景
	 */
	public void setItems(ArrayList<PageState> items, boolean round) {
		if (bannerPager == null) {
			bannerPager = new AdBannerViewPager(getContext());
			bannerPager.setIsRound(round);
			indicator.setupWithViewPager(bannerPager);
			bannerContainer.addView(bannerPager);
		} else {
			// On reuse, the pager's current page views are removed before the new items are set.
			bannerPager.removeAllViews();
		}
		if (items != null && items.size() > 1) {
			// The count adds two because the pager pads the list with a copy at each end, so 3 ads
			// give 5. With one ad or none, the indicator count is not set here.
			indicator.setNum(items.size() + 2);
		}
		bannerPager.setItems(items);
	}
	
	/**
	 * 停止自动轮播
	 */
	public void stopPlaying() {
		if (bannerPager != null) {
			bannerPager.stopAutoScroll();
		}
	}

	public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * 开启自动轮播
	 */
	public void startPlaying() {
		if (bannerPager != null) {
			bannerPager.startAutoScroll();
		}
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

}
