/*
 * Acts on picks from the dynamic menu of FeedMenu.showDynamicMenu. Id 1 runs DeleteStatusCallback
 * after a permission check. Id 2 opens a non-cancelable delete confirmation that leads to
 * DeleteConfirmListener and DeleteRequestCallback. Id 3 opens the report screen. Those later steps
 * read feedMenu, target, flag and anchor back from this object.
 */
package com.torleto.client.ui.feed;

import android.content.Intent;
import android.view.View;

import com.torleto.client.R;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.dialog.PopupListDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

import app.callback.TaskQueue;

class FeedMenuDeleteListener implements PopupListDialog.ItemPickListener{
    FeedMenuDeleteListener( FeedMenu feedMenu, Object target, boolean flag, View v ){
        this.feedMenu = feedMenu; this.target = target; this.flag = flag;anchor = v;
    }
    final FeedMenu feedMenu;
    final Object target;
    /**
     * Passed in as !vip and read only by DeleteStatusCallback.
     */
    final boolean flag;
    final View anchor;

    @Override
    public void onItemPicked(DialogPick pick, int sid, PopupListDialog dialog, Object extra) {
        switch (sid) {
            case 1:
            {
                // When checkPermission returns false, nothing runs here; for a non-zero tier code
                // it has already handed off to NavRouter. This path starts the queue without
                // showing the progress toast.
                if( feedMenu.checkPermission() ) {
                    TaskQueue tq = new TaskQueue();
                    DeleteStatusCallback tl = new DeleteStatusCallback(this);
                    tq.setConsumers(tl, tl);
                    tq.start();
                }
            }
            break;
            case 2: {
                SelectDialog2 sd = new SelectDialog2(feedMenu.context);
                sd.setTitle(R.string.tip_confirm);
                sd.setIconType(DialogsIco.Logo);
                sd.setBodyTextRes(R.string.delete_single_tip);
                sd.setButtonTexts(ResUtils.getString(R.string.no), ResUtils.getString(R.string.yes));
                sd.setCancelable(false);
                sd.setButtons(DialogType.ok_cancel, new DeleteConfirmListener(this,sd));
                sd.show();
            }
            break;
            case 3: {
                Intent intent = null;
                // Only a UserProfile target yields a report key (80 with its userId). Otherwise
                // intent stays null and no screen opens.
                if( target instanceof UserProfile ) {
                    UserProfile up = (UserProfile)target;
                    intent = IntentFactory.intentSourceKey(80, up.userId);
                }
                if (intent != null)
                    ActivityNavigator.getInstance().open(ViewType.VReport, feedMenu.context, intent);
            }
            break;
            default:
                break;
        }
    }
}
