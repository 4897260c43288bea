package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.widget.MainBarMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start screen's layouts hold the views that MainTabUI and MainBarMenu cast and resize: a
 * wrong view type or parent there throws on the way to the main tabs. (MainTabUI and the bar's
 * own set-up cannot run yet in this branch: they need the enums, events and call types that
 * other parts add.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainTabLayoutTest {

	@Test
	public void mainScreenHoldsTheTabBarAndAPageFrameItCanResize() {
		Context ctx = RuntimeEnvironment.getApplication();
		View root = LayoutInflater.from(ctx).inflate(R.layout.activity_main, null);
		assertTrue(root.findViewById(R.id.mainBarMenu) instanceof MainBarMenu);
		assertTrue(root.findViewById(R.id.frame_show) instanceof FrameLayout);
		assertTrue(root.findViewById(R.id.contentLayout) instanceof RelativeLayout);
		// MainTabUI.initTabBar gives the page frame RelativeLayout params.
		root.findViewById(R.id.frame_show).setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
	}

	@Test
	public void tabBarInflatesIntoTheBarWithTheParamsTheBarResizes() {
		Context ctx = RuntimeEnvironment.getApplication();
		MainBarMenu bar = new MainBarMenu(ctx);
		LayoutInflater.from(ctx).inflate(R.layout.menu_maintab_bottom, bar, true);
		assertTrue(bar.findViewById(R.id.maintab_bottom).getLayoutParams() instanceof LinearLayout.LayoutParams);
		assertTrue(bar.findViewById(R.id.main_tab_topic_button).getLayoutParams() instanceof RelativeLayout.LayoutParams);
		int[] tabs = {R.id.main_tab_2, R.id.main_tab_topic_layout, R.id.main_tab_3, R.id.main_tab_setting,
				R.id.main_tab_topic, R.id.main_tab_new};
		for (int id : tabs) {
			assertTrue(bar.findViewById(id) instanceof RelativeLayout);
		}
		bar.findViewById(R.id.main_tab_topic).setLayoutParams(new RelativeLayout.LayoutParams(10, 10));
		assertEquals(View.GONE, bar.findViewById(R.id.unread_badge).getVisibility());
	}
}
