/*
 * Handles the answer to the comment delete confirmation. An ok pick only cancels the dialog. Any
 * other pick shows the menu's shared progress toast and starts a TaskQueue whose two consumer
 * slots both hold one CommentDeleteRequestCallback, which reads the post back through this
 * listener.
 */
package com.torleto.client.ui.feed;

import app.callback.TaskQueue;

import com.torleto.client.R;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.ResUtils;

class CommentDeleteConfirmListener implements SelectDialog2.OnPickListener {
    CommentDeleteConfirmListener(CommentMenuListener commentListener, SelectDialog2 dialog ){
        this.commentListener = commentListener; this.dialog = dialog;
    }
    final CommentMenuListener commentListener;
    final SelectDialog2 dialog;

    @Override
    public void onPick(DialogPick pick, SelectDialog2 sender, Object object, Object extra) {
        if( pick == DialogPick.ok ){
            dialog.cancel();
        }else {
            // getProgressDialog creates the toast if needed, so the direct field read on the next
            // line depends on this call running first.
            commentListener.feedMenu.getProgressDialog().setText(ResUtils.getString(R.string.official_hang_delete));
            commentListener.feedMenu.progressDialog.showForSeconds(0);
            TaskQueue tq = new TaskQueue();
            CommentDeleteRequestCallback tl = new CommentDeleteRequestCallback(this);
            tq.setConsumers(tl, tl);
            tq.start();
        }
    }
}
