/*
 * Builds message card views from layout resources and fills them in. Each inflate method inflates
 * one layout and caches its child views in fields, and the setters later write to those fields. A
 * setter must therefore follow the inflate call that assigns its views, or it dereferences null.
 * Taps report to one TripleCallback with a code: 1 for the first option, 2 for the second, 3 for
 * face-enabled content. A link tag handler and a face image getter are created lazily and reused
 * across calls.
 */
package com.torleto.client.ui;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceTextState;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.CircleImageView;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

public class MessageCardView {
    private Context context;
    private CircleImageView leftAvatar, rightAvatar;
    private RelativeLayout avatarBox;
    private TextView titleText, contentText, subText, firstOption, secondOption, thirdOption, fourthOption;
    private TextView nameText;
    private CheckBox checkBox;
    /**
     * Must be set through setListener before any option is tapped, because the option handlers
     * call it without a null check; the content handler skips the call when it is null.
     */
    private TripleCallback actionListener;

    /**
     * Screen density, used to turn dp margins into pixels; at density 2.0 a 10 dp margin becomes
     * 20 px.
     */
    private float scale;
    /**
     * Created by whichever of setContent or setTitleAndContent runs first, so that first call
     * fixes its NONE tag color as either textColorB or textColorHighLight.
     */
    private LinkTagHandler tagContext = null;
    FaceImageGetter faceHelper = null;

    public MessageCardView(Context context) {
        this.context = context;
        scale = ScreenUtils.density;
    }

    public boolean isChecked() {
        if (null != checkBox) {
            return checkBox.isChecked();
        }
        // No checkbox exists until inflateCheckableView runs, so unchecked is reported.
        return false;
    }

    public View inflateCheckableView() {
        View cardView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        cardView = layoutInflater.inflate(R.layout.card_message_check, null);

        RelativeLayout box = cardView.findViewById(R.id.box_view);

        // The box's margins are replaced in code with 10 dp left and 20 dp top, truncated to whole
        // pixels; at density 1.5 that gives 15 and 30 px.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (10 * scale), (int) (20 * scale), 0, 0);
        box.setLayoutParams(params);

        // Cached so that isChecked can read the user's choice later.
        checkBox = cardView.findViewById(R.id.card_check);

        return cardView;
    }

    public View inflateTitledView() {
        View cardView;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        cardView = layoutInflater.inflate(R.layout.card_message_titled, null);
        RelativeLayout box = cardView.findViewById(R.id.box_view);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the checkable card, this card also has a 10 dp right margin.
        params.setMargins((int) (10 * scale), (int) (20 * scale), (int) (10 * scale), 0);
        box.setLayoutParams(params);

        contentText = cardView.findViewById(R.id.card_content);
        titleText = cardView.findViewById(R.id.card_title);

        return cardView;
    }

    public View inflateAvatarView() {
        View cardView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        cardView = layoutInflater.inflate(R.layout.card_message_avatar, null);

        // This box holds the right avatar; setAvatars hides it when no right URL is given.
        avatarBox = cardView.findViewById(R.id.avatar_box);
        leftAvatar = cardView.findViewById(R.id.left_avatar);
        rightAvatar = cardView.findViewById(R.id.right_avatar);
        nameText = cardView.findViewById(R.id.name_text);

        return cardView;
    }

