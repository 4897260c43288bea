/*
 * Composite view that inflates a layout holding a progress bar and a button, shows a percentage on
 * both, and toggles each child's visibility. Both constructors store the context and then call
 * initView, which fills the child references that every setter uses.
 */
package com.torleto.client.widget;

import com.torleto.client.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PercentProcessBar extends LinearLayout {
	public Context context;
	private ProgressBar progressBar;
	private Button button;
	
	void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.percent_progress_bar, this,
				true);
		progressBar = (ProgressBar) this
				.findViewById(R.id.percent_progress_status);
		button = (Button) this.findViewById(R.id.percent_progress_text);
	}
	
	public PercentProcessBar(Context paramContext) {
		super(paramContext);
		this.context = paramContext;
		initView();
	}
	
	public PercentProcessBar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
		initView();
	}
	
	/**
	 * The cast assumes the button's parent in the inflated layout is a LinearLayout; any other
	 * parent would throw ClassCastException.
	 */
	public void setLayoutGravity(int paramInt) {
		((LinearLayout.LayoutParams) button.getLayoutParams()).gravity = paramInt;
	}
	
	/**
	 * For 42 the button reads "42%" and the bar is set to 42, which ProgressBar clamps to its own
	 * range.
	 */
	public void setPercent(int paramInt) {
		button.setText(paramInt + "%");
		this.progressBar.setProgress(paramInt);
	}
	
	/**
	 * True maps to 0 (View.VISIBLE) and false to 8 (View.GONE), so a hidden button frees its
	 * space.
	 */
	public void setPercentVisibility(boolean paramBoolean) {
		Button localButton = this.button;
		int i;
		if (paramBoolean) {
			i = 0;
		} else {
			i = 8;
		}
		localButton.setVisibility(i);
	}
	
	public void setStatusVisibility(boolean paramBoolean) {
		ProgressBar localProgressBar = this.progressBar;
		int i;
		if (paramBoolean) {
			i = 0;
		} else {
			i = 8;
		}
		localProgressBar.setVisibility(i);
	}
}
