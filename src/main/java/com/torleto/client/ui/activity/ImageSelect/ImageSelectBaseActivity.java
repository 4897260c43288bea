/*
 * Base for the image-selection screens: it switches to full screen before the superclass onCreate
 * runs, then sets the default status bar color.
 */
package com.torleto.client.ui.activity.ImageSelect;

import android.os.Bundle;

import com.torleto.client.ui.StatusBarUtils;
import com.torleto.platform.ui.SuperActivity;

public class ImageSelectBaseActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏
        setupFullScreen(this);
        super.onCreate(savedInstanceState);
        // 状态栏背景颜色
        StatusBarUtils.setStatusBarDefaultColor(this);
	}
}
