/*
 * Acts on picks from FeedMenu.showOwnerMenu and keeps the activity, target and photo index that
 * the delete steps read back. Id 1 forwards the target to the owner callback with code 999009. Id
 * 2 opens a delete confirmation handled by PhotoDeleteConfirmListener. Cancel (id 0) and other ids
 * do nothing.
 */
package com.torleto.client.ui.feed;

import android.app.Activity;

import com.torleto.client.R;
import com.torleto.client.widget.dialog.PopupListDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;

import app.callback.TripleCallback;

class PhotoMenuListener implements PopupListDialog.ItemPickListener{
    PhotoMenuListener( FeedMenu feedMenu,Object target, Activity activity, int index ){
        this.feedMenu = feedMenu; this.target = target; this.activity = activity; this.photoIndex = index;
    }
    final FeedMenu feedMenu;
    final Object target;
    /**
     * Used for the confirmation dialog, the progress toast and the handler messages, so it must
     * still be alive when the delete finishes.
     */
    final Activity activity;
    final int photoIndex;

    @Override
    public void onItemPicked(DialogPick pick, int sid, PopupListDialog dialog, Object extra) {
        switch (sid) {
            case 1: {
                TripleCallback c = feedMenu.callback;
                if (c != null)
                    c.onTriple(999009, target, null, null);
            }
            break;
            case 2://delete
            {
                // Built on the activity and its resources rather than feedMenu.context. Unlike the
                // other delete confirmations, setCancelable is true here.
                SelectDialog2 sd = new SelectDialog2(activity);
                sd.setTitle(R.string.tip_confirm);
                sd.setIconType(DialogsIco.Logo);
                sd.setBodyTextRes(R.string.delete_single_tip);
                sd.setButtonTexts(activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes));
                sd.setCancelable(true);
                sd.setButtons(DialogType.ok_cancel, new PhotoDeleteConfirmListener(this,sd));
                sd.show();
            }
            break;
            default:
                break;
        }
    }
}
