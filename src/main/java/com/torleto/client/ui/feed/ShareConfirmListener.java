/*
 * Handles the answer to the post delete confirmation opened from FeedMenuShareListener. An ok pick
 * only cancels the dialog. Any other pick shows the shared progress toast and starts a TaskQueue
 * with one ShareRequestCallback in both consumer slots.
 */
package com.torleto.client.ui.feed;

import app.callback.TaskQueue;

import com.torleto.client.R;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.ResUtils;

class ShareConfirmListener implements SelectDialog2.OnPickListener {
    ShareConfirmListener(FeedMenuShareListener shareListener, SelectDialog2 dialog ){
        this.shareListener = shareListener; this.dialog = dialog;
    }
    final FeedMenuShareListener shareListener;
    final SelectDialog2 dialog;

    @Override
    public void onPick(DialogPick pick, SelectDialog2 sender, Object object, Object extra) {
        if( pick == DialogPick.ok ){
            dialog.cancel();
        }else {
            // getProgressDialog creates the toast on first use, so the field read on the next line
            // depends on this call coming first.
            shareListener.feedMenu.getProgressDialog().setText(ResUtils.getString(R.string.official_hang_delete));
            shareListener.feedMenu.progressDialog.showForSeconds(0);
            TaskQueue tq = new TaskQueue();
            ShareRequestCallback tl = new ShareRequestCallback(this);
            tq.setConsumers(tl, tl);
            tq.start();
        }
    }
}
