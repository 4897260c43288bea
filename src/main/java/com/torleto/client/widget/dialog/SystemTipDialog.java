/*
 * Shows a system tip built from a SystemTipInfo, with a title, a description, an action button and
 * a close button. The constructor inflates the layout in initLayout and binds both buttons.
 * setTipInfo fills the views, and setListener stores a TipPickListener and binds the buttons
 * again. The action button reports ok and the close button reports cancel, each before the dialog
 * is cancelled.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.model.overt.SystemTipInfo;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.AppLogs;
import app.json.StringUtils;

/**
 * 系统提示对话框
 *
 */
public class SystemTipDialog extends BaseDialog {
	public interface TipPickListener {
		void onPick(DialogPick dp, SystemTipDialog sender);
	}

	/**
	 * 对应的数据
	 */
	SystemTipInfo tipInfo = null;

	TextView titleText = null;
	TextView describeText = null;
	Button actionButton = null;
	ImageView closeButton = null;
	RelativeLayout rootLayout = null;
	Context context = null;
	private TipPickListener listener = null;

	/**
	 * Buttons are bound only when a context was given, because the views exist only then.
	 */
	public SystemTipDialog(Context ctx) {
		super(ctx);
		initLayout(ctx, 0);
		if (context != null) {
			bindButtons();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	void bindButtons() {
		// Buttons close the dialog even with no listener; setListener binds them again.
		if(actionButton==null||closeButton==null)return;

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onPick(DialogPick.ok, SystemTipDialog.this);
				}
				cancel();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onPick(DialogPick.cancel, SystemTipDialog.this);
				}
				cancel();
			}
		});

	}

	public SystemTipInfo getTipInfo() {
		return tipInfo;
	}

	/**
	 * Does nothing without tip info. A null description shows as empty text, and an empty action
	 * name falls back to the confirm string.
	 */
	void fillViews() {
		if (tipInfo != null) {
			titleText.setText(tipInfo.m_title);
			describeText.setText(tipInfo.m_describe==null?"":tipInfo.m_describe);
			if (StringUtils.isEmpty(tipInfo.m_actionName)) {
				actionButton.setText(R.string.data_confirm);
			} else {
				actionButton.setText(tipInfo.m_actionName);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens wider than 1000 px get a fixed 1000 px wide dialog; narrower screens use the
		// default layout parameters.
		if(ScreenUtils.screenWidth>1000){
			super.setContentView(rootLayout, new ViewGroup.LayoutParams(1000,ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			super.setContentView(rootLayout);

		}
	}

	/**
	 * Writes the title into the layout's own title view rather than the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	@Override
	public void show() {
		// Any exception from showing the window is logged and not rethrown.
		try {
			super.show();
		} catch (Exception ex) {
			AppLogs.logException(ex);
		}
	}

	/**
	 * The layout is inflated only once and only with a non-null context, while outside-touch
	 * cancelling is turned off in every case.
	 */
	private void initLayout(Context ctx, int themeResId) {
		context = ctx;
		// The view
		if (rootLayout == null && ctx != null) {
			rootLayout = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.wid_dialog_system_tip, null);
			titleText = (TextView) rootLayout.findViewById(R.id.system_tip_title);
			describeText = (TextView) rootLayout.findViewById(R.id.system_tip_describe);
			actionButton = (Button) rootLayout.findViewById(R.id.system_tip_action);
			closeButton = (ImageView) rootLayout.findViewById(R.id.system_tip_close);
		}
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	/**
	 * Binding again lets the click handlers report to the new listener.
	 */
	public void setListener(TipPickListener listener) {
		this.listener = listener;
		if (context != null) {
			bindButtons();
		}
	}

	/**
	 * The views are filled at once, so the text changes even if the dialog is already showing.
	 */
	public void setTipInfo(SystemTipInfo tipInfo) {
		this.tipInfo = tipInfo;
		fillViews();
	}
}
