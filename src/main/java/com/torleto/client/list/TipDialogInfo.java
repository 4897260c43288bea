package com.torleto.client.list;

import android.view.View;

import com.torleto.client.tools.appNewTip.AppNewTipType;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

public class TipDialogInfo {

    public int type = 0;
    public int code = 0;
    public String title = "";
    public String text = "";
    public String subtitle = "";
    public int icon = 0;
    public int color = 0;
    public boolean checked = false;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean bold = false;
    public int gravity = 0;
    public AppNewTipType newTip = AppNewTipType.NONE;
    /** False keeps a PickDialog open after the item is picked. */
    public boolean dismissOnPick = true;
    /**
     * The resource id is resolved to text at construction, not when the dialog is shown.
     */
    public TipDialogInfo(int type, int textResId) {
        this(type, ResUtils.getString(textResId));
    }
    public View view = null;
    /** The item shows its own view (view) in place of a built row. */
    public boolean hasCustomView = false;
    /** A pick closes the menu, pick or popup dialog unless this is false. */
    public boolean dismissOnClick = true;
    /** The colour of the item's second line. */
    public int summaryColor = 0;
    public boolean keepTextColor = false;

    /**
     * Returns this so calls can be chained after a constructor.
     */
    public TipDialogInfo setTitle(String title, int code) {
        this.title = title;
        this.code = code;

        return this;
    }

    /**
     * Passes null, so subtitle ends up null rather than the "" field default.
     */
    public TipDialogInfo(int type, String text) {
        this(type, text, null);
    }
    public TipDialogInfo(int type, String text, int gravity) {
        this(type, text, null, gravity);
    }
    public static TipDialogInfo cancel() {
        return cancel(-5007);
    }

    public TipDialogInfo(int type, String text, String subtitle) {
        this(type, text, subtitle, 0);
    }
    /**
     * The code argument goes into type, not code, so code stays 0.
     */
    public static TipDialogInfo cancel(int code) {
        return new TipDialogInfo(code, ResUtils.getString(R.string.dialog_cancel));
    }
    /**
     * All other constructors end here. gravity defaults to 0 through the shorter forms.
     */
    public TipDialogInfo(int type, String text, String subtitle, int gravity) {
        this.type = type;
        this.text = text;
        this.subtitle = subtitle;
        this.gravity = gravity;
    }

}
