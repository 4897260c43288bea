/*
 * Caches the child views of one chat praise row for a BaseViewHolder-based adapter, looking each
 * one up once by id in the constructor.
 */
package com.torleto.client.ui.adapter.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.widget.CommentPicList;

public class ChatPraiseViewHolder extends BaseViewHolder {
    public ImageView avatar;
    public TextView nameText;
    public TextView timeText;
    public CommentPicList picList;
    public LinearLayout praiseLayout;
    public TextView replyText;
    public TextView likeCountText;
    public TextView dateText;

    public RelativeLayout bottomLayout;
    public TextView moreText;


    public ChatPraiseViewHolder(View view) {
        super(view);
        avatar = view.findViewById(2131296819);
        nameText = view.findViewById(2131297544);
        timeText = view.findViewById(2131296820);
        // praiseLayout is found by the id the comment holders use for quoteLayout, so in this
        // row's layout that slot holds a LinearLayout.
        praiseLayout = view.findViewById(2131297290);
        replyText = view.findViewById(2131297541);
        likeCountText = view.findViewById(2131297538);
        // dateText reads the id that the comment holders bind to praiseText.
        dateText = view.findViewById(2131297545);
        picList = view.findViewById(2131297064);

        bottomLayout = view.findViewById(2131297303);
        moreText = view.findViewById(2131297656);
    }
}
