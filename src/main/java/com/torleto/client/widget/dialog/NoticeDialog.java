/*
 * Shows a notice with a title, text, an optional cover image and an action button. bindData copies
 * a Notice into the views and keeps its link. The action button opens that link as an absolute URL
 * and then closes the dialog, while the footer only closes it. The content width is set to 80% of
 * the screen in onCreate.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.data.notice.Notice;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.uiBase.ScreenUtils;

import app.json.StringUtils;

public class NoticeDialog extends BaseDialog
{
    private TextView titleView;
    private ImageView iconView;
    private TextView descView;
    private TextView tagView;

    private String payUrl;

    private LinearLayout rootView = null;
    private LinearLayout closeButton = null;
    private LinearLayout actionButton = null;

    private Context dialogContext;

    public NoticeDialog(Context context)
    {
        super(context);
        if (rootView == null && context != null)
        {
            this.dialogContext = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = (LinearLayout) inflater.inflate(R.layout.dialog_notice, null);

            titleView = rootView.findViewById(R.id.title);
            iconView = rootView.findViewById(R.id.image);
            descView = rootView.findViewById(R.id.desc);
            closeButton = rootView.findViewById(R.id.footer);
            actionButton = rootView.findViewById(R.id.add_card_button);
            tagView = rootView.findViewById(R.id.add_card_tag);
        }
        bindButtons();
    }

    private void bindButtons()
    {
        View.OnClickListener buttonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.footer:
                        cancel();
                        break;
                    case R.id.add_card_button:
                        // An empty link makes the action button do nothing, and the dialog stays
                        // open.
                        if (!StringUtils.isEmpty(payUrl))
                        {
                            TagNavigator.openUrl(getContext(), TextTagUtils.toAbsoluteUrl(payUrl), true, true, null);
                            cancel();
                        }
                        break;
                }
            }
        };

        closeButton.setOnClickListener(buttonClickListener);
        actionButton.setOnClickListener(buttonClickListener);
    }

    public void bindData(Object data)
    {
        // Data that is not a Notice is ignored, leaving the previous contents in place.
        if (data instanceof Notice)
        {
            titleView.setText(((Notice) data).title);
            descView.setText(((Notice) data).content);
            payUrl = ((Notice) data).link;
            tagView.setText(((Notice) data).btnName);
            // The image is loaded only when a cover URL is present; otherwise iconView keeps
            // whatever it already showed.
            if (!StringUtils.isEmpty(((Notice) data).coverUrl))
            {
                ImageLoadHelper.loadResized(dialogContext, iconView, ((Notice) data).coverUrl, 0, 0);
            }
        }
    }

    @Override
    public void cancel()
    {
        // Every close path goes through cancel(), so TalkDispatcher is always woken before the
        // dialog dismisses.
        TalkDispatcher.getInstance().wakeUp();
        super.cancel();
    }

    int getDialogWidth()
    {
        int w = ScreenUtils.screenWidth;
        // For example, a 1080 px screen gives 1080 minus 216, which is 864 px.
        return w - w / 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(rootView, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show()
    {
        // Re-applied on each show, so touches outside never close the notice.
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
