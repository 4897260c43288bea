/*
 * Supplies image views for a Gallery from an ordered map of MediaMeta entries, decoding each file
 * into a bitmap sized to imageSize. getView picks one of several paths. Enabled items reuse an
 * inflated browser layout through an ImageHolder tag. displayMode 1 builds padded LinearLayout
 * tiles, useMultiTouch decodes the subtitle path through a cache keyed by file-name hash, and
 * otherwise the title path is decoded directly. On OutOfMemoryError most paths call System.gc and
 * trimCache and retry once; when nothing decodes, the listener gets action 0 with the item and a
 * placeholder drawable is shown.
 */
package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callback.CodeCallback;
import app.json.OrderedMap;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaMeta;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.libs.Media.ImageSize;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImageGalleryAdapter extends BaseAdapter {
    /**
     * A value of 1 selects the tile layouts in getView; any other value falls through to the
     * image-view paths.
     */
    public int displayMode = 0;
    public boolean useMultiTouch = false;
    /**
     * Pixels of inset on each side of a tile; when it is above zero, createItemLayout also gives
     * the tile a background drawable.
     */
    int padding = ScreenUtils.scale(4);
	/**
	 * The size of tiles made by createItemLayout; setImageSize rescales it.
	 */
	ImageSize itemSize = new ImageSize(ScreenUtils.scale(94), ScreenUtils.scale(120));
	OrderedMap<Long, MediaMeta> items;
	int placeholderRes = R.drawable.ic_downloadfailure_forlist;
	boolean released = false;
    private Context context;
    private HashMap<Integer, Bitmap> bitmapCache = null;
    private LayoutInflater inflater;
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	/**
	 * The decode target and view size for full-size images, defaulting to the screen dimensions.
	 */
	ImageSize imageSize = new ImageSize(ScreenUtils.screenWidth, ScreenUtils.screenHeight);
    /**
     * Holds only the holder of the most recently bound enabled view; each enabled getView call
     * overwrites it.
     */
    private ImageHolder holder;
    /**
     * Receives onCode(0, item) whenever an item could not be shown from its file.
     */
    public CodeCallback listener = null;
    private ArrayList<Bitmap> bitmaps = null;
    private ArrayList<ImageView> imageViews = null;
    /**
     * trimCache's loops stop keepCount short of each list's size.
     */
    private int keepCount = 0;
    public ImageGalleryAdapter(Context context) {
	    this.context = context;
	    this.released = false;
        bitmapCache = new HashMap<Integer, Bitmap>(10);
    }
    
    /**
     * After this call, released is true and the cache accessors do nothing. bitmapCache is set to
     * null only when it held entries, and trimCache(true) drops both tracking lists.
     */
    public void release() {
        released = true;
        if (bitmapCache.size() > 0) {
            Set<Map.Entry<Integer, Bitmap>> entrys = bitmapCache.entrySet();
            
            for (Map.Entry<Integer, Bitmap> entry : entrys) {
                BitmapUtils.isInvalid(entry.getValue());
            }
            
            bitmapCache.clear();
            bitmapCache = null;
        }
        
        trimCache(true);
        
        System.gc();
    }
    
    /**
     * Sizes the view to imageSize both as Gallery layout params and as its view size; the tag
     * records the adapter position.
     */
    MultiTouchImageView createImageView(int position, Bitmap bitmap) {
    	MultiTouchImageView webView = new MultiTouchImageView(context);
	    
    	webView.setTag(position);
    	webView.setLayoutParams(new Gallery.LayoutParams(imageSize.width, imageSize.height));
    	webView.setViewSize(imageSize.width, imageSize.height);
        webView.setImageBitmap(bitmap);
	    trackBitmap(webView, bitmap, false);
        return webView;
    }
    @Override
    public int getCount() {
    	return (null == items ? 0 : items.size());
    }
    @Override
    public MediaMeta getItem(int position) {
    	// Out-of-range positions give null instead of throwing, which getView relies on.
    	return ((getCount() > 0 && position >= 0 && position < items.size()) ? items.valueAt(position) : null);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        MediaMeta item = getItem(position);
        // For a missing item, convertView is returned as it is, even when it is null.
        if (null == item)
                return convertView;
        
    	Bitmap bitmap;
        
        if (item.enabled) {
            if (convertView == null) {
	            if (null == inflater)
	                inflater = (LayoutInflater) context
	                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; root_layout is then given screen-sized LinearLayout
                // params.
                convertView = inflater.inflate(R.layout.view_image_broswer, null, false);
                convertView.findViewById(R.id.root_layout).setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.screenWidth, ScreenUtils.screenHeight));
                
	            holder = new ImageHolder();
	            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
	            convertView.setTag(holder);
            }
            else {
                holder = (ImageHolder) convertView.getTag();
            }
        	
        	try {
        	    // If decoding fails, loadImage leaves the view showing whatever image it already
        	    // held.
        	    loadImage(holder.imageView, item.title);
            }
        	catch (OutOfMemoryError e) {
        		System.gc();
        		trimCache(false);
        	    loadImage(holder.imageView, item.title);
        	}
        	catch (Exception e) {
        	    AppLogs.logException(e);
        	}
        	return convertView;
        }
        
        if (1 == displayMode) {
            LinearLayout layout;
            try {
                // createLayoutFromFile returns null for an empty path or an invalid decode, which
                // leads to the placeholder tile below.
                layout = createLayoutFromFile(null, item.title, position);
                
                if (null != layout) {
                    return layout;
                }
            }
            catch (OutOfMemoryError e) {
                System.gc();
                trimCache(false);
                layout = createLayoutFromFile(null, item.title, position);
                
                if (null != layout) {
                    return layout;
                }
            }
            catch (Exception e) {
                AppLogs.logException(e);
            }
            
            notifyListener(0, item);
            bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderRes);
            // The placeholder is decoded from resources on every call and shown with CENTER_INSIDE
            // because isSmallImage is true.
            return createItemLayout(position, bitmap, true);
        }
        
        if (useMultiTouch) {
        	MultiTouchImageView view;
            try {
                // The multi-touch path reads item.subtitle; a null result falls through to the
                // title paths below.
                view = createMultiTouchView(null, item.subtitle, position);
                
                if (null != view) {
                    return view;
                }
            }
            catch (OutOfMemoryError e) {
                System.gc();
                trimCache(false);
                view = createMultiTouchView(null, item.subtitle, position);
                
                if (null != view) {
                    return view;
                }
            }
            catch (Exception e) {
                AppLogs.logException(e);
            }
        }

        bitmap = null;
        if (!StringUtils.isEmpty(item.title)) {
            // Direct decode of the title path with no OutOfMemoryError handling. An invalid result
            // falls through to createMultiTouchView, which checks the cache first.
            bitmap = BitmapUtils.decodeFile(imageSize, item.title);
            
            if (!BitmapUtils.isInvalid(bitmap)) {
            	return createImageView(position, bitmap);
            }
        }
        
        MultiTouchImageView view;
        try {
            view = createMultiTouchView(bitmap, item.title, position);
            
            if (null != view) {
                return view;
            }
        }
        catch (OutOfMemoryError e) {
            System.gc();
            trimCache(false);
            view = createMultiTouchView(bitmap, item.title, position);
            
            if (null != view) {
                return view;
            }
        }
        catch (Exception e) {
            AppLogs.logException(e);
        }
        
        // Reached when every decode path returned null or threw an Exception.
        notifyListener(0, item);
        bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderRes);
        return createImageView(position, bitmap);
    }
    
    private LinearLayout createLayoutFromFile(Bitmap bitmap, String filePath, int position) {
        if (!StringUtils.isEmpty(filePath)) {
            bitmap = BitmapUtils.decodeFile(imageSize, filePath);
            
            if (!BitmapUtils.isInvalid(bitmap)) {
                return createItemLayout(position, bitmap, false);
            }
        }
        
        return null;
    }
    
    /**
     * Does nothing once the adapter is released or after release has cleared the map.
     */
    void cacheBitmap(int key, Bitmap value) {
        if (!released && null != bitmapCache) {
            Bitmap oldBitmap = bitmapCache.get(key);
            BitmapUtils.isInvalid(oldBitmap);
            bitmapCache.put(key, value);
            bitmapCache.remove(key);
        }
    }
    
    Bitmap getCachedBitmap(int key) {
        if (!released && null != bitmapCache) {
            return bitmapCache.get(key);
        }
        
        return null;
    }
    
    /**
     * Changes itemSize, not imageSize, so it affects only the tiles built by createItemLayout.
     */
    public void setImageSize (int width, int height) {
        itemSize.width = ScreenUtils.scale(width);
        itemSize.height = ScreenUtils.scale(height);
    }
    
	/**
	 * Builds a tile of itemSize with padding on all sides. An invalid bitmap is replaced by the
	 * failure drawable, and isSmallImage selects CENTER_INSIDE so that the whole image fits
	 * without cropping; otherwise scaleType (CENTER_CROP by default) applies.
	 */
	LinearLayout createItemLayout(int position, Bitmap bitmap, boolean isSmallImage) {
        LinearLayout coverLayout = new LinearLayout(context);
        
        coverLayout.setTag(position);
        
        if (padding > 0) {
            coverLayout.setBackgroundResource(R.drawable.ic_mypicturecube_bg);
        }
        
        coverLayout.setLayoutParams(new AbsListView.LayoutParams(itemSize.width, itemSize.height));
        coverLayout.setPadding(padding, padding, padding, padding);
        
        ImageView imageView = new ImageView(context);
        
        if (!BitmapUtils.isInvalid(bitmap)) {
            imageView.setImageBitmap(bitmap);
            trackBitmap(imageView, bitmap, false);
        }
        else {
            imageView.setImageResource(R.drawable.ic_downloadfailure_forlist);
        }
        
        if (isSmallImage) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        else {
            imageView.setScaleType(scaleType);
        }
        
        coverLayout.addView(imageView, ScreenUtils.matchParams);
        
        return coverLayout;
    }
    
    void notifyListener(int action, Object obj) {
        if (null != listener) {
            listener.onCode(action, obj);
        }
    }
    
    private class ImageHolder {
        public ImageView imageView;
    }

    private void loadImage(ImageView imageView, String fileName) {
        if (!StringUtils.isEmpty(fileName)) {
            Bitmap bitmap = BitmapUtils.decodeFile(imageSize, fileName);
            
            if (!BitmapUtils.isInvalid(bitmap)) {
                imageView.setImageBitmap(bitmap);
                trackBitmap(imageView, bitmap, false);
            }
        }
    }
    
    /**
     * When bitmaps is non-null, a bitmap is added to it at most once; with isTrack false, a bitmap
     * not yet listed is added without a validity check. Image views are likewise recorded once
     * when imageViews exists. When either list is null, nothing is recorded in it.
     */
    private void trackBitmap(ImageView imageView, Bitmap bitmap, boolean isTrack) {

        if (isTrack || null == bitmaps || bitmaps.contains(bitmap)) {
            if (!BitmapUtils.isInvalid(bitmap)) {
                if (null != bitmaps && !bitmaps.contains(bitmap)) {
                    bitmaps.add(bitmap);
                }
            }
        }
        else {
            bitmaps.add(bitmap);
        }
        
        if (null != imageView && null != imageViews) {
            if (!imageViews.contains(imageView)) {
                imageViews.add(imageView);
            }
        }
    }
    /**
     * The cache key is the file name's hashCode. Decoding retries once after System.gc on
     * OutOfMemoryError, other exceptions are swallowed, and null is returned for an empty name or
     * an invalid bitmap.
     */
    private MultiTouchImageView createMultiTouchView(Bitmap bitmap, String fileName, int position) {
	    MultiTouchImageView webView = null;
        
        if (!StringUtils.isEmpty(fileName)) {
	        bitmap = getCachedBitmap(fileName.hashCode());
            
            if (bitmap == null) {
                try {
                    bitmap = BitmapUtils.decodeFile(imageSize, fileName);
                }
                catch (OutOfMemoryError e) {
                    System.gc();
                    bitmap = BitmapUtils.decodeFile(imageSize, fileName);
                }
                catch (Exception e) {}
                
                if (null != bitmap) {
                    cacheBitmap(fileName.hashCode(), bitmap);
                }
            }
            
            if (!BitmapUtils.isInvalid(bitmap)) {
	            webView = createImageView(position, bitmap);
            }
        }
	    return webView;
    }
    
    /**
     * Walks each tracking list from the front, setting the failure drawable on views and recycling
     * bitmaps that are not yet recycled; with reset true, both lists are then dropped.
     */
    private void trimCache(boolean reset) {
        if (null != imageViews) {
			for (int i = 0; i < imageViews.size() - keepCount; ++i) {
                ImageView imageView = imageViews.get(i);
                
                if (null != imageView) {
                    imageView.setImageResource(R.drawable.ic_downloadfailure_forlist);
                }
                
				imageViews.remove(i);
            }
        }

        if (null != bitmaps) {
			for (int i = 0; i < bitmaps.size() - keepCount; ++i) {
                Bitmap bitmap = bitmaps.get(i);
                
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                
				bitmaps.remove(i);
            }
        }
        
        if (reset) {
            imageViews = null;
            bitmaps = null;
        }
    }
}
