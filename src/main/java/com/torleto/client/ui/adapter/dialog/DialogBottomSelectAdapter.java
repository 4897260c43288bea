/*
 * Shows a list of strings as tappable rows in a RecyclerView, one item_bottom_dialog row per
 * string, and reports each tap to the CodeCallback given to setListener. That listener must be set
 * before any row is tapped, because the click handler calls it without a check.
 */
package com.torleto.client.ui.adapter.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;

import com.torleto.client.R;

import java.util.List;

public class DialogBottomSelectAdapter extends RecyclerView.Adapter<DialogBottomSelectAdapter.ItemViewHolder> {
    private Context context;
    /**
     * The adapter keeps the caller's list reference, so the count and the bound text read whatever
     * that list holds when the RecyclerView asks.
     */
    List<String> items;
    CodeCallback listener=null;

    public DialogBottomSelectAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        // A new click listener is attached on every bind so that a recycled row always reports the
        // position it was most recently bound to.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends code 1 with the row position; for example, tapping the third string sends
                // (1, 2).
                listener.onCode(1,position);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row's layout params are built for it.
        return new ItemViewHolder(mInflater.inflate(R.layout.item_bottom_dialog, parent, false));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        ItemViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.select_text);
        }
    }
}
