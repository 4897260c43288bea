/*
 * Loads images for the image selector through ImageLoadHelper. Normal and preview display make the
 * same sized call, passing the activity as a Context and the path as an Object, so previews look
 * the same as normal images.
 */
package com.torleto.client.widget.ImageSelect.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

/**
 * 自定义的加载器一定要实现 {@link ImageLoader} 接口
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {//这里是根据路径加载一般图片的
        ImageLoadHelper.loadSizedObject((Context) activity, imageView, (Object) path, width, height);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {//这里是根据路径加载预览图片的
        ImageLoadHelper.loadSizedObject((Context) activity, imageView, (Object) path, width, height);
    }

    /**
     * The loader keeps no cache of its own, so this method has nothing to clear.
     */
    public void clearMemoryCache() {

    }
}
