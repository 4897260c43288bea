package com.torleto.client.widget.ImageSelect.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.ImageSelect.SuperCheckBox;

import java.util.ArrayList;

/**
 * The grid of one folder's images. When the session shows video, cell 0 is the camera cell and the
 * images follow it, so a cell's position is its image index plus one.
 */
public class ImageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnImageClickListener {
        void onImageClick(View view, MediaAttachment info, int position);
    }

    private final Activity activity;
    private final ImageSelectSession session;
    private ArrayList<MediaAttachment> images;
    private OnImageClickListener listener;

    public ImageRecyclerAdapter(Activity activity, ArrayList<MediaAttachment> images, ImageSelectSession session) {
        this.activity = activity;
        this.session = session;
        this.images = images == null ? new ArrayList<MediaAttachment>() : images;
    }

    public void setImages(ArrayList<MediaAttachment> images) {
        this.images = images == null ? new ArrayList<MediaAttachment>() : images;
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    private int offset() {
        return session.isShowVideo() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return images.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.layout_ip_camera_item : R.layout.layout_ip_image_item;
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        int size = ScreenUtils.screenWidth / 3;
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size));
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    session.openCamera(activity, 1001);
                }
            });
            return;
        }
        final MediaAttachment item = images.get(position - offset());
        ImageView thumb = holder.itemView.findViewById(R.id.iv_thumb);
        final SuperCheckBox check = holder.itemView.findViewById(R.id.cb_check);
        if (session.getImageLoader() != null) {
            int size = ScreenUtils.screenWidth / 3;
            session.getImageLoader().displayImage(activity, item.filePath, thumb, size, size);
        }
        check.setVisibility(session.isShowCamera() ? View.VISIBLE : View.GONE);
        check.setChecked(session.isSelected(item));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check.isChecked() && session.getSelectedCount() >= session.getMaxCount()) {
                    check.setChecked(false);
                    android.widget.Toast.makeText(activity, activity.getString(R.string.super_msg_select_image_max, session.getMaxCount()),
                            android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                session.setSelected(holder.getAdapterPosition(), item, check.isChecked());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onImageClick(v, item, holder.getAdapterPosition());
            }
        });
    }
}
