/*
 * Duration and numeric type of a record. The only derived value is isSpecialType.
 */
package com.torleto.client.model.param;

public class ParamRecord {

	public long duration = 0;

	public int type = 0;

	public long getDuration() {
		return duration;
	}

	public int getType() {
		return type;
	}

	/**
	 * True only for type 108, so the default type of 0 gives false.
	 */
	public boolean isSpecialType() {
		return (type == 108);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setType(int type) {
		this.type = type;
	}

}
