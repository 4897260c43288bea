/*
 * Builds the task's tag as keyPrefix plus the inherited tag. TaskManager uses the result as its
 * cache key. With the default empty prefix, the key is the tag itself.
 */
package com.torleto.client.task;

import app.net.task.NetTask;

public abstract class CacheableTask extends NetTask
{
	private String keyPrefix = "";
	
	@Override
	public String getTag() {
		return (getKeyPrefix() + tag);
	}

	public String getKeyPrefix() {
		return keyPrefix;
	}
}
