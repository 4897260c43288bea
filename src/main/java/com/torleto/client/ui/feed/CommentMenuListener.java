/*
 * Acts on an item picked from the comment menu built by FeedMenu.showCommentMenu. It holds the
 * menu, the post and the anchor view, which the delete listeners later read back. Id 1 opens a
 * non-cancelable confirmation wired to CommentDeleteConfirmListener. Id 2 opens the report screen
 * with a source key chosen from the post's state. Id 3 forwards the post to the owner callback. Id
 * 0 and any other id do nothing.
 */
package com.torleto.client.ui.feed;

import android.content.Intent;
import android.view.View;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.model.list.Post;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.dialog.PopupListDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

class CommentMenuListener implements PopupListDialog.ItemPickListener{
    CommentMenuListener( FeedMenu feedMenu,Post post,View v ){
        this.feedMenu = feedMenu; this.post = post; anchor = v;
    }
    final FeedMenu feedMenu;
    final Post post;
    /**
     * This is the view the menu was shown from. Its tag is passed to the callback after a
     * successful delete.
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
                // With setCancelable(false), the dialog is meant to close only through one of its
                // buttons, so the pick reaches CommentDeleteConfirmListener.
                sd.setCancelable(false);
                sd.setButtons(DialogType.ok_cancel, new CommentDeleteConfirmListener(this,sd));
                sd.show();
            }
            break;
            case 2: {
                Intent intent = null;
                // The state-to-key table matches the one in CommentDeleteRequestCallback. For
                // example, state 22 gives source key 69 here and the "AlbumPhotoComment" key
                // there. An unlisted state leaves intent null, so no report screen opens.
                int type = post.state;
                if (type == 10) {
                    intent = IntentFactory.intentSourceKey(64, post.createdAt);
                }
                else if (type == 17) {
                    intent = IntentFactory.intentSourceKey(67, post.createdAt);
                }
                else if (type == 28) {
                    intent = IntentFactory.intentSourceKey(81, post.createdAt);
                }
                else if (type == 22) {
                    intent = IntentFactory.intentSourceKey(69, post.createdAt);
                }
                else if (type == 23) {
                    intent = IntentFactory.intentSourceKey(71, post.createdAt);
                }
                else if (type == 24) {
                    intent = IntentFactory.intentSourceKey(73, post.createdAt);
                }
                if (intent != null)
                    ActivityNavigator.getInstance().open(ViewType.VReport, feedMenu.context, intent);
            }
            break;
            case 3: {
                // The callback is copied into a local so that the null check and the call use the
                // same reference.
                TripleCallback c = feedMenu.callback;
                if (c != null)
                    c.onTriple(999001, post, null, null);
            }
            break;
            default:
                break;
        }
    }
}