    public View inflateOptionsView() {
        View cardView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        cardView = layoutInflater.inflate(R.layout.card_message_options, null);
        firstOption = cardView.findViewById(R.id.first_option);
        secondOption = cardView.findViewById(R.id.second_option);
        thirdOption = cardView.findViewById(R.id.third_option);
        fourthOption = cardView.findViewById(R.id.fourth_option);

        // Only the first two options get click handlers; the third and fourth only show text.
        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTriple(1, null, null, null);
            }
        });

        secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTriple(2, null, null, null);
            }
        });
        return cardView;
    }

    public MessageCardView setListener(TripleCallback listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * Requires inflateAvatarView first. An empty left URL shows the default group icon. An empty
     * name hides the name view, and no later call here shows it again. The right avatar box is
     * shown or hidden on every call, depending on its URL.
     */
    public void setAvatars(String leftAvatarUrl, String name, String rightAvatarUrl) {
        if (StringUtils.isEmpty(leftAvatarUrl)) {
            ImageLoadHelper.loadObject(context, 1, leftAvatar, Integer.valueOf(R.drawable.group_default_icon));
        } else {
            ImageLoadHelper.loadObject(context, 1, (ImageView) leftAvatar, (Object) leftAvatarUrl);
        }

        if (StringUtils.isEmpty(name)) {
            nameText.setVisibility(View.GONE);
        } else {
            FaceHelper.setDefaultFaceText(nameText, name);
        }

        if (StringUtils.isEmpty(rightAvatarUrl)) {
            avatarBox.setVisibility(View.GONE);
        } else {
            ImageLoadHelper.loadObject(context, 1, (ImageView) rightAvatar, (Object) rightAvatarUrl);
            avatarBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty text leaves the layout's own label in place instead of hiding the option.
     */
    public void setFirstOptionText(String text) {
        if (!StringUtils.isEmpty(text)) {
            firstOption.setText(text);
        }
    }

    /**
     * Each empty text hides its option. A non-empty text sets the label but does not restore
     * visibility, so an option hidden by an earlier call stays hidden.
     */
    public void setOptionTexts(String text1, String text2, String text3, String text4) {
        if (!StringUtils.isEmpty(text1)) {
            firstOption.setText(text1);
        } else {
            firstOption.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(text2)) {
            secondOption.setText(text2);
        } else {
            secondOption.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(text3)) {
            thirdOption.setText(text3);
        } else {
            thirdOption.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(text4)) {
            fourthOption.setText(text4);
        } else {
            fourthOption.setVisibility(View.GONE);
        }
    }

    /**
     * The caller supplies the top and bottom margins in dp, and each side gets 10 dp; for example,
     * topMargin 8 at density 2 gives 16 px.
     */
    public View inflateSubtitleView(int topMargin, int bottomMargin) {
        View cardView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        cardView = layoutInflater.inflate(R.layout.card_message_subtitle, null);
        RelativeLayout box = cardView.findViewById(R.id.box_view);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (10 * scale), (int) (topMargin * scale), (int) (10 * scale), (int) (bottomMargin * scale));
        box.setLayoutParams(params);

        contentText = cardView.findViewById(R.id.card_content);
        subText = cardView.findViewById(R.id.subtitle_text);

        return cardView;
    }

    /**
     * Requires a view from inflateTitledView or inflateSubtitleView, since only those set
     * contentText.
     */
    public void setContent(String content, boolean supportFace) {
        if (supportFace) {
            if (tagContext == null) {
                tagContext = new LinkTagHandler(context);
                tagContext.setTagColor(ServerTag.NONE, ResUtils.getColor(R.color.textColorB));
            }
            FaceTextState state = new FaceTextState();
            // Parses the content as face-marked HTML using the default face set at index 0, the
            // shared tag handler for links and the shared image getter for face images.
            Spanned spanned = FaceHelper.fromFaceHtml(FaceHelper.getFaceKey(FaceType.DefaultFace, 0), content,
                    true, getFaceHelper(FaceType.DefaultFace), state, tagContext);
            contentText.setText(spanned);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != actionListener) {
                        actionListener.onTriple(3, null, null, null);
                    }
                }
            });
        } else {
            // Plain-text mode sets no click handler, so a handler left by an earlier face-enabled
            // call still fires.
            contentText.setText(content);
        }
    }

    public void setSubText(String text) {
        // Does nothing unless the subtitle card was inflated; otherwise it sets the text and shows
        // the view.
        if (null != subText) {
            subText.setText(text);
            subText.setVisibility(View.VISIBLE);
        }
    }

    public View inflateSingleOptionView() {
        View cardView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        cardView = layoutInflater.inflate(R.layout.card_message_single_option, null);
        // Reuses the firstOption field, so setFirstOptionText also works on this card; a tap
        // reports code 1.
        firstOption = cardView.findViewById(R.id.first_option);
        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTriple(1, null, null, null);
            }
        });

        return cardView;
    }

    /**
     * Requires inflateTitledView first. The amount, assets and source fill the hb_final_notice
     * string, which is then parsed as face-marked HTML in the same way as setContent; the title is
     * set as plain text.
     */
    public void setTitleAndContent(String title, String amount, String assets, String source) {
        if (tagContext == null) {
            tagContext = new LinkTagHandler(context);
            tagContext.setTagColor(ServerTag.NONE, ResUtils.getColor(R.color.textColorHighLight));
        }
        FaceTextState state = new FaceTextState();
        Spanned spanned = FaceHelper.fromFaceHtml(FaceHelper.getFaceKey(FaceType.DefaultFace, 0),
                ResUtils.formatResString(R.string.hb_final_notice, amount, assets, source),
                true, getFaceHelper(FaceType.DefaultFace), state, tagContext);
        contentText.setText(spanned);
        titleText.setText(title);
    }

    FaceImageGetter getFaceHelper(FaceType faceType) {
        if (faceHelper == null) {
            faceHelper = new FaceImageGetter(false);
        }
        // The size is applied on every call, not only when the getter is first created.
        faceHelper.setLargeSize(25, 25);

        return faceHelper;
    }
}
