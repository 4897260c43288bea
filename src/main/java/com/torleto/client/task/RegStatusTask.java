package com.torleto.client.task;

import com.torleto.client.api.RecordApi;
import com.torleto.client.entity.location.GeoPoint;

/**
 * Queued when a location upload fails: sends the same position to the server again.
 */
public class RegStatusTask extends CacheableTask {
	private final GeoPoint point;

	public RegStatusTask(GeoPoint point) {
		this.point = point;
	}

	@Override
	protected void execute() throws Exception {
		if (!Boolean.TRUE.equals(RecordApi.loadWithParam(point).getTag()))
			throw new Exception("location not sent");
	}
}
