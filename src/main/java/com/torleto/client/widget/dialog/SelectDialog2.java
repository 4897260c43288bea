/*
 * Builds a centered confirmation dialog from the dialogs_select layout. It has a title with an
 * optional icon, a body area holding either a generated text view or a caller-supplied view, and
 * up to two buttons. Callers fill the body with setBodyText or setContentView and choose buttons
 * with setButtons before show. show hides the button row when neither button is visible and picks
 * rounded backgrounds for the visible ones. A button click reports through OnPickListener and then
 * cancels; a system cancel reaches that listener only after setCallbackOnCancel(true), and the
 * picked flag keeps a click from being reported again as a cancel.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import app.core.AppContext;

public class SelectDialog2 extends BaseDialog {
	private LinearLayout contentView = null;
	private LinearLayout buttonLayout = null;
	private LinearLayout switchLayout = null;
	private TextView okText = null;
	private TextView cancelText = null;
	private LinearLayout okLayout = null;
	private LinearLayout cancelLayout = null;
	private OnPickListener pickListener = null;
	private TextView titleView = null;
	private ImageView icoView = null;
	private ImageView cancelLinkIcon;
	/**
	 * Read only by show; while true, the button row is made invisible unless at least one button
	 * is visible.
	 */
	private boolean hideEmptyButtons = true;
	/**
	 * When false, a click on ok leaves the dialog open after onPick, while the cancel button still
	 * closes it.
	 */
	private boolean dismissOnPick = true;
	private TextView bodyText = null;
	/**
	 * When true, a cancel with no preceding button click is reported to pickListener as
	 * DialogPick.cancel, and reset keeps pickListener so that report can still happen.
	 */
	private boolean callbackOnCancel = false;
	private OnCancelListener userCancelListener = null;
	/**
	 * Wrapper registered at most once on the underlying dialog; it forwards each cancel either to
	 * pickListener or to userCancelListener.
	 */
	private OnCancelListener cancelHandler = null;

	public interface OnPickListener {
		/**
		 * Every call made in this class passes null for both hints.
		 */
		public void onPick(DialogPick pickel, SelectDialog2 dia, Object textHint, Object idHint);
	}

	public SelectDialog2(Context context) {
		super(context, R.style.dialogs_base);
		this.context = context;
		window = getWindow();
		if (contentView == null && context != null) {
			contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialogs_select, null);
			okText = contentView.findViewById(R.id.dialogs_btn_ok);
			cancelText = contentView.findViewById(R.id.dialogs_btn_cancel);
			okLayout = contentView.findViewById(R.id.dialogs_btn_ok_layout);
			cancelLayout = contentView.findViewById(R.id.dialogs_btn_cancel_layout);
			buttonLayout = contentView.findViewById(R.id.dialogs_button_layout);
			switchLayout = contentView.findViewById(R.id.dialogs_switch_layout);
			titleView = contentView.findViewById(R.id.dialogs_title);
			icoView = contentView.findViewById(R.id.dialogs_ico);
			cancelLinkIcon = contentView.findViewById(R.id.dialogs_btn_cancel_link);
			// Defaults are the standard title and the app icon, then the icon is hidden, which
			// also clears cancelOnTouch.
			setTitle(R.string.diao_title_string);
			setIconType(DialogsIco.Logo);
			setIconVisible(false);
		}
		// Zero keeps the current window width and only forces full opacity and centered gravity.
		applyWindowWidth(0);
	}

	/**
	 * Ensures switchLayout holds a plain TextView for body text; returns false when switchLayout
	 * is null, and setBodyText then does nothing.
	 */
	private boolean prepareBodyText() {
		if (switchLayout == null)
			return false;
		// The body view is rebuilt when it is missing, is a subclass of TextView or is no longer in
		// the body area. Rebuilding clears anything set through setContentView.
		if (bodyText == null || bodyText.getClass() != TextView.class || bodyText.getParent() != switchLayout) {
			if (switchLayout.getChildCount() > 0)
				switchLayout.removeAllViews();
			bodyText = new TextView(context);
			bodyText.setAutoLinkMask(Linkify.WEB_URLS);
			bodyText.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			bodyText.setMovementMethod(ScrollingMovementMethod.getInstance());
			bodyText.setGravity(Gravity.CENTER);
			bodyText.setTextSize(15);
			bodyText.setMaxEms(10);
			// Line spacing grows with screen width in three tiers (800 and up, 480 to 799, below
			// 480); the multiplier stays 1.2.
			if (ScreenUtils.screenWidth >= 800)
				bodyText.setLineSpacing(2.5f, 1.2f);
			else if (ScreenUtils.screenWidth >= 480)
				bodyText.setLineSpacing(1.5f, 1.2f);
			else
				bodyText.setLineSpacing(1.2f, 1.2f);
			bodyText.setPadding(1, 0, 1, 0);
			switchLayout.addView(bodyText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Colour and visibility are reapplied on every call, even when the existing view is
		// reused.
		bodyText.setTextColor(ResUtils.getColor(R.color.app_dialog_body));
		bodyText.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * When closeable is set, reset runs before the platform cancel, but it keeps pickListener
	 * while callbackOnCancel is true, so the cancel handler can still report the pick.
	 */
	@Override
	public void cancel() {
		// 这里是系统响应BACK键等操作时的出发事件，需要设置setCallbackOnCancel(true)并且setButtons(... listener)
		// 才会使得倾听器返回onPick（pickel = DialogPick.cancel）
		cancelDialog(closeable);
	}

	/**
	 * The forwarding handler is installed on first enable; disabling later leaves it in place, but
	 * it then skips pickListener.
	 */
	public void setCallbackOnCancel(boolean enabled) {
		callbackOnCancel = enabled;
		if (enabled && cancelHandler == null)
			installCancelListener();
	}

	public void setTitleVisible(boolean show) {
		titleView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setIconVisible(boolean show) {
		// cancelOnTouch follows icon visibility, so hiding the icon also turns that flag off.
		cancelOnTouch = show;
		if (show) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.dialogs_ico);
			icoView.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			// Anchor 0 removes the RIGHT_OF rule, so the title is no longer placed to the right of
			// the icon.
			lp.addRule(RelativeLayout.RIGHT_OF, 0);
			icoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both buttons visible gives cancel a left-rounded background, ok a right-rounded one, and
	 * shows cancelLinkIcon. A single visible button gets the fully rounded bottom background, and
	 * the link icon is hidden.
	 */
	void updateButtonBackgrounds() {
		if (okLayout.getVisibility() == View.VISIBLE && cancelLayout.getVisibility() == View.VISIBLE) {
			okLayout.setBackgroundResource(R.drawable.dialog_round_buttom_right_bg);
			cancelLayout.setBackgroundResource(R.drawable.dialog_round_buttom_left_bg);
			cancelLinkIcon.setVisibility(View.VISIBLE);
		} else {
			if (cancelLayout.getVisibility() == View.VISIBLE) {
				cancelLayout.setBackgroundResource(R.drawable.dialog_round_buttom_bg);
			} else if (okLayout.getVisibility() == View.VISIBLE) {
				okLayout.setBackgroundResource(R.drawable.dialog_round_buttom_bg);
			}
			cancelLinkIcon.setVisibility(View.GONE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(contentView, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		inflateContent(layoutResID, null);
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		// The caller's listener is stored rather than registered, so the wrapper decides whether
		// to call it.
		userCancelListener = listener;
		installCancelListener();
	}

	@Override
	public void setTitle(CharSequence title) {
		if (contentView == null)
			return;
		if (title != null)
			titleView.setText(title.toString());
		else
			titleView.setText("");
	}

	@Override
	public void show() {
		// Every show reapplies the icon's current visibility, so the title placement follows it.
		setIconVisible(icoView.getVisibility() == View.VISIBLE);
		// INVISIBLE rather than GONE, so the row keeps its space in the layout.
		if (hideEmptyButtons) {
			if (okLayout == null || cancelLayout == null || buttonLayout == null)
				buttonLayout.setVisibility(View.INVISIBLE);
			else if (okLayout.getVisibility() == View.VISIBLE || cancelLayout.getVisibility() == View.VISIBLE) {
				buttonLayout.setVisibility(View.VISIBLE);
				updateButtonBackgrounds();
			} else
				buttonLayout.setVisibility(View.INVISIBLE);
		}
		// Exceptions from the platform show are logged and not rethrown to the caller.
		try {
			super.show();
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}

	public void setIconType(DialogsIco icoType) {
		if (icoView != null) {
			// Logo, Error, Warning and General all load the app icon; any other value, such as
			// None from reset, hides the icon view.
			switch (icoType) {
			case Logo:
				setIconImage(AppContext.getInstance().callback.getAppIcon());
				break;
			case Error:
			case Warning:
			case General:
				setIconImage(AppContext.getInstance().callback.getAppIcon());
				break;
			default:
				icoView.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * With reset true, the listener (unless callbackOnCancel), cancelable flag, title and icon are
	 * reset before the platform cancel fires the cancel listener.
	 */
	public void cancelDialog(boolean reset) {
		if (reset)
			reset();
		super.cancel();
	}

	public void setIconImage(Object imageObj) {
		if (icoView != null) {
			// A null image, or one applyIcon reports it could not apply, hides the view instead of
			// leaving a stale icon.
			if (imageObj == null || !DialogToast.applyIcon(icoView, imageObj))
				icoView.setVisibility(View.GONE);
			else
				icoView.setVisibility(View.VISIBLE);
		}
	}

	public void reset() {
		if (!callbackOnCancel)
			pickListener = null;
		setCancelable(true);
		setTitle(null);
		setIconType(DialogsIco.None);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (switchLayout == null)
			return;
		// Any previous body, including the generated text view, is removed first; a null view
		// leaves the body empty.
		if (switchLayout.getChildCount() > 0)
			switchLayout.removeAllViews();
		if (view == null)
			return;
		// Without params, the body width comes from adjustBodyWidth(false), and the view gets the
		// layout's default params.
		if (params == null) {
			adjustBodyWidth(false);
			switchLayout.addView(view);
		} else
			switchLayout.addView(view, params);
	}

	public void applyWindowWidth(int windowWidth) {
		WindowManager.LayoutParams params = window.getAttributes();

		params.alpha = 1f;
		params.gravity = Gravity.CENTER;
		if (windowWidth != 0)
			params.width = windowWidth;

		setWindowAttributes(params);
	}

	int getDialogWidth() {
		// Screen width minus a tenth with integer division: 1080 gives 1080 - 108 = 972, and 720
		// gives 648.
		return ScreenUtils.screenWidth - ScreenUtils.screenWidth / 10;
	}

	public void setTitle(int titleId) {
		if (contentView == null)
			return;
		titleView.setText(ResUtils.getString(titleId));
	}

	public void inflateContent(int layoutResId, ViewGroup.LayoutParams params) {
		View v = LayoutInflater.from(context).inflate(layoutResId, null);
		setContentView(v, params);
	}

	void adjustBodyWidth(boolean hasText) {
		// With text, the measured width is capped at the dialog width. Otherwise a screen tier
		// decides: 1080 and up gives dialog width - 100 (872 on 1080), 800 to 1079 a fixed 480,
		// and 480 to 799 the dialog width. Below 480, text keeps its measured width (screen 400,
		// text 200 gives 200), and no text gives the dialog width.
		float txtWidth = 0;
		if (hasText)
			txtWidth = ScreenUtils.measureText(bodyText.getText().toString(), bodyText.getPaint());
		if (txtWidth > getDialogWidth())
			txtWidth = getDialogWidth();
		else if (ScreenUtils.screenWidth >= 1080)
			txtWidth = getDialogWidth() - 100;
		else if (ScreenUtils.screenWidth >= 800)
			txtWidth = 480;
		else if (ScreenUtils.screenWidth >= 480)
			txtWidth = getDialogWidth();
		else if (!hasText)
			txtWidth = getDialogWidth();
		// The existing LayoutParams object is changed in place; setLayoutParams is not called.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) switchLayout.getLayoutParams();
		lp.width = (int) txtWidth;
	}

	public void setDismissOnPick(boolean dismiss) {
		dismissOnPick = dismiss;
	}

	public void setBodyTextRes(int resId) {
		setBodyText(ResUtils.getString(resId));
	}

	void installCancelListener() {
		if (cancelHandler == null) {
			cancelHandler = new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A button click sets picked, so the cancel that follows it goes to the
					// caller's cancel listener instead of repeating the pick.
					if (callbackOnCancel && pickListener != null && !picked) {
						pickListener.onPick(DialogPick.cancel, SelectDialog2.this, null, null);
						return;
					}
					if (userCancelListener != null)
						userCancelListener.onCancel(dialog);
				}
			};
			// Only the wrapper is registered with the platform; later changes go through
			// userCancelListener.
			super.setOnCancelListener(cancelHandler);
		}
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	public void setBodyText(String text) {
		if (!prepareBodyText())
			return;
		bodyText.setText(text == null ? "" : text);
		// Text longer than the per-line limit (14 characters, 18 from 800 width, 22 from 1080) is
		// left aligned. For example, 20 characters on a 720 screen exceed 14 and align left, while
		// on a 1080 screen they stay centered.
		int lineMaxTxtNum = 14;
		if (ScreenUtils.screenWidth >= 1080)
			lineMaxTxtNum = 22;
		else if (ScreenUtils.screenWidth >= 800)
			lineMaxTxtNum = 18;
		if (text != null && text.length() > lineMaxTxtNum)
			bodyText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		else
			bodyText.setGravity(Gravity.CENTER);
		adjustBodyWidth(true);
	}

	public void setButtonTextsRes(int resOk, int resCancel) {
		okText.setText(resOk);
		cancelText.setText(resCancel);
	}

	public void setButtonTexts(String textOk, String textCancel) {
		// A null argument leaves that label unchanged.
		if (textOk != null)
			okText.setText(textOk);
		if (textCancel != null)
			cancelText.setText(textCancel);
	}

	public void setButtons(DialogType dltType) {
		setButtons(dltType, null);
	}

	boolean picked = false;

	public void setButtons(DialogType dltType, OnPickListener pickListener) {
		if (contentView == null)
			return;
		// Each call clears picked and replaces the listener, even with null, then hides both
		// buttons. Afterwards ok and ok_cancel show ok, cancel and ok_cancel show cancel, and None
		// shows neither.
		picked = false;
		this.pickListener = pickListener;
		okLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		if (dltType == DialogType.None)
			return;

		switch (dltType) {
		case ok:
		case ok_cancel:
			okLayout.setVisibility(View.VISIBLE);
			okLayout.setOnClickListener(clickListener);
			break;
		default:
			break;
		}
		switch (dltType) {
		case cancel:
		case ok_cancel:
			cancelLayout.setVisibility(View.VISIBLE);
			cancelLayout.setOnClickListener(clickListener);
			break;
		default:
			break;
		}
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no listener, the click only closes the dialog, subject to dismissOnPick.
			if (pickListener != null) {
				int id = view.getId();
				if (id == R.id.dialogs_btn_ok_layout) {
					picked = true;
					pickListener.onPick(DialogPick.ok, SelectDialog2.this, null, null);
				} else if (id == R.id.dialogs_btn_cancel_layout) {
					picked = true;
					pickListener.onPick(DialogPick.cancel, SelectDialog2.this, null, null);
				}
			}

			// cancelDialog(false) lets the cancel listener run first; reset follows only when
			// closeable is set, after onPick was already delivered.
			if (dismissOnPick || view.getId() == R.id.dialogs_btn_cancel_layout) {
				// 如果有reset则会使得pickListener = null
				cancelDialog(false);
				if (closeable)
					reset();
			}
		}
	};

}
