/*
 * A feed post with counters, state flags, text, image URLs, an author, an optional nested origin
 * Post and an untyped extra payload.
 */
package com.torleto.client.model.list;

import com.torleto.client.data.user.UserInfo2;

import java.util.ArrayList;

public class Post {
    public long id;
    public long ref;
    public long likeCount;
    public int state;
    public int status;
    public int type;

    public String text;

    public ArrayList<String> images = null;

    public Post origin = null;

    public UserInfo2 author;

    public int priority;
    public int level = 0;

    public int flags = 0;

	public Object extra = null;
	public long updatedAt;
	public long createdAt;
}
