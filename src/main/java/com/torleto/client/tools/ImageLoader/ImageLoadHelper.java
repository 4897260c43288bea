/*
 * Loads images into views through Glide and offers a few cache and file helpers. Each loader picks
 * a model: a url passed through one of the ImageSizeProvider singletons, a resource id, or a raw
 * object. It builds the request with buildRequest, may add a crossfade, an override size or a
 * rounded-corner transform, and then hands the request to a target from one of the create*Target
 * factories. Three placeholder loaders go straight into the ImageView instead. getCachedFile
 * rebuilds Glide's data-cache key to find a stored file, scanCachedFile runs that lookup on a new
 * thread, signUrl downloads a variant of a url, and deleteRecursive removes file trees.
 */
package com.torleto.client.tools.ImageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.core.AppContext;
import app.json.StringUtils;
import app.net.DownloadTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.EmptySignature;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.callback.ImageTarget;
import com.torleto.client.tools.ImageLoader.cache.DataCacheKey;
import com.torleto.jtycore.R;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;

import java.io.File;
import java.io.IOException;

public class ImageLoadHelper {
	public static void clearMemory(Context context) {
		try {
			// Glide requires clearMemory on the main thread, so a call from any other thread does
			// nothing rather than throwing.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Glide.get(context).clearMemory();
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}

	/**
	 * Glide.with throws for an unusable context, such as a destroyed Activity. The fallback to the
	 * application context lets the load still run, but it is no longer tied to that screen's
	 * lifecycle.
	 */
	private static RequestManager getRequestManager(Context context) {
		try {
			return Glide.with(context);
		} catch (Exception e) {
			return Glide.with(AppContext.getApplication());
		}
	}

	public static void loadAlbumPhoto(Context context, ImageView imageView, String url) {
		// Resizing with kind 0 uses the album-photo size rules, and a 100 ms crossfade is added
		// before the target is attached.
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getAlbumPhotoSize().resizeUrl(0, url));
		builder.transition(DrawableTransitionOptions.withCrossFade(100));
		PlaceholderViewTarget target = createTarget(imageView);
		builder.into(target);
	}


