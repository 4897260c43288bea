/*
 * Shows a list of strings as centered TextViews built in code and highlights selected rows with a
 * separate text color and background: either the one row at selectedPosition or every row flagged
 * true in checkedStates. The adapter never changes the selection itself. A tap only reports the
 * row to the TripleCallback, and the owner then calls setSelectedPosition, or edits checkedStates
 * and refreshes. All styling is applied in onBindViewHolder, so changes to the padding mode or the
 * item style appear only on the next bind.
 */
package com.torleto.client.ui.adapter.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public class SelectTextViewAdapter extends RecyclerView.Adapter<SelectTextViewAdapter.TextHolder> {


    /**
     * Set this through setClickListener before any row is tapped, because the click handler calls
     * it without a null check.
     */
    TripleCallback itemClickListener = null;              //recyclerView itemClickListenr
    private Context context;
    private List<String> items;

    private boolean compactPadding = true;
    private boolean multiSelect = false;
    /**
     * Starts at 0 in single-select mode, so the first row is drawn as selected until
     * setSelectedPosition is called.
     */
    private int selectedPosition;
    private LinearLayout.LayoutParams itemLayoutParams;
    private Drawable selectedBackground;
    private int selectedTextColor;
    private Drawable normalBackground;
    private int normalTextColor;
    //多选用的字段
    public HashMap<Integer,Boolean> checkedStates;

    /**
     * Single-select constructor. It loads the default selected and normal styles from resources.
     * checkedStates stays null here because only the multi-select constructor fills it.
     */
    public SelectTextViewAdapter(Context mContext, List<String> items) {
        this.context = mContext;
        this.items = items;
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(10, 0, 10, 0);
        selectedBackground = context.getResources().getDrawable(R.drawable.bg_select_dark);
        selectedTextColor = context.getResources().getColor(R.color.lineColor);
        normalBackground = null;
        normalTextColor = context.getResources().getColor(R.color.gray_darkest);
    }

    /**
     * Whatever value is passed, the row width changes from MATCH_PARENT to WRAP_CONTENT. The flag
     * itself only chooses between the two padding styles at bind time.
     */
    public void setCompactPadding(boolean padding) {
        this.compactPadding = padding;
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(10, 0, 10, 0);
    }

    public void setClickListener(TripleCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView itemText = new TextView(context);
        TextHolder holder = new TextHolder(itemText);
        return holder;
    }

    public void setItemStyle(Drawable selectedBackground, int selectedTextColor, Drawable normalBackground, int normalTextColor) {
        this.selectedBackground = selectedBackground;
        this.selectedTextColor = selectedTextColor;
        this.normalBackground = normalBackground;
        this.normalTextColor = normalTextColor;
    }

    /**
     * Forces a full rebind so that both the previously selected row and the new one are redrawn.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Gives every current index a false entry. Rows appended to items later have no key, and
     * unboxing their missing value in onBindViewHolder would throw.
     */
    private void initCheckedStates() {
        this.checkedStates = new HashMap<>();
        for (int i = 0; i < this.items.size(); i++) {
            this.checkedStates.put(i, false);
        }
    }


    /**
     * Multi-select constructor. It does not load the style resources, so the colors stay 0 and the
     * drawables stay null until setItemStyle is called.
     */
    public SelectTextViewAdapter(Context mContext, List<String> items, boolean multiple) {
        this.context = mContext;
        this.items = items;
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(10, 0, 10, 0);
        this.multiSelect = multiple;
        initCheckedStates();
    }


    @Override
    public void onBindViewHolder(final TextHolder holder, final int position) {
        holder.itemText.setTextSize(13);
        holder.itemText.setText(this.items.get(position));
        holder.itemText.setLayoutParams(itemLayoutParams);
        if (compactPadding) {
            holder.itemText.setPadding(0, 10, 0, 10);
        } else {
            holder.itemText.setPadding(ScreenUtils.scale(15), 10, ScreenUtils.scale(15), 10);
        }
        holder.itemText.setGravity(Gravity.CENTER);
        // Both branches set the color and the background, so a recycled TextView never keeps the
        // look of the row it showed before.
        if (multiSelect) {
            if (this.checkedStates.get(position)) {
                holder.itemText.setTextColor(selectedTextColor);
                holder.itemText.setBackground(selectedBackground);
            } else {
                holder.itemText.setTextColor(normalTextColor);
                holder.itemText.setBackground(normalBackground);
            }
        } else {
            if (selectedPosition == position) {
                holder.itemText.setTextColor(selectedTextColor);
                holder.itemText.setBackground(selectedBackground);
            } else {
                holder.itemText.setTextColor(normalTextColor);
                holder.itemText.setBackground(normalBackground);
            }
        }
        holder.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports a tap as code 1 with the position captured at bind time, that is, the
                // row's index when it was last bound.
                itemClickListener.onTriple(1, position, null, null);
            }
        });
    }

    //内部类-ViewHolder
    class TextHolder extends RecyclerView.ViewHolder {
        private TextView itemText;

        TextHolder(View view) {
            super(view);
            itemText = (TextView) view;
        }

    }
}
