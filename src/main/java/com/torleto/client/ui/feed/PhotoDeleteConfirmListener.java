/*
 * Handles the answer to the photo delete confirmation. An ok pick cancels the dialog. Any other
 * pick shows the shared progress toast and queues a PhotoDeleteRequestCallback for the MessageItem
 * target. Unlike the other confirm listeners, it builds the toast itself from the photo menu's
 * activity and registers a single consumer.
 */
package com.torleto.client.ui.feed;

import app.callback.TaskQueue;

import com.torleto.client.R;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogsIco;

class PhotoDeleteConfirmListener implements SelectDialog2.OnPickListener {
    PhotoDeleteConfirmListener(PhotoMenuListener photoListener, SelectDialog2 dialog ){
        this.photoListener = photoListener; this.dialog = dialog;
    }
    final PhotoMenuListener photoListener;
    final SelectDialog2 dialog;

    @Override
    public void onPick(DialogPick pick, SelectDialog2 sender, Object object, Object extra) {
        if( pick == DialogPick.ok ){
            dialog.cancel();
        }else {
            FeedMenu feedMenu = photoListener.feedMenu;
            // The loading icon and the text are set only when the toast is created here. A toast
            // already made by getProgressDialog keeps whatever text it had.
            if( feedMenu.progressDialog == null){
                feedMenu.progressDialog = new DialogToast(photoListener.activity, false);
                feedMenu.progressDialog.setIcon(DialogsIco.LoadIng);
                feedMenu.progressDialog.setText(photoListener.activity.getResources().getString(R.string.official_hang_delete));
            }
            feedMenu.progressDialog.showForSeconds(0);

            // The cast requires the photo menu's target to be a MessageItem; any other tag throws
            // ClassCastException at this point.
            MessageItem item = (MessageItem) photoListener.target;
            TaskQueue tq = new TaskQueue();
            PhotoDeleteRequestCallback tl = new PhotoDeleteRequestCallback(this,item);
            tq.setConsumer(tl);
            tq.start();
        }
    }
}
