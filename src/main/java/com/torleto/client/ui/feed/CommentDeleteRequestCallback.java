/*
 * Runs and reports the comment deletion started by CommentDeleteConfirmListener. One instance
 * fills both consumer slots of the queue, so onTaskDone branches on task.fromHandler. The
 * non-handler pass picks a request from the post's state and hands that task to the owning queue
 * as its result. The handler pass hides the progress toast and reports success or failure from the
 * task's boolean tag.
 */
package com.torleto.client.ui.feed;

import android.content.Intent;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

class CommentDeleteRequestCallback implements TaskListener {
    CommentDeleteRequestCallback(CommentDeleteConfirmListener confirm ){
        this.confirm = confirm;
    }
    final CommentDeleteConfirmListener confirm;

    @Override
    public void onTaskDone(Task task) {
        if (!task.fromHandler) {
            Task ct = null;
            int type = confirm.commentListener.post.state;
            // States 10, 17, 28, 22, 23 and 24 each map to their own key string, all sent with
            // post.createdAt. For example, state 23 sends "AlbumVideoComment". Any other state
            // leaves ct null, and that null is still added as the result.
            if (type == 10) {
                ct = UserRequests.checkPhoneBind("PaperFinePushComment", confirm.commentListener.post.createdAt);
            }
            else if (type == 17) {
                ct = UserRequests.checkPhoneBind("CotericePaperComment", confirm.commentListener.post.createdAt);
            }
            else if (type == 28) {
                ct = UserRequests.checkPhoneBind("UserDynamicComment", confirm.commentListener.post.createdAt);
            }
            else if (type == 22) {
                ct = UserRequests.checkPhoneBind("AlbumPhotoComment", confirm.commentListener.post.createdAt);
            }
            else if (type == 23) {
                ct = UserRequests.checkPhoneBind("AlbumVideoComment", confirm.commentListener.post.createdAt);
            }
            else if (type == 24) {
                ct = UserRequests.checkPhoneBind("AlbumSoundComment", confirm.commentListener.post.createdAt);
            }

            task.getOwnerQueue().addResult(ct);
            task.getOwnerQueue().cancel();
        } else {
            // The toast was created by getProgressDialog before the queue started, but the null
            // check keeps the dismiss step independent of that order.
            if (confirm.commentListener.feedMenu.progressDialog != null) {
                confirm.commentListener.feedMenu.progressDialog.dismiss();
            }
            // The cast unboxes the tag, so the handler pass expects a non-null Boolean there. True
            // leads to the success message and false to the error message.
            if (task != null && (boolean) task.getTag()) {
                // Only posts in state 22 send the extra EventBus notice. Every other state goes
                // straight to the message and the callback.
                if( confirm.commentListener.post.state == 22 ){
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 171);
                    EventBus.getInstance().send(177, intent);
                }
                confirm.commentListener.feedMenu.showMessage(ResUtils.getString(R.string.delete_success));
                // The owner callback, if set, gets code 999006 with the post's state and the
                // anchor view's tag. The anchor must be non-null here because getTag is called on
                // it.
                TripleCallback c = confirm.commentListener.feedMenu.callback;
                if (c != null)
                    c.onTriple(999006, confirm.commentListener.post.state, confirm.commentListener.anchor.getTag(), null);
            } else {
                confirm.commentListener.feedMenu.showMessage(ResUtils.getString(R.string.jw_error));
            }
        }
    }
}
