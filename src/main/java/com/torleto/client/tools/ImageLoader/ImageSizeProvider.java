/*
 * Provides lazily created singletons of the image-size rule types, each of which turns a url into
 * one sized for a kind of image. ImageLoadHelper fetches these singletons and calls resizeUrl.
 * Subclasses implement resizeUrl and resizeUrlTo, may override chooseSizeType, and can use
 * getDefaultWidth as a screen-based width.
 */
package com.torleto.client.tools.ImageLoader;

import android.content.Context;

import com.torleto.client.uiBase.ScreenUtils;

public abstract class ImageSizeProvider<T> {
	static FinePushImageSize finePushImageSize = null;
	static CoteriePaperImageSize coteriePaperSize = null;
	static CommentImageSize commentSize = null;
	static UserHeaderImageSize userHeaderSize = null;
	static AlbumPhotoImageSize albumPhotoSize = null;
	static DynamicPaperImageSize dynamicPaperSize = null;
	static SpecialImageSize specialSize = null;

	/**
	 * Every getter is synchronized, so concurrent first calls create exactly one instance, which
	 * is then reused for all later calls.
	 */
	public static synchronized FinePushImageSize getFinePushSize() {
		if (finePushImageSize == null)
			finePushImageSize = new FinePushImageSize();
		return finePushImageSize;
	}

	public static synchronized CoteriePaperImageSize getCoteriePaperSize() {
		if (coteriePaperSize == null)
			coteriePaperSize = new CoteriePaperImageSize();
		return coteriePaperSize;
	}

	public static synchronized CommentImageSize getCommentSize() {
		if (commentSize == null)
			commentSize = new CommentImageSize();
		return commentSize;
	}

	public static synchronized UserHeaderImageSize getUserHeaderSize() {
		if (userHeaderSize == null)
			userHeaderSize = new UserHeaderImageSize();
		return userHeaderSize;
	}

	public static synchronized AlbumPhotoImageSize getAlbumPhotoSize() {
		if (albumPhotoSize == null)
			albumPhotoSize = new AlbumPhotoImageSize();
		return albumPhotoSize;
	}

	public static synchronized DynamicPaperImageSize getDynamicPaperSize() {
		if (dynamicPaperSize == null)
			dynamicPaperSize = new DynamicPaperImageSize();
		return dynamicPaperSize;
	}

	public static synchronized SpecialImageSize getSpecialSize() {
		if (specialSize == null)
			specialSize = new SpecialImageSize();
		return specialSize;
	}

	/** The size class for an image of this kind at the given width. */
	public T chooseSizeType(int imageKind, int otherIndex) {
		return null;
	}

	/** The url of the image of this kind sized for the screen. */
	abstract String resizeUrl(int imageKind, String url);

	/**
	 * This variant takes an already chosen size type instead of deriving one from an image kind.
	 */
	abstract String resizeUrlTo(T sizeType, String url);

	public int getDefaultWidth() {
		// When the screen width is not yet set, the method tries to initialize it with a null
		// context. If the width is still 0 or less afterwards, it falls back to 800 pixels.
		if(ScreenUtils.screenWidth <= 0){
			ScreenUtils.init((Context) null);
		}
		final int w = ScreenUtils.screenWidth;
		return w > 0 ? w : 800;
	}

}
