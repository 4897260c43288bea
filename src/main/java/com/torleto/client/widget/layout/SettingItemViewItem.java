/*
 * A settings cell that inflates its layout into itself on the first bind and shows a title, an
 * icon, optional context text and a tips flag. Taps on the click area send listener the itemId as
 * the code, along with the tapped view. listener is read at tap time, so it may be set after bind.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.tools.face.FaceHelper;

public class SettingItemViewItem extends LinearLayout {

    private Context context;

    View rootView = null ;
    RelativeLayout clickArea = null ;

    ImageView icon ;

    TextView  titleView ;
    TextView  contextView ;
    View      tipView ;

    public int itemId = 0 ;
    public CodeCallback listener = null;

    public SettingItemViewItem(Context ctx) {
        super(ctx);
        context = ctx ;

    }


    /**
     * Empty text keeps the layout's title, an iconId of 0 or less keeps the layout's icon, and
     * noPadding strips the icon padding.
     */
    public void bind(String text,int iconId,boolean noPadding) {
        inflateViews();

        if(!StringUtils.isEmpty(text)) {
            titleView.setText(text);
        }

        if(iconId > 0) {
            icon.setImageResource(iconId);
        }

        if(noPadding){
            icon.setPadding(0,0,0,0);
        }
    }

    /**
     * null hides the context text; any other string, the empty string included, is shown through
     * FaceHelper. Before bind this does nothing.
     */
    public void setContext(String text){
        if(contextView != null){
            if(text == null){
                contextView.setVisibility(View.GONE);
            }else{
                FaceHelper.setDefaultFaceText(contextView,text);
                contextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setContextColor(int color){
        if(contextView != null){
            // A color of 0 hides the text instead of applying the color; 0 is fully transparent in
            // Android color ints.
            if(color == 0){
                contextView.setVisibility(View.GONE);
            }else{
                contextView.setTextColor(color);
                contextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs bind to have run first, since tipView is only assigned in inflateViews.
     */
    public void setItemTips(boolean show) {
        tipView.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Runs only once, because rootView guards repeat calls. Inflating with attachToRoot true adds
     * the layout to this view, and the context text starts hidden.
     */
    private void inflateViews(){
        if(rootView != null){
            return ;
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.setting_item_view_item,this,true);

        clickArea = (RelativeLayout)rootView.findViewById(R.id.setting_item_click_area);

        icon = (ImageView)rootView.findViewById(R.id.item_icon);
        titleView = (TextView)rootView.findViewById(R.id.setting_item_title);
        contextView = (TextView)rootView.findViewById(R.id.setting_item_context);
        contextView.setVisibility(View.GONE);
        tipView = rootView.findViewById(R.id.tips_flag);

        clickArea.setOnClickListener(clickListener);
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onCode(itemId,v);
            }
        }
    };
}