	public static void loadAlbumPhotoDefault(Context context, ImageView imageView, String url) {
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getAlbumPhotoSize().resizeUrl(0, url));
		builder.transition(DrawableTransitionOptions.withCrossFade(100));
		builder.into(createTarget(imageView));
	}

	/**
	 * Unlike the album loaders, the caller's type selects the dynamic-paper size variant.
	 */
	public static void loadAlbumPhotoAt(Context context, ImageView imageView, String url, int type) {
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getDynamicPaperSize().resizeUrl(type, url));
		builder.transition(DrawableTransitionOptions.withCrossFade(100));
		builder.into(createTarget(imageView));
	}



	public static void loadResized(Context context, ImageView imageView, String url, int width, int height) {
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		// The override applies only when both dimensions are positive. For example, 300x0 loads
		// with no override, so Glide sizes the image to the view.
		if (width > 0 && height > 0) {
			builder = builder.apply(new RequestOptions().override(width, height));
		}
		builder.into(createTarget(imageView));
	}

	public static void loadResizedNoFade(Context context, ImageView imageView, String url, int width, int height) {
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		if (width > 0 && height > 0) {
			builder = builder.apply(new RequestOptions().override(width, height));
		}
		// The target from createTargetNoAnim has its placeholder turned off, which is the only
		// difference from loadResized.
		builder.into(createTargetNoAnim(imageView));
	}

	public static void loadRounded(Context context, ImageView imageView, String url, int cornerRadius) {
		RequestOptions options = new RequestOptions().transform(new RoundedCornerTransform(cornerRadius));
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		builder.apply(options);
		builder.into(createTarget(imageView));
	}
	/**
	 * Passing the ImageView directly lets Glide use its own view target, so the placeholder
	 * resource is drawn by Glide rather than by a custom target.
	 */
	public static void loadRoundedAndPlaceholder(Context context, ImageView imageView, String url, int cornerRadius, int placeholderRes) {
		RequestOptions options = new RequestOptions().transform(new RoundedCornerTransform(cornerRadius));
		options.placeholder(placeholderRes);
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		builder.apply(options);
		builder.into(imageView);
	}

	public static void loadRoundedWithPlaceholder(Context context, ImageView imageView, String url) {
		// A corner radius of 0 still routes the image through RoundedCornerTransform.
		RequestOptions options = new RequestOptions().transform(new RoundedCornerTransform(0));
		options.placeholder(R.drawable.bg_image_default);
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		builder.apply(options);
		builder.into(imageView);
	}

	public static void loadWithPlaceholder(Context context, ImageView imageView, String url, int placeholderRes) {
		RequestOptions options = new RequestOptions().transform(new RoundedCornerTransform(0));
		options.placeholder(placeholderRes);
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		builder.apply(options);
		builder.into(imageView);
	}

	public static void loadRoundedDefault(Context context, ImageView imageView, String url) {
		loadRounded(context, imageView, url, 2);
	}

	/**
	 * A null target loads the default image resource, and an Integer is loaded as given. Any other
	 * object is turned into a string and resized with the user-header rules at kind 0, and the
	 * result goes to an animated target (imageKind 1).
	 */
	public static void loadWithDefault(Context context, ImageView imageView, Object target) {
		RequestBuilder<Drawable> builder;
		if (target == null) {
			builder = buildRequest(context, R.drawable.bg_image_default);
		} else if (target instanceof Integer) {
			builder = buildRequest(context, target);
		} else {
			builder = buildRequest(context, ImageSizeProvider.getUserHeaderSize().resizeUrl(0, target.toString()));
		}
		builder.into(createAnimatedTarget(imageView));
	}

	public static void loadSizedObject(Context context, ImageView imageView, Object target, int width, int height) {
		RequestBuilder<Drawable> builder = buildRequest(context, target);
		builder.into(createTarget(imageView));
	}

	/**
	 * A headType of -1 loads the target without resizing. Other values choose the special-size
	 * variant and are also stored on the header target, and a rounded transform is added only when
	 * cornerRadius is above 0.
	 */
	public static void loadHeaderOrImage(Context context, int headType, ImageView imageView, Object target, int cornerRadius) {
		RequestBuilder<Drawable> builder;
		if (target == null) {
			builder = buildRequest(context, R.drawable.bg_user_default_header_big);
		} else if (target instanceof Integer) {
			builder = buildRequest(context, target);
		} else if (headType == -1) {
			builder = buildRequest(context, target);
		} else {
			builder = buildRequest(context, ImageSizeProvider.getSpecialSize().resizeUrl(headType, target.toString()));
		}
		if (cornerRadius > 0) {
			RequestOptions options = new RequestOptions().transform(new RoundedCornerTransform(cornerRadius));
			builder.apply(options);
		}
		builder.into(createIndexedTarget(headType, imageView));
	}

	public static void loadObject(Context context, int headType, ImageView imageView, Object target) {
		loadObjectWithRadius(context, headType, imageView, target, 0);
	}

	/**
	 * This follows the same model choice as loadHeaderOrImage but resizes with the user-header
	 * rules, and loadObject calls it with radius 0 so that no transform is added.
	 */
	public static void loadObjectWithRadius(Context context, int headType, ImageView imageView, Object target, int cornerRadius) {
		RequestBuilder<Drawable> builder;
		if (target == null) {
			builder = buildRequest(context, R.drawable.bg_user_default_header_big);
		} else if (target instanceof Integer) {
			builder = buildRequest(context, target);
		} else if (headType == -1) {
			builder = buildRequest(context, target);
		} else {
			builder = buildRequest(context, ImageSizeProvider.getUserHeaderSize().resizeUrl(headType, target.toString()));
		}
		if (cornerRadius > 0) {
			RequestOptions options = new RequestOptions().transform(new RoundedCornerTransform(cornerRadius));
			builder.apply(options);
		}
		builder.into(createIndexedTarget(headType, imageView));
	}

	public static void loadStringByType(Context context, int loadType, ImageView imageView, String url) {
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		// A loadType of 0 selects the plain target, and every other value selects the animated
		// one.
		if (loadType == 0) {
			builder.into(createTarget(imageView));
		} else {
			builder.into(createAnimatedTarget(imageView));
		}
	}

	public static void loadUserHeader(Context context, ImageView imageView, String url) {
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getUserHeaderSize().resizeUrl(0, url));
		builder.transition(DrawableTransitionOptions.withCrossFade(100));
		builder.into(createTarget(imageView));
	}

	public static void loadAdaptive(Context context, ImageView imageView, String url, int width, int height) {
		RequestBuilder<Drawable> builder;
		if (StringUtils.isEmpty(url)) {
			// No url: pick a default resource from the current user's data
			int orientation = CallDataHolder.getInstance().getUserData(UserSession.userId.longValue(), true).gender;
			// A gender of 1 loads width as the model, any other nonzero value loads height, and 0
			// loads width.
			if (orientation != 0) {
				builder = orientation == 1 ? buildRequest(context, width) : buildRequest(context, height);
			} else {
				builder = buildRequest(context, width);
			}
		} else {
			// The url is resized with kind 1 and the header target is indexed with 1, so both
			// steps use the same header variant.
			builder = buildRequest(context, ImageSizeProvider.getUserHeaderSize().resizeUrl(1, url));
		}
		builder.into(createIndexedTarget(1, imageView));
	}

	public static void loadComment(Context context, ImageView imageView, String url) {
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getCommentSize().resizeUrl(0, url));
		builder.into(createTarget(imageView));
	}

	public static void loadCoteriePaper(Context context, ImageView imageView, String url) {
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getCoteriePaperSize().resizeUrl(0, url));
		builder.transition(DrawableTransitionOptions.withCrossFade(100));
		builder.into(createTarget(imageView));
	}

	public static void loadDynamicPaper(Context context, ImageView imageView, String url) {
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getFinePushSize().resizeUrl(0, url));
		builder.transition(DrawableTransitionOptions.withCrossFade(100));
		builder.into(createTarget(imageView));
	}

	public static void loadWithPlaceholderView(Context context, ImageView imageView, String url, View placeholderView) {
		PlaceholderViewTarget target = createTarget(imageView);
		// The circle flag and the placeholder view must be set before into(), because the target
		// may be used as soon as the request starts.
		target.useCircle = 1;
		target.setPlaceholderView(placeholderView);
		buildRequest(context, url).into(target);
	}

	public static void loadWithBitmapTarget(Context context, ImageView imageView, String url) {
		RequestBuilder<Drawable> builder = buildRequest(context, url);
		builder.into(createBitmapTarget(imageView));
	}

	public static void loadAnimated(Context context, ImageView imageView, String url) {
		buildRequest(context, url).into(createAnimatedTarget(imageView));
	}

	public static void loadWithCallback(Context context, ImageView imageView, String url, ImageTarget callback) {
		// The callback is attached before into(), so it is in place however quickly the load
		// completes; the url uses the album-photo rules at kind 1.
		RequestBuilder<Drawable> builder = buildRequest(context, ImageSizeProvider.getAlbumPhotoSize().resizeUrl(1, url));
		PlaceholderViewTarget target = createTarget(imageView);
		target.setCallback(callback);
		builder.into(target);
	}

	private static RequestBuilder<Drawable> buildRequest(Context context, Object obj) {
		return getRequestManager(context)
				.load(obj);
	}

	// Downloads the image with its "s=" parameter replaced by "s=0" and returns the saved path
	public static String signUrl(String url) {
		String targetUrl = "";
		if (url != null) {
			String[] strings = url.split("&");
			for (int i = 0; i < strings.length; i++) {
				String param = strings[i].substring(strings[i].lastIndexOf('?') + 1);
				if (param.contains("s=")) {
					// String.replace changes every occurrence of that parameter text in the url,
					// not just the first one.
					targetUrl = url.replace(param, "s=0");
					break;
				}
			}
			// The result is an empty string when the url is null, has no piece containing "s=", or
			// fails to download.
			if (!TextUtils.isEmpty(targetUrl)) {
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.setSavePath(MediaManager.newTempImagePath());
				downloadTask.setUrl(targetUrl);
				if (downloadTask.downloadFile()) {
					return downloadTask.getSavePath();
				}
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * Every factory creates a new target for each request, so targets are never shared between
	 * loads.
	 */
	private static UserHeaderViewTarget createIndexedTarget(int headType, View view) {
		UserHeaderViewTarget target = new UserHeaderViewTarget(view);
		target.headerType = headType;
		return target;
	}

	private static PlaceholderViewTarget createTarget(View view) {
		PlaceholderViewTarget target = new PlaceholderViewTarget(view);
		target.imageKind = 0;
		return target;
	}

	private static PlaceholderViewTarget createAnimatedTarget(View view) {
		PlaceholderViewTarget target = new PlaceholderViewTarget(view);
		target.imageKind = 1;
		return target;
	}

	private static PlaceholderViewTarget createTargetNoAnim(View view) {
		PlaceholderViewTarget target = new PlaceholderViewTarget(view);
		target.imageKind = 0;
		target.setPlaceholderVisible(false);
		return target;
	}

	private static FitCenterViewTarget createBitmapTarget(View view) {
		FitCenterViewTarget target = new FitCenterViewTarget(view);
		target.imageKind = 0;
		return target;
	}

	// Looks up the file Glide stored in its disk cache for this url
	public static File getCachedFile(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			// The key is built the way Glide builds its source-data key: a GlideUrl plus the empty
			// signature, hashed by SafeKeyGenerator into the entry name. Entries stored with any
			// other signature will not be found.
			Key glideUrl = new GlideUrl(url);
			Key key = new DataCacheKey(glideUrl, EmptySignature.obtain());
			String safeKey = new SafeKeyGenerator().getSafeKey(key);
			// The folder name and the 250,000,000-byte limit match Glide's default internal disk
			// cache. The cache is opened for each lookup and closed in finally, even when get
			// throws.
			DiskLruCache cache = DiskLruCache.open(new File(context.getCacheDir(), "image_manager_disk_cache"), 1, 1, 250000000L);
			try {
				DiskLruCache.Value value = cache.get(safeKey);
				if (value != null) {
					// A DiskLruCache entry here has one value, so index 0 is the cached file.
					return value.getFile(0);
				}
			} finally {
				cache.close();
			}
		} catch (IOException e) {
			AppLogs.logException(e);
		}
		// Null means the url was empty, the entry was missing, or an IOException occurred.
		return null;
	}

	public static void scanCachedFile(String url) {
		// The cache lookup does disk I/O, so it runs on a new thread; each call starts its own
		// thread and returns before the scan happens.
		new Thread() {
			@Override
			public void run() {
				File file = ImageLoadHelper.getCachedFile(AppContext.getApplication(), url);
				if (file != null) {
					MediaFileUtil.scanFile(file.toString());
				}
			}
		}.start();
	}

	public static void deleteRecursive(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				// Children are deleted first (depth-first), so a directory is empty by the time it
				// is checked. If listFiles returns null, the resulting exception is caught and
				// printed.
				if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (File childFile : files) {
						deleteRecursive(childFile.getAbsolutePath(), true);
					}
				}
				// With deleteThisPath false, the root's contents are removed but the root itself
				// is kept. A directory is deleted only if all its children were actually removed.
				if (deleteThisPath) {
					if (!file.isDirectory()) {
						file.delete();
					} else {
						if (file.listFiles().length == 0) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
