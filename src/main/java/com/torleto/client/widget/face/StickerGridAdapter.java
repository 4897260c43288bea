/*
 * Fills one page of a sticker grid from a StickerGroup, starting at startIndex and showing at most
 * the sticker per-page count. Cell and icon sizes are fixed in the constructor from the grid size
 * passed in, so a size change needs a new adapter. Each cell is a RelativeLayout with a centered
 * ImageView, and a ViewHolder tag lets recycled cells reuse it. The image starts as a loading
 * drawable and then loads from the URL that FaceManager builds for the sticker.
 */
package com.torleto.client.widget.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.uiBase.ScreenUtils;

public class StickerGridAdapter extends BaseAdapter {

    private Context context;
    private StickerGroup group;
    private int startIndex;
    private int gridWidth;
    private int gridHeight;
    private float cellWidth;
    private float cellHeight;
    private float iconSize;

    public StickerGridAdapter(Context context, StickerGroup group, int gridWidth, int gridHeight, int startIndex) {
        this.context = context;
        this.group = group;
        this.startIndex = startIndex;
        this.gridWidth = gridWidth;
        // Only the height is reduced by ScreenUtils.scale(111) before dividing by rows. For
        // example, a height of 1000 with a scale result of 300 leaves 700, which gives 2 rows of
        // 350.
        this.gridHeight = gridHeight - ScreenUtils.scale(111);
        cellWidth = gridWidth * 1.0f / (float) EmojiFaceLayout.getStickerFaceColums();
        cellHeight = this.gridHeight * 1.0f / (float) EmojiFaceLayout.getStickerFaceRows();
        // The icon is 80% of the smaller cell side.
        iconSize = Math.min(cellWidth * 0.8f, cellHeight * 0.8f);
    }

    @Override
    public int getCount() {
        // The last page shows the remainder. With 30 stickers, 8 per page and startIndex 24, the
        // result is min(6, 8) = 6.
        return Math.min(group.getStickers().size() - startIndex, EmojiFaceLayout.getStickerPerPage());
    }

    @Override
    public Object getItem(int position) {
        return group.getStickers().get(position + startIndex);
    }

    @Override
    public long getItemId(int position) {
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New views get a cell and a holder; recycled views take the holder from their tag.
        if (convertView == null) {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) cellHeight));

            holder = new ViewHolder();
            holder.icon = new ImageView(context);
            // Set only when a cell is created, so a recycled cell shows its previous image until
            // the new load replaces it.
            holder.icon.setImageResource(R.drawable.face_emoji_loading);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.width = (int) iconSize;
            params.height = (int) iconSize;
            holder.icon.setLayoutParams(params);
            layout.addView(holder.icon);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int index = startIndex + position;
        // Out-of-range indexes and null entries return the cell without starting a load.
        if (index >= group.getStickers().size()) {
            return convertView;
        }
        StickerInfo info = group.getStickers().get(index);
        if (info == null) {
            return convertView;
        }

        String path = FaceManager.getInstance().getFileUrl(info.getPackId(), info.getFileName());
        ImageLoadHelper.loadSizedObject(context, holder.icon, (Object) path, 0, 0);
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
    }
}
