/*
 * Binds ArticleInfo entries to article rows. For each row it sets the mark and like icons and the
 * like and comment counts from the shared secondary item cache, face-aware title and subtitle
 * text, a relative publish time, the flag tags and a cover image. Taps on the like icon and like
 * count are registered as child clicks, so they reach whatever item-child click listener the
 * owning screen sets.
 */
package com.torleto.client.ui.adapter.paper;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.entity.text.ArticleInfo;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.widget.PaperTitleFlagList;

import app.json.DateUtil;
import app.json.StringUtils;

public class PaperListAdapter extends BaseQuickAdapter<ArticleInfo, BaseViewHolder> {
    private String type;

    protected PaperListAdapter() {
        super(0);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = super.onCreateViewHolder(parent, viewType);
        return vh;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleInfo item) {
        // An instanceof test is false for null, so a null item leaves the row unbound.
        if (item instanceof ArticleInfo) {
            bindContent(helper, item);
            bindClickListeners(helper);
            bindFlags(helper, item);
            ImageLoadHelper.loadDynamicPaper(mContext, (ImageView) helper.getView(R.id.iv_cover), item.cover);
        }
    }

    private void bindContent(BaseViewHolder helper, ArticleInfo item) {
        // Mark and like state are looked up in the shared cache by articleId, not read from the
        // item. Changes made elsewhere in the app therefore show on rebind.
        helper.setImageResource(R.id.iv_mark, TertiaryCacheHub.getSecondaryItemCache().isMarked(item.articleId) ? R.drawable.icon_mark : R.drawable.icon_unmark);
        helper.setImageResource(R.id.iv_like, TertiaryCacheHub.getSecondaryItemCache().isLiked(item.articleId) ? R.drawable.dynamic_like : R.drawable.dynamic_not_like);
        helper.setGone(R.id.tv_more, false);
        FaceHelper.setDefaultFaceText(helper.getView(R.id.tv_title), item.title);
        FaceHelper.setDefaultFaceText(helper.getView(R.id.tv_content), item.subtitle);
        // publishTime is a string; it is converted with 0L as the default before being formatted
        // as a relative time.
        helper.setText(R.id.tv_time, DateUtil.formatRelativeSeconds(StringUtils.toLong(item.publishTime, 0L)));
        // The item's own likeCount and commentCount are passed to the cache lookups as a second
        // argument alongside the articleId.
        helper.setText(R.id.tv_like_cnt, String.valueOf(TertiaryCacheHub.getSecondaryItemCache().getLikeCount(item.articleId, item.likeCount)));
        helper.setText(R.id.tv_comment, String.valueOf(TertiaryCacheHub.getSecondaryItemCache().getCommentCount(item.articleId, item.commentCount)));
    }

    private void bindFlags(BaseViewHolder helper, ArticleInfo item) {
        PaperTitleFlagList flags = helper.getView(R.id.tv_flag);
        // Tags are cleared first because rows are recycled; without this a row could keep tags
        // from the article it showed before.
        flags.hide();

        // The second tag is skipped while type equals "comm"; a null type passes this test and the
        // tag can show.
        if (!"comm".equals(type) && item.secondFlag == 1)
            flags.showSecondTag();

        if (item.thirdFlag == 1)
            flags.showThirdTag();

        if (item.firstFlag == 1)
            flags.showFirstTag();
    }

    /**
     * These ids route taps to the adapter's item-child click listener instead of the row click.
     */
    private void bindClickListeners(BaseViewHolder helper) {
        helper.addOnClickListener(R.id.iv_like);
        helper.addOnClickListener(R.id.tv_like_cnt);
    }
}
