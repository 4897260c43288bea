package com.torleto.client.task;

import android.os.SystemClock;

import com.torleto.client.api.ClientConfigLoader;

/**
 * Queued when the splash page's config load fails: loads the app config again in the background,
 * waiting 2, 4 and then 8 seconds between tries.
 */
public class BackoffRetryTask extends CacheableTask {
	static final int TRIES = 3;

	@Override
	protected void execute() throws Exception {
		long wait = 2000;
		for (int i = 0; i < TRIES && getState() == STATE_RUNNING; i++) {
			SystemClock.sleep(wait);
			wait *= 2;
			if (Boolean.TRUE.equals(ClientConfigLoader.loadAppConfig(false).getTag()))
				return;
		}
		throw new IllegalStateException("the app config did not load");
	}
}
