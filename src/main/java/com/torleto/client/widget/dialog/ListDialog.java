/*
 * AlertDialog subclass built with a null context; its setItems hook takes a list of BaseMessage
 * items.
 */
package com.torleto.client.widget.dialog;

import android.app.AlertDialog;

import java.util.List;

import com.torleto.client.list.BaseMessage;

public class ListDialog extends AlertDialog {
	protected ListDialog() {
		super(null);
	}

	public void setItems(List<BaseMessage> coached_list) {
	}
}
