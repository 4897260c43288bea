/*
 * Shows a horizontally scrolling row of square thumbnails for a list of image paths. setImages
 * empties the row, then addImage records each path in picPaths and appends a clickable ImageView
 * whose loader depends on the image type. picPaths and the container's children stay in step, so a
 * tapped thumbnail's stored path gives its position in the list. A tap goes to the click listener
 * if one is set; otherwise it opens the image viewer with all paths, that position and the current
 * sourceId.
 */
package com.torleto.client.widget;

import com.torleto.client.R;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callback.CodeCallback;

import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态、帖子、评论的图照片列表
 * 设置了点击监听时交给监听处理，否则直接打开图片浏览
 *
 */
public class CommentPicList extends HorizontalScrollView {
    Context context;
    LinearLayout itemContainer;
    /**
     * Thumbnail width and height in pixels, 65 scaled units by default; setPhysicsSize changes it,
     * which only affects thumbnails added afterwards.
     */
    private ImageSize thumbSize = null;
    private int itemMargin = ScreenUtils.scale(5);
    /**
     * Paths in display order; index i matches the i-th child of itemContainer because duplicates
     * are dropped before either is updated.
     */
    ArrayList<String> picPaths = null;
    CodeCallback itemClickListener = null;
    private long sourceId = 0;

    public CommentPicList(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Every constructor reaches this, the attribute ones more than once; the itemContainer null
     * check makes repeat calls only reassign context.
     */
    private void initViews(Context context) {
        this.context = context;
        if (itemContainer == null) {
            this.picPaths = new ArrayList<>(5);
            itemContainer = new LinearLayout(context);
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
            addView(itemContainer);
            int ts = ScreenUtils.scale(65);
            thumbSize = new ImageSize(ts, ts);
        }
    }

    public int getSize() {
        if (picPaths == null) {
            return 0;
        }
        return picPaths.size();
    }

    /**
     * Clears thumbnails and paths but keeps itemContainer as the scroll view's only child, so
     * later images can still be added.
     */
    @Override
    public void removeAllViews() {
        itemContainer.removeAllViews();
        picPaths.clear();
    }

    public void setItemClicklistener(CodeCallback listener) {
        this.itemClickListener = listener;
    }

    public CommentPicList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initViews(context);
    }

    public void setPhysicsSize(int size) {
        thumbSize.width = ScreenUtils.scale(size);
        thumbSize.height = thumbSize.width;
    }

    public CommentPicList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void addImage(String path, int imageType) {
        // A repeated path is dropped, so [a, b, a] shows two thumbnails and picPaths stays [a, b].
        if (picPaths.contains(path)) {
            return;
        }
        picPaths.add(path);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(thumbSize.width, thumbSize.height);
        llp.rightMargin = this.itemMargin;
        ImageView imgView = new ImageView(context);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setLayoutParams(llp);
        imgView.setId(R.id.img_view_id + path.hashCode());
        // The path is kept on the view so the click handler looks up its current index rather than
        // capturing one.
        imgView.setTag(R.id.tag_first, path);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.tag_first);
                if (tag != null) {
                    int index = indexOfImage(tag.toString());
                    if (index > -1) {
                        if (itemClickListener != null) {
                            itemClickListener.onCode(index, tag);
                        } else {
                            Intent intent = IntentFactory.intentUrlsIndexUid(picPaths, index, sourceId);
                            TagNavigator.openTag(getContext(), ServerTag.open_image, intent);
                        }
                    }
                }
            }
        });

        itemContainer.addView(imgView);
        // Types 2, 3 and 4 pick the album, post and default-album loaders; any other value uses
        // the comment loader.
        switch (imageType) {
            case 2:
                ImageLoadHelper.loadAlbumPhotoAt(context, imgView, path, 1);
                break;
            case 3:
                ImageLoadHelper.loadCoteriePaper(context, imgView, path);
                break;
            case 4:
                ImageLoadHelper.loadAlbumPhotoDefault(context, imgView, path);
                break;
            default:
                ImageLoadHelper.loadComment(context, imgView, path);
        }

    }

    /**
     * 加载图片
     *
     * @param imgPaths  图片路径地址
     * @param imageType 图像类型， 2 相册，3 帖子，4 相册默认, 其他则为评论
     * @param sourceId  原资源的功能Id, 动态、帖子、或相册Id
     */
    public void setImages(List<String> imgPaths, int imageType, long sourceId) {
        // sourceId is only replaced when there is at least one path; null or empty input just
        // empties the row.
        if (imgPaths != null && imgPaths.size() > 0) {
            removeAllViews();
            this.sourceId = sourceId;
            for (String imgUrl : imgPaths) {
                addImage(imgUrl, imageType);
            }
        } else {
            removeAllViews();
        }
    }

    /**
     * Returns the first position whose entry equals path, or -1 when the list lacks it.
     */
    int indexOfImage(String path) {
        if (picPaths == null || !picPaths.contains(path)) {
            return -1;
        }
        for (int i = 0; i < picPaths.size(); i++) {
            if (picPaths.get(i).equals(path)) {
                return i;
            }
        }
        return -1;
    }




}
