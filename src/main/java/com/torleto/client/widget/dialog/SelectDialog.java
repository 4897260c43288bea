/*
 * Shows a bottom sheet of call-type options whose title and entries depend on how the local user
 * relates to the other user. bindJudgeResult reads the local user from CallDataHolder, sets the
 * title through CallJudge and adds options. show() then builds the adapter from those options and
 * pins the window full width to the bottom. Options must be added before show(), since the adapter
 * is only created there. Tapping a row sends code 1 with its position to the select listener and
 * closes the sheet.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.ui.adapter.dialog.DialogBottomSelectAdapter;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends BaseDialog {
  private RelativeLayout rootView = null;
  private Context dialogContext;
  private LinearLayout contentLayout;
  private TextView cancelButton;
  private TextView titleView;
  private View divider;
  private RecyclerView optionList;

  /**
   * Options are only appended, so their order sets the positions reported to the listener: the
   * phone option is 0 and the in-door option, when added, is 1.
   */
  private List<String> options = new ArrayList<String>();
  private DialogBottomSelectAdapter selectAdapter;
  private CodeCallback selectListener;

  public SelectDialog(Context context) {
    super(context);
    this.dialogContext = context;
    // rootView is always null here, so this block runs on every construction.
    if (rootView == null) {
      rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
      contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
      titleView = (TextView) rootView.findViewById(R.id.tipsTitle);
      divider = rootView.findViewById(R.id.divider1);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      contentLayout.setLayoutParams(params);
      cancelButton = (TextView) rootView.findViewById(R.id.iconClose);
      optionList = (RecyclerView) rootView.findViewById(R.id.optionlist);
      LinearLayoutManager manager = new LinearLayoutManager(this.dialogContext);
      // Dividers are drawn only between rows, with none before the first or after the last.
      DividerItemDecoration itemDecoration = new DividerItemDecoration(this.dialogContext, 1);
      itemDecoration.setDrawFirstDivider(false);
      itemDecoration.setDrawLastDivider(false);
      optionList.addItemDecoration(itemDecoration);
      optionList.setLayoutManager(manager);
      bindCancel();
    }
  }

  private void showTips(boolean hasP2P) {
    addOption(ResUtils.getString(R.string.chatTab_phoneCallTips));
    if (hasP2P) {
      addOption(ResUtils.getString(R.string.chatTab_inDoorCallTips));
    }
  }

  private void bindCancel() {
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.iconClose:
            cancel();
            break;
          default:
            break;
        }
      }
    };
    cancelButton.setOnClickListener(clickListener);
  }

  /**
   * args must be an Integer row position; the adapter's code is ignored and the position is sent
   * on as code 1 before the sheet closes.
   */
  CodeCallback itemListener = new CodeCallback() {
    @Override
    public void onCode(int code, Object args) {
      int selectedPosition = (Integer) args;
      if (selectListener != null) {
        selectListener.onCode(1, selectedPosition);
      }
      cancel();
    }
  };

  private void loadOptions() {
    // With no options, no adapter is set and the sheet shows an empty list.
    if (options != null && options.size() > 0) {
      selectAdapter = new DialogBottomSelectAdapter(dialogContext, options);
      selectAdapter.setListener(itemListener);
      optionList.setAdapter(selectAdapter);
    }
  }

  @Override
  public void cancel() {
    super.cancel();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(rootView);
  }

  @Override
  public void show() {
    loadOptions();
    // window comes from the base dialog. These attributes span the full screen width at x 0, keep
    // it opaque and dock it to the bottom, with the slide style applied.
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.width = ScreenUtils.screenWidth;
    attributes.alpha = 1f;//透明度
    attributes.x = 0;
    attributes.gravity = Gravity.BOTTOM;
    setWindowAttributes(attributes);
    window.setWindowAnimations(R.style.dialog_bottom);
    super.show();
  }

  public SelectDialog setSelectListener(CodeCallback listener) {
    this.selectListener = listener;
    return this;
  }

  public void addOption(String option) {
    options.add(option);
  }

  /**
   * Shows the tips title and divider only when the first user's status is 2
   * and the second user's status is 1.
   */
  public void updateDividerVisibility(UserDetail judge, UserDetail newInfo) {
    boolean visible = judge.status == 2 && newInfo.status == 1;
    if (visible) {
      titleView.setVisibility(View.VISIBLE);
      divider.setVisibility(View.VISIBLE);
    } else {
      titleView.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
    }
  }
  public void bindJudgeResult(UserDetail judge) {

    boolean hasP2P = ChannelShield.allowsFeature1002();
    // 设置中是否允许线下交易
    boolean iAllowCashCall = SettingsDao.getCashCallMode() == 1;

    UserDetail newInfo = CallDataHolder.getInstance().
        getUserInfo(UserSession.localUserId);
    // newInfo is the local user, so the title and divider show only when the local status is 2 and
    // the other user's status is 1.
    updateDividerVisibility(newInfo, judge);
    // Only a local status of 2 runs the CallJudge check; otherwise only the options are added.
    if (newInfo.status == 2) {
      switch (CallJudge.judgeCallStatus(judge, newInfo)) {
        case ME_NEED_REAL:
          titleView.setText(R.string.chatTab_keepRealAuth);
          showPrivacyHint(judge.price.voiceMoney,
              judge.price.videoMoney, hasP2P);
          break;
        case NEED_HEADURL_NORMAL:
          titleView.setText(R.string.chatTab_keepAvatar);
          showPrivacyHint(judge.price.voiceMoney,
              judge.price.videoMoney, hasP2P);
          break;
        case ME_NEED_SYSAUTH_LEVEL:
          titleView.setText(R.string.chatTab_keepSysAuth);
          showPrivacyHint(judge.price.voiceMoney,
              judge.price.videoMoney, hasP2P);
          break;
        case TA_PAY_CALL:
          titleView.setText(R.string.chatTab_taPayTips);
          // The other-pays case adds plain options without the fee hint.
          showTips(hasP2P);
          break;
        case ME_NEED_CREATE_ALBUM:
          titleView.setText(ResUtils.formatResString(R.string.chatTab_keepBeautyAuth));
          showPrivacyHint(judge.price.voiceMoney,
              judge.price.videoMoney, hasP2P);
          break;
        default:
          // With cash calls enabled in settings, this title is set only when the other user has
          // status 1 and cashCallState is not 1.
          if (iAllowCashCall && judge.status == 1 && judge.cashCallState != 1) {
            titleView.setText(R.string.chatTab_askUserPayTips);
          }
          showPrivacyHint(judge.price.voiceMoney,
              judge.price.videoMoney, hasP2P);
          break;
      }
    } else {
      showPrivacyHint(judge.price.voiceMoney,
          judge.price.videoMoney, hasP2P);
    }
  }

  /**
   * When feature 1010 is allowed, each option gets the fee hint appended. Otherwise plain options
   * are added and the title is hidden, which hides any title set in bindJudgeResult.
   */
  private void showPrivacyHint(int voiceFee, int videoFee, boolean hasP2P) {
    if (ChannelShield.allowsFeature1010()) {
      addOption(ResUtils.getResText(R.string.chatTab_phoneCallTips) +
          ResUtils.formatResString(R.string.chatTab_fee_hint1));
      if (hasP2P) {
        addOption(ResUtils.getResText(R.string.chatTab_inDoorCallTips) +
            ResUtils.formatResString(R.string.chatTab_fee_hint1));
      }
    } else {
      showTips(hasP2P);
      titleView.setVisibility(View.GONE);
    }
  }
}
