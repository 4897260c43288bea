/*
 * Reads colors, dimensions, strings, drawables and color state lists from the application's
 * resources, returning a fallback instead of throwing when the id is -1, the application is not
 * yet available or the resource is missing. The formatting helpers all go through formatResString.
 * The other helpers parse loosely typed booleans and show or hide the soft keyboard for an
 * activity.
 */
package com.torleto.platform.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.json.CheckUtils;

import app.core.AppContext;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.BitmapUtils;

public class ResUtils {

	/**
	 * An id of -1 stands for no resource and gives defaultColor at once.
	 */
	public static int getColorOr(int resId, int defaultColor) {
		if (resId == -1)
			return defaultColor;
		if (AppContext.getApplication() != null)
			try {
				return ContextCompat.getColor(AppContext.getApplication(),
						resId);
			} catch (Resources.NotFoundException e) {

			}
		return defaultColor;
	}

	public static int getDimensionOr(int resourceId, int defaultValue) {
		if (AppContext.getApplication() != null && resourceId != -1)
			try {
				float nVal = AppContext.getApplication().getResources()
						.getDimension(resourceId);
				// Adds 0.2 before truncating, so 10.85 becomes 11 while 10.7 stays 10.
				return (int) (nVal + 0.2f);
			} catch (Resources.NotFoundException e) {

			}
		// The fallback passes defaultValue through ScreenUtils.scale instead of returning it as
		// is.
		return ScreenUtils.scale(defaultValue);
	}

	/**
	 * A missing color comes back as Color.WHITE.
	 */
	public static int getColor(int resId) {
		return getColorOr(resId, Color.WHITE);
	}

	public static Drawable getDrawable(int drawableId) {
		if (drawableId == -1)
			return null;
		if (AppContext.getApplication() != null)
			try {
				return AppContext.getApplication().getResources()
						.getDrawable(drawableId);
			} catch (Resources.NotFoundException e1) {

			}
		return null;
	}

	public static String getString(int resId) {
		if (resId == -1) {
			return "";
		}
		if (AppContext.getApplication() != null)
			try {
				return AppContext.getApplication().getResources()
						.getString(resId);
			} catch (Resources.NotFoundException e) {

			}
		return "";
	}

	/**
	 * Formats the resolved string with args; a missing resource formats "" and so gives "".
	 */
	public static String getString(int resId, Object... args) {
		return formatResString(resId, args);
	}

	public static String[] getStringArray(int resId) {
		if (resId == -1) {
			return null;
		}
		if (AppContext.getApplication() != null)
			try {
				return AppContext.getApplication().getResources()
						.getStringArray(resId);
			} catch (Resources.NotFoundException e) {

			}
		return null;
	}

	public static String formatResString(int resId, Object... args) {
		return String.format(ResUtils.getString(resId), args);
	}

	/**
	 * Null, or an object whose text is "", always gives false and ignores defaultValue; anything
	 * else goes to CheckUtils.parseBool with that default.
	 */
	public static Boolean toBoolean(Object obj, boolean defaultValue) {
		return (obj == null || obj.toString().equals("") ? false : CheckUtils
				.parseBool(obj.toString(), defaultValue));
	}

	public static Boolean toBoolean(Object obj) {
		return toBoolean(obj, false);
	}

	/**
	 * defaultValue is a string resource id whose text becomes the single format argument, so a
	 * pattern "Hi %s" and a default resolving to "Guest" give "Hi Guest".
	 */
	public static String getFormattedString(int resId, int defaultValue) {
		return formatResString(resId, getString(defaultValue));
	}

	public static Bitmap getBitmap(int resId) {
		return BitmapUtils.drawableToBitmap(getDrawable(resId));
	}

	/**
	 * Only exactly "1" or lowercase "true" count as true; "TRUE", "yes" and null give false.
	 */
	public static Boolean parseBoolean(String value) {
		if (value != null) {
			if (value.equals("1") || value.equals("true"))
				return true;
		}
		return false;
	}

	public static void hideKeyboard(final Activity activity) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard only when the focused view is an EditText attached to a window.
			if (imm != null && imm.isActive()) {
				InputMethodManager manager = ((InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE));

				View view = activity.getCurrentFocus();
				if (view instanceof EditText) {
					if (view != null && view.getWindowToken() != null)
						manager.hideSoftInputFromWindow(view.getWindowToken(),
								0);
				}
			}
		}
	}

	public static void hideKeyboard(final Activity activity, View view) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				// Focus is cleared before hiding; view must not be null.
				view.clearFocus();
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static void showKeyboard(final Activity activity, EditText edit) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				// SHOW_FORCED shows the keyboard even without an explicit user request.
				imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	public static String format(int resId, Object... args) {
		return formatResString(resId, args);
	}

	public static String formatString(int resId, Object... args) {
		return formatResString(resId, args);
	}

	/**
	 * Unlike the getters above, this method and getColorCompat have no fallback, so an unknown id
	 * throws Resources.NotFoundException.
	 */
	public static CharSequence getResText(int resId) {
		return AppContext.getApplication().getResources().getText(resId);
	}

	public static int getColorCompat(int resId) {
		return ContextCompat.getColor(AppContext.getApplication(), resId);
	}

	public static void hideSoftInput(Activity activity, View view) {
		hideKeyboard(activity, view);
	}

	public static ColorStateList getColorStateList(int colorId) {
		ColorStateList csl = null;
		try {
			XmlResourceParser xrp = AppContext.getApplication().getResources()
					.getXml(colorId);
			csl = ColorStateList.createFromXml(AppContext.getApplication()
					.getResources(), xrp);
		} catch (Exception e) {
			// Any failure to read or parse the XML yields a single-color list of opaque black.
			csl = ColorStateList.valueOf(0xFF000000);
		}
		return csl;
	}
}
