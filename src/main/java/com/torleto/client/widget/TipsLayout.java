/*
 * Shows a dismissable one-line tip inflated from tips_layout. With type 1, the default, the
 * message is the add-friend string and the close button hides the view. Construction applies type
 * 1 at once, so the tip starts visible with that text.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;

public class TipsLayout extends RelativeLayout  {

    private RelativeLayout contentLayout;
    private TextView messageText;
    private ImageView closeIcon;
    private View rootView;
    private Context context;
    /**
     * Only type 1 has behavior: it sets the message text and lets the close button hide the tip.
     */
    private int tipsType = 1;


    public TipsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public TipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TipsLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        if (rootView == null) {
            // inflate with this as root returns this view, so rootView is the tip itself and
            // hiding it hides everything.
            rootView = View.inflate(context, R.layout.tips_layout, this);
        }
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.container);
        messageText = (TextView) rootView.findViewById(R.id.text_message);
        closeIcon = (ImageView) rootView.findViewById(R.id.close_button);
        applyType();
        bindClicks();
    }
    
    /**
     * Any type other than 1 leaves the current text and visibility unchanged and makes the close
     * button do nothing.
     */
    public void setType(int type) {
        tipsType = type;
        if (tipsType == 1) {
            messageText.setText(context.getResources().getString(R.string.tips_rel_send_add_friend));
        }
    }

    private void applyType() {
        if(tipsType == 1){
            rootView.setVisibility(VISIBLE);
            messageText.setText(context.getResources().getString(R.string.tips_rel_send_add_friend));
        }
    }

    private void bindClicks() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.container:
                    case R.id.text_message:
                    {
                        if(tipsType == 1)
                        {
                        }
                    }
                        break;
                    case R.id.close_button:{
                        if(tipsType == 1)
                        {
                            // Once gone, the tip is not shown again by setType, which only changes
                            // the text.
                            rootView.setVisibility(View.GONE);
                        }
                    }
                        break;
                }
            }
        };
        // One listener serves all three views and branches on the clicked view's id.
        contentLayout.setOnClickListener(listener);
        messageText.setOnClickListener(listener);
        closeIcon.setOnClickListener(listener);
    }
}
