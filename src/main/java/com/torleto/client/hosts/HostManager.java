package com.torleto.client.hosts;

import app.json.Codec;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.DeviceInfo;
import com.torleto.client.list.StringListHolder;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.natives.WorkFactory;
import com.torleto.client.net.LogUtil;
import com.torleto.client.storage.AppPreferences;

import java.util.LinkedHashMap;

public class HostManager
{
	protected static StringListHolder hostList;
	private static String mirrorHost;
	private static String imageHost;
	private static String secondaryHost;

	static
	{
		new LinkedHashMap<>(10);
		new LinkedHashMap<>(10);
	}

	/**
	 * Persists and caches the host as ResponseParser decoded it. An empty host falls back to the
	 * channel's own host, which the native engine holds (ByGet by channel id).
	 */
	public synchronized static void saveMirror(String host)
	{
		AppPreferences.setString("aybbc8_cf_mi", host);

		if (StringUtils.isEmpty(host))
			mirrorHost = getChannelHost();
		else
			mirrorHost = host;
	}

	/**
	 * Loads the cache lazily from preferences, keeping the stored value the same way saveMirror
	 * does. Any exception returns null, which getMirrorUrl treats as a failed read.
	 */
	private synchronized static String readMirror(boolean isHttps)
	{
		try
		{
			if (StringUtils.isEmpty(mirrorHost))
			{
				String host = AppPreferences.getString("aybbc8_cf_mi", null);
				mirrorHost = host;
			}

			// With no stored mirror the app reaches its server at the host the native library
			// names (WorkEngine's ByGet), over plain HTTP on this machine.
			if (StringUtils.isEmpty(mirrorHost))
				return getSecondaryUrl(false);

			return getScheme(isHttps) + mirrorHost;
		} catch (Exception ex)
		{
		}

		return null;
	}

	public static String getSecondaryUrl(boolean isHttps)
	{
		// Not synchronized. An empty result is fetched again on the next call.
		if (StringUtils.isEmpty(secondaryHost))
			secondaryHost = WorkFactory.getInstance().ByGet(2);
		return getScheme(isHttps) + secondaryHost;
	}

	public synchronized static String getMirrorUrl(boolean isHttps)
	{
		// a failed read is retried once
		String url = readMirror(isHttps);
		if (url == null)
			url = readMirror(isHttps);

		// After two failed reads, the channel's own host is used.
		if (StringUtils.isEmpty(url))
			url = getScheme(isHttps) + getChannelHost();
		return url;
	}

	static String getChannelHost()
	{
		return WorkFactory.getInstance().ByGet(DeviceInfo.getChannelId());
	}

	private static Object hostLock = new Object();

	/**
	 * Also synchronized on the class, so the nested saveMirror call re-enters a monitor it already
	 * holds.
	 */
	public synchronized static void removeHost(String host)
	{
		synchronized (hostLock)
		{
			// A missing or empty list only triggers loading. The given host is not removed in that
			// call.
			if (hostList == null || hostList.size() <= 0)
			{
				loadHosts();
			}
			else
			{
				// Only one scheme prefix is stripped before digesting.
				if (host.contains("https://"))
					host = host.replace("https://", "");
				else if (host.contains("http://"))
					host = host.replace("http://", "");

				// the host list holds the hosts as they are (ResponseParser.parseHosts)
				String key = host;
				if (hostList.getStrings().contains(key))
				{
					try
					{
						hostList.getStrings().remove(key);
						AppPreferences.setDomainHosts(hostList.toString());
						// The first remaining entry becomes the mirror. An emptied list resets the
						// mirror to the channel-id fallback.
						if (hostList.getStrings().size() > 0)
						{
							HostManager.saveMirror(hostList.getStrings().get(0));
						}
						else
						{
							HostManager.saveMirror(null);
						}
					}
					catch (Exception e)
					{
						LogUtil.logError(200, e);
					}
				}
			}
		}
	}

	public static void setHostList(StringListHolder holder)
	{
		hostList = holder;
	}

	public static String getImageHost()
	{
		if (StringUtils.isEmpty(imageHost))
		{
			String host = AppPreferences.getString("aybbc8_cf_img_ho_st", null);
			if (!StringUtils.isEmpty(host))
				imageHost = Codec.normalize(host);
		}

		// Image URLs always use https.
		if (StringUtils.isEmpty(imageHost))
			imageHost = "images.example";

		return getScheme(true) + imageHost;
	}

	/**
	 * load host list
	 */
	public static void loadHosts()
	{
		// A non-null list, even an empty one, is never reloaded.
		if (hostList != null)
			return;

		String ls = AppPreferences.getDomainHosts();
		if (!StringUtils.isEmpty(ls))
		{
			// The stored array is wrapped as {"hosts": [...]} before it is passed to parseHosts.
			final JSONObject json = new JSONObject();
			json.put("hosts", JsonUtils.parseArray(ls));
			ResponseParser.parseHosts(json, true);
		}
	}

	protected static String getScheme(boolean isHttps)
	{
		if (isHttps)
			return "https://";
		else
			return "http://";
	}
}
