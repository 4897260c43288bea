/*
 * Runs a strip of tips in a text gallery with an icon, a close button and a right-side action
 * text. Each show method builds a list of PairInfo items from tip sources, preferences and string
 * resources and hands it to the gallery. Most of them also set tipsMode, which decides what the
 * close button does, and an empty list makes the strip hide itself and stop the gallery. The
 * gallery reports back through galleryCallback, which switches the right side between the close
 * button and an action text and can hide the whole strip. Accepting the rule dialog sets the
 * shared dynamic-rule preference, which removes rule items from later lists.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.list.PairInfo;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.ui.TipMessages;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.mygallery.TextGalleryView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class TipsGalleryLayout extends RelativeLayout {

    /**
     * Holds a Long once showUserTips boxes its long argument here, which lets the action-text
     * handler cast it back.
     */
    private Object userId;

    // 关闭按钮的行为：0 隐藏，1 弹出规则确认框，2 发送事件；为 2 时右侧文字可点击
    private int tipsMode = 0;

    private RelativeLayout container;
    private ImageView iconView;
    private ImageView closeButton;
    private TextView actionText;
    private TextGalleryView galleryView;
    private Context context;
    private View contentView;

    /**
     * Code 1 carries the right-side function in arg2 as an Integer: 1 hides both controls, 2 and 3
     * show an action text and store the code as its tag, and anything else shows the close button.
     * A null arg2 changes nothing. Code 2 hides the strip and stops the gallery, and other codes
     * are ignored.
     */
    TripleCallback galleryCallback = new TripleCallback() {
        @Override
        public void onTriple(int arg1, Object arg2, Object arg3, Object arg4) {
            switch (arg1) {
                case 1:
                    if (arg2 != null) {
                        int rightFuc = (int)arg2;
                        switch (rightFuc) {
                            case 1:
                                closeButton.setVisibility(INVISIBLE);
                                actionText.setVisibility(INVISIBLE);
                                break;
                            case 2:
                                closeButton.setVisibility(INVISIBLE);
                                actionText.setVisibility(View.VISIBLE);
                                actionText.setText(ResUtils.getString(R.string.action_msg_upgrade));
                                actionText.setTextColor(ResUtils.getColor(R.color.login_btn_bg2));
                                // Of the stored tags, only 2 has a click effect, and only while
                                // tipsMode is 2.
                                actionText.setTag(rightFuc);
                                break;
                            case 3:
                                closeButton.setVisibility(INVISIBLE);
                                actionText.setVisibility(View.VISIBLE);
                                actionText.setText(ResUtils.getString(R.string.go_to_auth));
                                actionText.setTextColor(ResUtils.getColor(R.color.select_green_color));
                                actionText.setTag(rightFuc);
                                break;
                            default:
                                closeButton.setVisibility(View.VISIBLE);
                                actionText.setVisibility(INVISIBLE);
                                break;
                        }
                    }
                    break;
                case 2: {
                    TipsGalleryLayout.this.setVisibility(View.GONE);
                    stopGallery();
                }
                    break;
            }

        }
    };

    public TipsGalleryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }


    private void initViews(Context context) {
        // inflate with this as root attaches the layout and returns this view, so the lookups
        // below search the whole strip; the null check stops a repeat call from inflating twice.
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.tips_gallery_layout, this);
        }
        container = (RelativeLayout) contentView.findViewById(R.id.container);
        iconView = (ImageView) contentView.findViewById(R.id.icon_image_view);
        closeButton = (ImageView) contentView.findViewById(R.id.close_button);
        actionText = (TextView) contentView.findViewById(R.id.action_text);
        galleryView = (TextGalleryView) contentView.findViewById(R.id.gallery_view);
        galleryView.setClickListener(galleryCallback);
        bindClicks();
    }

    public TipsGalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public TipsGalleryLayout(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public void pauseGallery() {
        if (galleryView != null)
            galleryView.resumeAutoScroll();
    }

    /**
     * 停止自动滚动
     */
    public void stopGallery() {
        if (galleryView != null)
            galleryView.stop();
    }

    public void startGallery() {
        if (galleryView != null)
            galleryView.release();
    }

    public void setBackBgColor(int colorId) {
        container.setBackgroundColor(ResUtils.getColor(colorId));
    }

    /**
     * Always passes 0 as the second setItems argument; showItems lets a caller pass another value.
     */
    public void setDataList(List<PairInfo> dataList) {
        if (galleryView != null) {
            galleryView.setItems(dataList, 0);
        }
    }

    public void setIsMarquee(boolean isMarquee) {
        if (galleryView != null)
            galleryView.setIsMarquee(isMarquee);
    }

    public void setTextColor(int colorId) {
        if (galleryView != null)
            galleryView.setTextColor(colorId);
    }

    public void setIconVisible(boolean isShow) {
        if (isShow) {
            iconView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            iconView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 用户提示
     */
    public boolean showUserTips(long userId, boolean isSelf) {
        // Mode 2 makes the close button post an event and enables the action-text click, which
        // needs the user id stored next.
        tipsMode=2;
        this.userId=userId;
        List<PairInfo> dataList = new ArrayList<>();
        if (!SystemUsers.isSystemUser(userId)) {
            // 如果有完善资料即时提示，则使用，代替实名认证
            PairInfo tipsInfo = TipMessages.getProfileTip(UserSession.userId);
            if (tipsInfo != null)
                dataList.add(tipsInfo);
            else if(isSelf)
            {
                //实名认证
                PairInfo real=TipMessages.getRealNameTip(userId);
                if(real!=null)
                    dataList.add(real);
            }

            // Gray tips from a string array are added only for one's own page, each with just its
            // text set.
            if (isSelf) {
                // 灰色提示
                String[] grayItems = ResUtils.getStringArray(R.array.select_gray_tips);
                PairInfo grayPi;
                for (String grayStr : grayItems) {
                    grayPi = new PairInfo();
                    grayPi.text = grayStr;
                    dataList.add(grayPi);
                }
            }
        }
        // The common tip is always appended, so this method returns true; for a system user it is
        // the only item.
        PairInfo commonTip = new PairInfo();
        commonTip.text = ResUtils.getString(R.string.go_out_to_select);
        commonTip.type = 1;
        dataList.add(commonTip);

        if (dataList.size() > 0) {
            setDataList(dataList);
            return true;
        }
        return false;
    }
    /**
     * 公告提示
     */
    public boolean showTopicTips() {
        // Mode 1 makes the close button open the rule confirmation dialog instead of hiding the
        // strip.
        tipsMode = 1;
        List<PairInfo> dataList = new ArrayList<>();
        PairInfo commonTip = new PairInfo();
        commonTip.type=1;
        commonTip.action="";
        commonTip.text=ResUtils.getString(R.string.update_notice);
        dataList.add(commonTip);

        if (dataList.size() > 0) {
            setDataList(dataList);
            return true;
        }
        setVisibility(View.GONE);
        stopGallery();
        return false;
    }
    /**
     * 圈聊提示
     */
    public boolean showCoterieRuleTips() {
        tipsMode = 1;
        List<PairInfo> dataList = new ArrayList<>();
        // The rule item appears only while the dynamic-rule preference is unset, and accepting the
        // confirmation dialog sets it; the coterie title is added either way.
        if (!TipsPreferences.isDynamicRule()) {
            //风险提醒的规则
            String ruleTitle = ResUtils.getString(R.string.select_danger_rule_title);
            PairInfo ruleInfo = new PairInfo();
            ruleInfo.type=1;
            ruleInfo.action="open_coterie_rule_case";
            ruleInfo.text=ruleTitle;
            dataList.add(ruleInfo);
        }
        PairInfo commonTip = new PairInfo();
        commonTip.type=1;
        commonTip.text=ResUtils.getString(R.string.coterie_tips_title);
        dataList.add(commonTip);

        if (dataList.size() > 0) {
            setDataList(dataList);
            return true;
        }
        setVisibility(View.GONE);
        stopGallery();
        return false;
    }
    /**
     * 动态---规则
     */
    public boolean showDynamicRuleCaseTips() {
        tipsMode = 1;
        List<PairInfo> dataList = new ArrayList<>();
        // Once the preference is set this list stays empty, so the strip hides, stops the gallery
        // and returns false.
        if (!TipsPreferences.isDynamicRule()) {
            //风险提醒的规则
            String ruleTitle = ResUtils.getString(R.string.dynamic_rule_case_title);
            PairInfo ruleInfo = new PairInfo();
            ruleInfo.type=1;
            ruleInfo.action="open_dynamic_rule_case";
            ruleInfo.text=ruleTitle;
            dataList.add(ruleInfo);
        }

        if (dataList.size() > 0) {
            setDataList(dataList);
            return true;
        }
        setVisibility(View.GONE);
        stopGallery();
        return false;
    }
    /**
     * 动态管理提示
     */
    public boolean showDynamicRuleTips() {
        tipsMode = 1;
        List<PairInfo> dataList = new ArrayList<>();
        // 只有自己添加提示
        PairInfo tipsInfo = TipMessages.getProfileTip(UserSession.userId);
        if (tipsInfo != null){
            tipsInfo.type=1;
            dataList.add(tipsInfo);
        }

        if (!TipsPreferences.isDynamicRule()) {
            //风险提醒的规则
            String ruleTitle = ResUtils.getString(R.string.dynamic_tips_txt);
            PairInfo ruleInfo = new PairInfo();
            ruleInfo.type=1;
            ruleInfo.action="open_dynamic_rule";
            ruleInfo.text=ruleTitle;
            dataList.add(ruleInfo);
        }

        if (dataList.size() > 0) {
            setDataList(dataList);
            return true;
        }
        setVisibility(View.GONE);
        stopGallery();
        return false;
    }
    /**
     * 自己的发布页提示
     */
    public boolean showPublishTips() {
        // tipsMode keeps whatever an earlier show call set, so the close button keeps that
        // behavior.
        List<PairInfo> dataList = new ArrayList<>();

        PairInfo tipsInfo = TipMessages.getProfileTip(UserSession.userId);
        if (tipsInfo != null){
            tipsInfo.type=1;
            dataList.add(tipsInfo);
        }

        if (dataList.size() > 0) {
            setDataList(dataList);
            return true;
        }
        setVisibility(View.GONE);
        stopGallery();
        return false;
    }
/**
     * 显示个人名片
     */
        public boolean showUserCardTips() {
        List<PairInfo> dataList = new ArrayList<>();
        // 只有自己添加提示
        PairInfo tipsInfo = TipMessages.getProfileTip(UserSession.userId);
        if (tipsInfo != null){
                tipsInfo.type=1;
                dataList.add(tipsInfo);
            }
        // The default tip gets the open_userCard action, and this list goes through showItems with
        // 1 as the second argument instead of the 0 that setDataList uses.
        PairInfo defaultTip=TipMessages.getDefaultTip();
        if(defaultTip!=null){
                defaultTip.action="open_userCard";
                dataList.add(defaultTip);
            }

        if (dataList.size() > 0) {
                showItems(dataList, 1);
                return true;
            }
        setVisibility(View.GONE);
        stopGallery();
        return false;
    }
    public void showItems(List<PairInfo> dataList, int isCircle) {
        if (galleryView != null)
            galleryView.setItems(dataList, isCircle);
    }

    private void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 asks for confirmation, and mode 2 posts event 179 on the EventBus with
                // 183 under the key nofince. Any other mode hides the strip and stops the gallery.
                switch (view.getId()) {
                    case R.id.close_button: {
                        if (tipsMode == 1) {
                            if (galleryView != null)
                                showConfirmDialog();
                        } else if (tipsMode == 2) {
                            Intent intent=new Intent();
                            intent.putExtra("nofince",183);
                            EventBus.getInstance().post(179,intent);
                        }
                        else {
                            setVisibility(View.GONE);
                            stopGallery();
                        }
                    }
                    break;
                    case R.id.action_text: {
                        // tipsMode 2 is set only by showUserTips, which also stores userId as a
                        // Long, so the cast below applies. With tag 2 the action text switches to
                        // the authentication label, setItemIcon(0, 3) is called and a
                        // certification hint is sent for userId. The text is then disabled, and
                        // nothing in this class enables it again.
                        if (tipsMode == 2) {
                            if (actionText.getTag() instanceof Integer) {
                                int rightFuc = (int) actionText.getTag();
                                if (rightFuc == 2) {
                                    closeButton.setVisibility(INVISIBLE);
                                    actionText.setVisibility(View.VISIBLE);
                                    actionText.setText(ResUtils.getString(R.string.go_to_auth));
                                    actionText.setTextColor(ResUtils.getColor(R.color.select_green_color));
                                    galleryView.setItemIcon(0, 3);
                                   ImMessageHelper2.sendCertifyHint((Long) userId);
                                    actionText.setEnabled(false);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        };
        closeButton.setOnClickListener(listener);
        actionText.setOnClickListener(listener);
    }

    void showConfirmDialog() {
        // Cancel and dismissal do nothing. OK sets the dynamic-rule preference, which drops rule
        // items from later lists, and posts event 189 with 170 under nofince.
        SelectDialog2 dialog2 = new SelectDialog2(getContext());
        dialog2.setTitle(R.string.price_read);
        dialog2.setBodyTextRes(R.string.text_read_rule);
        dialog2.setCancelable(true);
        dialog2.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object textHint, Object idHint) {
                if (pick == DialogPick.ok) {
                    TipsPreferences.setDynamicRule(true);
                    Intent intent=new Intent();
                    intent.putExtra("nofince",170);
                    EventBus.getInstance().post(189,intent);
                }
            }
        });
        dialog2.show();
    }
}
