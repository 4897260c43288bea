/*
 * Pages the selected face category across a ViewPager, with a centered GridView on each page whose
 * tag is its page number. selectCategory sets the category and page count, and it must run before
 * pages exist; with no category, each page is an empty grid. Categories with default id 0 get an
 * EmojiFaceAdapter and emojiClickListener. Other categories are paged as the FaceManager sticker
 * group at selectedTab - 1, with a StickerGridAdapter and stickerClickListener. Each click maps
 * the grid tag and position back to a category-wide index and reports it to the layout's
 * FaceSelectListener and, for emoji, to the attached edit text.
 */
package com.torleto.client.widget.face;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceInfo;

import java.util.List;

public class EmotionViewPagerAdapter extends PagerAdapter {
    /**
     * Stays 0 until selectCategory sees a non-null category; getCount reports 1 while it is 0.
     */
    int pageCount = 0;
    /**
     * Not assigned in this class. Sticker lookups use selectedTab - 1 as the index into
     * FaceManager's group list.
     */
    int selectedTab = 0;
    String categoryKey = null;
    FaceInfo category = null;
    EmojiFaceLayout faceLayout = null;

    public EmotionViewPagerAdapter(EmojiFaceLayout faceLayout) {
        this.faceLayout = faceLayout;
    }

    /**
     * Does nothing without an attached edit text. The "/DEL" marker triggers refreshFaces, and any
     * other token is inserted with the category's type.
     */
    private void insertFaceText(String item) {
        if (faceLayout.getAttachEditText() == null) {
            return;
        }
        if (item.equals("/DEL")) {
            faceLayout.getAttachEditText().refreshFaces();
        } else {
            faceLayout.getAttachEditText().insertFace(category.type, item);
        }
    }

    public AdapterView.OnItemClickListener emojiClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag holds the page number set in instantiateItem. Page 2, position 5, at 20 per
            // page gives index 45.
            int index = (int) parent.getTag() * EmojiFaceLayout.getDefaultPerPage() + position;
            int count = category.getItemCount();
            // the last cell of a page (or past the end) is the delete button
            if (position == EmojiFaceLayout.getDefaultPerPage() || index >= count) {
                if (faceLayout.getFaceSelectListener() != null) {
                    faceLayout.getFaceSelectListener().onFaceSelected(category.getResourcePath(), "/DEL");
                }
                insertFaceText("/DEL");
            } else {
                String s = category.getItem(index);
                // The listener hears only non-empty tokens, but insertFaceText is called either
                // way.
                if (!TextUtils.isEmpty(s) && faceLayout.getFaceSelectListener() != null) {
                    faceLayout.getFaceSelectListener().onFaceSelected(category.getResourcePath(), s);
                }
                insertFaceText(s);
            }
        }
    };


    public AdapterView.OnItemClickListener stickerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The page offset comes from the grid's tag. Positions past the end of the list are
            // ignored.
            List<StickerInfo> stickers = FaceManager.getInstance().getGroups().get(selectedTab - 1).getStickers();
            int index = position + (int) parent.getTag() * EmojiFaceLayout.getStickerPerPage();
            if (index >= stickers.size()) {
                return;
            }
            if (faceLayout.getFaceSelectListener() != null) {
                StickerInfo sticker = stickers.get(index);
                // A selection is reported only if the sticker's pack is registered under its id.
                // The path passed on comes from resolveFile and can be null.
                if (FaceManager.getInstance().getGroup(sticker.getPackId()) == null) {
                    return;
                }
                faceLayout.getFaceSelectListener().onStickerSelected(sticker.getPackId(), sticker.getFileName(),
                        FaceManager.getInstance().resolveFile(sticker.getPackId(), sticker.getFileName()));
            }
        }
    };

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context ctx = container.getContext();
        RelativeLayout layout = new RelativeLayout(ctx);
        layout.setGravity(Gravity.CENTER);
        GridView view = new GridView(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        view.setTag(position);
        // An empty grid keeps the single placeholder page that getCount reports before any
        // category is selected.
        if (category == null) {
            layout.addView(view);
            container.addView(layout);
            return layout;
        }
        if (category.getDefaultId() == 0) {
            view.setOnItemClickListener(emojiClickListener);
            view.setAdapter(new EmojiFaceAdapter(category,faceLayout,position * EmojiFaceLayout.getDefaultPerPage()));
            view.setNumColumns(EmojiFaceLayout.getDefaultFaceColums());
        } else {
            // The listed group supplies only its key. The adapter gets the group registered under
            // that key in FaceManager's map.
            StickerGroup group = FaceManager.getInstance().getGroups().get(selectedTab - 1);
            StickerGroup detailedGroup = FaceManager.getInstance().getGroup(group.getKey());
            view.setOnItemClickListener(stickerClickListener);
            // Page n starts at sticker n times the sticker per-page count.
            view.setAdapter(new StickerGridAdapter(ctx, detailedGroup, faceLayout.getLayoutWidth(), faceLayout.getLayoutHeight(),
                    position * EmojiFaceLayout.getStickerPerPage()));
            view.setNumColumns(EmojiFaceLayout.getStickerFaceColums());
        }
        layout.addView(view);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the RelativeLayout returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Never returns 0, so the pager always has at least one page.
        return pageCount == 0 ? 1 : pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void selectCategory(String categoryKey) {
        this.categoryKey = categoryKey;
        FaceInfo category = FaceHelper.getOrCreateFaceGroup(categoryKey);
        this.category = category;
        if (category != null) {
            // Rounds up: 45 items at 20 per page gives ceil(2.25) = 3 pages. An empty category
            // gives 0, which getCount turns into 1. A null category keeps the previous pageCount.
            // The adapter is not notified here.
            pageCount = (int) Math.ceil((float) category.getItemCount() / (float) EmojiFaceLayout.getDefaultPerPage());
        }
    }
}
