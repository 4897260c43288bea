/*
 * Renders RewardItem entries into item_custom_view_pager pages. Each item gets one display, chosen
 * by the first positive field in a fixed order: gold bean, VIP grade, gold value, profit value,
 * then the rate bonuses, otherwise a generic icon-and-link form. All text goes through FaceHelper
 * with one shared FaceImageGetter and a LinkTagHandler. Each page's item_content view carries a
 * tag string. A click on it, routed to the child click listener registered in the constructor,
 * opens that tag as an absolute URL through TagNavigator and then reports code 1 and the position
 * to the optional CodeCallback.
 */
package com.torleto.client.ui.adapter.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.CodeCallback;
import app.json.NumberUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.call.VipUtils;
import com.torleto.client.reward.RewardItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class DialogVariedRewardAdapter extends BaseQuickAdapter<RewardItem, BaseViewHolder> {
    private LinkTagHandler tagContext = null;
    /**
     * A single FaceImageGetter, created on first use by getFaceHelper and reused for every text
     * this adapter sets.
     */
    FaceImageGetter faceCache = null;
    CodeCallback listener = null;

    BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int index = position;

            // Only clicks on item_content are handled, since that is the only child registered
            // through addOnClickListener.
            if (view.getId() == R.id.item_content) {
                String tag = (String) view.getTag();
                // A row with no tag opens nothing, and the listener is not called either.
                if (StringUtils.isEmpty(tag)) {
                    return;
                }
                TagNavigator.openUrl(mContext, TextTagUtils.toAbsoluteUrl(tag), true, true, null);
                if (listener != null) {
                    // The callback fires only after a navigation has been started for the tag.
                    listener.onCode(1, index);
                }
            }
        }
    };

    public DialogVariedRewardAdapter(int layoutResId, @Nullable List<RewardItem> data) {
        super(R.layout.item_custom_view_pager, data);
        // One child click listener serves every page, and it reads the tag from the clicked view
        // at click time.
        setOnItemChildClickListener(childClickListener);
        tagContext = new LinkTagHandler(mContext);
    }

    private void bindRewardItem(BaseViewHolder helper, RewardItem reward) {
        // Both layouts are reset at the start because the rate-bonus branch swaps them and holders
        // are recycled.
        helper.getView(R.id.content_layout).setVisibility(View.VISIBLE);
        helper.getView(R.id.bonus_layout).setVisibility(View.GONE);
        // The branch order decides ties. For example, an item with goldBean 10 and vipGrade 2 is
        // shown only as a gold bean reward.
        if (reward.getGoldBean() > 0) {
            // Type 0 hides the title when the reward has none.
            bindTagLabel(helper, reward, 0);
            helper.setImageResource(R.id.icon_view, R.drawable.ic_exp_currency);
            if (StringUtils.isEmpty(reward.getContent())) {
                // When the reward has no content of its own, a fixed string resource is shown
                // instead.
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), ResUtils.formatResString(R.string.dialog_unlock_exp, new Object[0]), getFaceHelper(FaceType.DefaultFace), tagContext);
            } else {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), reward.getContent(), getFaceHelper(FaceType.DefaultFace), tagContext);
            }
            // This tag is what the click handler turns into an absolute URL. The gold-bean, gold
            // and profit branches all use the same wallet tag.
            helper.getView(R.id.item_content).setTag("open_user_wallet");
        } else if (reward.getVipGrade() > 0) {
            // Type 1 shows a default VIP unlock title when the reward's title is empty.
            bindTagLabel(helper, reward, 1);
            // The VIP icon and the fallback text both come from VipUtils using the grade.
            helper.setImageResource(R.id.icon_view, VipUtils.getVipLabelRes(reward.getVipGrade()));
            if (StringUtils.isEmpty(reward.getContent())) {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), VipUtils.getMemberLabel(reward.getVipGrade(), true), getFaceHelper(FaceType.DefaultFace), tagContext);
            } else {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), reward.getContent(), getFaceHelper(FaceType.DefaultFace), tagContext);
            }
            helper.getView(R.id.item_content).setTag("open_vip");
        } else if (reward.getGoldValue() > 0) {
            bindTagLabel(helper, reward, 0);
            helper.setImageResource(R.id.icon_view, R.drawable.ic_currency_gold);
            if (StringUtils.isEmpty(reward.getContent())) {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), ResUtils.formatResString(R.string.dialog_unlock_gold, new Object[0]), getFaceHelper(FaceType.DefaultFace), tagContext);
            } else {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), reward.getContent(), getFaceHelper(FaceType.DefaultFace), tagContext);
            }
            helper.getView(R.id.item_content).setTag("open_user_wallet");
        } else if (reward.getProfitValue() > 0) {
            bindTagLabel(helper, reward, 0);
            helper.setImageResource(R.id.icon_view, R.drawable.ic_profit_currency);
            if (StringUtils.isEmpty(reward.getContent())) {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), ResUtils.formatResString(R.string.dialog_unlock_profit, new Object[0]), getFaceHelper(FaceType.DefaultFace), tagContext);
            } else {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), reward.getContent(), getFaceHelper(FaceType.DefaultFace), tagContext);
            }
            helper.getView(R.id.item_content).setTag("open_user_wallet");
        } else if (reward.goldBeanRate > 0 || reward.goldValueRate > 0 || reward.profitRate > 0 || reward.bonusRate > 0) {
            helper.getView(R.id.content_layout).setVisibility(View.GONE);
            helper.getView(R.id.bonus_layout).setVisibility(View.VISIBLE);
            ((LinearLayout) helper.getView(R.id.bonus_layout)).removeAllViews();
            // Rows are added in the order gold value, profit, bonus, gold bean, which differs from
            // the order of the test above. For example, goldValueRate 1.5 and bonusRate 2 give two
            // rows, gold first.
            if (reward.goldValueRate > 0) {
                LinearLayout view = createBonusRow(R.drawable.ic_gift_gold, NumberUtil.formatDouble(reward.goldValueRate));
                ((LinearLayout) helper.getView(R.id.bonus_layout)).addView(view);
            }
            if (reward.profitRate > 0) {
                LinearLayout view = createBonusRow(R.drawable.ic_gift_profit, NumberUtil.formatDouble(reward.profitRate));
                ((LinearLayout) helper.getView(R.id.bonus_layout)).addView(view);
            }
            if (reward.bonusRate > 0) {
                LinearLayout view = createBonusRow(R.drawable.ic_gift_bonus, NumberUtil.formatDouble(reward.bonusRate));
                ((LinearLayout) helper.getView(R.id.bonus_layout)).addView(view);
            }
            if (reward.goldBeanRate > 0) {
                LinearLayout view = createBonusRow(R.drawable.ic_gift_silver, NumberUtil.formatDouble(reward.goldBeanRate));
                ((LinearLayout) helper.getView(R.id.bonus_layout)).addView(view);
            }
        } else {
            // The generic fallback loads the icon from a URL and uses the reward's own link as the
            // click tag.
            bindTagLabel(helper, reward, 0);
            ImageLoadHelper.loadRoundedWithPlaceholder(mContext, (ImageView) helper.getView(R.id.icon_view), reward.getIconUrl());
            FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.text_view), reward.getContent(), getFaceHelper(FaceType.DefaultFace), tagContext);
            helper.getView(R.id.item_content).setTag(reward.getLink());
        }
        // Registers item_content with BaseQuickAdapter so its clicks reach childClickListener with
        // the item position.
        helper.addOnClickListener(R.id.item_content);
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, RewardItem item) {
        if (item instanceof RewardItem) {
            bindRewardItem(helper, item);
        }
    }

    /**
     * A non-empty title is always shown. An empty title is hidden unless type is 1.
     */
    private void bindTagLabel(BaseViewHolder helper, RewardItem reward, int type) {//0==金币 1=VIP
        if (StringUtils.isEmpty(reward.getTitle())) {
            if (type == 1) {
                FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.title_view), ResUtils.formatResString(R.string.dialog_unlock_vip, new Object[0]), getFaceHelper(FaceType.DefaultFace), tagContext);
                helper.getView(R.id.title_view).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.title_view).setVisibility(View.GONE);
            }
        } else {
            FaceHelper.setFaceTextWithImageGetter((TextView) helper.getView(R.id.title_view), reward.getTitle(), getFaceHelper(FaceType.DefaultFace), tagContext);
            helper.getView(R.id.title_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row is inflated without a parent, so its wrap-content size and 5-unit scaled side
     * margins are set here. The text is prefixed with a plus sign, so "2" becomes "+2".
     * setTextSize(12) uses sp units.
     */
    private LinearLayout createBonusRow(int res_id, String tag) {
        LinearLayout row = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_gift_reward, null);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rp.setMargins(ScreenUtils.scale(5), 0, ScreenUtils.scale(5), 0);
        row.setLayoutParams(rp);
        ImageView imageView = row.findViewById(R.id.iv_bonus);
        TextView tv_tag = row.findViewById(R.id.tv_bonus_tag);
        tv_tag.setTextSize(12);
        imageView.setImageResource(res_id);
        tag = "+" + tag;
        tv_tag.setText(tag);
        return row;
    }

    FaceImageGetter getFaceHelper(FaceType type) {
        // The getter is built once. The large size of 25 by 25 is reapplied on every call,
        // whatever type is asked for.
        if (faceCache == null) {
            faceCache = new FaceImageGetter(false);
        }
        faceCache.setLargeSize(25, 25);
        return faceCache;
    }

}
