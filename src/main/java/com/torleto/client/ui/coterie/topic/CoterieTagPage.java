/*
 * Builds a dialog-style page that shows the stored coterie badge list as a grid of tappable
 * labels. The constructor does all the setup in one fixed order: it inflates the layout, fills the
 * tag container from ListFileStore, and then wires the close button. That order matters because
 * backButton is only assigned inside initViews. Tapping a label shows its text in a tip dialog,
 * and the close button finishes the hosting activity.
 */
package com.torleto.client.ui.coterie.topic;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.entity.room.detail.Badge;
import com.torleto.client.storage.ListFileStore;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.MoreCoterielayout;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class CoterieTagPage extends DialogBaseController {

    private MoreCoterielayout tagLayout;
    private ImageView backButton;


    public CoterieTagPage(BaseActivity activity) {
        super(activity);
        initViews();
        initEmpty();
        bindListeners();
    }

    @Override
    public void init(Object param) {
    }


    private void bindListeners() {
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_close:
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        };
        backButton.setOnClickListener(l);
    }

    /**
     * The width leaves room for five padding gaps across the screen so that four tags fit on each
     * row. For example, a 1080 px screen with 40 px padding gives (1080 - 200) / 4 = 220 px per
     * tag. The label is captured as a final local so that each click listener shows the text of
     * its own badge.
     */
    private TextView createTagView(ArrayList<Badge> coterieList, int padding, int i) {
        final TextView ret = new TextView(getActivity());
        ret.setHeight(ScreenUtils.scale(30));
        ret.setWidth((ScreenUtils.screenWidth - padding * 5) / 4);
        ret.setGravity(Gravity.CENTER);
        final String label = coterieList.get(i).label;
        ret.setText(label);
        ret.setTextColor(Color.BLACK);
        ret.setTextSize(14);
        int pv = ScreenUtils.scale(4);
        int ph = ScreenUtils.scale(7);
        ret.setPadding(ph, pv, ph, pv);
        ret.setClickable(true);
        // This color state list takes the place of the black set above, so the text color follows
        // the state that the site_select background draws.
        ret.setTextColor(getResources().getColorStateList(R.color.site_text_color));
        ret.setBackgroundDrawable(ResUtils.getDrawable(R.drawable.site_select));
        ret.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Dialogs.showTipDialog(getActivity(), label);
                    }
                }
        );
        return ret;
    }

    private void addTags() {
        ArrayList<Badge> coterieList = ListFileStore.loadCoterieList();
        // A null or empty list leaves the container empty and unpadded. Otherwise the same padding
        // value is passed to each tag so the tag widths match the container's inner spacing.
        if (coterieList != null && coterieList.size() > 0) {
            int padding = ScreenUtils.scale(13);
            tagLayout.setPadding(padding, padding, padding, padding);
            for (int i = 0; i < coterieList.size(); i++) {
                TextView ret = createTagView(coterieList, padding, i);
                tagLayout.addView(ret);
            }
        }
    }

    private void initViews() {
        inflateLayout(R.layout.page_coterie_tag);
        tagLayout = (MoreCoterielayout) findView(R.id.tagLayout);
        backButton = (ImageView) findView(R.id.btn_close);
        addTags();
    }

    private void initEmpty() {
    }

}
