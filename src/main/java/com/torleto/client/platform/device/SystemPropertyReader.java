/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties.get(String,
 * String) through reflection; the method is resolved once in the private constructor. getProperty
 * and containsKey use the properties field when it is set and otherwise go through
 * readSystemProperty. That method returns the given default when reflection failed, threw, or
 * produced an empty value.
 */
package com.torleto.client.platform.device;

import android.text.TextUtils;

import com.torleto.platform.tools.AppLogs;

import java.lang.reflect.Method;
import java.util.Properties;

public class SystemPropertyReader
{

	/**
	 * When set, this answers lookups instead of the system properties; create leaves it null.
	 */
	private Properties properties = null;

	private Class<?> propsClass = null;
	private Method getter = null;


	/**
	 * A lookup failure is logged and leaves getter null, so every later read returns its default.
	 */
	private SystemPropertyReader()
	{

		try
		{
			propsClass = Class.forName("android.os.SystemProperties");
			if (propsClass != null) getter = propsClass.getMethod("get", String.class, String.class);
		}
		catch (Exception e)
		{
			AppLogs.logException(e);
		}

	}

	public static SystemPropertyReader create()
	{
		return new SystemPropertyReader();
	}

	/**
	 * read the system property
	 *
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	private String readSystemProperty(String key, final String defaultValue)
	{
		try
		{
			String value = null;
			if (getter != null)
			{
				// The static method is invoked with the class object as the receiver.
				value = (String) getter.invoke(propsClass, key, defaultValue);
				// An empty value is treated as missing, so the default is returned instead.
				if (!TextUtils.isEmpty(value)) return value;
			}
		}
		catch (Exception e)
		{
		}
		return (defaultValue);
	}

	/**
	 * read the contains
	 *
	 * @param key
	 * @return
	 */
	public boolean containsKey(Object key)
	{
		// Without the properties field, this is true only for a non-empty value, because a missing
		// or empty key comes back as the null default.
		if (properties != null) return properties.containsKey(key);
		return readSystemProperty(key.toString(), null) != null;
	}

	/**
	 * read the property value
	 *
	 * @param key
	 * @return
	 */
	public String getProperty(String key)
	{
		return getProperty(key, null);
	}

	/**
	 * read the property value
	 *
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getProperty(String key, final String defaultValue)
	{
		if (properties != null) return properties.getProperty(key, defaultValue);
		return readSystemProperty(key, defaultValue);
	}
}
