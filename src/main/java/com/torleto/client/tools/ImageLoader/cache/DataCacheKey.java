/*
 * A Glide cache key that pairs a source key with a signature. equals, hashCode and the disk digest
 * all depend on both keys, which lets getCachedFile rebuild the name of a stored entry.
 */
package com.torleto.client.tools.ImageLoader.cache;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class DataCacheKey implements Key {
	private final Key signature;
	private final Key sourceKey;

	public DataCacheKey(Key sourceKey, Key signature) {
		this.sourceKey = sourceKey;
		this.signature = signature;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DataCacheKey) {
			DataCacheKey other = (DataCacheKey) o;
			return this.sourceKey.equals(other.sourceKey) && this.signature
					.equals(other.signature);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// This is the standard 31-multiplier combination, so equal pairs of keys always hash the
		// same way.
		int result = this.sourceKey.hashCode();
		return result * 31 + this.signature.hashCode();
	}

	public String toString() {
		return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature="
				+ this.signature + '}';
	}

	/**
	 * The source key is written before the signature, so the resulting digest depends on that
	 * order.
	 */
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		this.sourceKey.updateDiskCacheKey(messageDigest);
		this.signature.updateDiskCacheKey(messageDigest);
	}
}
