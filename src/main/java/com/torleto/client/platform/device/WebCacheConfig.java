/*
 * Turns on a WebView's app cache, DOM storage and database storage, and points the cache and
 * database paths at private directories from the application context's getDir. getInstance lazily
 * creates one shared instance. applyCacheSettings logs any exception instead of throwing it, which
 * leaves whatever settings were already applied.
 */
package com.torleto.client.platform.device;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torleto.platform.tools.AppLogs;

public class WebCacheConfig
{
	
	static WebCacheConfig instance;
	
	public static WebCacheConfig getInstance()
	{
		if (instance != null) return instance;
		instance = new WebCacheConfig();
		return instance;
	}
	
	public void applyCacheSettings(WebView webView, Context context)
	{
		try
		{
			WebSettings settings = webView.getSettings();
			settings.setAppCacheEnabled(true);
			// getDir creates the private "cache" directory under the app's data directory if it
			// does not exist yet.
			settings.setAppCachePath(context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
			settings.setDomStorageEnabled(true);
			settings.setDatabaseEnabled(true);
			settings.setDatabasePath(context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		}
		catch (Exception e)
		{
			AppLogs.logException(e);
		}
		
	}
}
