/*
 * Builds the popup menus for feed posts, dynamics, comments, photos and chat images, and owns the
 * state that every listener created from them shares: the context, the owner callback and the
 * progress toast. Each show method fills a list of TipDialogInfo items with numeric ids, attaches
 * a listener that switches on those ids, and shows the dialog at the anchor view, or plainly when
 * there is no anchor. Listeners read context, callback and progressDialog directly from this
 * object, and results reach the caller as onTriple codes.
 */
package com.torleto.client.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.model.list.Post;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.PopupListDialog;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class FeedMenu {
    // After a photo delete: 1 finishes the activity, 2 shows the failure tip
    static Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            // obj is cast to Activity for every code, so senders must pass the activity as the
            // message object. Codes other than 1 and 2 do nothing before reaching super.
            Activity activity = (Activity) message.obj;
            int what = message.what;
            if (what != 1) {
                if (what == 2) {
                    Dialogs.showTipDialog(activity, activity.getResources().getString(R.string.jw_error));
                }
            } else {
                activity.finish();
            }
            // super.dispatchMessage still runs after the switch, so any callback or handleMessage
            // set for the message is processed as usual.
            super.dispatchMessage(message);
        }
    };
    /**
     * Set by withContext. Dialogs are built on it, and showMessage skips the tip when it is null.
     */
    Context context = null;
    /**
     * Every use copies this into a local and checks it for null, so leaving it unset only drops
     * the result notices.
     */
    TripleCallback callback = null;
    /**
     * Shows the post menu for a RoomDetail or UserProfile target and returns at once for any other
     * type. selfPub is set when the room's userId, or the profile's createdAt, equals
     * UserSession.userId, and it selects delete (id 1) over report (id 2). A room always counts as
     * followed, while a profile asks the primary item cache about its userId. Picks go to
     * FeedMenuShareListener.
     */
    public void showFeedMenu(View v, Object target) {
        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>(3);
        boolean selfPub = false;
        boolean followed = false;
        if( target instanceof RoomDetail ){
            RoomDetail room = (RoomDetail)target;
            if( room.userId == UserSession.userId )
                selfPub = true;
            followed = true;
        } else if( target instanceof UserProfile ){
            UserProfile user = (UserProfile)target;
            if( user.createdAt == UserSession.userId )
                selfPub = true;
            followed = SecondaryCacheHub.getPrimaryItemCache().getRemoteFlag(user.userId);
        }else{
            return;
        }

        if( selfPub ) {
            items.add(new TipDialogInfo(1, ResUtils.getString(R.string.delete), R.drawable.wb_delete));
        } else {
            items.add(new TipDialogInfo(2, ResUtils.getString(R.string.report), R.drawable.wb_report));
        }
        if( followed ) {
            // Both follow entries share id 3 and differ only in their text, so
            // FeedMenuShareListener handles them the same way.
            items.add(new TipDialogInfo(3, ResUtils.getString(R.string.main_unfollow),R.drawable.follow_de));
        }else{
            items.add(new TipDialogInfo(3, ResUtils.getString(R.string.main_ofollow),R.drawable.follow_de));
        }
        items.add(new TipDialogInfo(0, ResUtils.getString(R.string.cancel),R.drawable.cancel_de));

        PopupListDialog dialog = new PopupListDialog(context);
        dialog.setItems(items);
        dialog.setMaxTextWidth(6);
        dialog.setItemListener(new FeedMenuShareListener( this,target ,v));
        dialog.setExtra( target );
        if( v != null )
            dialog.showAt(v);
        else
            dialog.show();
    }

    /**
     * Shows the dynamic menu only for a UserProfile target; any other target shows nothing. For
     * the session's own item it offers a certify toggle (id 1, worded by whether vipLevel is 1)
     * and delete (id 2). Otherwise it offers report (id 3). The listener receives !vip, so for
     * vipLevel 1 the id 1 request carries false.
     */
    public void showDynamicMenu(View v, Object target) {

        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>(4);
        if(target instanceof UserProfile){
            UserProfile item = (UserProfile)target;
            boolean vip = false;
            if( item.vipLevel == 1 )
                vip = true;
            boolean bSelf = false;
            if( item.createdAt == UserSession.userId )
                bSelf = true;
            if( bSelf ){
                items.add( new TipDialogInfo( 1, ResUtils.getString( vip ? R.string.tip_cancel_cert : R.string.tip_certified ), R.drawable.dynamics_authentication ) );
                items.add(new TipDialogInfo(2, ResUtils.getString(R.string.delete), R.drawable.wb_delete));
            }else{
                items.add( new TipDialogInfo( 3, ResUtils.getString( R.string.report ), R.drawable.wb_report ) );
            }
            items.add( new TipDialogInfo( 0, ResUtils.getString( R.string.cancel ), R.drawable.cancel_de ) );
            PopupListDialog dialog = new PopupListDialog(context);
            dialog.setItems(items);
            dialog.setItemListener(new FeedMenuDeleteListener(this,target,!vip, v));
            dialog.setExtra(target);
            if (v != null)
                dialog.showAt(v);
            else
                dialog.show();
        }
    }

    /**
     * Creates a menu bound to context. Chain setCallback to receive the onTriple results.
     */
    public static FeedMenu withContext(Context context) {
        FeedMenu r = new FeedMenu();
        r.context = context;
        return r;
    }

    public FeedMenu setCallback(TripleCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Shared by all listeners of this menu. It is created by getProgressDialog or by
     * PhotoDeleteConfirmListener, and it is dismissed by the request callbacks.
     */
    DialogToast progressDialog = null;

    public void showMessage(String tip) {
        if (context != null) {
            Dialogs.showTipDialog(context, tip);
        }
    }

    /**
     * synchronized makes the null check and the creation one step for callers of this method. The
     * other listeners then read the field directly.
     */
    protected synchronized DialogToast getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new DialogToast(context, false);
        }
        return progressDialog;
    }

    /**
     * Returns without a menu for a null item or state 0. "Go to original" (id 3) comes first. Next
     * comes delete (id 1) when item.likeCount equals UserSession.userId, otherwise report (id 2),
     * then cancel. CommentMenuListener handles the picks.
     */
    public void showCommentMenu(View v, Post item) {
        if( item == null || item.state == 0 ) return;

        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>(3);
        boolean selfPub = false;

        if( item.likeCount == UserSession.userId )
            selfPub = true;
        items.add(new TipDialogInfo(3, ResUtils.getString(R.string.goto_original_text), R.drawable.comment_original));
        if( selfPub ) {
            items.add(new TipDialogInfo(1, ResUtils.getString(R.string.delete), R.drawable.wb_delete));
        } else {
            items.add(new TipDialogInfo(2, ResUtils.getString(R.string.report), R.drawable.wb_report));
        }
        items.add(new TipDialogInfo(0, ResUtils.getString(R.string.cancel),R.drawable.cancel_de));

        PopupListDialog dialog = new PopupListDialog(context);
        dialog.setItems(items);
        dialog.setItemListener(new CommentMenuListener(this,item,v));
        dialog.setExtra( item );
        if( v != null )
            dialog.showAt(v);
        else
            dialog.show();
    }

    /**
     * Returns false when no one is logged in. It also returns false when PrivilegeChecker gives a
     * non-zero tier-3 code, after first passing a pending NavRouter context with that code and the
     * blocked-visitor title to applyExtras. Only a zero code returns true.
     */
    final boolean checkPermission(){
        if (!UserSession.isLoggedIn())
            return false;
        boolean pass = false;
        int tier3 = PrivilegeChecker.getTier3CodeLegacy( UserSession.getUserDetail(true) );
        if( tier3 != 0 ){
            NavRouter.NavContext nc = NavRouter.newContext(true);
            nc.context = context;
            nc.type = tier3;
            nc.pending = true;
            nc.title = ResUtils.getString( R.string.tip_visitor_blocked );
            NavRouter.applyExtras(null, nc );
        }else{
            pass = true;
        }
        return pass;
    }

    /**
     * Offers reply (id 1) and comment (id 2), with no icons and no cancel entry. Each pick
     * forwards the tag to the callback, using the item id itself as the code.
     */
    public void showSimpleMenu(View v, Object tag ) {
        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>(4);
        items.add(new TipDialogInfo(1, ResUtils.getString(R.string.reply),null));
        items.add(new TipDialogInfo(2, ResUtils.getString(R.string.comment),null));

        PopupListDialog dialog = new PopupListDialog(context);
        dialog.setItems(items);
        dialog.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick pick, int sid, PopupListDialog dialog, Object extra) {
                switch (sid) {
                    case 1: {
                        TripleCallback c = callback;
                        if( c != null )
                            c.onTriple(1, tag, null, null );
                    }
                    break;
                    case 2: {
                        TripleCallback c = callback;
                        if( c != null )
                            c.onTriple(2, tag, null, null );
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        dialog.setExtra( tag );
        if( v != null )
            dialog.showAt(v);
        else
            dialog.show();
    }

    /**
     * For an owner's photo, id 1 asks the callback to set a cover with code 999009, and id 2 goes
     * through PhotoMenuListener's delete confirmation. The dialog uses the given activity, which
     * the photo delete later finishes, and index is carried into the delete notice.
     */
    public void showOwnerMenu(Activity activity, View v, Object tag, int index) {
        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>(3);
        items.add(new TipDialogInfo(1, ResUtils.getString(R.string.set_to_cover), R.drawable.set_headportrait));
        items.add(new TipDialogInfo(2, ResUtils.getString(R.string.delete), R.drawable.wb_delete));
        items.add(new TipDialogInfo(0, ResUtils.getString(R.string.cancel),R.drawable.cancel_de));

        PopupListDialog dialog = new PopupListDialog(activity);
        dialog.setItems(items);
        dialog.setItemListener(new PhotoMenuListener(this,tag,activity,index));
        dialog.setExtra(tag);
        if (v != null)
            dialog.showAt(v);
        else
            dialog.show();
    }

    /**
     * Like showOwnerMenu, but with report in place of delete. Report acts only for a MessageItem
     * tag, which it keys with 68 and the item's createTime.
     */
    public void showUserMenu(Activity activity, View v, Object tag ) {
        ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>(3);
        items.add(new TipDialogInfo(1, ResUtils.getString(R.string.set_to_cover),R.drawable.set_headportrait));
        items.add(new TipDialogInfo(2, ResUtils.getString(R.string.report),R.drawable.wb_report));
        items.add(new TipDialogInfo(0, ResUtils.getString(R.string.cancel),R.drawable.cancel_de));

        PopupListDialog dialog = new PopupListDialog(activity);
        dialog.setItems(items);
        dialog.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick pick, int sid, PopupListDialog dialog, Object extra) {
                switch (sid) {
                    case 1:
                    {
                        TripleCallback c = callback;
                        if( c != null )
                            c.onTriple(999009, tag, null, null );
                    }
                    break;
                    case 2: {
                        if( tag instanceof MessageItem ) {
                            MessageItem m = (MessageItem) tag;
                            Intent intent = IntentFactory.intentSourceKey(68, m.createTime);
                            ActivityNavigator.getInstance().open( ViewType.VReport, activity, intent );
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        dialog.setExtra(tag);
        if (v != null)
            dialog.showAt(v);
        else
            dialog.show();
    }
}
