/*
 * Sends the photo request for one MessageItem, keyed by its createTime, and reports the outcome.
 * It does not branch on task.fromHandler. The success and failure steps that touch the activity
 * are posted to FeedMenu.messageHandler, which finishes the activity for code 1 and shows the
 * failure tip for code 2.
 */
package com.torleto.client.ui.feed;

import android.content.Intent;

import app.callback.Task;
import app.callback.TaskListener;

import com.torleto.client.api.RewardApi;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.model.param.MediaTypeSetter;
import com.torleto.platform.events.piping.EventBus;

class PhotoDeleteRequestCallback implements TaskListener {
    PhotoDeleteRequestCallback(PhotoDeleteConfirmListener confirm, MessageItem media ){
        this.confirm = confirm; this.media = media;
    }
    final PhotoDeleteConfirmListener confirm;
    final MessageItem media;

    @Override
    public void onTaskDone(Task task) {
        MediaTypeSetter sender = new MediaTypeSetter();
        sender.setId(media.createTime);
        sender.setPhotoType();
        // The returned task is read directly rather than through the queue, and its tag must be a
        // non-null Boolean.
        Task ct = RewardApi.markMediaViewed( sender );

        // PhotoDeleteConfirmListener sets progressDialog before starting the queue, so it is
        // non-null here.
        confirm.photoListener.feedMenu.progressDialog.dismiss();
        if ((boolean)ct.getTag() ) {
            Intent intent = new Intent();
            intent.putExtra("nofince", 170);
            // photoIndex is the index passed to FeedMenu.showOwnerMenu.
            intent.putExtra("content", confirm.photoListener.photoIndex);
            intent.putExtra( "method", "photo");
            EventBus.getInstance().send(177, intent);
            FeedMenu.messageHandler.sendMessage(FeedMenu.messageHandler.obtainMessage(1, confirm.photoListener.activity ));
        } else{
            FeedMenu.messageHandler.sendMessage(FeedMenu.messageHandler.obtainMessage(2, confirm.photoListener.activity ));
        }
    }
}
