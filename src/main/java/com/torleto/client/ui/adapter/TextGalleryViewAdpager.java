/*
 * Runs a looping ViewPager of short text items. Each item is rendered with face and link-tag
 * markup and opens its url when tapped. getCount reports Integer.MAX_VALUE for any non-empty list,
 * and instantiateItem maps every pager position back onto the list with a modulo, so paging never
 * reaches an end. The constructor's style picks the text and tag colours. setTextColor, setMarquee
 * and setCentered change fields that instantiateItem reads, so they affect only pages built after
 * the call.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.list.PairInfo;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceTextState;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.widget.MarqueeTextView;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class TextGalleryViewAdpager extends PagerAdapter {

    private Context context;
    /**
     * Never null, because setItems clears and refills this list instead of replacing it.
     */
    private List<PairInfo> items = new ArrayList<>();
    private int textColor;
    private boolean marquee = false;
    private boolean centered = false;
    /**
     * Colours tagged spans in bindText; built once in the constructor.
     */
    private LinkTagHandler tagContext = null;
    /**
     * Created lazily by getFaceHelper and shared by every page.
     */
    FaceImageGetter faceHelper = null;

    public TextGalleryViewAdpager(Context context, int style) {
        this.context = context;
        // Style 0 uses the first gallery colour pair; any other value uses the second.
        if (style == 0) {
            textColor = ResUtils.getColor(R.color.gallery_text);
            // tagContext is always null at this point in a new instance, so this block always
            // runs.
            if (tagContext == null) {
                tagContext = new LinkTagHandler(context);
                tagContext.setTagColor(ServerTag.NONE, ResUtils.getColor(R.color.gallery_tag_color));
            }
        } else {
            textColor = ResUtils.getColor(R.color.gallery_text2);
            if (tagContext == null) {
                tagContext = new LinkTagHandler(context);
                tagContext.setTagColor(ServerTag.NONE, ResUtils.getColor(R.color.gallery_tag_color2));
            }
        }
    }

    @Override
    public int getCount() {
        // An empty list must report 0, otherwise the modulo in instantiateItem would divide by
        // zero.
        if(this.items == null || this.items.size()<=0){
            return 0;
        }else{
            // The huge count lets the user keep swiping over a short list.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 items, position 7 maps to 7 % 3 = 1, the second item.
        final int realPosition = position%items.size();
        LinearLayout layout = new LinearLayout(context);
        // Replaced by CENTER_HORIZONTAL below when centered is set, because setGravity overwrites
        // the whole value.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                               ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        if (centered) {
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Both branches build the same 12sp text view in the same colour; only the view class
        // differs.
        if (marquee) {
            TextView tv = new MarqueeTextView(context);
            ViewGroup.LayoutParams tvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(tvParams);
            tv.setTextColor(this.textColor);
            bindText(tv, items.get(realPosition).text);
            tv.setTextSize(12);
            layout.addView(tv);
        } else {
            TextView tv = new TextView(context);
            ViewGroup.LayoutParams tvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(tvParams);

            tv.setTextColor(this.textColor);
            bindText(tv, items.get(realPosition).text);
            tv.setTextSize(12);
            layout.addView(tv);
        }


        // Captured per page so the click handler opens this page's own link.
        final String url = items.get(realPosition).url;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the link is null or empty.
                if (!StringUtils.isEmpty(url)) {
                    TagNavigator.openUrl(context, TextTagUtils.toAbsoluteUrl(url), true, true, null);
                }
            }
        });

        container.addView(layout);
        return layout;
    }

    /**
     * 是否来自于同一个对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setItems(List<PairInfo> items) {
        // Copies the entries instead of keeping the caller's list, so later changes to that list
        // don't reach the pager.
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setMarquee(boolean marquee) {
        this.marquee = marquee;
    }

    private void bindText(TextView t, String desc) {
        // A fresh state is made per call, so parsing one item doesn't affect another.
        FaceTextState state = new FaceTextState();
        t.setText(FaceHelper.fromFaceHtml(FaceHelper.getFaceKey(FaceType.DefaultFace, 0), desc, true, getFaceHelper(FaceType.DefaultFace), state, tagContext));
    }

    public void setCentered() {
        this.centered = true;
    }

    FaceImageGetter getFaceHelper(FaceType faceType) {
        // Built once; the 25×25 large size is applied again on every call.
        if (faceHelper == null) {
            faceHelper = new FaceImageGetter(false);
        }
        faceHelper.setLargeSize(25, 25);
        return faceHelper;
    }
}
