/*
 * Describes a priced media entry with stock, sales and ranking counters; copyFrom refreshes part
 * of its state from another entry and then runs the base media copy.
 */
package com.torleto.client.entity.course;

import com.torleto.client.entity.media.MediaMeta;

public class CourseItem extends MediaMeta {
	public long id;
	
	public long updatedAt = 0;
	public double price;
	
	public String remark = "";
	public String coverUrl;
	public String shareUrl;

	public int stock = 0;
	public int sold = 0;
	public int rank = 0;
	public int level = 0;
	public int stage = 0;
	
	public String tag2 = "";
	public double discount = 0;
	public double rating = 0;
	public double weight = 0;
	/** Set by PaymentService on a bought greeting gift. */
	public int operator = 0;
	public int receiverId = 0;
	
	/**
	 * Copies only the fields listed here, so id, price, cover and share URLs, discount, rating,
	 * weight, operator and receiverId keep their values; a null input returns false with nothing
	 * changed.
	 */
	public boolean copyFrom(CourseItem another) {
		if (another == null) return false;

		tag = another.tag;
		updatedAt = another.updatedAt;
		remark = another.remark;
		
		stock = another.stock;
		sold = another.sold;
		rank = another.rank;
		level = another.level;
		stage = another.stage;

		tag2 = another.tag2;
		
		return super.copyFrom(another);
	}
}
