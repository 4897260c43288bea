/*
 * A selectable list menu in a centred dialog, shown through an item listener. setMenuItems feeds a
 * SelectableListAdapter, and setItemClickListener wires both the row clicks and the confirm button
 * to the same MenuItemClickListener. After a click the dialog closes when dismissAfterClick is
 * set, unless the item's dismissOnClick is false. cancel and dismiss both first let custom item
 * views refresh through releaseMenuViews.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.tools.appNewTip.AppNewTipManager;
import com.torleto.client.tools.appNewTip.AppNewTipType;
import com.torleto.client.ui.adapter.dialog.SelectableListAdapter;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.widget.DialogMenuViewBase;

import java.util.ArrayList;

public class MenuDialog extends BaseDialog
{
	private LinearLayout rootLayout;
	private ListView listView;
	private TextView titleView;
	ImageView iconView;
	private LinearLayout confirmButton;
	boolean multiSelect = false;
	SelectableListAdapter menuAdapter = null;
	ArrayList<TipDialogInfo> menuItems = null;
	TipDialogInfo selectedItem = null;
	public boolean dismissAfterClick = true;
    boolean ready = false;
	private MenuItemClickListener itemClickListener = null;
	public				boolean	menuShowing		= false;
	/**
	 * Fires for the confirm button only. A break inside the try leaves the switch and skips the
	 * cancel below, so an item with dismissOnClick false keeps the dialog open. If the listener
	 * throws, the exception is logged and the dismiss check still runs.
	 */
	View.OnClickListener confirmClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.confirm_button:
				try
				{
					if (itemClickListener != null)
						itemClickListener.onItemSelected(selectedItem.type, MenuDialog.this, selectedItem, null);
					if (selectedItem != null)
					{
						if (!selectedItem.dismissOnClick)
							break;
					}
				}
				catch (Exception ex)
				{
					AppLogs.logException(ex);
				}
				if (dismissAfterClick)
					cancel();
				break;
			default:
				break;
			}
		}
	};
	
	public MenuDialog(Context context)
	{
		super(context, R.style.menu_dialog);
		// Views are inflated only when the inherited context is non-null, but initWindowAttributes
		// runs either way. The confirm button starts hidden until updateConfirmButton sees a
		// selected item.
		if (this.context != null)
		{
			rootLayout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.dialog_menu, null);
			listView = (ListView)rootLayout.findViewById(R.id.list);
			listView.setCacheColorHint(0);
			titleView = (TextView)rootLayout.findViewById(R.id.title_text);
			iconView = (ImageView)rootLayout.findViewById(R.id.icon_view);
            confirmButton = (LinearLayout)rootLayout.findViewById(R.id.confirm_button);
            confirmButton.setVisibility(View.GONE);
			titleView.setText(R.string.app_name);
            TextView diver2 = (TextView)rootLayout.findViewById(R.id.layout_divider2);
		}
		initWindowAttributes();
	}
	
	/**
	 * Does nothing unless isReady passes. When it runs, it shows the button only while an item is
	 * selected and uses that item's gravity value as the icon's image resource id.
	 */
	private void updateConfirmButton()
	{
		if (!isReady())
			return;
		if (selectedItem == null)
		{
			confirmButton.setVisibility(View.GONE);
		}
		else
		{
			confirmButton.setVisibility(View.VISIBLE);
            iconView.setImageResource(selectedItem.gravity);
		}
	}
	
    private boolean isReady()
    {
        if (!ready || rootLayout == null)
            return false;
        return true;
    }
    
	@Override
	public void cancel()
	{
		// Custom item views get their refreshData call before the window closes; dismiss does the
		// same.
		releaseMenuViews();
		super.cancel();
	}
	
	void bindListeners()
	{
        // Without a listener neither the confirm button nor the rows get click handlers, so
        // setItemClickListener must be called for clicks to do anything.
        if (itemClickListener == null)
              return ;
		confirmButton.setOnClickListener(confirmClickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					TipDialogInfo item = menuItems.get(position);

				    // Disabled rows swallow the click: no callback and no dismissal.
				    if (!item.enabled)
						return;
					// Rows with a DialogMenuViewBase custom view only get initViews and return, so
					// they never reach the listener or close the dialog.
					if (item.hasCustomView && item.view != null && item.view instanceof DialogMenuViewBase)
					{
						((DialogMenuViewBase)item.view).initViews();
						return;
					}
					if (item.newTip != AppNewTipType.NONE)
					{
						// Clicking a row whose new-tip badge is currently shown marks the tip as
						// seen and clears it on the item, so the badge drops on the next bind.
						if (AppNewTipManager.isTipShown(item.newTip))
						{
							AppNewTipManager.setTipShown(item.newTip, false);
							item.newTip = AppNewTipType.NONE;
						}
					}
					if (itemClickListener != null)
						itemClickListener.onItemSelected(item.type, MenuDialog.this, item, null);
					if (item != null)
					{
						if (!item.dismissOnClick)
							return;
					}
				}
				catch (Exception ex)
				{
					AppLogs.logException(ex);
				}
				if (dismissAfterClick)
					cancel();
			}});
	}

	@Override
	public void dismiss()
	{
		releaseMenuViews();
		super.dismiss();
	}

	/**
	 * Picks a fixed width for wide screens and a margin-inset width for narrow ones. For example,
	 * 1080 px gives 480, 720 gives 320, and 400 gives 400 minus scale(40).
	 */
	int getDialogWidth()
	{
		int w = ScreenUtils.screenWidth;
		if (w >= 800)
			return 480;
		if (w >= 480)
			return 320;
		return w - ScreenUtils.scale(40);
	}
	
	void releaseMenuViews ()
	{
		// The menuShowing flag makes this run at most once per showing, even though cancel and
		// dismiss both call it.
		if (!menuShowing)
			return;
		try
		{
			for (TipDialogInfo item : menuItems)
			{
				if (item.hasCustomView && item.view != null && item.view instanceof DialogMenuViewBase)
					((DialogMenuViewBase)item.view).refreshData();
			}
		}
		catch (Exception ex)
		{
			AppLogs.logException(ex);
		}
		menuShowing = false;
	}
	public void initWindowAttributes()
	{
		// Keeps the dialog fully opaque and centred, using the window from BaseDialog.
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 1.0F;
		params.gravity = Gravity.CENTER;
		setWindowAttributes(params);
	}
	
	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		// The no-title feature must be requested before setContentView. The content is then sized
		// to getDialogWidth with wrap-content height.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		super.setContentView(this.rootLayout, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setTitle(CharSequence title)
	{
		if (rootLayout != null)
		{
			// A null title clears the text instead of keeping the app name set in the constructor.
			if (title != null)
				titleView.setText(title.toString());
			else
				titleView.setText("");
		}
	}
	
	@Override
	public void show()
	{
		updateConfirmButton();
		try
		{
			// Exceptions from showing the window are logged, not thrown to the caller.
			super.show();
		}
		catch (Exception ex)
		{
			AppLogs.logException(ex);
		}
	}
	
	public interface MenuItemClickListener
	{
		/**
		 * In this class obj is always the clicked or selected TipDialogInfo and obj2 is always
		 * null.
		 */
		void onItemSelected(int itemId, MenuDialog dialog, Object obj, Object obj2);
	}
	
	public void setItemClickListener(MenuItemClickListener listener)
	{		
		itemClickListener = listener;
		if (this.context != null)
			bindListeners();
	}
	
	@Override
	public void setTitle(int titleId)
	{
		if (rootLayout != null)
			titleView.setText(ResUtils.getString(titleId));
	}
	
	public void setMenuItems(ArrayList<TipDialogInfo> items)
	{
		setMenuItems(items, false);
	}
    
	public void setMenuItems(ArrayList<TipDialogInfo> items, boolean addCancelItem)
	{
		// Empties the list passed in the earlier call before switching to the new one.
		if (menuItems != null)
			menuItems.clear();
		menuItems = null;
		menuItems = items;
        // The cancel entry is appended to the caller's own list, and touching outside then also
        // cancels.
        if (addCancelItem)
        {
            items.add(TipDialogInfo.cancel());
            setCanceledOnTouchOutside(true);
        }
		// The adapter is created and attached once; later calls swap its items instead.
		if (menuAdapter == null)
		{
			menuAdapter = new SelectableListAdapter(this.context, menuItems);
			this.listView.setAdapter(menuAdapter);
		}
		else
			menuAdapter.setItems(menuItems);
		menuAdapter.setAllChecked(multiSelect);
	} 
}
