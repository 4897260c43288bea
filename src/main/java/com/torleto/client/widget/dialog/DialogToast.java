/*
 * Keeps a toast on screen longer than one system toast by calling show() again every intervalMs on
 * the main looper until durationMs has passed, or with no limit when it is 0. showFor builds the
 * toast one of two ways: an inflated layout with a loading view, an optional icon and a
 * width-capped text, or Toast.makeText with an optional icon put before the text. The update task
 * shares the showing, elapsedMs, message, icon and changed flags with the setters, so setText or
 * setIcon after showFor appear on the next tick. dismiss stops the ticks and drops the toast, so
 * the next showFor builds it again.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torleto.jtycore.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.ResUtils;

/**
 *  dialog 提示
 *
 */
public class DialogToast {

	/**
	 * Update ticks only re-show while this is true; dismiss clears it, and the early return in
	 * showFor reads it.
	 */
	boolean showing = false;
	Toast toast = null;
	Object icon = null; // 资源ID、Drawable、Bitmap 或文件路径
	Handler handler = null;
	int layoutId = 0; // 布局ID
	long durationMs = 2000; // 显示时长，0表示不限制
	int intervalMs = 3900; // 显示间隔
	long elapsedMs = 0; // 已显示时长
	boolean custom = false; // 使用系统 Toast
	Context context;
	private String message = null;
	private boolean loading = false;
	private ImageView iconView = null;
	private boolean bottom = false; // 显示在底部
	private boolean noBackground = false; // 不显示后景
	private Runnable updateTask = null; // 任务器
	private boolean textChanged = false;
	private boolean iconChanged = false;
	
	// 超过显示时长时关闭并返回 false
	private boolean checkDuration() {
		if (durationMs != 0) {
			// Example with durationMs 10000: ticks at 3900 and 7800 ms raise elapsedMs to 7800; at
			// 11700 ms 7800+3900 exceeds 10000, so the toast, already re-shown by the caller, is
			// dismissed and no further tick is posted.
			if (elapsedMs + intervalMs > durationMs) {
				dismiss();
				return false;
			} else elapsedMs += intervalMs;
		}
		return true;
	}

	public DialogToast(Context context, boolean custom) {
		this.context = context;
		layoutId = R.layout.dialogs_toast;
		this.custom = custom;
	}

	/**
	 * 显示短时间(2秒)
	 */
	public void showShort() {
		showFor(2000);
	}

	/**
	 * Text at least this wide gets a fixed width so it wraps instead of running past the screen
	 * edges.
	 */
	int getMaxWidth() {
		return ScreenUtils.screenWidth - ScreenUtils.scale(36);
	}

	public boolean isCustom() {
		return custom;
	}

