/*
 * Caches the views of one comment row, including a floor label, badge, title and action icon, for
 * a BaseViewHolder-based adapter; each field is filled once in the constructor.
 */
package com.torleto.client.ui.adapter.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.widget.CommentPicList;

public class CommentViewHolder extends BaseViewHolder {
    public ImageView avatar;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;

    public RelativeLayout quoteLayout;

    public TextView floorText;

    public ImageView badgeImage;
    public TextView titleText;
    public TextView replyText;
    public TextView dateText;
    public TextView praiseText;
    public ImageView actionIcon;
    public CommentPicList picList;


    public CommentViewHolder(View view) {
        super(view);
        avatar = view.findViewById(2131296819);
        nameText = view.findViewById(2131297544);
        timeText = view.findViewById(2131296820);
        contentText = view.findViewById(2131297539);
        quoteLayout = view.findViewById(2131297290);
        floorText = view.findViewById(2131296818);
        badgeImage = view.findViewById(2131296904);
        titleText = view.findViewById(2131297690);
        // replyText is looked up by the id that ChatCommentViewHolder uses for likeCountText, so
        // the same id maps to different fields across holders; check the layout before renaming
        // either.
        replyText = view.findViewById(2131297538);
        dateText = view.findViewById(2131297542);
        praiseText = view.findViewById(2131297545);
        actionIcon = view.findViewById(2131296821);
        picList = view.findViewById(2131297064);

    }
}
