/*
 * Lays out a list of images in a RecyclerView grid whose column count and cell sizes depend on how
 * many images there are, and opens a full-screen photo viewer on a tap. setImages picks the span
 * count and the span size for each position. ImageAdapter then sizes each ImageView to a matching
 * share of the screen width less scale(32), so the grid and the views agree. Taps go from the
 * adapter to photoListener, which turns the list into URLs and opens the viewer at the tapped
 * index with the stored ownerId and sourceId.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.layout.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ImageNineLayout extends LinearLayout{
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Static, and copied from ScreenUtils.screenWidth in every constructor. The adapter reads it
     * when sizing cells, so all instances share the last value.
     */
    public static int screenWidth;
    private long ownerId = 0;
    private long sourceId = 0;

    /**
     * Chains to the three-argument constructor, so inflation and setup happen in one place.
     */
    public ImageNineLayout(Context context) {
        this(context,null);
    }

    public ImageNineLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageNineLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = ScreenUtils.screenWidth;
        initRecyclerView();
    }

    private void initRecyclerView() {
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.image_nine_layout, this);
        recyclerView = v.findViewById(R.id.recycleView);
        // Adds scale(2) spacing as the fourth argument of SpacesItemDecoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration(0, 0, 0,ScreenUtils.scale(2)));
        recyclerView.setNestedScrollingEnabled(false); //不拦截
    }

    /**
     * Builds a new layout manager and adapter on each call. A null or empty list returns early and
     * leaves the previous images and ids in place.
     */
    public void setImages(List<MediaBase> images, long ownerId, long sourceId){
        if(images != null && images.size() > 0){
            this.ownerId = ownerId;
            this.sourceId = sourceId;
            final int size = images.size();

            // Column counts: 1 or 2 images use one column per image, and 4 images form a 2x2 grid.
            // 5 and 8 images use six spans so a row can hold either two or three images. 3, 6, 7,
            // 9 and larger counts use three columns.
            int spanCount;
            if (size < 3) {
                spanCount = size;
            } else if (size == 4) {
                spanCount = 2;
            } else if (size == 5 || size == 8) {
                spanCount = 6;
            } else {
                //其余每排3个
                spanCount = 3;
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With six spans, positions 0 and 1 take 3 each (two per row) and the rest
                    // take 2 (three per row). So 5 images give rows of 2 and 3, and 8 give rows of
                    // 2, 3 and 3. With 7 images in three columns, the first takes a whole row and
                    // the other 6 fill two rows.
                    if (size < 4) {
                        return 1;
                    } else if (size == 5 || size == 8) {
                        return (position == 0 || position == 1) ? 3 : 2;
                    } else if (size == 7&&position==0) {//第一张占满一行
                        return 3;
                    }
                    return 1;
                }
            }
            );

            recyclerView.setLayoutManager(gridLayoutManager);
            // The adapter holds a reference to the same list, so getItemCount follows later
            // changes to it.
            ImageAdapter adapter = new ImageAdapter(context,images);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(photoListener);
        }
    }

    /**
     * Only status 1, sent by image taps, is handled: arg1 is the media list and arg2 is the tapped
     * position, where the viewer opens.
     */
    TripleCallback photoListener = new TripleCallback() {
        @Override
        public void onTriple(int status, Object arg1, Object arg2, Object arg3) {
            if(status == 1) {
                List<MediaBase> medias = (List<MediaBase>)arg1;
                int position = (int)arg2;
                ArrayList<String> photos = new ArrayList();

                for(MediaBase m:medias){
                    photos.add(m.url);
                }
                TagNavigator.openTag(getContext(), ServerTag.open_photo, IntentFactory.intentUrlsFull(photos, position, ownerId, 2, sourceId));
            }
        }
    };

    /**
     * count is fixed at construction and drives sizing in onBindViewHolder, while getItemCount
     * reads the list size on each call.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder>{
        private List<MediaBase> images;
        private Context context;
        TripleCallback clickListener = null;
        private int count = 0;

        public ImageAdapter(Context context, List<MediaBase> images) {
            this.context = context;
            this.images = images;
            this.count = images.size();
        }

        public void setClickListener(TripleCallback listener){
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @NonNull
        @Override
        public ImageAdapter.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is a bare ImageView, and its layout params are replaced on every bind.
            ImageView imageView = new ImageView(context);
            return new ImageAdapter.ImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, final int position) {
            LinearLayout.LayoutParams layoutParams;
            String url = images.get(position).url;
            // Cell sizes are fractions of the content width, screenWidth minus scale(32). For
            // example, if that width is 990 px, halves are 495 and thirds are 330.
            switch (count) {
                case 1:
                    // A single wide image (width greater than height) takes the full width with
                    // wrapped height; a tall or square image is drawn as a full-width square.
                    if(images.get(0).width > images.get(0).height) {
                        layoutParams = new LinearLayout.LayoutParams(screenWidth - ScreenUtils.scale(32), LinearLayout.LayoutParams.WRAP_CONTENT); //设置图片宽高
                    }else{
                        layoutParams = new LinearLayout.LayoutParams(screenWidth - ScreenUtils.scale(32), screenWidth - ScreenUtils.scale(32)); //设置图片宽高
                    }
                    holder.imageView.setLayoutParams(layoutParams);
                    // The single image is loaded with mode 3, and every other layout uses 2.
                    ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 3);
                    break;
                case 2:
                    // Two images: each is a square half.
                    layoutParams = new LinearLayout.LayoutParams((screenWidth - ScreenUtils.scale(32)) / 2, (screenWidth - ScreenUtils.scale(32)) / 2);
                    holder.imageView.setLayoutParams(layoutParams);
                    ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 2);
                    break;
                case 3:
                    layoutParams = new LinearLayout.LayoutParams((screenWidth - ScreenUtils.scale(32)) / 3, (screenWidth - ScreenUtils.scale(32)) / 3);
                    holder.imageView.setLayoutParams(layoutParams);
                    ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 2);
                    break;
                case 4:
                    layoutParams = new LinearLayout.LayoutParams((screenWidth - ScreenUtils.scale(32)) / 2, (screenWidth - ScreenUtils.scale(32)) / 2);
                    holder.imageView.setLayoutParams(layoutParams);
                    ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 2);
                    break;
                case 5:
                case 8:
                    //前两张每行2张，其余每行3张
                    if (position >= 0 && position <= 1) {
                        // Matches the span lookup: the first two cells are halves and the rest are
                        // thirds.
                        layoutParams = new LinearLayout.LayoutParams((screenWidth - ScreenUtils.scale(32)) / 2, (screenWidth - ScreenUtils.scale(32)) / 2);
                    } else {
                        layoutParams = new LinearLayout.LayoutParams((screenWidth - ScreenUtils.scale(32)) / 3, (screenWidth - ScreenUtils.scale(32)) / 3);
                    }
                    holder.imageView.setLayoutParams(layoutParams);
                    ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 2);
                    break;
                case 7:
                    //第一张占满一行，其余每行3张
                    if (position == 0) {
                        // The first of seven images spans the full width at one-third height, e.g.
                        // 990 by 330.
                        layoutParams = new LinearLayout.LayoutParams(screenWidth - ScreenUtils.scale(32), (screenWidth - ScreenUtils.scale(32)) / 3);
                        holder.imageView.setLayoutParams(layoutParams);
                        ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 2);
                    } else {
                        layoutParams = new LinearLayout.LayoutParams((screenWidth - ScreenUtils.scale(32)) / 3, (screenWidth - ScreenUtils.scale(32)) / 3);
                        holder.imageView.setLayoutParams(layoutParams);
                        ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 2);
                    }
                    break;
                default:
                    // 3, 6, 9 and larger counts: square thirds.
                    layoutParams = new LinearLayout.LayoutParams((screenWidth - ScreenUtils.scale(32)) / 3, (screenWidth - ScreenUtils.scale(32)) / 3);
                    holder.imageView.setLayoutParams(layoutParams);
                    ImageLoadHelper.loadAlbumPhotoAt(context, holder.imageView, url, 2);
            }
            // position is the index at bind time, captured by this listener.
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onTriple(1, images, position, null);

                }
            });
        }

        class ImageHolder extends RecyclerView.ViewHolder{
            private ImageView imageView;

            ImageHolder(@NonNull View itemView) {
                super(itemView);
                imageView = (ImageView)itemView;
            }
        }
    }
}
