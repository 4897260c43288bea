/*
 * Shows a list of TipDialogInfo entries in a dialog window placed just under an anchor view.
 * showAt sizes the list to the anchor's width and a given height, refreshes the adapter from the
 * current items, positions the window from the anchor's on-screen bounds, then plays one of two
 * entry animations and shows. Item clicks and cancellation are both reported through one
 * OnPickListener, which setOnPickListener wires up, so items and listener should be set before the
 * dialog is used.
 */
package com.torleto.client.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torleto.client.R;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.ui.adapter.dialog.SelectableListAdapter;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;

public class PickDialog extends BaseDialog {

    /**
     * Receives DialogPick.ok with the item's type and the item itself on a click, or
     * DialogPick.cancel with -1 and null when the dialog is cancelled.
     */
    public interface OnPickListener {
        void onPick(DialogPick dialogPick, int id, PickDialog dialog, Object obj);
    }

    ListView listView = null;
    LinearLayout contentLayout = null;

    ArrayList<TipDialogInfo> items = null;

    SelectableListAdapter adapter = null;
    View anchorView = null;
    private OnPickListener listener = null;
    /**
     * Width of the list; starts at 400 (scaled through ScreenUtils in refreshAdapter) and is
     * replaced by the anchor's pixel width in setAnchorSize. positionWindow also uses it to center
     * the window horizontally.
     */
    private int anchorWidth = 400;
    private boolean animated = true;
    private int itemLayoutRes = 2131099731;

    @SuppressLint("InflateParams")
    public PickDialog(Context context) {
        super(context, 2131755724);
        // A null context skips inflation and returns before listView is looked up, leaving both
        // views null.
        if (contentLayout == null) {
            if (context != null)
                contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(2131493037,
                        null);
            else
                return;
        }
        listView = contentLayout.findViewById(R.id.list_view);
    }

