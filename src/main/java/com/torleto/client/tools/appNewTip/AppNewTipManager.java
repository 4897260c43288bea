/*
 * Persists "new" indicator state for each AppNewTipType in a private SharedPreferences file named
 * app_new_tip. The enum name is the key of a boolean flag, and the name plus "_value" is the key
 * of an optional string. Each method creates the shared prefs on first use and catches failures,
 * logging them and returning false or the caller's default. The last four methods only forward to
 * the first four.
 */
package com.torleto.client.tools.appNewTip;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContext;

import com.torleto.platform.tools.AppLogs;

public class AppNewTipManager
{
    /**
     * Shared by all methods and created on first use from the application context.
     */
    private static SharedPreferences prefs = null;

    /**
     * 保存提示是否显示
     */
    public static boolean setTipShown(AppNewTipType titpType, boolean isNew)
    {
        // A null value writes only the flag and leaves any stored value untouched.
        return saveTip(titpType, isNew, null);
    }

    /**
     * 保存新提示是否显示
     */
    public static boolean saveTip(AppNewTipType titpType, boolean isNew, String tipValue)
    {

        try
        {
            if (prefs == null)
                prefs = AppContext.getApplication().getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(titpType.name(), isNew);
            if(tipValue!=null){
                editor.putString(titpType.name() + "_value", tipValue);
                // Saving a value for Set_About_Update also sets the Set_Me_Comment and
                // Set_Me_About flags to the same state, in the same commit.
                if(titpType.equals(AppNewTipType.Set_About_Update)) {
                    //同步刷新我的-关于提示
                    editor.putBoolean(AppNewTipType.Set_Me_Comment.name(), isNew);
                    editor.putBoolean(AppNewTipType.Set_Me_About.name(), isNew);
                }
            }
            // commit writes synchronously, and its result tells the caller whether the write
            // succeeded.
            return editor.commit();
        }
        catch (Exception err)
        {
            AppLogs.logException(err);
            return false;
        }

    }

    /**
     * 是否提示
     */
    public static boolean isTipShown(AppNewTipType titpType)
    {
        try
        {
            if (prefs == null)
                prefs = AppContext.getApplication().getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            // A type that was never saved reads as false.
            return prefs.getBoolean(titpType.name(), false);
        }
        catch (Exception err)
        {
            AppLogs.logException(err);
            return false;
        }
    }


    /**
     * 获取提示的新值
     */
    public static String getTipValue(AppNewTipType titpType, String defaultVal)
    {
        try
        {
            if (prefs == null)
                prefs = AppContext.getApplication().getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            return prefs.getString(titpType.name() + "_value", defaultVal);
        }
        catch (Exception err)
        {
            AppLogs.logException(err);
            return defaultVal;
        }
    }

    /** The about page's names for setTipShown, saveTip, isTipShown and getTipValue. */
    public static boolean setVisible(AppNewTipType tipType, boolean isNew) {
        return setTipShown(tipType, isNew);
    }

    public static boolean setVersionTip(AppNewTipType tipType, boolean isNew, String tipValue) {
        return saveTip(tipType, isNew, tipValue);
    }

    public static boolean isVisible(AppNewTipType tipType) {
        return isTipShown(tipType);
    }

    public static String getTipText(AppNewTipType tipType, String defaultVal) {
        return getTipValue(tipType, defaultVal);
    }
}
