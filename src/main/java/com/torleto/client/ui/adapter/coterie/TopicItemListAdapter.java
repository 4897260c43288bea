/*
 * A plain RecyclerView adapter that lists Badge labels with at most one check mark.
 * setSelectedPosition stores an index and redraws every row, and onBindViewHolder shows the check
 * only on the row at that index. Tapping a row reports code 1 with its position to the
 * TripleCallback set through setOnItemClickListener.
 */
package com.torleto.client.ui.adapter.coterie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.entity.room.detail.Badge;

import java.util.List;

public class TopicItemListAdapter extends RecyclerView.Adapter<TopicItemListAdapter.ItemViewHolder> {

    private Context context;
    private List<Badge> items;
    /**
     * Stays null until setOnItemClickListener is called.
     */
    TripleCallback listener = null;

    /**
     * -1 matches no position, so no row is checked until a selection is set.
     */
    private int selectedPosition = -1;

    /**
     * Looks up the row container, title and check icon once per inflated view, so binds avoid
     * repeated findViewById calls.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RelativeLayout layout;
        private ImageView checkIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(2131297319);
            titleView = (TextView) itemView.findViewById(2131297549);
            checkIcon = (ImageView) itemView.findViewById(2131296873);
        }
    }

    public TopicItemListAdapter(Context context, List<Badge> itemList) {
        this.context = context;
        this.items = itemList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is needed so that both the previously checked row and the new one are
        // bound again.
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(TripleCallback listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // items is read directly, so the list given to the constructor must not be null.
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the XML root's layout params are not applied to the
        // row.
        View layout = LayoutInflater.from(context).inflate(2131492981, null);
        ItemViewHolder holder = new ItemViewHolder(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).label);
        if(selectedPosition == position){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so unchecked rows keep the same
            // layout.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the row was bound; any change of selection is
                // left to the callback.
                listener.onTriple(1, position, null,null);
            }
        });
    }
}