	public View inflateLayout(int id) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) return null;
		return inflater.inflate(id, null);
	}

	public DialogToast setTextRes(int resId) {
		// A non-positive id sets an empty message, which hides the text view in both build and
		// update paths.
		if (resId > 0) setText(ResUtils.getString(resId));
		else setText("");
		return this;
	}

	public void showForSeconds(int seconds) {
		showFor(seconds * 1000L);
	}

	public DialogToast setText(String message) {
		this.message = message;
		// Only marks the text for the update task; a toast that is showing keeps its old text
		// until the next tick.
		textChanged = true;
		return this;
	}

	public DialogToast setIcon(DialogsIco ico) {
		switch (ico) {
			case Error:
				icon = null;
				break;
			case Warning:
				icon = null;
				break;
			case General:
				icon = null;
				break;
			case LoadIng:
				icon = null;
				break;
			default:
				icon = null;
		}
		// While loading, showFor shows the loading view instead of an icon, and the update task
		// skips icon changes.
		if (ico == DialogsIco.LoadIng) loading = true;
		else loading = false;
		iconChanged = true;
		return this;
	}

	/**
	 * Set text and icon before calling this, since the views are built from the fields at this
	 * point.
	 */
	public void showFor(long duration) {
		iconChanged = false;
		textChanged = false;
		if (showing) {
			// Calling again with 0 while an unlimited toast is already showing leaves it running
			// instead of restarting it.
			if (duration == 0 && this.durationMs == duration) return;
		}
		if (duration == 0) duration = 0;
		else if (duration < 0) duration = 1000;
		durationMs = duration;
		elapsedMs = 0;
		if (showing) {
			dismiss();
		}
		showing = true;
		// Always null here after the dismiss above or a previous dismiss, so each call rebuilds
		// the views from the current fields.
		if (toast == null) {
			if (!custom) {
				toast = new Toast(context);
				View view = inflateLayout(layoutId);
				if (loading) {
					view.findViewById(R.id.widgetview_dialogs_toast_load).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.widgetview_dialogs_toast_load).setVisibility(View.GONE);
					if (icon != null) {
						iconView = (ImageView) view.findViewById(R.id.widgetview_dialogs_toast_ico);
						if (!applyIcon(iconView, icon)) iconView = null;
					} else iconView = null;
				}
				final TextView textView = (TextView) view.findViewById(R.id.widgetview_dialogs_toast_text);
				LinearLayout.LayoutParams lp;
				if (TextUtils.isEmpty(message)) {
					textView.setVisibility(View.GONE);
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setText(message);
					if (noBackground) {
						view.setBackgroundDrawable(null);
						textView.setTextColor(ResUtils.getColor(R.color.white));
					}
					lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
					if (lp == null) {
						lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						try {
							textView.setLayoutParams(lp);
						} catch (Exception ignore) {
						}
					}
					// Measured width against getMaxWidth; for example, text wider than the screen
					// minus 36 scaled units gets lp.width fixed to that value.
					if (ScreenUtils.measureText(message, textView.getPaint()) >= getMaxWidth()) {
						lp.width = getMaxWidth();
					} else lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				toast.setView(view);
			} else {
				toast = makeCustomToast(context, message, Toast.LENGTH_SHORT);
				LinearLayout layout = (LinearLayout) toast.getView();
				if (noBackground) layout.setBackgroundDrawable(null);
				// custom 有 icon
				if (!loading) {
					if (icon != null) {
						layout.setOrientation(LinearLayout.HORIZONTAL);
						iconView = new ImageView(context);
						if (applyIcon(iconView, icon)) {
							layout.addView(iconView, 0);
						} else iconView = null;
					}
				}
			}
			// Bottom toasts are centered horizontally, others vertically, both with a 2-pixel
			// offset.
			if (bottom) toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 2, 2);
			else toast.setGravity(Gravity.CENTER_VERTICAL, 2, 2);
		}
		// 0 is Toast.LENGTH_SHORT; the repeated show() calls on each tick extend the visible time.
		toast.setDuration(0);

		if (handler == null) handler = new Handler(Looper.getMainLooper());
		if (updateTask == null) {
			// Created once; it reads the fields on each run, so setText or setIcon after showing
			// take effect on the next tick.
			updateTask = new Runnable() {
				@Override
				public void run() {
					if (showing) {
						if (textChanged) {
							textChanged = false;
							if (custom) toast.setText(message);
							else {
								TextView tv = (TextView) toast.getView().findViewById(R.id.widgetview_dialogs_toast_text);
								tv.setText(message);
								tv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
							}
						}
						if (iconChanged && !loading) {
							iconChanged = false;
							if (icon != null) {
								if (iconView == null) iconView = (ImageView) toast.getView().findViewById(R.id.widgetview_dialogs_toast_ico);
								if (!applyIcon(iconView, icon)) iconView = null;
							}
						}
						toast.show();
						// Posts the next tick only if the duration is not yet used up;
						// checkDuration dismisses otherwise.
						if (checkDuration()) handler.postDelayed(updateTask, intervalMs);
					}
				}
			};
		}
		// The first tick comes one interval after this first show().
		handler.postDelayed(updateTask, intervalMs);
		toast.show();
	}

	public void dismiss() {
		showing = false;
		elapsedMs = 0;
		// Removing the pending task stops any later re-show of a cancelled toast.
		if (handler != null && updateTask != null) handler.removeCallbacks(updateTask);
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 * icon must be non-null, since getClass() is called on it; returns false for an unreadable
	 * path or an unsupported type so callers drop iconView.
	 */
	public static boolean applyIcon(ImageView view, Object icon) {
		if (icon.getClass() == Integer.class) {
			view.setImageResource((Integer) icon);
		} else if (icon instanceof Drawable) {
			view.setImageDrawable((Drawable) icon);
		} else if (icon.getClass() == Bitmap.class) {
			view.setImageBitmap((Bitmap) icon);
		} else if (icon.getClass() == String.class) {
			String s = (String) icon;
			// A String is a file path, decoded only when MediaFileUtil.checkFile returns non-null.
			if (MediaFileUtil.checkFile(s) != null) view.setImageBitmap(BitmapFactory.decodeFile(s));
			else return false;
		} else return false;
		return true;
	}

	private static Toast makeCustomToast(Context context, String message, int duration) {
		return Toast.makeText(context, message, duration);
	}
}
