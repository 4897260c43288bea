/*
 * Shows a bottom-anchored sheet whose grid lists the share targets from
 * ShareHelper.getShareTypes(). Tapping a target shares the content given through setShareContent
 * and closes the dialog. The constructor inflates the layout and wires the grid, onCreate attaches
 * the view, and show pins the window to the bottom-left with an upward animation. ShareAdapter
 * maps each grid position to one ShareTarget.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.torleto.client.R;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.model.Share.ShareTarget;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.uiBase.ScreenUtils;

public class ShareDialog extends BaseDialog {
	private LinearLayout contentView = null;
	private ShareInfo shareContent;
	private Context context;
	private GridView gridView;
	private ShareAdapter shareAdapter;

	public ShareDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		if (contentView == null && context != null) {
			contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		}
		gridView = (GridView) contentView.findViewById(R.id.share_gridview);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		// The grid is stretched to the full screen width.
		lp.width = ScreenUtils.screenWidth;
		gridView.setLayoutParams(lp);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// An out-of-range position yields null, so nothing is shared, but the dialog still
				// closes; shareContent stays null until setShareContent receives a value.
				ShareTarget target = shareAdapter.getItem(i);
				if (target != null)
					ShareHelper.share(context, target.type, shareContent);
				cancel();
			}
		});
		shareAdapter = new ShareAdapter(context, ShareHelper.getShareTypes());
		gridView.setAdapter(shareAdapter);
	}

	@Override
	public void cancel() {
		// Closes without running the onBeforeDismiss hook.
		cancelDialog(false);
	}

	void adjustWindow() {
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 1.0f;
		params.x = 0;
		// Bottom-left gravity with x at 0 sets the sheet against the bottom edge, starting from
		// the left.
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		setWindowAttributes(params);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(contentView);
	}

	@Override
	public void show() {
		adjustWindow();
		// Window attributes and animation are reapplied on every show, before the platform show.
		window.setWindowAnimations(R.style.up_popup_animation_style);
		super.show();
	}

	public void setShareContent(ShareInfo shareInfo) {
		// A null argument keeps the previous content.
		if (shareInfo != null) {
			shareContent = shareInfo;
		}
	}

	static class ShareAdapter extends BaseAdapter {
		ArrayList<ShareTarget> items = null;
		private LayoutInflater mInflater;

		public ShareAdapter(Context context, ArrayList<ShareTarget> items) {
			this.items = items;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (items == null)
				return 0;
			return items.size();
		}

		@Override
		public ShareTarget getItem(int position) {
			// Returns null for a missing list or an index outside 0 to size - 1.
			if (items == null || position < 0 || items.size() <= position)
				return null;
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareTarget target = getItem(position);
			if (null == target) {
				return null;
			}
			// A new item view is inflated on every call, and convertView is ignored; the item
			// layout is tagged with its position, and target.id is used as the icon's background
			// resource.
			View gridview = mInflater.inflate(R.layout.dialog_share_gridview, null);
			LinearLayout layout = (LinearLayout) gridview.findViewById(R.id.share_item_layout);
			TextView nameView = (TextView) gridview.findViewById(R.id.share_name);
			ImageView iconView = (ImageView) gridview.findViewById(R.id.share_iv);
			layout.setTag(position);
			nameView.setText(target.name);
			iconView.setBackgroundResource(target.id);
			return gridview;
		}
	}

	public void cancelDialog(boolean reset) {
		if (reset)
			onBeforeDismiss();
		super.cancel();
	}

	public void onBeforeDismiss() {

	}

}
