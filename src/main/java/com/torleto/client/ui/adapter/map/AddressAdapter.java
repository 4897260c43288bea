/*
 * Shows a list of PoiWrapper rows in a RecyclerView and reports each tapped row to a PoiCallback.
 * In mode 0, each row's check icon depends on the filter set through setFilter. In mode 1, one
 * selected position is kept and a check is drawn on that row only. setItems replaces the list and
 * resets the selection to the first row, or to -1 when the list is empty.
 */
package com.torleto.client.ui.adapter.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.torleto.client.R;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.ui.location.PoiCallback;

import java.util.List;

/**
 * 选择地址的适配器
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressItemHolder> {
    private Context context;
    private List<PoiWrapper> items;
    //0:单选，1：多选一
    public int selectionMode = 0;
    /**
     * Starts at 0 for a non-empty list and at -1 for an empty one; it changes only when a row is
     * tapped while selectionMode is 1.
     */
    private int selectedPosition = -1;//多选一的时候才有效，当前选中的位置
    private PoiCallback listener;
    /**
     * In mode 0, a value of 0 means rows are matched by coordinates; any other value is compared
     * directly against each item's mode.
     */
    private int filterType = -1;//用于过滤的类型
    /**
     * Used only when filterType is 0, and compared against each mode-0 item's point.
     */
    private LatLonPoint location = null;//选择过滤的坐标点

    /**
     * The list reference is stored as given, so later changes to it show only after a notify call.
     */
    public AddressAdapter(Context context, List<PoiWrapper> addrItems) {
        this.context = context;
        this.items = addrItems;
        if (items != null && items.size() > 0) {
            selectedPosition = 0;
        } else {
            selectedPosition = -1;
        }
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing.
     */
    public PoiWrapper getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AddressItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressItemHolder(LayoutInflater.from(context).inflate(R.layout.item_address, parent, false));
    }

    /**
     * The selection is reset before the swap so that the full rebind done by notifyDataSetChanged
     * draws the new first-row check.
     */
    public void setItems(List<PoiWrapper> addrItems) {
        if (addrItems != null && addrItems.size() > 0) {
            selectedPosition = 0;
        } else {
            selectedPosition = -1;
        }
        this.items = addrItems;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the new filter shows only when rows are next bound, for example after
     * setItems.
     */
    public void setFilter(int filterType, LatLonPoint location) {
        this.filterType = filterType;
        this.location = location;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnAddressClickListener(PoiCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AddressItemHolder holder, int position) {
        // The click handler reads this tag back, which gives the row position from the latest
        // bind.
        holder.itemView.setTag(Integer.valueOf(position));
        PoiWrapper item = items.get(position);
        holder.titleView.setText(item.getName());
        // Items with mode 1 or 2 show only a title line.
        if (item.mode == 1 || item.mode == 2) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getAddress());
        }

        if (selectionMode == 0) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.selectedIconView.setVisibility(View.GONE);
            if (filterType == 0) {
                // A check is drawn only when both components are equal under ==, which needs an
                // exact match of the stored values.
                if (item.mode == 0 && location != null && item.getItem().c() != null && ((location.a() == item.getItem().c().a()) && (location.b() == item.getItem().c().b()))) {
                    holder.checkView.setImageResource(R.drawable.ic_check);
                } else {
                    // Resource 0 clears the image, so a recycled row drops the check it showed
                    // before.
                    holder.checkView.setImageResource(0);
                }
            } else {
                // With the default filterType of -1, only items whose mode is -1 would get a
                // check.
                if (item.mode == filterType) {
                    holder.checkView.setImageResource(R.drawable.ic_check);
                } else {
                    holder.checkView.setImageResource(0);
                }
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.selectedIconView.setVisibility(View.VISIBLE);
            // For example, with selectedPosition 2, only row 2 shows the check and every other row
            // is cleared.
            if (position == selectedPosition) {
                holder.selectedIconView.setImageResource(R.drawable.ic_check);
            } else {
                holder.selectedIconView.setImageResource(0);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = (int) v.getTag();
                if (listener != null) {
                    // The listener is called in both modes, before the selection changes.
                    listener.onPoiResult(items.get(clickedPosition));
                }
                // For example, if row 0 is selected and row 3 is tapped, rows 3 and 0 are both
                // rebound, so the check moves from row 0 to row 3. When the list was empty before,
                // -1 skips the second refresh.
                if (selectionMode == 1) {
                    int lastSelectedPosition = selectedPosition;
                    selectedPosition = clickedPosition;
                    notifyItemChanged(selectedPosition);
                    if (lastSelectedPosition > -1) {
                        notifyItemChanged(lastSelectedPosition);
                    }
                }
            }
        });
    }

    /**
     * Holds the four views looked up once from item_address, so that binding does no lookups.
     */
    static class AddressItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView checkView;
        ImageView selectedIconView;

        public AddressItemHolder(View rootView) {
            super(rootView);
            titleView = rootView.findViewById(R.id.title);
            subtitleView = rootView.findViewById(R.id.subTitle);
            checkView = rootView.findViewById(R.id.check);
            selectedIconView = rootView.findViewById(R.id.checked);
        }
    }
}
