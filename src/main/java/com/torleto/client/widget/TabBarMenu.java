/*
 * Horizontal, centered menu bar whose height is picked from screen-height buckets. At
 * construction, initMenu writes that height into the bar's layout params and prepares weighted
 * params for tabs. removeAllViews empties the tab map along with the children, and a CodeCallback
 * for item clicks can be stored.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.callback.CodeCallback;

import com.torleto.client.list.BaseMessage;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.HashMap;

/**
 * Tab BAR menu
 * 
 **/
public class TabBarMenu extends LinearLayout {
	public Context context;
	/**
	 * Maps integer keys to tab views; removeAllViews clears it together with the children.
	 */
	HashMap<Integer, View> tabViewMap = new HashMap<Integer, View>();
	/**
	 * Set through setOnIitemClicklistener; null until then.
	 */
	CodeCallback itemClickListener = null;
	LinearLayout.LayoutParams tabLayoutParams = null;

	/**
	 * Filled by initMenu from getTabBarHeight.
	 */
	int tabHeight = 0;

	public TabBarMenu(Context context) {
		super(context);
		new View.OnClickListener() {

			public void onClick(View v) {
				if (itemClickListener != null && v.getTag() != null && v.getTag() instanceof BaseMessage) {
					BaseMessage msg = (BaseMessage) v.getTag();
					itemClickListener.onCallback(msg.code, msg);
				}

			}
		};
		this.context = context;
		initMenu();
	}

	public TabBarMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		new View.OnClickListener() {

			public void onClick(View v) {
				if (itemClickListener != null && v.getTag() != null && v.getTag() instanceof BaseMessage) {
					BaseMessage msg = (BaseMessage) v.getTag();
					itemClickListener.onCallback(msg.code, msg);
				}

			}
		};
		this.context = context;
		initMenu();
	}

	public TabBarMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new View.OnClickListener() {

			public void onClick(View v) {
				if (itemClickListener != null && v.getTag() != null && v.getTag() instanceof BaseMessage) {
					BaseMessage msg = (BaseMessage) v.getTag();
					itemClickListener.onCallback(msg.code, msg);
				}

			}
		};
		this.context = context;
		initMenu();
	}

	/**
	 * 
	 * @return Menu bar height
	 */
	static public int getTabBarHeight() {
		// Picks a height from the raw screen height in buckets and then scales it: up to 480 gives
		// 46, up to 800 gives 49, below 1024 gives 52, and 1024 or more gives 56. A screen 720
		// high, for example, lands in the second bucket and gets ScreenUtils.scale(49).
		int height = ScreenUtils.screenHeight;
		if (height <= 480) {
			return ScreenUtils.scale(46);
		} else if (height <= 800) {
			return ScreenUtils.scale(49);
		} else if (height < 1024) {
			return ScreenUtils.scale(52);
		} else if (height >= 1024) {
			return ScreenUtils.scale(56);
		}
		return ScreenUtils.scale(56);
	}

	/**
	 * Calculate relative data such as menu bar height, calculated based on the current window size
	 */
	void initMenu() {

		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		// Reuses any layout params already set and overrides only the height, so an existing width
		// is kept.
		ViewGroup.LayoutParams lsp = getLayoutParams();
		if (lsp == null) {
			lsp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		this.tabHeight = getTabBarHeight();
		lsp.height = this.tabHeight;
		setLayoutParams(lsp);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Full width, the bar's height and weight 1, so views given these params would share the
		// bar width equally.
		this.tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				this.tabHeight);
		tabLayoutParams.weight = 1;

	}

	/**
	 * Clear all, including internal mapping table information, note that the layout is also cleared at this time
	 */
	public void removeAllViews() {
		// Clearing the map right after the children keeps the two empty together.
		super.removeAllViews();
		tabViewMap.clear();
	}

	/**
	 * 
	 * @param itemClickListener
	 *            Menu item click methods
	 */
	public void setOnIitemClicklistener(CodeCallback itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
