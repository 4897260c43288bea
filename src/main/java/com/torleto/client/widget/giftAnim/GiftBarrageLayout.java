package com.torleto.client.widget.giftAnim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.gift.GiftInfo;
import com.torleto.client.uiBase.ScreenUtils;

/**
 * One gift bar of the barrage: the sender's avatar and name, the gift, and its count. The bar
 * carries its GiftInfo as tag; it counts as shown (and its six seconds start) once it is attached,
 * and again each time its count grows.
 */
public class GiftBarrageLayout extends LinearLayout {
    private final GiftInfo gift;
    private final ChangeTextView countText;

    public GiftBarrageLayout(Context context, GiftInfo gift) {
        super(context);
        this.gift = gift;
        setTag(gift);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtils.scale(4);
        setPadding(pad, pad, pad * 3, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x80000000);
        bg.setCornerRadius(ScreenUtils.scale(20));
        setBackground(bg);

        ImageView avatar = new ImageView(context);
        int size = ScreenUtils.scale(32);
        addView(avatar, new LayoutParams(size, size));
        ImageLoadHelper.loadUserHeader(context, avatar, gift.getAvatarUrl());

        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(gift.getSenderName() + "  " + gift.getGiftName());
        text.setPadding(pad * 2, 0, pad * 2, 0);
        addView(text);

        countText = new ChangeTextView(context);
        countText.setId(R.id.gift_count_text);
        countText.setTextColor(0xffffd24a);
        countText.setTextSize(18);
        countText.setTag(gift.getCount());
        countText.setText("x" + gift.getCount());
        addView(countText);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = pad;
        setLayoutParams(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        gift.setShown(true);
        gift.setTimestamp(System.currentTimeMillis());
        setTranslationX(-ScreenUtils.scale(200));
        animate().translationX(0).setDuration(300).start();
    }

    /** Shows the gift's current count and pops it; the bar stays six more seconds. */
    public void animateCount(ChangeTextView textView) {
        textView.setTag(gift.getCount());
        textView.setText("x" + gift.getCount());
        gift.setTimestamp(System.currentTimeMillis());
        textView.pop();
    }
}
