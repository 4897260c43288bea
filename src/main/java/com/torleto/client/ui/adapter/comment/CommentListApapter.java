/*
 * Binds Post items into comment rows and routes taps on their child views. The mode given to the
 * constructor decides which of four cache hubs supplies each row's count text and icon, keyed by
 * post.createdAt, so those values come from cached state rather than from the post alone. convert
 * fills in the author, text, time, quoted origin and images, then registers the clickable child
 * ids that childClickListener switches on. Some taps open a user profile directly through
 * TagNavigator; the others are forwarded to the TripleCallback set by setOnActionListener, with a
 * code of 1, 2 or 3 plus the position.
 */
package com.torleto.client.ui.adapter.comment;

import android.content.Context;
import android.view.View;

import app.callback.TripleCallback;

import app.json.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.data.cache.CommentCacheHub;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.model.list.Post;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.adapter.viewHolder.CommentViewHolder;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class CommentListApapter extends BaseQuickAdapter<Post, CommentViewHolder> {
    /**
     * Receives forwarded child taps; it is null until setOnActionListener runs, and until then
     * those taps do nothing.
     */
    TripleCallback listener = null;
    int mode = 0;  // selects which cache hub supplies the counts (0..3)

    /**
     * Counts items through getData and returns 0 instead of throwing when the list is null.
     */
    public int getSize(){
        List<Post> listData = getData();
        return listData == null ? 0:listData.size();
    }
    /**
     * Shared handler for the child ids registered in addClickListeners; any id not listed in the
     * switch falls to the default branch and is ignored.
     */
    BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case 2131296819:
                case 2131296820:
                    // These two ids open a profile only for a non-null post whose flags is 0; any
                    // other flags value ignores the tap.
                    Post post = getItem(position);
                    if(post!=null && post.flags == 0){
                        if(post.author != null|| (post.author != null && post.author.userId == UserSession.userId.longValue())){
                            // With a non-null author the intent is built from the author object at
                            // index 0; otherwise post.likeCount is passed as the value instead.
                            TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(post.author,0));
                        }else {
                            TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(post.likeCount,0));
                        }
                    }
                    break;
                case 2131296821:
                case 2131297542:  //点赞按钮
                    // Both ids forward code 1 with the position and no view.
                    if(listener!=null){listener.onTriple(1,position,null,null);}
                    break;
                case 2131297064:   //展示评论详情页
                    // Code 3 also hands the tapped view to the callback.
                    if(listener!=null){listener.onTriple(3,position, view,null);}
                    break;
                case 2131297290:   //引用或互动帖子
                    Post item = getItem(position);
                    // Only acts when a quoted origin exists. With flags 0 it opens the origin
                    // author's profile, falling back to origin.likeCount when that author is null.
                    // With any other flags it opens a profile only when the origin author is the
                    // session user, and then passes origin.likeCount.
                    if(item != null && item.origin != null){
                        if(item.flags == 0){
                            if(item.origin.author != null){
                                TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.origin.author,0));
                            }else{
                                TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.origin.likeCount,0));
                            }
                        }else if(item.origin.author != null && item.origin.author.userId == UserSession.userId.longValue()){
                            TagNavigator.openTag(mContext, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.origin.likeCount,0));
                        }
                    }
                    break;
                case 2131297540:   //展示评论详情页
                    // Code 2 also carries the view, so the callback has to tell the three
                    // forwarded actions apart by the first argument.
                    if(listener!=null){listener.onTriple(2,position, view,null);}
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks the count source by mode. Mode 0 reads CommentCacheHub with getCount and contains.
     * Modes 1, 2 and 3 read the LocalCacheHub, TertiaryCacheHub and SecondaryCacheHub entry caches
     * with getValue and getFlag. Every source is keyed by post.createdAt, with post.type passed to
     * the count. A mode outside 0..3 touches neither view, so a recycled row keeps what it showed
     * before.
     */
    private void bindCountAndIcon(CommentViewHolder viewHolder, Post post){
        switch (mode){
            case 3:
                // Each boolean from the cache selects one of the same two icon resources; true
                // picks the first.
                viewHolder.dateText.setText(String.valueOf(SecondaryCacheHub.getPrimaryEntryCache().getValue(post.createdAt,post.type)));
                viewHolder.actionIcon.setImageResource(SecondaryCacheHub.getPrimaryEntryCache().getFlag(post.createdAt)?
                        2131231411 : 2131231410);
                break;
            case 2:
                viewHolder.dateText.setText(String.valueOf(TertiaryCacheHub.getSecondaryEntryCache().getValue(post.createdAt,post.type)));
                viewHolder.actionIcon.setImageResource(TertiaryCacheHub.getSecondaryEntryCache().getFlag(post.createdAt)?
                        2131231411 : 2131231410);
                break;
            case 1:
                viewHolder.dateText.setText(String.valueOf(LocalCacheHub.getEntryCache().getValue(post.createdAt,post.type)));
                viewHolder.actionIcon.setImageResource(LocalCacheHub.getEntryCache().getFlag(post.createdAt)?
                        2131231411 : 2131231410);
                break;
            case 0:
                // Mode 0 passes type to getCount and uses contains instead of getFlag for the
                // icon.
                viewHolder.dateText.setText(String.valueOf(CommentCacheHub.getCommentCache().getCount(post.createdAt,post.type)));
                viewHolder.actionIcon.setImageResource(CommentCacheHub.getCommentCache().contains(post.createdAt)?
                        2131231411 : 2131231410);
                break;
        }
    }

    /**
     * Gives the image list, the value 1 and post.likeCount to picList. It then asks the widget for
     * its size and hides it when that size is 0, so rows without images take no space.
     */
    private void bindReplies(CommentViewHolder viewHolder, Post post){
        viewHolder.picList.setImages(post.images, 1, post.likeCount);
        if(viewHolder.picList.getSize() > 0){
            viewHolder.picList.setVisibility(View.VISIBLE);
        }else{
            viewHolder.picList.setVisibility(View.GONE);
        }
    }

    /**
     * The layout id goes to BaseQuickAdapter, from becomes mode, and the one shared child-click
     * listener is installed here rather than once per row.
     */
    public CommentListApapter(Context context, int from){
        super(2131492908);
        mode = from;
        setOnItemChildClickListener(childClickListener);
    }

    public void setOnActionListener(TripleCallback listener){
        this.listener = listener;
    }


    public void reset(){

    }

    @Override
    protected void convert(CommentViewHolder viewHolder, final Post post) {
        // With an author, a nonzero flags value and a likeCount different from the session user id
        // give a fixed avatar drawable and a fixed string. Otherwise the author's own nickname and
        // avatar are shown.
        if(post.author != null){
            if(post.flags != 0 && post.likeCount != UserSession.userId.longValue()){
                viewHolder.avatar.setImageDrawable(ResUtils.getDrawable(2131230831));
                viewHolder.timeText.setText(ResUtils.getString(2131689595));
            }else{
                FaceHelper.setDefaultFaceText(viewHolder.timeText, post.author.nickname);
                ImageLoadHelper.loadObject(mContext, 0, viewHolder.avatar, (Object) post.author.avatar);
            }
            VipUtils.bindLevelView(viewHolder.titleText, post.author, false, false);
            // Active-tier authors get a separate name colour and a visible badge chosen from
            // options.type. Every other author gets the plain colour with the badge hidden, which
            // has to be set explicitly because holders are recycled.
            if(PrivilegeChecker.isActiveTier(post.author.options)){
                viewHolder.timeText.setTextColor(ResUtils.getColor(2131100059));
                viewHolder.badgeImage.setVisibility(View.VISIBLE);
                viewHolder.badgeImage.setImageResource(VipUtils.getVipIconRes(post.author.options.type));
            }else{
                viewHolder.timeText.setTextColor(ResUtils.getColor(2131099731));
                viewHolder.badgeImage.setVisibility(View.GONE);
            }
        }else{
            // Without an author the avatar loader gets null with -1, the name is emptied, and the
            // badge and level views are hidden.
            ImageLoadHelper.loadObject(mContext, -1, viewHolder.avatar, (Object) null);
            viewHolder.timeText.setText("");
            viewHolder.badgeImage.setVisibility(View.GONE);
            viewHolder.titleText.setVisibility(View.GONE);
        }
        FaceHelper.setDefaultFaceText(viewHolder.contentText, post.text);
        // post.ref is read as seconds and shown as a relative time in praiseText.
        viewHolder.praiseText.setText(DateUtil.formatRelativeSeconds(post.ref));
        if(post.origin == null) {
            viewHolder.quoteLayout.setVisibility(View.GONE);
        }else{
            viewHolder.quoteLayout.setVisibility(View.VISIBLE);
            // The @ label follows the same rules as the origin tap. With flags 0 it shows the
            // origin author's nickname, or a bare @ when there is no author. With other flags it
            // shows the nickname only when the origin is the session user's own, and a fixed
            // string otherwise.
            if(post.flags == 0 ) {
                if (post.origin.author != null) {
                    FaceHelper.setDefaultFaceText(viewHolder.floorText, "@" + post.origin.author.nickname);
                } else {
                    viewHolder.floorText.setText("@");
                }
            }else{
                if(post.origin.author != null && post.origin.author.userId == UserSession.userId.longValue()){
                    FaceHelper.setDefaultFaceText(viewHolder.floorText, "@" + post.origin.author.nickname);
                }else{
                    FaceHelper.setDefaultFaceText(viewHolder.floorText, "@" + ResUtils.getString(2131689595));
                }
            }
            FaceHelper.setDefaultFaceText(viewHolder.replyText, post.origin.text);
        }
        // nameText is visible only when level is exactly 1.
        if (post.level == 1 ) {
            viewHolder.nameText.setVisibility(View.VISIBLE);
        }else{
            viewHolder.nameText.setVisibility(View.GONE);
        }
        bindCountAndIcon(viewHolder, post);
        bindReplies(viewHolder, post);

        // Child ids are registered again on each bind so that the library dispatches their taps to
        // childClickListener.
        addClickListeners(viewHolder);

    }

    private void addClickListeners(CommentViewHolder holder) {
        holder.addOnClickListener(2131296821);       //赞
        holder.addOnClickListener(2131297542);
        holder.addOnClickListener(2131297540);       //评论
        holder.addOnClickListener(2131297064);       //更多
        holder.addOnClickListener(2131296819);
        holder.addOnClickListener(2131296820);
        holder.addOnClickListener(2131297290);       //主评或者互动贴

    }
}
