/*
 * Binds RoomDetail items into paper cards. Each card shows a title and summary, a distance-and-age
 * line, comment and praise counts with their icons taken from LocalCacheHub's item cache by
 * paper.id, up to three covers, and the author. The distance uses the location loaded once in the
 * constructor, so a later move is not reflected by this adapter. onCreateViewHolder recomputes
 * imageHeight from the parent before each holder is created, and bindImages then applies that
 * height to each cover it shows. mode is fixed at construction and chooses which controls a card
 * shows.
 */
package com.torleto.client.ui.adapter.coterie;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.json.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.platform.location.DistanceUtil;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class TopicPaperListAdapter extends BaseQuickAdapter<RoomDetail, BaseViewHolder> {

    private int mode = 0;  // 0: shows praise views, 1: shows status and delete views
    /**
     * The same list reference passed to super; getSize counts this list.
     */
    private List<RoomDetail> papers;
    private int imageHeight = 0;
    /**
     * When this is null, bindPaper shows only the relative age, with no distance or placeholder.
     */
    private GeoPoint location = null;

    public TopicPaperListAdapter(@Nullable List<RoomDetail> data, int mode) {
        super(2131492942, data);
        papers = data;
        this.mode = mode;
        location = LocationStore.loadLocation();
    }

    private void bindPaper(BaseViewHolder viewHolder, RoomDetail paper) {
        viewHolder.setGone(2131296802, false);

        FaceHelper.setDefaultFaceText(((TextView) viewHolder.getView(2131297506)), paper.title);
        FaceHelper.setDefaultFaceText(((TextView) viewHolder.getView(2131297505)), paper.resume);

        if(this.location != null) {
            // 200.0 marks an unknown coordinate
            if (paper.longitude != 200.0 && paper.latitude != 200.0
                    && this.location.getLatitude() != 200.0 && this.location.getLongitude() != 200.0) {
                // Reached only when none of the four coordinates is 200.0. The distance is in
                // kilometres, and its formatted text is joined with · to the age from createAt in
                // seconds.
                double distance = DistanceUtil.distanceKm(this.location.getLatitude(), this.location.getLongitude(), paper.latitude, paper.longitude);
                String distanceStr = DistanceUtil.formatDistance(distance);
                viewHolder.setText(2131297552, distanceStr + "·" + DateUtil.formatRelativeSeconds(paper.createAt));
            } else {
                // An unknown coordinate on either side replaces the distance with a fixed string
                // but keeps the age.
                viewHolder.setText(2131297552, ResUtils.getString(2131690360)+ "·" + DateUtil.formatRelativeSeconds(paper.createAt));
            }
        }else{
            viewHolder.setText(2131297552, DateUtil.formatRelativeSeconds(paper.createAt));
        }
        // The comment count comes from the item cache by paper.id, with commentNum passed
        // alongside. The praise count uses getAltValue with praiseNum in the same way.
        viewHolder.setText(2131297601, String.valueOf(LocalCacheHub.getItemCache().getValue(paper.id, paper.commentNum)));
        viewHolder.setText(2131297715, String.valueOf(LocalCacheHub.getItemCache().getAltValue(paper.id, paper.praiseNum)));
        // isAltFlag picks the praise icon and getFlag picks the comment icon, each choosing
        // between two resources.
        viewHolder.setImageResource(2131296909,
                LocalCacheHub.getItemCache().isAltFlag(paper.id)?2131231280 : 2131231279);
        viewHolder.setImageResource(2131296848,LocalCacheHub.getItemCache().getFlag(paper.id)? 2131231411 : 2131231410);
        // Mode 0 does not touch the three views that mode 1 toggles by status. That is consistent
        // only because mode has no setter and never changes after construction.
        if (mode == 0) {
            viewHolder.getView(2131297715).setVisibility(View.VISIBLE);
            viewHolder.getView(2131296909).setVisibility(View.VISIBLE);
            viewHolder.getView(2131296855).setVisibility(View.GONE);
        } else if (mode == 1) {
            viewHolder.getView(2131297715).setVisibility(View.GONE);
            viewHolder.getView(2131296909).setVisibility(View.GONE);
            // In mode 1, status 0 hides the comment icon and count and shows another view in their
            // place; any other status does the reverse.
            if(paper.status == 0){
                viewHolder.getView(2131296848).setVisibility(View.GONE);
                viewHolder.getView(2131297601).setVisibility(View.GONE);
                viewHolder.getView(2131297659).setVisibility(View.VISIBLE);
            }else {
                viewHolder.getView(2131296848).setVisibility(View.VISIBLE);
                viewHolder.getView(2131297601).setVisibility(View.VISIBLE);
                viewHolder.getView(2131297659).setVisibility(View.GONE);
            }
            viewHolder.getView(2131296855).setVisibility(View.VISIBLE);
        }
    }


    private void bindAuthor(BaseViewHolder viewHolder, RoomDetail paper) {
        // With no userInfo, the name, colour and avatar keep whatever the recycled holder last
        // showed.
        if (paper == null) return;
        if(paper.userInfo != null){
            FaceHelper.setDefaultFaceText(((TextView)viewHolder.getView(2131297681)), paper.userInfo.nickname);
            // The nickname colour depends on whether the author's options count as an active tier.
            if(PrivilegeChecker.isActiveTier(paper.userInfo.options)){
                ((TextView)viewHolder.getView(2131297681)).setTextColor(mContext.getResources().getColor( 2131099734));
            }else{
                ((TextView)viewHolder.getView(2131297681)).setTextColor(mContext.getResources().getColor( 2131099731));
            }
            ImageLoadHelper.loadObject(mContext,0,
                    ((ImageView) viewHolder.getView(2131296889)), (Object) paper.userInfo.avatar );
        }
    }

    /**
     * Returns 0 for a null list.
     */
    public int getSize() {
        return papers == null ? 0 : papers.size();
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, RoomDetail paper) {
        boolean isDraft = paper instanceof RoomDetail;
        if (!isDraft) {return;}
        // The three cover slots are looked up on every bind and passed in order; the shapes that
        // bindImages produces depend on there being exactly three.
        ImageView[] imageViews = new ImageView[]{(ImageView) viewHolder.getView(2131296606), (ImageView) viewHolder.getView(2131296607), (ImageView) viewHolder.getView(2131296608)};

        bindPaper(viewHolder, paper);
        bindImages(paper, imageViews);
        bindAuthor(viewHolder, paper);
        addClickListeners(viewHolder);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs before the library builds each holder, so imageHeight follows the padding of the
        // current parent.
        updateImageHeight(parent);
        return super.onCreateViewHolder(parent, viewType);
    }


    private void updateImageHeight(ViewGroup parent) {
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getPaddingRight();
        // Three columns share the screen width minus the parent's horizontal padding and two
        // scaled 5-unit gaps. For example, a width of 1080 with no padding and scale(5) = 15 gives
        // (1080 - 30) / 3 = 350.
        int width = (ScreenUtils.screenWidth - paddingLeft - paddingRight - ScreenUtils.scale(5) * 2) / 3;
        // Keeps a 188:165 width-to-height ratio using integer division: 350 * 165 / 188 = 57750 /
        // 188 = 307.
        imageHeight = width * 165 / 188;
    }

    private void applyImageHeight(ImageView imageView) {
        // Reuses the view's existing params, which must already be set as they are on inflated
        // views, and reassigns them so that a new layout pass picks up the height.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = imageHeight;
        imageView.setLayoutParams(lp);
    }


    /**
     * Shows at most three images; extra images beyond the views are ignored. Unused slots become
     * INVISIBLE so the row keeps its shape. A null or empty list makes all three views GONE.
     */
    private void bindImages(RoomDetail paper, ImageView[] imageViews) {
        if (paper.covers != null && paper.covers.size() > 0) {
            int size;
            // size is the smaller of the slot count and the cover count: 2 covers give 2, and 5
            // covers give 3.
            if(imageViews.length >= paper.covers.size()){
                size = paper.covers.size();
            }else{
                size = imageViews.length;
            }
            for(int i = 0; i< size; ++i){
                imageViews[i].setVisibility(View.VISIBLE);
                ImageLoadHelper.loadCoteriePaper(mContext, imageViews[i], paper.covers.get(i));
                applyImageHeight(imageViews[i]);
            }
            // With 2 covers only slot index 2 is affected here.
            if(size < 3){
                for(int i= size; i<3; ++i){
                    imageViews[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (ImageView imageView : imageViews) {
                imageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Registers the three tappable ids on every bind so that the library's child-click dispatch
     * reports them.
     */
    private void addClickListeners(final BaseViewHolder holder) {
        holder.addOnClickListener(2131296848);  //paper 操作
        holder.addOnClickListener(2131297601);
        holder.addOnClickListener(2131296855);
    }
}
