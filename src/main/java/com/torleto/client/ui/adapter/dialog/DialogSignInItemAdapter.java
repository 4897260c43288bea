/*
 * Binds the entries of one SignInInfo into item_sign_in rows, showing each entry's icon, title and
 * index number. A row view is shown only for positions before the info's week day, and the row
 * count is taken straight from data.items.
 */
package com.torleto.client.ui.adapter.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

public class DialogSignInItemAdapter extends RecyclerView.Adapter<DialogSignInItemAdapter.SignInViewHolder> {
    private Context context;
    /**
     * getItemCount reads data.items.size() directly, so data and its items list must be non-null
     * whenever the RecyclerView asks for a count.
     */
    private SignInInfo data;

    public DialogSignInItemAdapter(Context context, SignInInfo data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void onBindViewHolder(SignInViewHolder holder, final int position) {
        // Binding is skipped when the list is null or empty, so a row keeps whatever it showed
        // before.
        if (data.items != null && data.items.size() > 0) {
            String imageUrl = data.items.get(position).getIconUrl();
            ImageLoadHelper.loadUserHeader(context, holder.iconView, imageUrl);
            holder.titleView.setText(data.items.get(position).getTitle());
            int index = data.items.get(position).getIndex();
            // The int index is turned into text by string concatenation.
            holder.amountView.setText(index + "");
            // Positions below the week day show the row view. For example, a week day of 3 shows
            // it on positions 0, 1 and 2 and hides it from 3 on. Both branches are set because
            // holders are recycled.
            if (position < data.getWeekDay()) {
                holder.rowView.setVisibility(View.VISIBLE);
            } else {
                holder.rowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.items.size();
    }

    @Override
    public SignInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the inflated row itself.
        return new SignInViewHolder(mInflater.inflate(R.layout.item_sign_in, parent, false));
    }

    class SignInViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView amountView;
        private RelativeLayout rowView;

        SignInViewHolder(View view) {
            super(view);
            this.amountView = (TextView) view.findViewById(R.id.unit_view);
            this.iconView = (ImageView) view.findViewById(R.id.head_img);
            this.titleView = (TextView) view.findViewById(R.id.title_text);
            rowView = view.findViewById(R.id.view_group);
        }
    }
}
