/*
 * Supplies the cells of one menu page. It reads items from the IcoMenuLayout starting at a fixed
 * offset, shows at most 8 of them, and inflates a fresh item view per cell with the item's image
 * resource and text.
 */
package com.torleto.client.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.list.BaseMessage;

public class PageItemAdapter extends BaseAdapter {
	IcoMenuLayout menuLayout = null;
	private int offset;
	
	public PageItemAdapter(IcoMenuLayout layout, int offset) {
		menuLayout = layout;
		this.offset = offset;
	}
	
	@Override
	public int getCount() {
		int count = menuLayout.getCount() - offset;
		// Counts the items left after offset, capped at perPage. For example, 20 items at
		// offset 16 gives 4.
		return Math.min(count, IcoMenuLayout.getDefaultPerPage());
	}

	@Override
	public BaseMessage getItem(int arg0) {
		return menuLayout.getItem(arg0 + offset);
	}

	@Override
	public long getItemId(int position) {
		// Ids are global item indexes: position 2 at offset 8 gives 10.
		return offset + position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// convertview is not reused; each call inflates a new view without attaching it to parent.
		View v = ((LayoutInflater)menuLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_icomenu, null, false);
		TextView text = (TextView)v.findViewById(R.id.tv_text);
		ImageView img = (ImageView)v.findViewById(R.id.iv_image);
		ImageView iv_selected =(ImageView) v.findViewById(R.id.iv_selected);
		BaseMessage des = getItem(position);
		if (des != null) {
			// The item's code is used as a drawable resource id and its text as the label; a null
			// item leaves the inflated defaults.
			img.setImageResource(des.code);
			text.setText(des.text);
		}
		return v;
	} 

}
