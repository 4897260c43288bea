/*
 * Runs and reports the delete started by DeleteConfirmListener for the target held by
 * FeedMenuDeleteListener. Because it is registered as both consumers, it branches on
 * task.fromHandler. The non-handler pass builds a request keyed by the target's type and id and
 * stores it as the queue's result. The handler pass hides the progress toast and reports from the
 * task's boolean tag.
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

class DeleteRequestCallback implements TaskListener {
    DeleteRequestCallback(DeleteConfirmListener confirm ){
        this.confirm = confirm;
    }
    final DeleteConfirmListener confirm;

    @Override
    public void onTaskDone(Task task) {
        if (!task.fromHandler) {
            Task ct = null;
            // A RoomDetail is keyed by its id with "CotericePaper", and a UserProfile by its
            // userId with "UserDynamic". Any other target leaves ct null, which is still added as
            // the result.
            if( confirm.deleteListener.target instanceof RoomDetail ) {
                RoomDetail room = (RoomDetail)confirm.deleteListener.target;
                ct = UserRequests.checkPhoneBind("CotericePaper", room.id);
            }
            else if( confirm.deleteListener.target instanceof UserProfile ){
                UserProfile up = (UserProfile)confirm.deleteListener.target;
                ct = UserRequests.checkPhoneBind("UserDynamic", up.userId);
            }

            task.getOwnerQueue().addResult(ct);
            task.getOwnerQueue().cancel();
        } else {
            if (confirm.deleteListener.feedMenu.progressDialog != null) {
                confirm.deleteListener.feedMenu.progressDialog.dismiss();
            }
            // The tag is unboxed, so it must be a non-null Boolean. Only true counts as success.
            if (task != null && (boolean) task.getTag()) {
                // On success, a room target sends an EventBus notice, while a profile target goes
                // to the owner callback as code 999006 with -1 in the slot where comment deletes
                // pass a post state. Both then show the success message.
                if( confirm.deleteListener.target instanceof RoomDetail ) {
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 170);
                    EventBus.getInstance().send(173, intent);
                }
                else if( confirm.deleteListener.target instanceof UserProfile ){
                    // anchor.getTag() requires the dynamic menu to have been shown from a view,
                    // not through the plain show() branch.
                    TripleCallback c = confirm.deleteListener.feedMenu.callback;
                    if (c != null)
                        c.onTriple( 999006, -1, confirm.deleteListener.anchor.getTag(), null);
                }
                confirm.deleteListener.feedMenu.showMessage(ResUtils.getString(R.string.delete_success));
            } else {
                confirm.deleteListener.feedMenu.showMessage(ResUtils.getString(R.string.jw_error));
            }
        }
    }
}
