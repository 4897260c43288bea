/*
 * Wraps each item view that a subclass supplies in a MyCoverFlowItemWrapper and copies the parent
 * cover flow's reflection settings onto that wrapper. Subclasses implement getItemView, and
 * getView is final so that the wrapping and reflection setup happen for every item.
 */
package com.torleto.client.widget.mygallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CoverFlowAdapter extends BaseAdapter {
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires that this adapter be attached only to a MyCoverFlow; any other parent
        // throws ClassCastException here.
        MyCoverFlow coverFlow = (MyCoverFlow) parent;

        MyCoverFlowItemWrapper wrapper = null;
        View coverFlowItem = null;
        if (convertView != null) {
            wrapper = (MyCoverFlowItemWrapper) convertView;
            coverFlowItem = wrapper.getChildAt(0);
            // The previous inner view is detached before it goes back to getItemView, so that it
            // can be added to the wrapper again below without already having a parent.
            wrapper.removeAllViews();
        } else {
            wrapper = new MyCoverFlowItemWrapper(parent.getContext());
        }

        coverFlowItem = getItemView(position, coverFlowItem, parent);
        if (coverFlowItem == null) {
            throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
        }

        final boolean This_is_flag=coverFlow.isReflectionEnabled();
        wrapper.setReflectionEnabled(This_is_flag);
        if (This_is_flag) {
            // The gap and ratio are copied only when reflection is on.
            wrapper.setReflectionGap(coverFlow.getReflectionGap());
            wrapper.setReflectionRatio(coverFlow.getReflectionRatio());
        }
        wrapper.addView(coverFlowItem);
        // The wrapper takes the item's layout params so that it is laid out at the item's own
        // size.
        wrapper.setLayoutParams(coverFlowItem.getLayoutParams());
        return wrapper;
    }
}