    /**
     * show the dialog at the anchor; a height of 0 means half the screen height
     */
    public void showAt(View anchor, int height) {
        // The adapter is refreshed first so the list shows the current items; setAnchorSize then
        // overwrites the width refreshAdapter set.
        refreshAdapter();
        anchorView = anchor;
        // Example: with a 1920-pixel screen height, a height of 0 gives a 960-pixel list.
        if (0 == height)
            setAnchorSize(anchor, ScreenUtils.screenHeight / 2);
        else
            setAnchorSize(anchor, height);
        // Positioning must follow setAnchorSize because it reads anchorWidth and may shrink the
        // list height further.
        positionWindow();
        if (animated)
            contentLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pick_dialog_in));
        else
            contentLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pick_dialog_appear));
        super.show();
    }

    public void setAnimated(boolean show) {
        this.animated = show;
    }

    @Override
    public void cancel() {
        // Plain cancel passes false, so the onDismissed hook is not called.
        cancelWith(false);
    }

    void bindListeners() {
        // With no listener, neither the item-click nor the cancel listener is registered.
        if (listener == null)
            return;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TipDialogInfo info;
                try {
                    info = items.get(position);
                    // Disabled items ignore the click and leave the dialog open.
                    if (!info.enabled)
                        return;
                    if (listener != null)
                        listener.onPick(DialogPick.ok, info.type, PickDialog.this, info);
                    // Items with dismissOnClick false stay open after reporting; an exception from
                    // the lookup or the listener is logged and falls through to cancel().
                    if (info != null && !info.dismissOnClick)
                        return;
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onPick(DialogPick.cancel, -1, PickDialog.this, null);
            }
        });
    }

    /**
     * Places the window by left/top gravity: x centers a list of anchorWidth on the screen, y is
     * the anchor's bottom edge minus the status bar height.
     */
    void positionWindow() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        contentLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: screen width 1080 and anchorWidth 600 give x = 240.
        int anchoff = (ScreenUtils.screenWidth - anchorWidth) / 2;
        int anchory = anchorRect.bottom - StatusBarUtils.getStatusBarHeight(context);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f; // 设置本身透明度
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // True when the anchor's bottom plus half the screen reaches the screen bottom. Example:
        // screen 1920, status bar 60, anchor bottom 1100 give anchory 1040, and 1040 + 60 + 960 =
        // 2060 >= 1920.
        boolean beyond_max = anchory + StatusBarUtils.getStatusBarHeight(context)
                + ScreenUtils.screenHeight / 2 >= ScreenUtils.screenHeight;
        if (beyond_max) {// anchor 已经超出屏幕的一半，就要修改listview 的高度
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            // The list is clipped to the space left below the anchor: 1920 - 1040 - 60 = 820 in
            // the example above.
            layoutParams.height = ScreenUtils.screenHeight - anchory
                    - StatusBarUtils.getStatusBarHeight(context);
            listView.setLayoutParams(layoutParams);
            // Without the entry animation the window moves up by the anchor height plus the list
            // height, so the list ends at the anchor's top edge instead of starting below it.
            if (!animated)
                anchory -= anchorView.getHeight() + layoutParams.height;
        }

        lp.x = anchoff; // 新位置X坐标
        lp.y = anchory; // 新位置Y坐标
        setWindowAttributes(lp);
    }

    /**
     * Creates the adapter once over the current items list; later calls hand it the current items
     * instead. Both paths set the list width to anchorWidth scaled through ScreenUtils.scale.
     */
    void refreshAdapter() {
        if (adapter == null) {
            adapter = new SelectableListAdapter(context, items);
            adapter.setBackgroundRes(2131231836);
            adapter.setTextColorRes(itemLayoutRes);
            listView.setAdapter(adapter);
        } else
            adapter.setItems(items);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = ScreenUtils.scale(anchorWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentLayout comes from the constructor's inflation and becomes the dialog's content
        // here.
        super.setContentView(contentLayout);
    }

    @Override
    public void show() {
        // Showing without showAt refreshes the items but does not recompute size or window
        // position.
        refreshAdapter();
        super.show();
    }

    public void setAnchorSize(View anchor, int height) {
        // The width follows the anchor's current pixel width, so the anchor must already be laid
        // out; an unmeasured anchor gives width 0.
        this.anchorWidth = anchor.getWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = anchorWidth;
        layoutParams.height = height;
        listView.setLayoutParams(layoutParams);
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        // Listeners are bound at once, so calling this again replaces both; a null listener skips
        // binding, and the earlier registrations then see a null listener field.
        if (context != null)
            bindListeners();
    }

    /**
     * 直接在指定的按钮下面显示选择框
     * 
     * @param v
     *            按钮
     */
    public void showBelow(View v) {
        showAt(v, 0);
    }

    @SuppressWarnings("javadoc")
    public void cancelWith(boolean triggerListener) {
        // onDismissed runs before the dialog is cancelled; it is an empty hook here.
        if (triggerListener)
            onDismissed();
        super.cancel();
    }

    /**
     * 在cancel的时候调用的方法
     */
    @SuppressWarnings("javadoc")
    public void onDismissed() {

    }

    /**
     * @see #setItemsWithOption(ArrayList, boolean)
     */
    public void setItems(ArrayList<TipDialogInfo> items) {
        setItemsWithOption(items, false);
    }

    /**
     * @param items
     *            the items to set
     * @param canCancel
     *            是否能cancel
     */
    public void setItemsWithOption(ArrayList<TipDialogInfo> items, boolean canCancel) {
        // The previous list is cleared before being replaced, which empties it for anything else
        // holding it.
        if (this.items != null)
            this.items.clear();
        this.items = null;
        this.items = items;
        // With canCancel the cancel entry is appended to the caller's list itself, and touching
        // outside cancels the dialog.
        if (canCancel) {
            // append the default item
            items.add(TipDialogInfo.cancel());
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Linear search on each item's type; returns the first match, or null when no items are set or
     * none match.
     */
    public TipDialogInfo findItemById(int id) {
        if (items != null)
            for (TipDialogInfo info : items) {
                if (info.type == id)
                    return info;
            }
        return null;
    }
}
