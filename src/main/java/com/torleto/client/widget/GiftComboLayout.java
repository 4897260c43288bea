/*
 * Shows a combo panel for the last sent gift. bind shows the gift icon and count and starts the
 * ring animation, while addCount and updateCombo change the count and restart the ring. When the
 * ring reports back through countCallback, the panel is reset and the close button returns. Clicks
 * go to the TripleCallback: code 1 for close, and code 2 with the bound gift for the ring.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.TripleCallback;

import com.torleto.client.entity.course.CourseItem;
import com.dravirix.packet.R;

public class GiftComboLayout extends RelativeLayout {

    private ImageView closeButton;
    private RelativeLayout comboPanel;
    private ImageView giftIcon;
    private TextView countText;
    private RingProgress progressRing;
    private TripleCallback listener = null;
    private CourseItem gift;
    private int comboCount = 0;

    /**
     * Called by the ring; any result resets the panel.
     */
    CodeCallback countCallback = new CodeCallback() {
        @Override
        public void onCode(int result, Object object) {
            reset();
        }
    };

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    public GiftComboLayout(Context context) {
        super(context);
        initViews();
    }

    public GiftComboLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftComboLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_combo_gift, this);

        closeButton = (ImageView) view.findViewById(R.id.close_button);
        comboPanel = (RelativeLayout) view.findViewById(R.id.combo_panel);
        giftIcon = (ImageView) view.findViewById(R.id.gift_icon);
        countText = (TextView) view.findViewById(R.id.combo_count);
        progressRing = (RingProgress) view.findViewById(R.id.image_send);
        progressRing.setListener(countCallback);
        bindClickListeners();
    }

    private void bindClickListeners() {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close_button:
                        if (listener != null)
                            listener.onTriple(1, null, null, null);
                        break;
                    case R.id.image_send:
                        // After reset the gift is null, so ring clicks are ignored until the next
                        // bind.
                        if (gift != null && listener != null) {
                            listener.onTriple(2, gift, null, null);
                        }
                        break;
                }
            }
        };
        closeButton.setOnClickListener(l);
        progressRing.setOnClickListener(l);
    }

    /**
     * gift must be non-null, since its fields are read below; comboCount ends up as gift.stage
     * whichever branch runs first.
     */
    public void bind(CourseItem gift) {
        if (this.gift != null && this.gift.timestamp != gift.timestamp)
            comboCount = 0;

        this.gift = gift;
        this.gift = gift;
        com.torleto.client.tools.ImageLoader.ImageLoadHelper.loadSizedObject(getContext(), giftIcon, (Object) gift.tag, 0, 0);
        comboCount = gift.stage;
        countText.setText("x" + comboCount);

        closeButton.setVisibility(View.GONE);
        progressRing.setVisibility(View.VISIBLE);
        comboPanel.setVisibility(View.VISIBLE);
        // Each bind restarts the ring animation.
        progressRing.startAnimation();
    }

    private void reset() {
        this.gift = null;
        comboCount = 0;
        closeButton.setVisibility(View.VISIBLE);
        progressRing.setVisibility(View.GONE);
        // INVISIBLE keeps the panel's space in the layout, while the ring is removed with GONE.
        comboPanel.setVisibility(View.INVISIBLE);
    }

    /** Adds a resent gift's count to the combo and shows the new total. */
    public void addCount(int count) {
        comboCount += count;
        updateCombo(comboCount);
    }

    /**
     * Shows the given count without storing it in comboCount, so a later addCount adds to the
     * older total; e.g. comboCount 3, updateCombo(10), then addCount(1) shows x4.
     */
    public void updateCombo(int count) {
        countText.setText("x" + count);
        progressRing.startAnimation();
    }
}
