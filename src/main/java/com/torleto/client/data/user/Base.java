/*
 * The minimal user identity that UserInfo2 extends: id 0, empty nickname, visible by default.
 */
package com.torleto.client.data.user;

public class Base {
	public boolean visible = true;
	public long userId = 0;
	public String nickname = "";

	public Base () {
	}

	public boolean isVisible () {
		return this.visible;
	}
}
