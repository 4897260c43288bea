/*
 * Handles the OK/cancel answer to the clear-all prompt; only OK reaches the owning page, which
 * clears every row and updates counters and storage.
 */
package com.torleto.client.ui.chat;

import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;

/**
 * Listener for clear-all confirmation dialog.
 * On OK, clears all conversations.
 */
class ClearAllListener implements SelectDialog2.OnPickListener {

    final ItemMenuListener menuListener;

    ClearAllListener(ItemMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onPick(DialogPick pick, SelectDialog2 dialog, Object tag, Object extra) {
        if (DialogPick.ok.equals(pick)) {
            menuListener.page.clearConversations();
        }
    }
}
