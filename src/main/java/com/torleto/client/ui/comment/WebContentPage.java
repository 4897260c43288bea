/*
 * Hosts a web view that shows one content item inside ComposePage and keeps that page's scroll
 * view in step as the web content resizes. init must receive the ComposePage; it stores it and
 * builds the web view, which loads the URL for the id given at construction.
 */
package com.torleto.client.ui.comment;

import android.view.ViewGroup;

import com.torleto.client.natives.js.DefaultNativeCallback;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ContentWebVew;

public class WebContentPage extends ClientPage {
    public ContentWebVew webView;
    private long contentId;
    ComposePage parentPage = null;

    public WebContentPage(BaseActivity activity, long postId) {
        super(activity);
        contentId = postId;
    }

    /**
     * After super.create, releases the web view if init has built one.
     */
    @Override
    public void create() {
        super.create();
        if (webView != null) {
            webView.release();
        }
    }

    private void initWebView() {
        webView = new ContentWebVew(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(params);
        getContainer().addView(webView);

        webView.setListener(new DefaultNativeCallback() {
            @Override
            public void onSizeChanged(int x, int y, int oldX, int oldY) {
               // Changes in positive web content heights are added to the parent scroll view. parentPage is
               // set in init, so init must run first.
               if(y > 0)
               {
                   // For example, growing from 400 to 1000 adds 600, and shrinking to a positive
                   // height adds a negative amount.
                   parentPage.scrollView.addScrollDistance(y - oldY);
               }
            }
        });
        webView.loadUrl(ApiRequests.getPaperDetailUrl(contentId));
    }

    @Override
    public void init(Object data) {
        parentPage = (ComposePage) data;
        initWebView();
    }
}
