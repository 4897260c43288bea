/*
 * Shows the available share targets as a grid of cells, each with an icon and a label. The
 * constructors inflate nothing. setBindActivity stores the activity, inflates the grid layout into
 * this view and fills it from ShareHelper.getShareTypes(). The nested adapter builds each cell
 * from a ShareTarget's name and drawable id.
 */
package com.torleto.client.widget.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.model.Share.ShareTarget;
import com.torleto.client.ui.ShareHelper;

import java.util.ArrayList;

public class ShareBoardView extends LinearLayout {
    /**
     * Fields
     */
    // 分享对象
    private Object data;
    // 所在Activity
    private Activity activity;

    /**
     * Widgets
     */
    // 分享键盘
    private GridView gridView;

    /**
     * Cache
     */
    // 适配器
    private ShareBoardAdapter adapter = null;
    /**
     * Constructor
     */

    public ShareBoardView(Context context) {
        super(context);
    }


    public ShareBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Functions
     */
// 初始化键盘表格
    void initGrid() {
        // The inflater comes from the bound activity, so activity must be set first;
        // setBindActivity sets it just before calling here.
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.share_board_layout, this, true);
        gridView = root.findViewById(R.id.gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
        adapter = new ShareBoardAdapter(activity, ShareHelper.getShareTypes());
        gridView.setAdapter(adapter);
    }
    /**
     * The grid is built only here, so this is called before the board is shown.
     */
    public void setBindActivity(Activity activity) {
        this.activity = activity;
        initGrid();
    }

    public void setData(Object data) {
        // Null is ignored, so once data is set it can be replaced but not cleared.
        if (data != null) this.data = data;
    }

// 键盘适配器
    static class ShareBoardAdapter extends BaseAdapter {
        // 分享目标
        ArrayList<ShareTarget> items = null;

        // 布局管理者
        private LayoutInflater inflater;

        public ShareBoardAdapter(Context context, ArrayList<ShareTarget> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // A null target list gives an empty grid.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public ShareTarget getItem(int index) {
            // Negative or out-of-range indices give null instead of throwing.
            if ((items == null) || (index < 0) || (items.size() <= index)) {
                return null;
            }
            return items.get(index);
        }

        public long getItemId(int index) {
            return 0;
        }

        public View getView(int index, View convertView, ViewGroup parent) {

            ShareTarget shareTarget = getItem(index);
            if (shareTarget == null)
                return null;

            // Each call inflates a fresh cell; convertView is not reused.
            View root = inflater.inflate(R.layout.share_board_grid_item, null);
            LinearLayout grid_item_layout = root.findViewById(R.id.grid_item_layout);
            TextView grid_item_textview = root.findViewById(R.id.grid_item_textview);
            ImageView grid_item_imageview = root.findViewById(R.id.grid_item_imageview);

            // The cell's position is stored as the tag of its inner layout.
            grid_item_layout.setTag(index);
            grid_item_textview.setText(shareTarget.name);
            // The target's id is used as a drawable resource for the icon background.
            grid_item_imageview.setBackgroundResource(shareTarget.id);

            return root;
        }
    }
}
