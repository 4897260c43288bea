/*
 * Panel that shows an ad banner above a grid of SoulMatchItemLayout tiles, two per row, built from
 * the function-button ids stored in SettingsDao. Every constructor inflates the panel and loads
 * the tiles at once, and loadItems can be called again later to rebuild the grid. Ad playback,
 * refresh and release are passed on to the AdBannerLayout.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.torleto.client.R;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoulMatchLayout extends LinearLayout {
    private AdBannerLayout adBanner;
    private LinearLayout itemContainer;

    public SoulMatchLayout(Context context) {
        super(context);
        initViews();
    }

    public SoulMatchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SoulMatchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Passing true pauses the banners and false resumes them.
     */
    public void setAdPlaying(boolean playing) {
        if (playing) {
            adBanner.pauseBanners();
        } else {
            adBanner.resumeBanners();
        }
    }

    /**
     * Wraps two tiles in a horizontal row with a one-unit scaled top margin and appends the row to
     * the container. Each tile's weight of 1 splits the row width evenly between the two.
     */
    private void addRow(SoulMatchItemLayout wrapLayout1, SoulMatchItemLayout wrapLayout2) {
        LinearLayout rowContainer = new LinearLayout(getContext());
        rowContainer.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtils.scale(1);
        rowContainer.setLayoutParams(params);
        rowContainer.addView(wrapLayout1);
        rowContainer.addView(wrapLayout2);
        itemContainer.addView(rowContainer);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.soul_math_layout, this);
        adBanner = rootView.findViewById(R.id.ad_container);
        itemContainer = rootView.findViewById(R.id.feature_container);
        loadItems();
    }

    public void refreshAd() {
        boolean adShown = adBanner.showWebAd(10);
        adBanner.addBannerWithMargin(11, true, adShown);
    }

    /**
     * A null or empty list leaves the current rows in place; otherwise the container is cleared
     * and rebuilt. For ids [1, 5, 3, 6, 7], the trailing 7 is dropped and rows (1, 5) and (3, 6)
     * are added in that order.
     */
    public synchronized void loadItems() {
        Integer[] items = SettingsDao.getFunButtons();
        if (items != null && items.length > 0) {
            List<Integer> list = new ArrayList<>(Arrays.asList(items));
            // Items are laid out in pairs; an odd trailing item is dropped.
            if (list.size() % 2 == 1) {
                list.remove(list.size() - 1);
            }
            itemContainer.removeAllViews();
            // A single params object with weight 1 is shared by every tile in the grid.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.weight = 1f;
            while (list.size() > 0) {
                SoulMatchItemLayout wrapLayout1 = new SoulMatchItemLayout(getContext());
                // setType runs before the tile is placed in a row, so the tile is inflated and
                // bound before it has a parent.
                wrapLayout1.setType(list.remove(0));
                wrapLayout1.setLayoutParams(lp);

                SoulMatchItemLayout wrapLayout2 = new SoulMatchItemLayout(getContext());
                wrapLayout2.setType(list.remove(0));
                wrapLayout2.setLayoutParams(lp);
                addRow(wrapLayout1, wrapLayout2);
            }
        }
    }

    /**
     * Does nothing if inflation never set adBanner.
     */
    public void releaseAd() {
        if (adBanner != null) {
            adBanner.destroyWebView();
        }
    }
}
