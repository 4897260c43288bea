/*
 * Pairs a post list with a counter listener; reset clears whichever of the two is set and creates
 * neither.
 */
package com.torleto.client.model.list;

import com.torleto.client.list.CounterState;

import java.util.List;

public class PostList {
	public List<Post> posts;
	public CounterState listener;

	public PostList () {
		this.posts = null;
		this.listener = null;
	}

	public void reset () {
		if (this.posts != null) {
			this.posts.clear();
		}
		if (this.listener != null) {
			this.listener.reset();
		}
	}
}
