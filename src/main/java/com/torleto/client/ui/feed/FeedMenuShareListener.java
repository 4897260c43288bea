/*
 * Acts on picks from FeedMenu.showFeedMenu for the target it was given. Id 1 opens a
 * non-cancelable delete confirmation handled by ShareConfirmListener and ShareRequestCallback,
 * which read the menu, target and anchor back from this object. Id 2 opens the report screen with
 * a key chosen by target type. Id 3 forwards a profile to the owner callback. Id 0 and other ids
 * do nothing.
 */
package com.torleto.client.ui.feed;

import android.content.Intent;
import android.view.View;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.text.ArticleInfo;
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

class FeedMenuShareListener implements PopupListDialog.ItemPickListener {
    FeedMenuShareListener( FeedMenu feedMenu,Object target,View v ){
        this.feedMenu = feedMenu; this.target = target; anchor = v;
    }
    final FeedMenu feedMenu;
    final Object target;
    /**
     * Its tag is passed on with the follow code and after a successful profile delete, so both
     * paths expect the menu to have been shown from a view.
     */
    final View anchor;

    @Override
    public void onItemPicked(DialogPick pick, int sid, PopupListDialog dialog, Object extra) {
        switch (sid) {
            case 1://delete
            {
                SelectDialog2 sd = new SelectDialog2(feedMenu.context);
                sd.setTitle(R.string.tip_confirm);
                sd.setIconType(DialogsIco.Logo);
                sd.setBodyTextRes(R.string.delete_single_tip);
                sd.setButtonTexts(ResUtils.getString(R.string.no), ResUtils.getString(R.string.yes));
                sd.setCancelable(false);
                sd.setButtons(DialogType.ok_cancel, new ShareConfirmListener(this,sd));
                sd.show();
            }
            break;
            case 2: {
                Intent intent = null;
                // Each target type has its own source key and id field: ArticleInfo uses 63 with
                // id, RoomDetail uses 66 with id, and UserProfile uses 80 with userId. Any other
                // type leaves intent null, so nothing opens.
                if(target instanceof ArticleInfo) {
                    ArticleInfo item = (ArticleInfo)target;
                    intent = IntentFactory.intentSourceKey(63, item.id);
                }
                else if(target instanceof RoomDetail) {
                    RoomDetail room = (RoomDetail)target;
                    intent = IntentFactory.intentSourceKey(66,room.id);
                }
                else if( target instanceof UserProfile ) {
                    UserProfile up = (UserProfile)target;
                    intent = IntentFactory.intentSourceKey(80, up.userId);
                }
                if (intent != null)
                    ActivityNavigator.getInstance().open( ViewType.VReport, feedMenu.context, intent );
            }
            break;
            case 3: {
                // Only a UserProfile target reaches the callback, with code 999008 and the
                // anchor's tag. For a room, the follow pick does nothing.
                if(  target instanceof UserProfile ) {
                    TripleCallback c = feedMenu.callback;
                    if (c != null)
                        c.onTriple(999008, target, anchor.getTag(), null);
                }
            }
            break;
            default:
                break;
        }
    }
}
