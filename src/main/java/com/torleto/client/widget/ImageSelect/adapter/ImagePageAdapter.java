package com.torleto.client.widget.ImageSelect.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.photoview.PhotoView;

import java.util.ArrayList;

/** Pages of the large preview, one zoomable image each; a tap on a page is reported. */
public class ImagePageAdapter extends PagerAdapter {
    public interface PhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final Activity activity;
    private final ArrayList<MediaAttachment> images;
    private final ImageSelectSession session;
    private PhotoTapListener listener;

    public ImagePageAdapter(Activity activity, ArrayList<MediaAttachment> images, ImageSelectSession session) {
        this.activity = activity;
        this.images = images == null ? new ArrayList<MediaAttachment>() : images;
        this.session = session;
    }

    public void setPhotoTapListener(PhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(activity);
        MediaAttachment item = images.get(position);
        if (session.getImageLoader() != null)
            session.getImageLoader().displayImagePreview(activity, item.filePath, photoView, ScreenUtils.screenWidth, ScreenUtils.screenHeight);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPhotoTap(v, 0, 0);
            }
        });
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
