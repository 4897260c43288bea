/*
 * Holds banners; bannerCount treats a null list as zero banners.
 */
package com.torleto.client.entity.course;

import java.util.ArrayList;

public class BannerList {
	public ArrayList<Banner> banners = null;
	
	public int bannerCount() {
		return banners == null ? 0 : banners.size();
	}
}
