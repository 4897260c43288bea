/*
 * Handles the pick in the delete confirmation dialog shown for a conversation whose sendTime is
 * 73.
 */
package com.torleto.client.ui.chat;

import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;

class DeleteConfirmListener implements SelectDialog2.OnPickListener {

	/**
	 * 会话点击监听器
	 */
	final ConversationMenuListener menuListener;
	/**
	 * 会话对象
	 */
	final ChatExtra chat;

	/**
	 * 构建选择确认监听器
	 * 
	 * @param conversationMenuListener 会话点击监听器
	 */
	DeleteConfirmListener(ConversationMenuListener conversationMenuListener, ChatExtra chat) {

		this.menuListener = conversationMenuListener;
		this.chat = chat;
	}

	@Override
	public void onPick(DialogPick selectPick, SelectDialog2 selectDialog, Object popExtra, Object extra) {

		// On ok, removes the stored conversation at the menu listener's position with the same
		// true, true flags the unconfirmed delete path uses; other picks do nothing.
		if (DialogPick.ok.equals(selectPick)) {

			// 点击为-确认
			menuListener.page.removeItem(chat, menuListener.position, true, true);
		}
	}
}
