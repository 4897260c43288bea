/*
 * Shows a list in a bubble with an arrow, placed under or above an anchor view. Callers set items
 * with setItems or setItemsWithFooter and a listener with setItemListener, then call showAt.
 * showAt refreshes the adapter, measures the content, and computes the window position, size and
 * arrow offset from the anchor's screen rectangle before showing. Item clicks report the item's
 * type to the listener and usually dismiss; a cancel reports DialogPick.cancel with index -1.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torleto.client.R;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.ui.adapter.dialog.SelectableListAdapter;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.RectangleArrowViewGroup;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/**
 * 带箭头的弹出列表对话框
 */
public class PopupListDialog extends BaseDialog {
	ListView listView = null;
	LinearLayout contentLayout = null;
	RectangleArrowViewGroup arrowView;
	SelectableListAdapter adapter = null;
	ArrayList<TipDialogInfo> items = null;
	View anchorView = null;  
	
	/**
	 * Called with DialogPick.ok and the picked item's type on a click, or with DialogPick.cancel,
	 * -1 and null on cancel.
	 */
	public interface ItemPickListener{
		void onItemPicked(DialogPick pick, int index, PopupListDialog dlg, Object value);
	}
	private ItemPickListener itemListener = null;
	/**
	 * 0 means not yet measured; the first positionPopup stores the measured width and reuses it
	 * afterwards.
	 */
	private int popupWidth = 0;
	private int minWidthDp = 100;
	private boolean arrowOffsetEnabled = false;
	
	public PopupListDialog(Context context) {
		super(context, R.style.NoBoardDialog);
		if (contentLayout == null && context != null) {
			contentLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.popup_list, null);
			listView = (ListView) contentLayout.findViewById(R.id.list);
			listView.setCacheColorHint(0);
			arrowView = (RectangleArrowViewGroup)contentLayout.findViewById(R.id.arrow);
			arrowView.setBackgroundColor(ResUtils.getColor(R.color.bubble_bg));
			arrowView.setBroderColor(ResUtils.getColor(R.color.bubble_border));
			applyMinWidth(minWidthDp);
		}
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * The width handed to setMinWidth comes from ScreenUtils.scaleTextWidth, given maxWidth plus 2
	 * and a paint at text size 15.
	 */
	public void setMaxTextWidth(int maxWidth){
		TextPaint paint = new TextPaint();
		paint.setTextSize(15.0f);
		setMinWidth(ScreenUtils.scaleTextWidth(maxWidth + 2, paint));
	}
	
	public void setMinWidth(int dp){
		minWidthDp = dp;
		applyMinWidth(minWidthDp);
	}

	@Override
	public void cancel() {
		// Routes every cancel through dismissPopup without the onBeforeDismiss hook.
		dismissPopup(false);
	}

