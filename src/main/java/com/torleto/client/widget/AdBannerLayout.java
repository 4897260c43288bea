/*
 * Hosts advertising content in a vertical LinearLayout, either as a WebView page or as a swiping
 * AdBannerView, both read from ParamStore by a numeric param id. showWebAd creates a fresh WebView
 * and hands it to loadAd, which sizes it, configures it, strips chosen query parameters from the
 * ad URL, loads it and attaches it. destroyWebView tears that WebView down again. addBanner and
 * addBannerWithMargin create a new AdBannerView and let bindBanner size it from the ad queue using
 * the width field, so setWidth must come before them to take effect.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.ui.DialogUtils;
import com.torleto.client.list.ChatRequest;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.list.PageState;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.platform.device.WebCacheConfig;
import com.torleto.client.storage.ParamStore;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.mygallery.AdBannerView;

import java.util.ArrayList;

public class AdBannerLayout extends LinearLayout {
    /**
     * Only showWebAd sets this and only destroyWebView clears it; loadAd and the WebView callbacks
     * read it, so loadAd returns false while it is null.
     */
    private WebView webView = null;
    /**
     * Width in pixels fed into the banner height formula in bindBanner; it starts at the screen
     * width.
     */
    private int width = ScreenUtils.screenWidth;

    public AdBannerLayout(Context context) {
        super(context);
        init();
    }

    public AdBannerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdBannerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Returns false without touching the layout when there is no WebView, no stored ad, no large
     * item or an empty URL. Past those checks it always attaches the WebView and returns true,
     * whatever later happens on load.
     */
    private boolean loadAd(int paramId) {
        if (webView == null){
            return false;
        }
        ChatRequest ad = ParamStore.loadDataItem(paramId);
        if (ad == null){
            return false;
        }
        ConfigItemLarge item = ad.largeItem;
        if (item == null){
            return false;
        }

        if (StringUtils.isEmpty(item.url)) {
            return false;
        }
        try {
            // A WebView fresh from showWebAd has no layout params yet, so new ones with
            // MATCH_PARENT width and WRAP_CONTENT height are made. The height is then replaced by
            // the ad's height scaled through ScreenUtils.
            LayoutParams params = null;
            if (webView.getLayoutParams() != null) {
                params = (LayoutParams) webView.getLayoutParams();
            } else {
                params = new LayoutParams(-1, -2);
            }
            params.height = ScreenUtils.scale(item.height);

            webView.setLayoutParams(params);
        } catch (Exception localException) {
        }
        WebSettings settings = this.webView.getSettings();
        settings.setUserAgentString(HttpRequester.disableKeepAliveOnOldSdk());
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAllowFileAccess(true);
        WebCacheConfig.getInstance().applyCacheSettings(this.webView, getContext());

        this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.getSettings().setSupportMultipleWindows(false);
        // Load errors hide the WebView; onProgressChanged below makes it visible again once
        // progress reaches 99 or more.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AdBannerLayout.this.webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (TagNavigator.openUrl(getContext(), url, true, true, null)){
                    return true;
                }
                if (!NetworkUtils.isNetworkAvailable(false)) {
                    DialogUtils.showWirelessDialog(AdBannerLayout.this.getContext());
                    return true;
                }
                if (!StringUtils.isEmpty(url)){
                    try {
                        webView.loadUrl(url);
                    } catch (Exception localException) {

                    }
                }
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 99) {
                    AdBannerLayout.this.webView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Drop the stemp, sign and wapSid parameters from a URL that already has a query
        String url = "";
        // For a URL with a query, the part before the first '?' is kept. Every '&'-separated pair
        // after it is re-added, each followed by '&', unless it contains one of the three dropped
        // keys. For example a?x=1&sign=2&y=3 becomes a?x=1&y=3&. If every pair is dropped, no '?'
        // is added and only the base remains.
        String[] uu = item.url.split("\\?");
        if (uu.length > 1){
            boolean prepared = false;
            url = uu[0];
            for (int ai=1;ai < uu.length;ai++){
                String[] mm = uu[ai].split("&");
                for (int mi=0;mi < mm.length;mi++){
                    if (mm[mi].contains("stemp=") || mm[mi].contains("sign=") || mm[mi].contains("wapSid=")){
                        continue;
                    }
                    if (!prepared){
                        prepared = true;
                        url += "?";
                    }
                    url += mm[mi] + "&";
                }
            }
        }else{
            // A URL without '?' goes through buildUrlFromBundle with no bundle instead; both paths
            // then pass through appendSessionParams before loading.
            url = ApiRequests.buildUrlFromBundle(item.url, (Bundle) null);
        }

        webView.loadUrl(ApiRequests.appendSessionParams(url));

        // addView appends, so the WebView lands after any banner already in this vertical layout,
        // and only once loadUrl has been issued.
        addView(webView);
        return true;
    }

    private void init(){
        // Vertical orientation stacks a WebView ad and banner views one under another.
        setOrientation(LinearLayout.VERTICAL);
    }

    public void destroyWebView(){
        // Loading an empty page and clearing history stops the current content before destroy. The
        // view is removed from this layout before it is destroyed. The null field makes later
        // loadAd calls return false until showWebAd runs again.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            webView.clearHistory();
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    public void setWidth(int value){
        width = value;
    }

    /**
     * Same as addBannerWithMargin with no top margin.
     */
    public boolean addBanner(int paramId, boolean needPlay){
        return addBannerWithMargin(paramId, needPlay, false);
    }

    public boolean addBannerWithMargin(int paramId, boolean needPlay, boolean margin) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdBannerView){
                removeViewAt(i);
            }
        }
        // A new banner is built on every call. bindBanner attaches it only when the stored ad has
        // a non-empty queue, so a false return leaves no new banner in the layout.
        AdBannerView banner = new AdBannerView(getContext());
        return bindBanner(banner, paramId, needPlay, margin);
    }

    public boolean showWebAd(int paramId){
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WebView){
                removeViewAt(i);
            }
        }
        webView = new WebView(getContext());
        // loadAd reads the new WebView through the field, so the field must be assigned first.
        return loadAd(paramId);
    }

    private boolean bindBanner(AdBannerView banner, int paramId, boolean needPlay, boolean margin){
        ChatRequest ad = ParamStore.loadDataItem(paramId);
        // Returns false and adds nothing when no ad is stored for the id, the ad has no queue, or
        // the queue holds no items.
        if (ad != null && ad.queue != null) {
            if (ad.queue.items != null && ad.queue.items.size() > 0){
                // Height starts at 200 pixels and is raised by any item whose page size is larger
                // than the current height. With a positive page index, the new height becomes
                // pageSize / (pageIndex / width) minus 4 scaled units. For example, page size 300,
                // index 600 and width 1080 give 300 / 0.5556 = 540, less the 4 units. Later items
                // are compared against this derived height, not the raw size.
                int height = 200;
                for (final PageState item:ad.queue.items){
                    if (height < item.getPageSize()) {
                        height = item.getPageSize();
                        if (item.getPageIndex() > 0)
                            height = (int)(height / ((float)item.getPageIndex() / width)) - ScreenUtils.scale(4);
                    }
                }
                ArrayList<PageState>  pss = new ArrayList<PageState>();
                // Only items whose count is exactly 1 go to the banner, but every item took part
                // in the height above; the banner is still added if none qualify.
                for (final PageState item:ad.queue.items){
                    if (item.getCount() != 1)
                        continue;
                    pss.add(item);
                }
                // The banner is attached before setItems and gets its layout params last, at full
                // width and the derived height.
                addView(banner);
                banner.setItems(pss, needPlay);
                LayoutParams lp = new LayoutParams(-1, height);
                if (margin)
                    lp.topMargin = ScreenUtils.scale(5);
                banner.setLayoutParams(lp);
                return true;
            }
        }

        return false;
    }

    public void pauseBanners(){
        for (int i = 0; i < getChildCount(); i ++){
            if (getChildAt(i) instanceof AdBannerView){
                ((AdBannerView)getChildAt(i)).startPlaying();
            }
        }
    }
    public void resumeBanners(){
        for (int i = 0; i < getChildCount(); i ++){
            if (getChildAt(i) instanceof AdBannerView){
                ((AdBannerView)getChildAt(i)).stopPlaying();
            }
        }
    }

}
