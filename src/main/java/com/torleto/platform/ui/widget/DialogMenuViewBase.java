/*
 * Abstract LinearLayout that leaves building child views to initViews and reloading content to
 * refreshData; neither is called here.
 */
package com.torleto.platform.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class DialogMenuViewBase extends LinearLayout {
	
	public DialogMenuViewBase(Context context) {
		super(context);
	}

	public abstract void initViews();
	
	public abstract void refreshData();
}
