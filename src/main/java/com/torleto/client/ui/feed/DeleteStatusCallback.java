/*
 * Runs the request behind item 1 of the dynamic menu and reports its outcome. It is registered as
 * both queue consumers by FeedMenuDeleteListener. It builds the request only for a UserProfile
 * target, passing the user id, a stored rule value and the listener's flag. In the handler pass it
 * hides any progress toast and reports through the owner callback or a tip dialog.
 */
package com.torleto.client.ui.feed;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.ui.Dialogs;
import com.torleto.platform.tools.ResUtils;

class DeleteStatusCallback implements TaskListener {
    DeleteStatusCallback( FeedMenuDeleteListener deleteListener ){
        this.deleteListener = deleteListener;
    }
    final FeedMenuDeleteListener deleteListener;

    @Override
    public void onTaskDone(Task task) {
        if (!task.fromHandler) {
            Task ct = null;
            if (deleteListener.target instanceof UserProfile) {
                UserProfile up = (UserProfile) deleteListener.target;
                // flag is !vip from FeedMenu.showDynamicMenu. A vipLevel of 1 sends false, and any
                // other level sends true.
                ct = RemoteDataLoader.deleteItem(up.userId, TipsPreferences.getDynamicRuleValue(), deleteListener.flag);
            }

            task.getOwnerQueue().addResult(ct);
            task.getOwnerQueue().cancel();
        } else {
            // FeedMenuDeleteListener starts this queue without showing the toast, so the toast may
            // never have been created; hence the null check.
            if (deleteListener.feedMenu.progressDialog != null) {
                deleteListener.feedMenu.progressDialog.dismiss();
            }
            // Success sends 999007 with true to the callback for a profile target, then shows the
            // set-success tip for any target.
            if (task != null && (boolean) task.getTag()) {
                if( !(deleteListener.target instanceof RoomDetail) && deleteListener.target instanceof UserProfile ){
                    TripleCallback c = deleteListener.feedMenu.callback;
                    if (c != null)
                        c.onTriple(999007, true, null, null);
                }
                Dialogs.showTipDialog( deleteListener.feedMenu.context, ResUtils.getString(R.string.set_success));
            } else {
                // On failure, a non-empty task key sends 999007 with false to the callback and
                // shows no dialog. Only an empty key falls back to the set-fail tip.
                if (!StringUtils.isEmpty((String) task.getKey())) {
                    TripleCallback c = deleteListener.feedMenu.callback;
                    if (c != null)
                        c.onTriple(999007, false, null, null);
                } else
                    Dialogs.showTipDialog( deleteListener.feedMenu.context, ResUtils.getString(R.string.set_fail));
            }
        }
    }
}
