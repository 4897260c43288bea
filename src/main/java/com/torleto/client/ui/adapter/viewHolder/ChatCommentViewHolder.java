/*
 * Holds the views of one chat comment row for a BaseViewHolder-based list adapter, resolving each
 * child once by resource id in the constructor so binding code can use the public fields directly.
 */
package com.torleto.client.ui.adapter.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.widget.CommentPicList;

public class ChatCommentViewHolder extends BaseViewHolder {
    public ImageView avatar;
    public TextView nameText;
    public TextView timeText;
    public CommentPicList picList;
    public RelativeLayout quoteLayout;
    public TextView replyText;
    public TextView likeCountText;
    public TextView dateText;
    public TextView contentText;
    public TextView praiseText;

    public CommentPicList secondPicList;

    public RelativeLayout bottomLayout;
    public TextView moreText;


    public ChatCommentViewHolder(View view) {
        super(view);
        // The avatar, name and time ids here are the same ones the other comment holders look up,
        // so these holders expect layouts that share those ids; findViewById returns null for any
        // id the inflated layout lacks.
        avatar = view.findViewById(2131296819);
        nameText = view.findViewById(2131297544);
        timeText = view.findViewById(2131296820);
        contentText = view.findViewById(2131297539);
        quoteLayout = view.findViewById(2131297290);
        replyText = view.findViewById(2131297541);
        likeCountText = view.findViewById(2131297538);
        dateText = view.findViewById(2131297543);
        praiseText = view.findViewById(2131297545);
        picList = view.findViewById(2131297064);
        secondPicList = view.findViewById(2131297065);

        bottomLayout = view.findViewById(2131297303);
        moreText = view.findViewById(2131297656);
    }
}
