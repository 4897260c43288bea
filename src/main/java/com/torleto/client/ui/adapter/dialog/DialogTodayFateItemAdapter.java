/*
 * Shows UserDetail entries as rows with a rounded avatar, a face-text nickname, a check mark and a
 * name color chosen by PrivilegeChecker.isActiveTier. The public checkedMap is keyed by position,
 * starts with every position checked and drives the check mark, so callers can flip entries and
 * rebind. A row tap sends code 1, the position and the user to the TripleCallback from
 * setListener, which must be set before any tap.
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

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.platform.tools.ResUtils;

import java.util.HashMap;
import java.util.List;

public class DialogTodayFateItemAdapter extends RecyclerView.Adapter<DialogTodayFateItemAdapter.FateViewHolder> {
    private Context context;
    List<UserDetail> items;
    /**
     * Every position that gets bound needs an entry here, because onBindViewHolder unboxes the
     * stored Boolean directly.
     */
    public HashMap<Integer, Boolean> checkedMap;
    TripleCallback listener = null;

    public DialogTodayFateItemAdapter(Context context, List<UserDetail> items) {
        this.context = context;
        this.items = items;
        this.checkedMap = new HashMap<>();
        // Seeds one true entry per item present at construction. For example, 3 users give {0:
        // true, 1: true, 2: true}.
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, true);
        }
    }

    @Override
    public void onBindViewHolder(FateViewHolder holder, final int position) {
        ImageLoadHelper.loadObjectWithRadius(context, 4, holder.avatarView,
                items.get(position).avatar, 10);
        FaceHelper.setFaceText(holder.nameView, items.get(position).nickname);
        // INVISIBLE keeps the check mark's space, so names line up whether or not a row is
        // checked.
        if (checkedMap.get(position)) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }
        // Both colors are set explicitly so a recycled row does not keep the previous user's
        // color.
        if (PrivilegeChecker.isActiveTier(items.get(position).options)) {
            holder.nameView.setTextColor(ResUtils.getColor(R.color.text_purple));
        } else {
            holder.nameView.setTextColor(ResUtils.getColor(R.color.text_white));
        }
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the user object along with the position, and null as the last argument.
                listener.onTriple(1, position, items.get(position), null);
            }
        });
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        return new FateViewHolder(mInflater.inflate(R.layout.item_today_fate, parent, false));
    }

    class FateViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private ImageView checkView;
        private RelativeLayout rowView;

        FateViewHolder(View view) {
            super(view);
            this.avatarView = (ImageView) view.findViewById(R.id.head_img);
            this.checkView = (ImageView) view.findViewById(R.id.check_img);
            this.nameView = (TextView) view.findViewById(R.id.name_text);
            rowView = (RelativeLayout) view.findViewById(R.id.item_layout);
        }
    }
}
