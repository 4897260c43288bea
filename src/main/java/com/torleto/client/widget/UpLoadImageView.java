package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torleto.client.list.TextMessage;

/**
 * ImageView carrying its own TextMessage, marked as an image by every constructor. setPath writes
 * the file path into that message, and the cover flag is only stored for callers.
 */
public class UpLoadImageView extends ImageView {
    TextMessage paperRichInfo = new TextMessage();
    private boolean cover;

    public UpLoadImageView(Context context) {
        super(context);
        initInfo();
    }

    private void initInfo() {
        paperRichInfo.setImageType();
    }

    public boolean isCover() {
        return cover;
    }


    public TextMessage getPaperRichInfo() {
        return paperRichInfo;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public void setPath(String path) {
        paperRichInfo.setFilePath(path);
    }

    public UpLoadImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initInfo();
    }


    public UpLoadImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInfo();
    }

}
