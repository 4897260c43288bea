/*
 * Carries out the choice made in a row's long-press menu, acting on the item stored as the dialog
 * extra and on the owning page. Pin and unpin write the flag to ConversationSyncManager and
 * MessageDao, copy it into item.counter, then re-sort and redraw the page list. Delete and
 * clear-all first show an OK/cancel dialog whose listener calls back into the page.
 */
package com.torleto.client.ui.chat;

import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.widget.dialog.MenuDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

/**
 * Menu item click handler for conversation list items.
 */
class ItemMenuListener implements MenuDialog.MenuItemClickListener {

    final ConversationListPage2 page;
    /**
     * Adapter position of the row when the menu opened; ConfirmDeleteListener removes at this
     * index.
     */
    final int position;

    ItemMenuListener(ConversationListPage2 page, int position) {
        this.page = page;
        this.position = position;
    }

    @Override
    public void onItemSelected(int menuId, MenuDialog dialog, Object tag, Object extra) {
        // The item comes from the extra set by showItemMenu, not from the page list at position.
        ChatExtra item = (ChatExtra) dialog.getExtra();
        switch (menuId) {
            case 4:
                ConversationSyncManager.updateTopFlag(item.sendTime, 0);
                MessageDao.updateTopFlag(item.sendTime, 0);
                item.counter = 0;
                MessageDao.sortMessages(page.conversations);
                page.adapter.notifyDataSetChanged();
                break;
            case 3:
                ConversationSyncManager.updateTopFlag(item.sendTime, 1);
                MessageDao.updateTopFlag(item.sendTime, 1);
                item.counter = 1;
                MessageDao.sortMessages(page.conversations);
                page.adapter.notifyDataSetChanged();
                break;
            case 2:
                SelectDialog2 clearDialog = new SelectDialog2(page.getActivity());
                clearDialog.setIconType(DialogsIco.Logo);
                clearDialog.setTitle(2131690110);
                clearDialog.setBodyText(ResUtils.getString(2131689795));
                clearDialog.setButtons(DialogType.ok_cancel, new ClearAllListener(this));
                clearDialog.show();
                break;
            case 1:
                SelectDialog2 deleteDialog = new SelectDialog2(page.getActivity());
                deleteDialog.setIconType(DialogsIco.Logo);
                deleteDialog.setTitle(2131690110);
                // The row with sendTime 73 gets a different warning text.
                if (item.sendTime == 73L) {
                    deleteDialog.setBodyText(ResUtils.getString(2131689797));
                } else {
                    deleteDialog.setBodyText(ResUtils.getString(2131689795));
                }
                deleteDialog.setButtons(DialogType.ok_cancel, new ConfirmDeleteListener(this, item));
                deleteDialog.show();
                break;
            case 0:
                page.openConversation(item);
                break;
        }
    }
}
