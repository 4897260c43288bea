/*
 * Dispatches a menu choice for one conversation: item 0 opens it, item 1 deletes it and item 2
 * clears all conversations. Deleting a conversation whose sendTime is 73, and every clear-all,
 * first shows a confirmation dialog. That dialog's pick listener keeps a reference back to this
 * object to reach its page and stored position.
 */
package com.torleto.client.ui.chat;

import com.torleto.client.R;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.widget.dialog.MenuDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

/**
 *  会话菜单点击的处理
 */
class ConversationMenuListener implements MenuDialog.MenuItemClickListener {
	/**
	 * 持有者模块
	 */
	final ConversationListPage page;
	/**
	 * 点击项位置
	 */
	final int position;

	/**
	 * 构建点击监听器
	 * 
	 * @param page
	 * @param position
	 */
	ConversationMenuListener(ConversationListPage page, int position) {
		this.page = page;
		this.position = position;
	}

	@Override
	public void onItemSelected(int which, MenuDialog menuDialog, Object menuExtra, Object extra) {

		// 点击项和额外信息
		ChatExtra consModel = (ChatExtra) menuDialog.getExtra();
		// Any which outside 0 to 2 matches no case and does nothing.
		switch (which) {

		case 0: {

			page.openChat(consModel);
		}
			break;

		case 1: {

			// 删除当前聊天
			if (consModel.sendTime == 73L) {

				SelectDialog2 selectDialog = new SelectDialog2(page.getActivity());
				selectDialog.setIconType(DialogsIco.Logo);
				selectDialog.setTitle(R.string.title_hint);
				selectDialog.setBodyText(ResUtils.getString(R.string.system_user_can_delete));
				selectDialog.setButtons(DialogType.ok_cancel, new DeleteConfirmListener(this, consModel));
				selectDialog.show();

			} else {

				// Without the confirmation, the row at the position stored at construction is
				// removed at once.
				page.removeItem(consModel, position, true, true);
			}

		}
			break;

		case 2: {

			SelectDialog2 selectDialog = new SelectDialog2(page.getActivity());
			selectDialog.setIconType(DialogsIco.Logo);
			selectDialog.setTitle(R.string.title_hint);
			selectDialog.setBodyText(ResUtils.getString(R.string.clear_all_confirm));
			selectDialog.setButtons(DialogType.ok_cancel, new ClearConfirmListener(this));
			selectDialog.show();
		}

			break;
		}
	}
}
