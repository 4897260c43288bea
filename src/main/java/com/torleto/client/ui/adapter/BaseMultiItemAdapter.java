package com.torleto.client.ui.adapter;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseMultiItemAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    /**
     * layouts indexed with their types
     */
    private SparseIntArray itemTypeLayouts;

    public BaseMultiItemAdapter(List<T> data) {
        super(data);
    }

    /**
     * Get the layout resource according to the viewType
     */
    private int getLayoutId(int viewType) {
        return this.itemTypeLayouts.get(viewType, -404);
    }

    /**
     * <p>Set the view type and the resource layout</p>
     *
     * @param itemViewType ItemView Type, return from {@link #getItemViewType(int)}
     * @param layoutResId  layout resource id
     */
    protected void addItemType(int itemViewType, @LayoutRes int layoutResId) {
        if (itemTypeLayouts == null) {
            itemTypeLayouts= new SparseIntArray();
        }
        this.itemTypeLayouts.put(itemViewType, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    protected abstract int getItemType(int position);
}
