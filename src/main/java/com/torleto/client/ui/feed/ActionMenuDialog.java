/*
 * Builds a bottom-sheet style dialog whose body depends on the integer type given to the
 * constructor. setupItems picks a background and asks ShareItemBuilder for a set of option views,
 * and the send button's listener reads the user's choices back from that same builder. For types
 * 1, 2, 3 and 6 the choices are copied into a UserProfile, saved through UserTagDao under the type
 * number and passed to the callback. Types 4 and 5 pass the builder's selected id list instead.
 * The bind methods and setSelectedIds pre-fill the builder, and the gravity set before show
 * chooses the window placement and animation.
 */
package com.torleto.client.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.options.OptionLists;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.list.UserProfile;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.ShareItemBuilder;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.dialog.BaseDialog;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class ActionMenuDialog extends BaseDialog {
    private LinearLayout bgLayout;
    /**
     * Receives the result on send; while it is null, send still saves the choices through
     * UserTagDao but reports nothing.
     */
    TripleCallback callback = null;
    private LinearLayout rootView = null;
    /**
     * Fixed in the constructor; it selects both the views built in setupItems and the branch taken
     * on send, so both switches must be changed together.
     */
    private int actionType = -1;
    /**
     * A single instance per dialog, overwritten field by field on each send and handed to the
     * callback as this same object.
     */
    private UserProfile shareData = new UserProfile();
    /**
     * 0 places the window top-left with a fade, 1 bottom-left with a slide; any other value leaves
     * the window's gravity and animation as they were.
     */
    private int gravity = 0;
    private RelativeLayout containerLayout;
    private LinearLayout buttonsLayout;
    private TextView titleText;
    private ImageView sendButton;
    private ImageView closeButton;

    private Context dialogContext;
    private ShareItemBuilder itemBuilder;

    /**
     * Inflates layout_share, looks up the views and builds the type's option views before binding
     * clicks, so every view and itemBuilder exist before show or any bind method is called.
     */
    public ActionMenuDialog(Context context, int type) {
        super(context);
        dialogContext = context;
        actionType = type;
        if (rootView == null) {
            if (context != null) {
                rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_share, null);
            }
        }
        bgLayout = (LinearLayout) rootView.findViewById(R.id.bgLayout);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.containerLayout);
        // Overrides the inflated width of the container with the full screen width held in
        // ScreenUtils.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
        containerParams.width = ScreenUtils.screenWidth;
        containerLayout.setLayoutParams(containerParams);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.buttonsLayout);
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        sendButton = (ImageView) rootView.findViewById(R.id.sendButton);
        closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
        setupItems();
        bindClicks();
    }

    /**
     * Serves dialog type 4: a title plus one options view built from the contribute options, whose
     * selected ids are read back on send.
     */
    private void addTypeOneItems() {
        OptionLists optionLists = new OptionLists();
        titleText.setText(R.string.title_dialog_select_circle);
        itemBuilder = new ShareItemBuilder(dialogContext);
        buttonsLayout.addView(itemBuilder.createOptionsView(optionLists.getContributeOptions()));
    }

    /**
     * Serves dialog type 5: like type 4, but the options come from the dynamic contribute list.
     */
    private void addTypeTwoItems() {
        OptionLists optionLists = new OptionLists();
        titleText.setText(R.string.title_dialog_select_circle);
        itemBuilder = new ShareItemBuilder(dialogContext);
        buttonsLayout.addView(itemBuilder.createOptionsView(optionLists.getDynamicContributeOptions()));
    }

    /**
     * Serves dialog type 6 and adds the same four views, in the same order, as addTypeSixItems
     * does for type 3.
     */
    private void addTypeThreeItems() {
        itemBuilder = new ShareItemBuilder(dialogContext);
        buttonsLayout.addView(itemBuilder.createChatNumView());
        buttonsLayout.addView(itemBuilder.createAgeView());
        buttonsLayout.addView(itemBuilder.createChatTypeView());
        buttonsLayout.addView(itemBuilder.createAuthView());
    }

    /**
     * Serves dialog type 2; the LBS view placed after the chat number view is why type 2's send
     * branch is the only one that reads getLbsAt.
     */
    private void addTypeFourItems() {
        itemBuilder = new ShareItemBuilder(dialogContext);
        buttonsLayout.addView(itemBuilder.createChatNumView());
        buttonsLayout.addView(itemBuilder.createLbsView());
        buttonsLayout.addView(itemBuilder.createAgeView());
        buttonsLayout.addView(itemBuilder.createChatTypeView());
        buttonsLayout.addView(itemBuilder.createAuthView());
    }

    /**
     * Serves dialog type 1; the sex and location views are why type 1's send branch is the only
     * one that reads getSex and getLocationFlag.
     */
    private void addTypeFiveItems() {
        itemBuilder = new ShareItemBuilder(dialogContext);
        buttonsLayout.addView(itemBuilder.createSexView());
        buttonsLayout.addView(itemBuilder.createChatNumView());
        buttonsLayout.addView(itemBuilder.createAgeView());
        buttonsLayout.addView(itemBuilder.createChatTypeView());
        buttonsLayout.addView(itemBuilder.createAuthView());
        buttonsLayout.addView(itemBuilder.createLocationView());
    }

    private void addTypeSixItems() {
        itemBuilder = new ShareItemBuilder(dialogContext);
        buttonsLayout.addView(itemBuilder.createChatNumView());
        buttonsLayout.addView(itemBuilder.createAgeView());
        buttonsLayout.addView(itemBuilder.createChatTypeView());
        buttonsLayout.addView(itemBuilder.createAuthView());
    }

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private void bindClicks() {
        View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sendButton: {
                        // Every branch, including those that save nothing or leave early through
                        // break, ends at the cancel() below, so a send click always closes the
                        // dialog.
                        switch (actionType) {
                            case 1: {
                                if (itemBuilder != null) {
                                    shareData.setSex(itemBuilder.getSex());
                                    shareData.setDouchatNum(itemBuilder.getChatNum());
                                    shareData.m_ageS = itemBuilder.getAgeStart();
                                    shareData.m_ageE = itemBuilder.getAgeEnd();
                                    shareData.m_chatType = itemBuilder.getChatType();
                                    shareData.m_isVip = itemBuilder.getVipFlag();
                                    shareData.m_auth = itemBuilder.getAuthFlag();
                                    shareData.m_realAuth = itemBuilder.getRealAuthFlag();
                                    // && binds tighter than ||, so login is required only when the
                                    // VIP, auth or real-auth flag equals 1; e.g. flags 0, 1, 0 run
                                    // requireLogin, and a false return skips saving and the
                                    // callback.
                                    if (shareData.m_isVip != 1
                                        && shareData.m_auth != 1
                                        && shareData.m_realAuth != 1 || UserSession.requireLogin(dialogContext, true, true, 3)) {
                                        // A location flag of 1 needs login again and a positive
                                        // own location code, which becomes areaId; any other flag
                                        // stores -1 as areaId.
                                        if (itemBuilder.getLocationFlag() == 1) {
                                            if (!UserSession.requireLogin(dialogContext, true, true, 3)) {
                                                // This break leaves the type switch without saving;
                                                // the cancel() after the switch still runs.
                                                break;
                                            }
                                            int ownCode = UserProfileDao.getSelfLocationCode();
                                            // A code of zero or less counts as no known location:
                                            // the user is told to enable location and nothing is
                                            // saved.
                                            if (ownCode <= 0) {
                                                Dialogs.showMessage(getContext(), R.string.info_need_opened_location_service_retry);
                                                break;
                                            } else {
                                                shareData.m_areaId = ownCode;
                                            }
                                        } else {
                                            shareData.m_areaId = -1;
                                        }
                                        // The profile's toString form is stored under the type
                                        // number, and the callback's first argument repeats that
                                        // number; types 2, 3 and 6 below follow the same pattern.
                                        UserTagDao.saveBlob(1, shareData.toString());
                                        if (callback != null) {
                                            callback.onTriple(1, shareData, null, null);
                                        }
                                    }
                                }
                                break;
                            }
                            // Type 2 stores the LBS setting but neither sex nor areaId, so those
                            // fields keep whatever an earlier send on this dialog left in them.
                            case 2: {
                                if (itemBuilder != null) {
                                    shareData.m_lbsAt = itemBuilder.getLbsAt();
                                    shareData.setDouchatNum(itemBuilder.getChatNum());
                                    shareData.m_ageE = itemBuilder.getAgeEnd();
                                    shareData.m_ageS = itemBuilder.getAgeStart();
                                    shareData.m_chatType = itemBuilder.getChatType();
                                    shareData.m_isVip = itemBuilder.getVipFlag();
                                    shareData.m_auth = itemBuilder.getAuthFlag();
                                    shareData.m_realAuth = itemBuilder.getRealAuthFlag();
                                    if (shareData.m_isVip != 1
                                        && shareData.m_auth != 1
                                        && shareData.m_realAuth != 1 || UserSession.requireLogin(dialogContext, true, true, 3)) {
                                        UserTagDao.saveBlob(2, shareData.toString());
                                        if (callback != null) {
                                            callback.onTriple(2, shareData, null, null);
                                        }
                                    }
                                }
                                break;
                            }
                            // Types 4 and 5 save nothing and report code 1, the same first
                            // argument as type 1, so only the second argument, a List of ids
                            // rather than a UserProfile, tells them apart.
                            case 4: {
                                if (callback != null) {
                                    List<Integer> selectedValues = itemBuilder.getSelectedIds();
                                    callback.onTriple(1, selectedValues, null, null);
                                }
                                break;
                            }
                            case 5: {
                                if (callback != null) {
                                    List<Integer> selectedValues = itemBuilder.getSelectedIds();
                                    callback.onTriple(1, selectedValues, null, null);
                                }
                                break;
                            }
                            // Types 3 and 6 copy the same fields: chat number, age range, chat
                            // type and the three flags.
                            case 3: {
                                if (itemBuilder != null) {
                                    shareData.setDouchatNum(itemBuilder.getChatNum());
                                    shareData.m_ageE = itemBuilder.getAgeEnd();
                                    shareData.m_ageS = itemBuilder.getAgeStart();
                                    shareData.m_chatType = itemBuilder.getChatType();
                                    shareData.m_isVip = itemBuilder.getVipFlag();
                                    shareData.m_auth = itemBuilder.getAuthFlag();
                                    shareData.m_realAuth = itemBuilder.getRealAuthFlag();
                                    if (shareData.m_isVip != 1
                                        && shareData.m_auth != 1
                                        && shareData.m_realAuth != 1 || UserSession.requireLogin(dialogContext, true, true, 3)) {
                                        UserTagDao.saveBlob(3, shareData.toString());
                                        if (callback != null) {
                                            callback.onTriple(3, shareData, null, null);
                                        }
                                    }
                                }
                                break;
                            }
                            case 6: {
                                if (itemBuilder != null) {
                                    shareData.setDouchatNum(itemBuilder.getChatNum());
                                    shareData.m_ageS = itemBuilder.getAgeStart();
                                    shareData.m_ageE = itemBuilder.getAgeEnd();
                                    shareData.m_chatType = itemBuilder.getChatType();
                                    shareData.m_isVip = itemBuilder.getVipFlag();
                                    shareData.m_auth = itemBuilder.getAuthFlag();
                                    shareData.m_realAuth = itemBuilder.getRealAuthFlag();
                                    if (shareData.m_isVip != 1
                                        && shareData.m_auth != 1
                                        && shareData.m_realAuth != 1 || UserSession.requireLogin(dialogContext, true, true, 3)) {
                                        UserTagDao.saveBlob(6, shareData.toString());
                                        if (callback != null) {
                                            callback.onTriple(6, shareData, null, null);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        // cancel() goes through close(false), so a send dismisses the dialog
                        // without running onClosed.
                        cancel();
                        break;
                    }
                    case R.id.closeButton: {
                        cancel();
                        break;
                    }
                }
            }
        };
        sendButton.setOnClickListener(actionListener);
        closeButton.setOnClickListener(actionListener);
    }

    /**
     * Maps each type to a background and a view set: types 1, 2, 3 and 6 use dialog_bg_page, types
     * 4 and 5 use t_bg_dialog, and the addType method names do not match the type numbers they
     * serve; any other type adds no views and leaves itemBuilder null.
     */
    private void setupItems() {
        switch (actionType) {
            case 1: {
                bgLayout.setBackground(ResUtils.getDrawable(R.drawable.dialog_bg_page));
                addTypeFiveItems();
                break;
            }
            case 2: {
                bgLayout.setBackground(ResUtils.getDrawable(R.drawable.dialog_bg_page));
                addTypeFourItems();
                break;
            }
            case 3: {
                bgLayout.setBackground(ResUtils.getDrawable(R.drawable.dialog_bg_page));
                addTypeSixItems();
                break;
            }
            case 4: {
                bgLayout.setBackground(ResUtils.getDrawable(R.drawable.t_bg_dialog));
                addTypeOneItems();
                break;
            }
            case 5: {
                bgLayout.setBackground(ResUtils.getDrawable(R.drawable.t_bg_dialog));
                addTypeTwoItems();
                break;
            }
            case 6: {
                bgLayout.setBackground(ResUtils.getDrawable(R.drawable.dialog_bg_page));
                addTypeThreeItems();
                break;
            }
        }
    }

    /**
     * Routes every cancel, including the back key and the close button, through close(false) so
     * that onClosed runs only when close is called with true.
     */
    @Override
    public void cancel() {
        close(false);
    }

    /**
     * Writes full opacity, x 0 and the gravity choice into BaseDialog's window attributes; show
     * calls this each time, so a setGravity change made between shows takes effect.
     */
    void applyWindowParams() {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1.0F;
        params.x = 0;
        switch (gravity) {
            case 0: {
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            }
            case 1: {
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            }
        }
        setWindowAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view was inflated in the constructor, so values set through the bind methods
        // before show are already in the views shown here.
        super.setContentView(rootView);
    }

    @Override
    public void show() {
        // The window attributes and animation are set before super.show so they already apply on
        // this display.
        applyWindowParams();
        switch (gravity) {
            case 0: {
                window.setWindowAnimations(R.style.AnimationFadeIn);
                break;
            }
            case 1: {
                window.setWindowAnimations(R.style.AnimationSlideDialog);
                break;
            }
        }
        super.show();
    }

    public ActionMenuDialog setCallback(TripleCallback callback) {
        this.callback = callback;
        // Returns this so construction, setCallback and show can be chained.
        return this;
    }

    /**
     * Copies sex, LBS setting, age range and the three flags into the builder, leaving it
     * unchanged for a null profile; like every bind method it needs the builder that setupItems
     * creates only for types 1 to 6.
     */
    public void bindShareDataFull(UserProfile profile) {
        if (profile != null) {
            itemBuilder.setSex(profile.getSex());
            itemBuilder.setLbsAt(profile.m_lbsAt);
            itemBuilder.setAgeRange(profile.m_ageS, profile.m_ageE);
            itemBuilder.setVipFlag(profile.m_isVip);
            itemBuilder.setAuthFlag(profile.m_auth);
            itemBuilder.setRealAuthFlag(profile.m_realAuth);
        }
    }

    /**
     * Unlike bindShareDataFull, sets the chat number and uses setSexValue with getSexValue instead
     * of setSex, and leaves the LBS setting alone.
     */
    public void bindShareDataAlt(UserProfile profile) {
        if (profile != null) {
            itemBuilder.setChatNum(profile.getDouchatNum());
            itemBuilder.setSexValue(profile.getSexValue());
            itemBuilder.setAgeRange(profile.m_ageS, profile.m_ageE);
            itemBuilder.setVipFlag(profile.m_isVip);
            itemBuilder.setAuthFlag(profile.m_auth);
            itemBuilder.setRealAuthFlag(profile.m_realAuth);
        }
    }

    /**
     * Copies sex, age range and the three flags, the same fields as bindShareData.
     */
    public void bindShareDataBasic(UserProfile profile) {
        if (profile != null) {
            itemBuilder.setSex(profile.getSex());
            itemBuilder.setAgeRange(profile.m_ageS, profile.m_ageE);
            itemBuilder.setVipFlag(profile.m_isVip);
            itemBuilder.setAuthFlag(profile.m_auth);
            itemBuilder.setRealAuthFlag(profile.m_realAuth);
        }
    }

    public void bindShareData(UserProfile shareData) {
        if (shareData != null) {
            itemBuilder.setSex(shareData.getSex());
            itemBuilder.setAgeRange(shareData.m_ageS, shareData.m_ageE);
            itemBuilder.setVipFlag(shareData.m_isVip);
            itemBuilder.setAuthFlag(shareData.m_auth);
            itemBuilder.setRealAuthFlag(shareData.m_realAuth);
        }
    }

    /**
     * Passes the ids straight to the builder; types 4 and 5 read them back through getSelectedIds
     * on send.
     */
    public void setSelectedIds(List<Integer> ids) {
        itemBuilder.setSelectedIds(ids);
    }

    /**
     * With success true the onClosed hook runs first; both paths then dismiss through BaseDialog's
     * cancel. Within this class close is only called with false.
     */
    public void close(boolean success) {
        if (success) {
            onClosed();
        }
        super.cancel();
    }

    public void setGravity(int gravity) {
        // Read only in applyWindowParams and show, so it must be set before show to matter.
        this.gravity = gravity;
    }

    /**
     * Empty hook that close(true) runs before dismissing; subclasses can override it.
     */
    public void onClosed() {
    }
}
