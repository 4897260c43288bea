/*
 * Reacts to the pick in the clear-all confirmation dialog opened for menu item 2, reaching the
 * page through the menu listener's page field.
 */
package com.torleto.client.ui.chat;

import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;

class ClearConfirmListener implements SelectDialog2.OnPickListener {

	/**
	 * 会话点击监听器
	 */
	final ConversationMenuListener menuListener;

	/**
	 * 构建选择确认监听器
	 * 
	 * @param conversationMenuListener 会话点击监听器
	 */
	ClearConfirmListener(ConversationMenuListener conversationMenuListener) {

		this.menuListener = conversationMenuListener;
	}

	@Override
	public void onPick(DialogPick selectPick, SelectDialog2 selectDialog, Object popExtra, Object extra) {

		// Any pick other than ok, such as cancel, leaves every conversation in place.
		if (DialogPick.ok.equals(selectPick)) {

			// 点击为-确认
			menuListener.page.clearAllConversations();
		}
	}
}