	/**
	 * With no listener nothing is registered and clicks do nothing, so the listener must be set
	 * through setItemListener.
	 */
	void setListeners(){
		if (itemListener == null)
			return;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				try {
					// index is the list position, but the listener receives item.type.
					TipDialogInfo item = items.get(index);
					// Disabled items swallow the click: no callback and no dismiss.
					if (!item.enabled)
						return;
					if (itemListener != null)
						itemListener.onItemPicked(DialogPick.ok, item.type, PopupListDialog.this, item); 
					// Items with dismissOnClick false keep the popup open; an exception from the
					// listener is logged and the popup still dismisses.
					if (item != null && !item.dismissOnClick)
						return;
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				dismiss();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (itemListener != null)
					itemListener.onItemPicked(DialogPick.cancel, -1, PopupListDialog.this, null);
			}
		});
	}
	
	int getItemsHeight(){
		if (adapter != null)
			return adapter.getCount() * ScreenUtils.scale(36);
		return 0;
	}

	/**
	 * anchorView must be set before this runs; showAt does so.
	 */
	void positionPopup(){
		int[] hs = new int[2];
		anchorView.getLocationOnScreen(hs);
		Rect rect = new Rect(hs[0], hs[1], hs[0] + anchorView.getWidth(), hs[1] + anchorView.getHeight());
		contentLayout.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		int popHeight = contentLayout.getMeasuredHeight();
		if (popupWidth == 0)
			popupWidth = contentLayout.getMeasuredWidth(); 
		
		int intent = ScreenUtils.scale(10);
		int popX;
		int arrowOffet;
		// There are three horizontal cases, with intent as the scaled 10-unit inset. If the popup
		// would pass the right edge it is pinned there: with screen 1080, width 300, inset 30 and
		// anchor left 900, popX = 750 and the arrow offset is 1080 - 900 - 60 = 120.
		if (rect.left + popupWidth + intent > ScreenUtils.screenWidth){
			popX = ScreenUtils.screenWidth - popupWidth - intent;
			if (popX < 0)
				popX = 0;
			arrowOffet = ScreenUtils.screenWidth - rect.left - intent - intent;
		} else if (anchorView.getWidth() <= popupWidth) {
			popX = rect.left - intent;
			arrowOffet = popupWidth - rect.width() + intent / 2;
		}else{
			// A wider anchor centres the popup on it; the offset is the anchor's left minus popX
			// minus the inset.
			popX = rect.centerX() - popupWidth / 2;
			int ox = rect.left - popX;
			arrowOffet = ox - intent;
		}
		arrowView.setArrowOffset(arrowOffet);
		// The status bar height is subtracted from the anchor's bottom screen coordinate to get
		// the window's y.
		int popY = rect.bottom - StatusBarUtils.getStatusBarHeight(context);
		int itemsHeight = getItemsHeight();
		if (itemsHeight > 0)
			popHeight += itemsHeight;
		// If the list would reach the screen bottom, the popup is moved to end at the anchor's top
		// and the arrow is flipped to point down.
		if (popY + popHeight >= ScreenUtils.screenHeight) {
			popY = rect.top - popHeight;
			arrowView.setIsUp(false);
		}
		if (arrowOffsetEnabled)
			popY -= anchorView.getHeight() / 3;
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 1.0f;// 设置透明度
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = popX;
		params.y = popY;
		params.width = popupWidth;
		params.height = popHeight;
		
		setWindowAttributes(params);
	}

	void updateAdapter(){
		if (adapter == null) {
			// The adapter is built once; later calls only hand it the current list.
			adapter = new SelectableListAdapter(context, items);
			adapter.setTextColorRes(R.color.dark_gray);
			adapter.setBackgroundRes(R.drawable.item_selector);
			listView.setAdapter(adapter);
		} else
			adapter.setItems(items);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
		// Keeps the arrow container at the minimum width each time items are refreshed.
		params.width = ScreenUtils.scale(minWidthDp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(contentLayout);
	}
	
	@Override
	public void show() {
		// Plain show refreshes items but does not position the window; showAt is the anchored
		// path.
		updateAdapter(); 
		super.show();
	}
	
	public void applyMinWidth(int minWidth){
		arrowView.setMinimumWidth(ScreenUtils.scale(minWidth));
	}
	
	public void setItemListener(ItemPickListener itemListener){
		this.itemListener = itemListener;
		if (context != null)
			setListeners();
	}
	public void setArrowOffsetEnabled(boolean enable){
		arrowOffsetEnabled = enable;
	}

	public void dismissPopup(boolean performCancel){
		// onBeforeDismiss runs only when requested, before the cancel.
		if (performCancel)
			onBeforeDismiss();
		super.cancel();
	}
	
	public void showAt(View anchorView){
		updateAdapter(); 
		this.anchorView = anchorView;
		positionPopup();
		super.show();
	}
	public void setItems(ArrayList<TipDialogInfo> items){
		setItemsWithFooter(items, false);
	}
	public void setItemsWithFooter(ArrayList<TipDialogInfo> items, boolean hasFooter){
		// The previously held list is emptied in place before the new one replaces it, so a list
		// handed over earlier belongs to the dialog.
		if (this.items != null)
			this.items.clear();
		this.items = null;
		this.items = items;
		if (hasFooter){
			// The footer cancel entry is added to the caller's own list.
			items.add(TipDialogInfo.cancel());
			setCanceledOnTouchOutside(true);
		}
	}
	
	/**
	 * Empty hook, called only by dismissPopup(true).
	 */
	public void onBeforeDismiss(){
		
	}
	 
}
