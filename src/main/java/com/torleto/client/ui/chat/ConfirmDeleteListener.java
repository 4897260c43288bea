/*
 * Handles the OK/cancel answer for deleting one conversation row. Only OK removes the row, at the
 * position saved in the menu listener, with notify true so its unread count is passed to
 * CallStats.
 */
package com.torleto.client.ui.chat;

import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;

/**
 * Listener for delete confirmation dialog.
 * On OK, removes the specific conversation item.
 */
class ConfirmDeleteListener implements SelectDialog2.OnPickListener {

    final ItemMenuListener menuListener;
    final ChatExtra item;

    ConfirmDeleteListener(ItemMenuListener menuListener, ChatExtra item) {
        this.menuListener = menuListener;
        this.item = item;
    }

    @Override
    public void onPick(DialogPick pick, SelectDialog2 dialog, Object tag, Object extra) {
        if (DialogPick.ok.equals(pick)) {
            menuListener.page.removeItem(item, menuListener.position, true);
        }
    }
}
