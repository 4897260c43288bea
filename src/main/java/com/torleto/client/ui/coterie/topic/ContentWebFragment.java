/*
 * Loads a coterie detail page into a padded web view inside this page's container and passes each
 * positive rendered height to the scroll view of the TopicPostPage given to init. init must run
 * before the height callback can fire, since that callback reads detail. create releases any
 * existing web view after the base class's create.
 */
package com.torleto.client.ui.coterie.topic;

import android.view.ViewGroup;

import com.torleto.client.natives.js.DefaultNativeCallback;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ContentWebVew;

public class ContentWebFragment extends ClientPage {
    TopicPostPage detail = null;
    private int padding = 15;
    private long targetId;
    private long extraId;
    public ContentWebVew webView;

    public ContentWebFragment(BaseActivity baseActivity, long targetId, long extraId) {
        super(baseActivity);
        this.targetId = targetId;
        this.extraId = extraId;
    }

    @Override
    public void init(Object obj) {
        // init expects a TopicPostPage; any other non-null object fails the cast here.
        this.detail = (TopicPostPage) obj;
        setupWebView();
    }

    private void setupWebView() {
        // The field starts as 15 unscaled units and is replaced by its scaled pixel value.
        this.padding = ScreenUtils.scale(this.padding);
        this.webView = new ContentWebVew(getActivity());
        this.webView.setSourceIds(this.targetId, this.extraId);
        this.webView.setPadding(this.padding, 0, this.padding, 0);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view spans the width and grows with
        // its content.
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        getContainer().addView(this.webView);
        this.webView.setListener(new DefaultNativeCallback() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Only positive heights reach the scroll view, so a zero-size callback never
                // collapses it. detail is set in init before this can run.
                if (h > 0) {
                    ContentWebFragment.this.detail.scrollView.setSmallCheckHeight(h);
                }
            }
        });
        this.webView.loadUrl(ApiRequests.getCoterieDetailUrl(this.targetId));
    }

    @Override
    public void create() {
        super.create();
        ContentWebVew contentWebVew = this.webView;
        // webView is null until init has run.
        if (contentWebVew != null) {
            contentWebVew.release();
        }
    }
}
