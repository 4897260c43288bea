/*
 * Routes a server link to an in-app action through one shared NavContext. routeByText reads the
 * link from the context's model, adds the scheme prefix unless it is already an app link, and lets
 * TagNavigator parse it into a ServerTag plus Intent extras for dispatch. dispatch acts on
 * open_recharge and open_vip only, running startTarget or applyExtras on the main thread. Callers
 * fill url, title, type and model on the instance from obtain or newContext before routing.
 */
package com.torleto.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.AppContext;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;

public class NavRouter {
	/**
	 * 在主线程处理充值和VIP标签,返回该标签是否已处理
	 */
	public static boolean dispatch(final Intent intent, ServerTag tag,
			final NavContext context) {
		switch (tag) {
		case open_recharge:
			// Runs inline on the main thread; from any other thread the work is posted to the
			// main-looper Handler, and dispatch returns true before the page opens.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				startTarget(intent, context);
			} else {
				context.getHandler().post(new Runnable() {

					@Override
					public void run() {
						startTarget(intent, context);
					}
				});
			}
			return true;
		case open_vip:
			boolean uiThread = Thread.currentThread() == Looper
					.getMainLooper().getThread();
			if (uiThread) {
				applyExtras(intent, context);
			} else {
				context.getHandler().post(new Runnable() {
					@Override
					public void run() {
						applyExtras(intent, context);
					}
				});

			}
			return true;
		}
		// Other tags return false so the caller can handle them.
		return false;
	}

	public static class NavContext {
		public Context context = null;
		public int mode;

		public boolean pending;
		Handler handler = null;
		public Context getContext() {
			// Falls back to the application context while no context is set.
			return context == null ? AppContext.getApplication() : context;
		}

		public Handler getHandler() {
			if (handler == null)
				handler = new Handler(Looper.getMainLooper());
			return handler;
		}

		public ApiResponse model = null;
		public int type = 0;
		public String url = null;
		public String title = null;
		/** A level the user lacks, whether to show it, and the message that tells of it. */
		public int level;
		public boolean showLevel;
		public String message = null;

		/**
		 * Clears only the route data; context, mode, pending and handler keep their values.
		 */
		public void reset() {
			model = null;
			type = 0;
			url = null;
			title = null;
			level = 0;
			showLevel = false;
			message = null;
		}
	}

	static NavContext instance;

	public static NavContext obtain(boolean reset) {
		// A new instance starts cleared, so reset applies only to an existing one; every caller
		// shares this object.
		if (instance == null) {
			instance = new NavContext();
		} else if (reset) {
			instance.reset();
		}
		return instance;
	}

	/** The pages' name for obtain. */
	public static NavContext newContext(boolean reset) {
		return obtain(reset);
	}

	public static boolean routeByText(NavContext context) {
		NavContext entry = context;
		// model must be set; a null link returns false and nothing is dispatched.
		String url = entry.model.getLink();
		if (url != null) {
			if (!TagNavigator.isAppLink(url)) {
				url = TagNavigator.getSchemePrefix() + url;
			}
			final Intent intent = new Intent();
			final ServerTag tag = TagNavigator.parseTagFromUrl(url, intent);
			NavRouter.dispatch(intent, tag, entry);
			return true;
		}
		return false;
	}

	public static void startTarget(Intent intent, NavContext context) {
		AppContext.getInstance().callback.openUrl(context.getContext(),
				context.url);
	}

	public static void applyExtras(Intent intent, NavContext context) {
		if (intent != null) {
			// The type extra replaces context.type only when present.
			context.type = intent.getIntExtra("type", context.type);
		}
		// An empty target extra is removed and the vip tag is reopened through TagNavigator; a
		// missing or non-empty target, or a null intent, opens context.url with its title and type
		// instead.
		if (intent != null && "".equals(intent.getStringExtra("target"))) {
			if (intent != null) {
				intent.removeExtra("target");
			}
			TagNavigator.openTag(context.getContext(), ServerTag.open_vip,
					intent);
		} else {
			AppContext.getInstance().callback.openUrl(context.getContext(),
					context.url, context.title, context.type);
		}
	}
}
