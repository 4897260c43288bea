/*
 * Shows a reward popup that lists one or more rewards and two optional action buttons. A caller
 * builds it, then fills it through bindRewardInfo or bindRewardBonus before showing it. Those
 * methods add to the shared rewards list and pick either the scrolling list (more than one reward)
 * or the single-reward block. When the data asks for an animation, the pending layer stays up
 * until the flip icon is tapped. Each tap starts a chain of three 500 ms flips driven through
 * flipHandler, after which the result layers are revealed. Cancelling clears the tag handler and
 * wakes the TalkDispatcher singleton.
 */
package com.torleto.client.widget.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.call.VipUtils;
import com.torleto.client.reward.RewardItem;
import com.torleto.client.reward.RewardList;
import com.torleto.client.reward.TaskDetail;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.adapter.dialog.DialogVariedRewardAdapter;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardDialog extends BaseDialog {
  private RelativeLayout rootView = null;
  private Context dialogContext;
  private ImageView closeButton;
  private TextView titleView;
  private TextView subtitleView;
  private TextView priceView;
  private TextView leftButtonView;
  private TextView rightButtonView;
  private RelativeLayout finishedLayer;
  private RelativeLayout pendingLayer;
  private ImageView flipIcon;
  private RecyclerView rewardList;
  private LinearLayout resultLayout;
  private LinearLayout singleRewardLayout;
  private ImageView rewardIcon;
  private TextView rewardName;
  private TextView rewardDesc;

  /**
   * Both bind methods add to this list and never clear it, so a second bind call shows the earlier
   * rewards together with the new ones.
   */
  private List<RewardItem> rewards = new ArrayList<RewardItem>();
  /**
   * Stored by bindRewardInfo even when the button is hidden; the left button opens it when
   * non-empty and otherwise opens the routine task tag.
   */
  private String leftActionUrl;
  private String rightActionUrl;
  private LinkTagHandler tagContext = null;
  FaceImageGetter faceSpec = null;
  /**
   * Counts finished flip animations; nothing in this class resets it.
   */
  private int flipCount = 0;

  public RewardDialog(Context context) {
    super(context);
    // rootView is always null here from its initializer, so only a null context skips inflation
    // and view lookup.
    if (rootView == null && context != null) {
      this.dialogContext = context;
      rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_reward, null);
      titleView = (TextView) rootView.findViewById(R.id.title);
      subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
      priceView = (TextView) rootView.findViewById(R.id.callFee);
      leftButtonView = (TextView) rootView.findViewById(R.id.btnLeft);
      rightButtonView = (TextView) rootView.findViewById(R.id.btnRight);
      resultLayout = (LinearLayout) rootView.findViewById(R.id.resultLayout);
      closeButton = (ImageView) rootView.findViewById(R.id.iconClose);
      finishedLayer = (RelativeLayout) rootView.findViewById(R.id.finishedLayer);
      pendingLayer = (RelativeLayout) rootView.findViewById(R.id.pendingLayer);
      flipIcon = (ImageView) rootView.findViewById(R.id.iconFlip);
      rewardList = (RecyclerView) rootView.findViewById(R.id.rewardlist);
      // The reward RecyclerView needs a layout manager before refreshRewardList attaches an
      // adapter, or it lays out no rows.
      rewardList.setLayoutManager(new LinearLayoutManager(this.dialogContext));
      singleRewardLayout = (LinearLayout) rootView.findViewById(R.id.singleRewardLayout);
      rewardIcon = (ImageView) rootView.findViewById(R.id.rewardIcon);
      rewardName = (TextView) rootView.findViewById(R.id.rewardName);
      rewardDesc = (TextView) rootView.findViewById(R.id.rewardDesc);
    }
    // Runs after the views are looked up; bindClicks sets listeners on the fields assigned above.
    setupTagContext();
    bindClicks();
  }

  /**
   * Adapter rows report code 1 to close the dialog; any other code is ignored.
   */
  CodeCallback adapterListener = new CodeCallback() {
    @Override
    public void onCode(int code, Object args) {
      switch (code) {
        case 1:
          cancel();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Message 0 starts one flip and message 1 reveals the result. Routing both through the handler
   * means each next flip is queued instead of started inside the previous animator's end callback.
   */
  Handler flipHandler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      switch (msg.what) {
        case 0:
          startFlipAnimation();
          break;
        case 1:
          showResultLayout();
          break;
        default:
          break;
      }
      // Handling is done before the base dispatch, so a Handler callback or handleMessage would
      // still run after the switch.
      super.dispatchMessage(msg);
    }
  };

  /**
   * Rotates the flip icon 0 to 180 degrees on the Y axis in 500 ms. Each end schedules the next
   * step, so a start with flipCount 0 plays flips that end at counts 1, 2 and 3; the third end
   * sends message 1 and shows the result about 1.5 s after the tap.
   */
  private void startFlipAnimation() {
    ObjectAnimator animator = ObjectAnimator.ofFloat(flipIcon,
        "rotationY", 0.0F, 180.0F);
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        flipCount++;
        // Because flipCount keeps growing, a later start runs one flip, finds the count at 3 or
        // more and shows the result at once.
        if (flipCount < 3) {
          flipHandler.sendMessage(flipHandler.obtainMessage(0));
        } else {
          flipHandler.sendMessage(flipHandler.obtainMessage(1));
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.setDuration(500)
      .start();
  }

  DialogVariedRewardAdapter rewardAdapter;
  /**
   * The adapter is created once with the rewards list and type 0; later calls only signal a data
   * change.
   */
  private void refreshRewardList() {
    if (rewardAdapter == null) {
      rewardAdapter = new DialogVariedRewardAdapter(0, rewards);
      rewardAdapter.setListener(adapterListener);
      rewardList.setAdapter(rewardAdapter);
    } else {
      rewardAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void cancel() {
    super.cancel();
    this.tagContext = null;
    // Called after the base cancel so the dialog is already dismissed when the dispatcher resumes.
    TalkDispatcher.getInstance().wakeUp();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The content view gets 80% of the screen width and wraps its height; see getDialogWidth.
    int width = getDialogWidth();
    super.setContentView(rootView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  @Override
  public void show() {
    // Outside touches are disabled on every show, so only the close icon, the back key or a row
    // callback can cancel.
    this.setCanceledOnTouchOutside(false);
    super.show();
  }

  private void setupTagContext() {
    tagContext = new LinkTagHandler(dialogContext);
    // Untyped tags in rendered text use the light blue color.
    tagContext.setTagColor(ServerTag.NONE, ResUtils.getColor(R.color.color_bluelight));
  }

  private void bindClicks() {
    // One shared listener switches on the clicked view's id. Both buttons follow the same rule: a
    // non-empty stored link is made absolute and opened, otherwise the routine task tag is opened.
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.iconClose:
            cancel();
            break;
          case R.id.iconFlip:
            // Starts the flip chain described at startFlipAnimation.
            flipHandler.sendMessage(flipHandler.obtainMessage(0));
            break;
          case R.id.btnLeft:
            if (!StringUtils.isEmpty(leftActionUrl)) {
              TagNavigator.openUrl(getContext(),
                  TextTagUtils.toAbsoluteUrl(leftActionUrl),
                  true, true, null);
            } else {
              TagNavigator.openTag(dialogContext, ServerTag.open_user_routine_task,
                  IntentFactory.intentNoficeType());
            }
            break;
          case R.id.btnRight:
            if (!StringUtils.isEmpty(rightActionUrl)) {
              TagNavigator.openUrl(getContext(),
                  TextTagUtils.toAbsoluteUrl(rightActionUrl),
                  true, true, null);
            } else {
              TagNavigator.openTag(dialogContext, ServerTag.open_user_routine_task,
                  IntentFactory.intentNoficeType());
            }
            break;
          default:
            break;
        }
      }
    };

    closeButton.setOnClickListener(clickListener);
    leftButtonView.setOnClickListener(clickListener);
    rightButtonView.setOnClickListener(clickListener);
    flipIcon.setOnClickListener(clickListener);
  }

  /**
   * show result layer, hide pending layer
   */
  private void showResultLayout() {
    pendingLayer.setVisibility(View.GONE);
    resultLayout.setVisibility(View.VISIBLE);
    finishedLayer.setVisibility(View.VISIBLE);
  }

  /**
   * show reward info
   * <p>
   * 1. if more then one item can be viewed,
   * render RecycleView with item by item
   * 2. if only one item, show icon and description
   */
  public void bindRewardInfo(RewardList info) {
    rewards.addAll(info.rewards);
    if (info.rewards.size() > 1) {
      refreshRewardList();
      singleRewardLayout.setVisibility(View.GONE);
      rewardList.setVisibility(View.VISIBLE);
    } else {
      bindRewardItem(rewards.get(0));
      singleRewardLayout.setVisibility(View.VISIBLE);
      rewardList.setVisibility(View.GONE);
    }
    if (!StringUtils.isEmpty(info.title)) {
      titleView.setText(info.title);
      // The same title goes into both the title and subtitle views.
      subtitleView.setText(info.title);
    }
    if (StringUtils.isEmpty(info.remark)) {
      priceView.setVisibility(View.GONE);
    } else {
      // The remark can contain face codes and link tags, drawn through the shared face getter and
      // tag handler.
      FaceHelper.setFaceTextWithTags(null, priceView,
          info.remark, getFaceDrawable(FaceType.DefaultFace),
          tagContext);
    }
    leftActionUrl = info.tagLink1;
    if (StringUtils.isEmpty(info.btnName1)) {
      leftButtonView.setVisibility(View.GONE);
    } else {
      leftButtonView.setText(info.btnName1);
      leftButtonView.setVisibility(View.VISIBLE);
    }
    rightActionUrl = info.tagLink2;
    if (StringUtils.isEmpty(info.btnName2)) {
      rightButtonView.setVisibility(View.GONE);
    } else {
      rightButtonView.setText(info.btnName2);
      rightButtonView.setVisibility(View.VISIBLE);
    }
    // Type 1 keeps the results INVISIBLE, which holds their layout space so the dialog size stays
    // the same when the flips end. Any other type shows the results at once.
    if (info.type == 1) {
      pendingLayer.setVisibility(View.VISIBLE);
      resultLayout.setVisibility(View.INVISIBLE);
      finishedLayer.setVisibility(View.INVISIBLE);
    } else {
      pendingLayer.setVisibility(View.GONE);
      resultLayout.setVisibility(View.VISIBLE);
      finishedLayer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the screen width minus one fifth using integer division; for example 1080 gives 1080 -
   * 216 = 864 pixels.
   */
  int getDialogWidth() {
    int width = ScreenUtils.screenWidth;
    width = width - width / 5;
    return width;
  }

  /**
   * show reward info
   * <p>
   * 1. if more then one item can be viewed,
   * render RecycleView with item by item
   * 2. if only one item, show icon and description
   */
  public void bindRewardBonus(TaskDetail baseInfo) {
    if (baseInfo.goldBean > 0) {
      RewardItem item = new RewardItem();
      item.setGoldBean(baseInfo.goldBean);
      rewards.add(item);
    }
    if (baseInfo.goldValue > 0) {
      RewardItem item = new RewardItem();
      item.setGoldValue(baseInfo.goldValue);
      rewards.add(item);
    }
    if (baseInfo.profitValue > 0) {
      RewardItem item = new RewardItem();
      item.setProfitValue(baseInfo.profitValue);
      rewards.add(item);
    }
    if (baseInfo.expValue > 0 || baseInfo.charmValue > 0 ||
        baseInfo.wealthValue > 0 || baseInfo.knowValue > 0) {
      RewardItem item = new RewardItem();
      item.goldBeanRate = baseInfo.expValue;
      item.goldValueRate = baseInfo.charmValue;
      item.profitRate = baseInfo.wealthValue;
      item.bonusRate = baseInfo.knowValue;
      rewards.add(item);
    }
    if (rewards.size() > 1) {
      refreshRewardList();
      singleRewardLayout.setVisibility(View.GONE);
      rewardList.setVisibility(View.VISIBLE);
    } else {
      bindRewardItem(rewards.get(0));
      singleRewardLayout.setVisibility(View.VISIBLE);
      rewardList.setVisibility(View.GONE);
    }
    titleView.setText(R.string.dialog_reward_title1);
    subtitleView.setText(R.string.dialog_reward_title1);
    // The task name only decides whether the line is shown; the text is the fixed
    // finished-description string.
    if (StringUtils.isEmpty(baseInfo.taskName)) {
      priceView.setVisibility(View.GONE);
    } else {
      FaceHelper.setFaceTextWithImageGetter(priceView,
          ResUtils.formatResString(R.string.dialog_finished_desc1),
          getFaceDrawable(FaceType.DefaultFace),
          tagContext);
    }
    // animation == 1 plays the same pending-then-flip sequence as type 1 in bindRewardInfo.
    if (baseInfo.animation == 1) {
      pendingLayer.setVisibility(View.VISIBLE);
      resultLayout.setVisibility(View.INVISIBLE);
      finishedLayer.setVisibility(View.INVISIBLE);
    } else {
      pendingLayer.setVisibility(View.GONE);
      resultLayout.setVisibility(View.VISIBLE);
      finishedLayer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Picks the icon and name by the first positive field in the order gold bean, VIP grade, gold
   * value, profit value. For the first four, an empty content falls back to a built-in label. Any
   * other item loads its icon URL with the default avatar as placeholder and always shows its
   * content.
   */
  private void bindRewardItem(RewardItem item) {
    if (item.getGoldBean() > 0) {
      bindRewardExtra(item, 0);
      rewardIcon.setImageResource(R.drawable.icon_reward_gf);
      if (StringUtils.isEmpty(item.getContent())) {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            ResUtils.formatResString(R.string.reward_goldbean_desc),
            getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      } else {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            item.getContent(), getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      }
    } else if (item.getVipGrade() > 0) {
      // Level 1 tells bindRewardExtra to show the VIP card text when the item has no title.
      bindRewardExtra(item, 1);
      rewardIcon.setImageResource(VipUtils.getVipLabelRes(item.getVipGrade()));
      if (StringUtils.isEmpty(item.getContent())) {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            VipUtils.getMemberLabel(item.getVipGrade(),true),
            getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      } else {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            item.getContent(), getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      }
    } else if (item.getGoldValue() > 0) {
      bindRewardExtra(item, 0);
      rewardIcon.setImageResource(R.drawable.icon_reward_gc);
      if (StringUtils.isEmpty(item.getContent())) {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            ResUtils.formatResString(R.string.reward_goldvalue_desc),
            getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      } else {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            item.getContent(), getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      }
    } else if (item.getProfitValue() > 0) {
      bindRewardExtra(item, 0);
      rewardIcon.setImageResource(R.drawable.icon_reward_rc);
      if (StringUtils.isEmpty(item.getContent())) {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            ResUtils.formatResString(R.string.reward_wealth_desc),
            getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      } else {
        FaceHelper.setFaceTextWithImageGetter(rewardName,
            item.getContent(), getFaceDrawable(FaceType.DefaultFace),
            tagContext);
      }
    } else {
      bindRewardExtra(item, 0);
      ImageLoadHelper.loadWithPlaceholder(getContext(),
          rewardIcon, item.getIconUrl(),
          R.drawable.icon_default_avatar);
      FaceHelper.setFaceTextWithImageGetter(rewardName,
          item.getContent(), getFaceDrawable(FaceType.DefaultFace),
          tagContext);
    }
  }

  /**
   * Shows the item's title as the description when it has one. Without a title, level 1 shows the
   * VIP card string and any other level hides the description line.
   */
  private void bindRewardExtra(RewardItem item, int level) {
    if (StringUtils.isEmpty(item.getTitle())) {
      if (level == 1) {
        FaceHelper.setFaceTextWithImageGetter(rewardDesc,
            ResUtils.formatResString(R.string.flowlist_present_vipcard),
            getFaceDrawable(FaceType.DefaultFace),
            tagContext);
        rewardDesc.setVisibility(View.VISIBLE);
      } else {
        rewardDesc.setVisibility(View.GONE);
      }
    } else {
      FaceHelper.setFaceTextWithImageGetter(rewardDesc,
          item.getTitle(), getFaceDrawable(FaceType.DefaultFace),
          tagContext);
      rewardDesc.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds one shared FaceImageGetter on first use and sets its large face size to 25 by 25 on
   * each call.
   */
  FaceImageGetter getFaceDrawable(FaceType type) {
    if (faceSpec == null) {
      faceSpec = new FaceImageGetter(false);
    }
    faceSpec.setLargeSize(25, 25);
    return faceSpec;
  }
}
