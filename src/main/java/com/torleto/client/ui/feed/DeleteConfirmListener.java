/*
 * Handles the answer to the dynamic delete confirmation opened from FeedMenuDeleteListener. An ok
 * pick only cancels the dialog. Any other pick shows the shared progress toast and starts a
 * TaskQueue with one DeleteRequestCallback in both consumer slots.
 */
package com.torleto.client.ui.feed;

import app.callback.TaskQueue;

import com.torleto.client.R;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.ResUtils;

class DeleteConfirmListener implements SelectDialog2.OnPickListener {
    DeleteConfirmListener(FeedMenuDeleteListener deleteListener, SelectDialog2 dialog ){
        this.deleteListener = deleteListener; this.dialog = dialog;
    }
    final FeedMenuDeleteListener deleteListener;
    final SelectDialog2 dialog;

    @Override
    public void onPick(DialogPick pick, SelectDialog2 sender, Object object, Object extra) {
        if( pick == DialogPick.ok ){
            dialog.cancel();
        }else {
            // getProgressDialog creates the toast on first use, which is why the plain field
            // access on the next line finds it set.
            deleteListener.feedMenu.getProgressDialog().setText(ResUtils.getString(R.string.official_hang_delete));
            deleteListener.feedMenu.progressDialog.showForSeconds(0);
            TaskQueue tq = new TaskQueue();
            DeleteRequestCallback tl = new DeleteRequestCallback(this);
            tq.setConsumers(tl, tl);
            tq.start();
        }
    }
}
