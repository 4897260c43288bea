/*
 * Extends UserDetail with chat, call and video permissions that default to allowed, pin and hide
 * state, and hometown, school, greeting and remark-name text.
 */
package com.torleto.client.data.user;

public class UserProfile extends UserDetail {
	public String hometown = "";
	public String school = "";
	public boolean canChat = true;
	public boolean canCall = true;
	public boolean canVideo = true;
	public String greeting = null;
	public String remarkName = null;
	public boolean pinned = false;
	public boolean hidden = false;
	public int rankLevel = 0;
	/**
	 * This hides UserDetail.signature, so a read sees one field or the other by the reference's
	 * static type.
	 */
	public String signature;
}
