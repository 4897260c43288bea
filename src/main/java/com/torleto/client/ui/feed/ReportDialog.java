/*
 * Builds two-entry popup menus that report a room, a user id or a topic, or that open the
 * read-data screens. Each method fills a TipDialogInfo list and attaches a pick listener. The menu
 * is anchored to the sender view when one is given and shown unanchored otherwise. In the three
 * report menus only a pick at pos 1 navigates, opening ViewType.VReport with an intent from
 * intentSourceKey built from a fixed numeric code and the target's id. Any other pick does nothing
 * in the listener.
 */
package com.torleto.client.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torleto.client.R;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.dialog.PopupListDialog;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class ReportDialog {
    /**
     * Only a RoomDetail argument leads to the report screen. Other object types close the menu
     * without navigating. The object is also attached to the dialog as its extra.
     */
    public static void showReportForObject(final Context context, View sender, final Object obj) {
        ArrayList<TipDialogInfo> reportAction = new ArrayList<TipDialogInfo>(3);
        TipDialogInfo info = new TipDialogInfo(1, ResUtils.getString(R.string.report3), R.drawable.ic_special_pen);
        reportAction.add(info);
        info = new TipDialogInfo(0, ResUtils.getString(2131690097), R.drawable.ic_me);
        reportAction.add(info);

        PopupListDialog dialog = new PopupListDialog(context);
        dialog.setItems(reportAction);
        dialog.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick picked, int pos, PopupListDialog dialog, Object data) {
                if (pos == 1) {
                    if (obj instanceof RoomDetail) {
                        Intent intent = IntentFactory.intentSourceKey(66, ((RoomDetail)obj).id);
                        ActivityNavigator.getInstance().open(ViewType.VReport, context, intent);
                    }
                }
            }
        });
        dialog.setExtra(obj);
        if (sender != null) {
            dialog.showAt(sender);
        }
        else
            dialog.show();
    }

    /**
     * Ids of zero or below never navigate. This menu attaches no extra to the dialog.
     */
    public static void showReportForId(final Context context, View sender, final long id) {
        ArrayList<TipDialogInfo> reportAction = new ArrayList<TipDialogInfo>(3);
        TipDialogInfo info = new TipDialogInfo(1, ResUtils.getString(R.string.report_user_ask), R.drawable.ic_special_pen);
        reportAction.add(info);
        info = new TipDialogInfo(0, ResUtils.getString(2131690097), R.drawable.ic_me);
        reportAction.add(info);

        PopupListDialog dialog = new PopupListDialog(context);
        dialog.setItems(reportAction);
        dialog.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick picked, int pos, PopupListDialog dialog, Object data) {
                if (pos == 1) {
                    if (id > 0) {
                        Intent intent = IntentFactory.intentSourceKey(62, id);
                        ActivityNavigator.getInstance().open(ViewType.VReport, context, intent);
                    }
                }
            }
        });
        if (sender != null) {
            dialog.showAt(sender);
        }
        else
            dialog.show();
    }

    /**
     * A null topic produces the menu but never navigates. The topic is attached as the dialog's
     * extra.
     */
    public static void showReportForSubject(final Context context, View sender, final TopicInfo topic) {
        ArrayList<TipDialogInfo> reportAction = new ArrayList<TipDialogInfo>(3);
        TipDialogInfo info = new TipDialogInfo(1, ResUtils.getString(R.string.report3), R.drawable.ic_special_pen);
        reportAction.add(info);
        info = new TipDialogInfo(0, ResUtils.getString(2131690097), R.drawable.ic_me);
        reportAction.add(info);

        PopupListDialog dialog = new PopupListDialog(context);
        dialog.setItems(reportAction);
        dialog.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick picked, int pos, PopupListDialog dialog, Object data) {
                if (pos == 1) {
                    if (topic != null) {
                        Intent intent = IntentFactory.intentSourceKey(65, topic.id);
                        ActivityNavigator.getInstance().open(ViewType.VReport, context, intent);
                    }
                }
            }
        });
        dialog.setExtra(topic);
        if (sender != null) {
            dialog.showAt(sender);
        }
        else
            dialog.show();
    }

    /**
     * Here the pos values 1 and 2 match the first constructor arguments of the two entries. Both
     * open ViewType.VReadData and differ only in the argument passed to intentForNofince. The
     * footer variant and a minimum width of 120 apply to this menu only.
     */
    public static void showReadDataOptions(final Context context, View sender) {
        ArrayList<TipDialogInfo> reportAction = new ArrayList<TipDialogInfo>(3);
        TipDialogInfo info = new TipDialogInfo(1, ResUtils.getString(R.string.read_my_data_title), R.drawable.ic_special_pen);
        reportAction.add(info);
        info = new TipDialogInfo(2, ResUtils.getString(R.string.disable_my_room_title), R.drawable.ic_me);
        reportAction.add(info);

        PopupListDialog dialog = new PopupListDialog(context);
        dialog.setItemsWithFooter(reportAction, true);
        dialog.setMinWidth(120);
        dialog.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick picked, int pos, PopupListDialog dialog, Object data) {
                if (pos == 1) {
                    Intent intent = IntentFactory.intentForNofince(8);
                    ActivityNavigator.getInstance().open(ViewType.VReadData, context, intent);
                } else if (pos == 2) {
                    Intent intent = IntentFactory.intentForNofince(7);
                    ActivityNavigator.getInstance().open(ViewType.VReadData, context, intent);
                }
            }
        });
        if (sender != null) {
            dialog.showAt(sender);
        }
        else
            dialog.show();
    }
}
