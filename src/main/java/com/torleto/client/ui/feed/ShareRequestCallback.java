/*
 * Runs and reports the delete started by ShareConfirmListener for the target held by
 * FeedMenuShareListener. It is registered as both consumers and branches on task.fromHandler. The
 * non-handler pass builds a request keyed by the target's type and id and stores it as the queue's
 * result. The handler pass hides the progress toast and reports from the task's boolean tag.
 */
package com.torleto.client.ui.feed;

import android.content.Intent;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

class ShareRequestCallback implements TaskListener {
    ShareRequestCallback(ShareConfirmListener confirm ){
        this.confirm = confirm;
    }
    final ShareConfirmListener confirm;

    @Override
    public void onTaskDone(Task task) {
        if (!task.fromHandler) {
            Task ct = null;
            // A RoomDetail is keyed by its id with "CotericePaper", and a UserProfile by its
            // userId with "UserDynamic". Any other target leaves ct null, which is still added.
            if( confirm.shareListener.target instanceof RoomDetail ) {
                RoomDetail room = (RoomDetail)confirm.shareListener.target;
                ct = UserRequests.checkPhoneBind("CotericePaper", room.id);
            }
            else if( confirm.shareListener.target instanceof UserProfile ){
                UserProfile up = (UserProfile)confirm.shareListener.target;
                ct = UserRequests.checkPhoneBind("UserDynamic", up.userId);
            }

            task.getOwnerQueue().addResult(ct);
            task.getOwnerQueue().cancel();
        } else {
            if (confirm.shareListener.feedMenu.progressDialog != null) {
                confirm.shareListener.feedMenu.progressDialog.dismiss();
            }
            // The tag is unboxed, so it must be a non-null Boolean. Only true counts as success.
            if (task != null && (boolean) task.getTag()) {
                // On success, a room target sends an EventBus notice, while a profile target goes
                // to the owner callback as code 999006 with -1 and the anchor's tag. Both then
                // show the success message.
                if( confirm.shareListener.target instanceof RoomDetail ) {
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 170);
                    EventBus.getInstance().send(173, intent);
                }
                else if( confirm.shareListener.target instanceof UserProfile ){
                    TripleCallback c = confirm.shareListener.feedMenu.callback;
                    if (c != null)
                        c.onTriple( 999006, -1, confirm.shareListener.anchor.getTag(), null);
                }
                confirm.shareListener.feedMenu.showMessage(ResUtils.getString(R.string.delete_success));
            } else {
                confirm.shareListener.feedMenu.showMessage(ResUtils.getString(R.string.jw_error));
            }
        }
    }
}
