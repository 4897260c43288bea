/*
 * Supplies the cells of one emoji page in a grid. Each cell is a new RelativeLayout holding an
 * ImageView whose size comes from the host EmojiFaceLayout's dimensions. A page covers the
 * category's items from startIndex onward, capped at the per-page count, and ends with a
 * delete-button cell. Sizes are computed in the constructor and again on each
 * notifyDataSetChanged, so a change in layout size shows only after that call.
 */
package com.torleto.client.widget.face;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceInfo;
import com.torleto.client.uiBase.ScreenUtils;

public class EmojiFaceAdapter extends BaseAdapter {
    /**
     * Category index of this page's first item. getItemId and getView add the cell position to it.
     */
    private int startIndex;
    private float itemWidth;
    private float itemHeight;
    private float iconSize;

    FaceInfo category = null;
    EmojiFaceLayout faceLayout = null;

    public EmojiFaceAdapter(FaceInfo category, EmojiFaceLayout faceLayout, int startIndex) {
        this.faceLayout = faceLayout;
        this.startIndex = startIndex;
        this.category = category;
        updateSizes();
    }

    /**
     * Divides the layout width by the default column count, and the layout height minus
     * ScreenUtils.scale(111) by the default row count. The icon is 60% of the smaller side. For
     * example, a width of 1000 over 8 columns gives cells 125 wide.
     */
    private void updateSizes() {
        int width = faceLayout.getLayoutWidth();
        int height = faceLayout.getLayoutHeight() - ScreenUtils.scale(111);
        itemWidth = width * 1.0f / (float) EmojiFaceLayout.getDefaultFaceColums();
        itemHeight = height * 1.0f / (float) EmojiFaceLayout.getDefaultFaceRows();
        iconSize = Math.min(itemWidth * 0.6f, itemHeight * 0.6f);
    }

    // one extra cell per page for the delete button
    @Override
    public int getCount() {
        // With 100 items, 20 per page and startIndex 90, min(100-90+1, 21) = 11: ten emoji plus
        // the delete cell.
        return Math.min(category.getItemCount() - startIndex + 1, EmojiFaceLayout.getDefaultPerPage() + 1);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are category-wide item indexes, not positions within the page.
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built on every call and convertView is not used.
            RelativeLayout layout = new RelativeLayout(faceLayout.getContext());
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) itemHeight));
            ImageView image = new ImageView(faceLayout.getContext());

            int index = startIndex + position;
            // Delete shows in the extra cell of a full page, or in the first index past the end on
            // the last page. With 100 items and startIndex 90, position 10 gives index 100.
            if (position == EmojiFaceLayout.getDefaultPerPage() || index == category.getItemCount()) {
                image.setBackgroundResource(R.drawable.face_btn_del_nor);
            } else {
                if (index < category.getItemCount()) {
                    image.setBackground(FaceHelper.getFaceDrawable(category, category.getItem(index)));
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.width = (int) iconSize;
            params.height = (int) iconSize;
            image.setLayoutParams(params);

        layout.setGravity(Gravity.CENTER);
        layout.addView(image);
        return layout;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sizes are refreshed before super so that rebuilt cells use the current layout
        // dimensions.
        updateSizes();
        super.notifyDataSetChanged();
    }
}
