/*
 * Inflates a placeholder layout into itself and shows either a status panel, for type 0, or an
 * icon with a message, chosen by a numeric type in setDuideType. Taps on the icon, the two
 * messages and the refresh panel go to one external listener with the tapped view, except while
 * the type is 0. Showing or hiding the widget toggles an optional attached view the opposite way.
 * The bottom margin can follow another view's height. Compact and normal modes change the padding
 * and the refresh panel's orientation.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.net.NetworkUtils;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;

public class EmptyDataDuideUser extends LinearLayout {

    private Context context;
    private View attachedView = null;
    /**
     * Also passed straight to setOrientation in applyLayoutMode.
     */
    int layoutMode = 1;//0 compact 1 normal, default normal

    public EmptyDataDuideUser(Context context) {
        this(context, null);
    }

    public void setCompactMode() {
        this.layoutMode = 0;
        applyLayoutMode();
    }

    public void setNormalMode() {
        this.layoutMode = 1;
        applyLayoutMode();
    }


    private LinearLayout rootLayout, contentLayout;
    private LinearLayout statusLayout;
    private ImageView iconView;
    private TextView messageView;
    private TextView subMessageView;
    android.view.View.OnClickListener clickListener = null;
    /**
     * Starts at -1, so the first setDuideType call passes the same-type check for any type from 0
     * up.
     */
    int duideType = -1;

    public int getDuideType() {
        return duideType;
    }

    /**
     * The argument is used as a type, not a drawable. When no network is available it is replaced
     * by type 1. The message is always applied.
     */
    public void setDuideIco(int resouceId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            resouceId = 1;
            setDuideType(resouceId, true);
        } else {
            setDuideType(resouceId, true);
        }
    }

    /**
     * Only stores the listener for the child handlers; the widget itself gets no click listener,
     * so taps elsewhere on it are not reported.
     */
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * null gives 0. A view that has not been laid out yet also reports height 0.
     */
    public void setDynamicHeight(View view)  {
        setDynamicHeight(view == null?0:view.getHeight());
    }

    int dynamicHeight = 0;

    /**
     * Applies the same bottom margin to both panels, so whichever one is showing is lifted
     * equally. The parameters are updated only when the height changes. The casts expect both
     * panels to sit in LinearLayouts.
     */
    public void setDynamicHeight(int height)  {
        if (dynamicHeight != height) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            lp.bottomMargin = height;
            contentLayout.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
            lp.bottomMargin = height;
            statusLayout.setLayoutParams(lp);
        }
        dynamicHeight = height;
    }

    /**
     * Only the width is set, in scaled units, and it takes effect on the next layout pass.
     */
    public void setIcoSize(int height)  {
        iconView.getLayoutParams().width = ScreenUtils.scale(height);
    }


    private void bindViews() {
        // With this as the root, View.inflate attaches the layout to this widget and returns this,
        // so rootLayout is the widget itself.
        rootLayout = (LinearLayout) View.inflate(context, R.layout.layout_service_dataduide_centered_layout, this);

        contentLayout = rootLayout.findViewById(R.id.content_panel);
        statusLayout = rootLayout.findViewById(R.id.status_panel);

        iconView = rootLayout.findViewById(R.id.icon_view_network);
        messageView = rootLayout.findViewById(R.id.message_view);
        subMessageView = rootLayout.findViewById(R.id.message_view2);

        TextView refreshTextBtn = rootLayout.findViewById(R.id.text_refresh);
    }

    /**
     * One handler serves all four views and tells them apart by id, passing the matching field on
     * to the external listener.
     */
    private void bindClickListeners() {
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While type 0 shows the status panel, taps are dropped.
                if (duideType != 0 && clickListener != null) {
                    switch (v.getId()) {
                        case R.id.icon_view_network:
                            clickListener.onClick(iconView);
                            break;
                        case R.id.message_view:
                            clickListener.onClick(messageView);
                            break;
                        case R.id.message_view2:
                            clickListener.onClick(subMessageView);
                            break;
                        default:
                            // Only the refresh panel reaches this case, and it reports the whole
                            // widget as the source.
                            clickListener.onClick(EmptyDataDuideUser.this);
                            break;
                    }

                }

            }
        };
        iconView.setOnClickListener(listener);
        messageView.setOnClickListener(listener);
        subMessageView.setOnClickListener(listener);
        findViewById(R.id.refresh_panel).setOnClickListener(listener);
    }

    public void setMessage(@StringRes int resourceId) {
        setMessage(ResUtils.getString(resourceId));
    }

    /**
     * A resource id of 0 or below gives an empty text, which setSubMessage(String) hides.
     */
    public void setSubMessage(@StringRes int resourceId) {
        setSubMessage(resourceId > 0 ? ResUtils.getString(resourceId) : "");
    }

    /**
     * Switches to the status panel without touching the message; like any type change, it is
     * ignored while the widget is not VISIBLE.
     */
    public void clearDuide() {
        setDuideType(0, false);
    }

    /**
     * Skips repeated values. The attached view is hidden only when this becomes VISIBLE; INVISIBLE
     * or GONE shows it.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() == visibility) return;
        super.setVisibility(visibility);
        if (attachedView != null) {
            if (visibility == VISIBLE)
                attachedView.setVisibility(GONE);
            else
                attachedView.setVisibility(VISIBLE);
        }
    }

    public EmptyDataDuideUser(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public void setAttachedView(View v) {
        attachedView = v;
    }

    /**
     * Maps a tap source to a code: null 0, this widget 1, icon 2, sub-message 3, message 4. Any
     * other view also gives 1.
     */
    public int getViewType(View v) {
        if (v == null) return 0;
        if (v.equals(this)) return 1;
        if (v.equals(subMessageView)) return 3;
        if (v.equals(iconView)) return 2;
        if (v.equals(messageView)) return 4;
        return 1;
    }


    /**
     * context must be set before bindViews inflates, and the views must be bound before
     * bindClickListeners attaches to them.
     */
    public EmptyDataDuideUser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        bindViews();
        bindClickListeners();
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    /**
     * A null or empty text hides the sub-message instead of leaving an empty gap.
     */
    public void setSubMessage(String text) {
        subMessageView.setText(text);
        subMessageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Compact removes all padding. Normal gives the root 50 scaled units of bottom padding and the
     * content 10 of top padding. The constructor does not call this, so the layout's own padding
     * and orientation stay until a mode setter runs.
     */
    void applyLayoutMode() {

        if (layoutMode == 0) {


            rootLayout.setPadding(0, 0, 0, 0);
            contentLayout.setPadding(0,0,0,0);
        } else {

            rootLayout.setPadding(0, 0, 0, ScreenUtils.scale(50));
            contentLayout.setPadding(0, ScreenUtils.scale(10), 0, 0);
        }

        LinearLayout layoutButtonPanel = rootLayout.findViewById(R.id.refresh_panel);
        // LinearLayout.HORIZONTAL is 0 and VERTICAL is 1, so compact lays the refresh panel out
        // horizontally and normal lays it out vertically.
        layoutButtonPanel.setOrientation(layoutMode);

    }

    /**
     * Ignored when the widget is not VISIBLE, so a type set while hidden is lost. A repeated type
     * is also ignored, so it does not re-apply its message. When visible is false, the previous
     * message text stays.
     */
    public void setDuideType(int type, boolean visible) {
        if (getVisibility() != VISIBLE || duideType == type) return;

        // The field must change before updateVisibility, which reads it to choose the panel.
        duideType = type;

        updateVisibility();

        // type 0 only shows the status panel
        if (type == 0) return;

        // Types 1 to 10 set an icon and, if asked, a message. Any other non-zero type is still
        // stored and shows the content panel with the previous icon and text.
        switch (type) {
            case 1:
                duideType = type;
                iconView.setImageResource(2131231353);
                if (visible)
                    setMessage(2131690126);
                break;
            case 2:
                duideType = type;
                iconView.setImageResource(2131231355);
                if (visible)
                    setMessage(2131690129);
                break;
            case 3:
                duideType = type;
                iconView.setImageResource(2131230857);
                if (visible)
                    setMessage(2131690123);
                break;
            case 4:
                duideType = type;
                iconView.setImageResource(2131231352);
                if (visible)
                    setMessage(2131690124);
                break;
            case 5:
                duideType = type;
                iconView.setImageResource(2131231354);
                if (visible)
                    setMessage(2131690116);
                break;
            case 6:
                duideType = type;
                iconView.setImageResource(2131231354);
                if (visible)
                    setMessage(2131690120);
                break;
            case 7:
                duideType = type;
                iconView.setImageResource(2131231354);
                if (visible)
                    setMessage(2131690118);
                break;
            case 8:
                duideType = type;
                iconView.setImageResource(2131230857);
                if (visible)
                    setMessage(2131690122);
                break;
            case 9:
                duideType = type;
                iconView.setImageResource(2131230857);
                if (visible)
                    setMessage(2131690127);
                break;
            case 10:
                duideType = type;
                iconView.setImageResource(2131230857);
                if (visible)
                    setMessage(2131690128);
                break;
            default:
                break;
        }

    }

    /**
     * Exactly one panel shows: type 0 shows the status panel and hides the content and icon; every
     * other type does the reverse.
     */
    void updateVisibility() {
        if (duideType == 0) {
            contentLayout.setVisibility(GONE);
            iconView.setVisibility(GONE);
            statusLayout.setVisibility(VISIBLE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            statusLayout.setVisibility(GONE);
        }
    }

}
