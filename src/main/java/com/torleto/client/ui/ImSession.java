package com.torleto.client.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store while a private (read-once) message is shown: a new image whose path
 * names a screenshot is reported to the listener with that path, so the sender can be told.
 */
public class ImSession {

	public interface Listener {
		void onEvent(String path);
	}

	private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencap", "截屏", "截图"};
	/** Only an image added this many seconds before the change counts as just taken. */
	private static final long MAX_AGE_SECONDS = 10;

	private static ImSession instance;

	private final Context context;
	private Listener listener;
	private ContentObserver observer;
	private String lastPath;

	private ImSession(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ImSession getInstance(Context context) {
		if (instance == null) {
			instance = new ImSession(context);
		}
		return instance;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		if (observer != null) {
			return;
		}
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				checkLatest(uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
		};
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	public void stop() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	void checkLatest(Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
					null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String path = cursor.getString(0);
			long added = cursor.getLong(1);
			long now = System.currentTimeMillis() / 1000;
			if (path == null || path.equals(lastPath) || Math.abs(now - added) > MAX_AGE_SECONDS) {
				return;
			}
			String lower = path.toLowerCase();
			for (String key : KEYWORDS) {
				if (lower.contains(key)) {
					lastPath = path;
					if (listener != null) {
						listener.onEvent(path);
					}
					return;
				}
			}
		} catch (RuntimeException e) {
			// no read permission on the media store: nothing is reported
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
