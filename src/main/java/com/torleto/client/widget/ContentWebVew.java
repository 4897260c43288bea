/*
 * Hosts a web page for viewing a post, layered under a placeholder view that stays visible until a
 * page finishes without error. pageClient handles WebView events first, then passes each one to
 * the client set through setWebViewClient, or to the default behaviour. After a page finishes, a
 * page script is asked for its image list, and the JSON reply arrives through jsCallback, which
 * stores the URLs and hands them to the listener. Taps on photo links are caught in
 * shouldOverrideUrlLoading and either open the image viewer at the matching index or go to the
 * listener as text.
 */
package com.torleto.client.widget;

import com.torleto.client.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.json.JsonUtils;

import com.torleto.client.R;
import com.torleto.client.callback.SizeChangeListener;
import com.torleto.client.natives.js.DefaultNativeCallback;
import com.torleto.client.natives.js.JsCallback;
import com.torleto.client.platform.device.WebCacheConfig;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态 浏览
 */
public class ContentWebVew extends FrameLayout {
    private WebVewAutoLayout webView;
    /**
     * Receives image lists, size changes and, when autoImageShow is off, tapped photo URLs; photo
     * links are only intercepted while it is set.
     */
    DefaultNativeCallback imageListener = null;
    private EmptyDataDuideUser emptyView = null;
    JsCallback jsCallback = null;
    /**
     * Optional client that receives the events pageClient forwards.
     */
    WebViewClient externalWebViewClient = null;
    private boolean autoImageShow = true;
    private String pendingUrl = "";
    /**
     * Set by onReceivedError and cleared by loadUrl and the retry tap; while set, onPageFinished
     * does nothing, so the placeholder stays up.
     */
    private boolean hasError = false;
    /**
     * Written by the JS callback and read when a photo link is tapped; a failed or empty reply
     * keeps the previous list.
     */
    private volatile ArrayList<String> imageUrls;

    /**
     * channelId above zero selects the viewer intent that carries the channel; pageSource goes
     * into either intent.
     */
    private long channelId = 0L, pageSource = 0L;
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
            if (externalWebViewClient != null) externalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            // Puts the placeholder into its type 1 state; only a later page finish without error
            // hides it.
            emptyView.setDuideType(1, true);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // never load a page whose certificate could not be verified
            handler.cancel();
            // The handler is cancelled before forwarding, so the forwarded client is told after
            // the load has already been refused.
            if (externalWebViewClient != null) {
                externalWebViewClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (externalWebViewClient != null) {
                externalWebViewClient.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Photo links are consumed here; every other URL goes to the external client or the
            // default.
            if (handleImageUrl(url)) return true;

            return externalWebViewClient != null ? externalWebViewClient.shouldOverrideUrlLoading(view, url) :
                    super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // With an error recorded, the image list is not fetched, the placeholder stays visible
            // and the external client gets no finish event.
            if (hasError) return;
            loadImageList();

            emptyView.setVisibility(View.GONE);
            if (externalWebViewClient != null) {
                externalWebViewClient.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }
    };

    public WebView getWebView() {
        return webView;
    }

    public void setAutoImageShow(boolean autoImageShow) {
        this.autoImageShow = autoImageShow;
    }

    public void setListener(DefaultNativeCallback listener) {
        // The size listener is only registered while no listener is set; it reads imageListener on
        // each call, so later setListener calls redirect size events without registering again.
        if (imageListener == null) {
            webView.setSizeChannelListener(new SizeChangeListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    if (imageListener != null) {
                        imageListener.onSizeChanged(w, h, oldw, oldh);
                    }
                }
            });
        }
        imageListener = listener;
    }

    public void setWebViewClient(WebViewClient client) {
        this.externalWebViewClient = client;
    }

    private boolean handleImageUrl(String url) {
        if (imageListener != null) {

            final Intent intent = new Intent();
            // parseTagFromUrl fills intent with the link's extras, including the url read below.
            ServerTag tag = TagNavigator.parseTagFromUrl(url, intent);
            if (tag.equals(ServerTag.open_photo)) {
                if (autoImageShow) {
                    // With autoImageShow on, the viewer opens at the tapped image; if the URL
                    // matches no entry nothing opens, but the link is still consumed.
                    int index = indexOfImageUrl(intent.getStringExtra("url"));
                    if (index > -1) {
                        if (channelId > 0) {
                            TagNavigator.openTag(getContext(), ServerTag.open_photo,
                                    IntentFactory.intentUrlsFull(imageUrls, index, channelId, 3, pageSource));
                        } else {
                            TagNavigator.openTag(getContext(), ServerTag.open_photo, IntentFactory.intentUrlsIndexUid(imageUrls, index, pageSource));
                        }
                    }
                } else {
                    imageListener.onText(intent.getStringExtra("url"));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by containment, so a tapped value such as a.jpg?size=1 matches the entry a.jpg; the
     * first matching entry wins.
     */
    private int indexOfImageUrl(String url) {
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                if (url.contains(imageUrls.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void loadImageList() {
        // Waits 500 ms after the page finishes before asking the page for its image list.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat and above the script's return value comes back here and is routed
                    // into the same jsCallback the page reaches through the JS bridge.
                    webView.evaluateJavascript("javascript:getImageList()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (jsCallback != null) {
                                jsCallback.jsCallBack("getImageList", value);
                            }
                        }
                    });
                } else {
                    // 页面通过 JavascriptInterface 回传图片列表
                    webView.loadUrl("javascript:passiveGetImageList()");
                }

            }
        }, 500);


    }

    private JsCallback createJsCallback() {
        return new JsCallback() {
            @JavascriptInterface
            @Override
            public void jsCallBack(String flag, String val) {
                switch (flag) {
                    case "getImageList":
                        if (imageListener != null) {
                            List<String> urls = null;
                            if (val != null) {
                                try {
                                    // evaluateJavascript hands the result back as JSON, parsed
                                    // here as a list of strings; a parse failure is logged and
                                    // leaves urls null.
                                    urls = JsonUtils.parseList(val.toString(), String.class);
                                } catch (Exception e) {
                                    AppLogs.logException(e);
                                }
                            }
                            if (urls != null && urls.size() > 0) {
                                imageUrls = new ArrayList<>(urls);
                            }
                            // Called even when parsing failed, with the earlier list, or null if
                            // none was ever stored.
                            imageListener.onList(imageUrls);
                        }
                        break;

                }
            }
        };
    }

    public ContentWebVew(Context context) {
        super(context);
        initWebView();
    }

    /**
     * Builds both children: the WebView, hidden and wrapping its content, and the placeholder
     * filling the frame with a 150-unit minimum height. The placeholder is added second so it
     * draws above the WebView.
     */
    protected void initWebView() {
        setBackgroundColor(ResUtils.getColor(R.color.white));
        webView = new WebVewAutoLayout(getContext());
        ViewGroup.LayoutParams webLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(webLp);
        webView.setVisibility(GONE);
        addView(webView);

        emptyView = new EmptyDataDuideUser(getContext());
        ViewGroup.LayoutParams emptyLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setMinimumHeight(ScreenUtils.scale(150));
        emptyView.setLayoutParams(emptyLp);
        emptyView.setAttachedView(webView);
        emptyView.clearDuide();
        emptyView.setVisibility(VISIBLE);
        addView(emptyView);

        //Config WebConfig
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

       
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        WebCacheConfig.getInstance().applyCacheSettings(webView,getContext());
        webSettings.setLoadWithOverviewMode(true);
        //设置是否支持缩放页面
        webSettings.setSupportZoom(true);
        //图片加载放到最后
        webSettings.setLoadsImagesAutomatically(true);

        if(Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        //web client
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        //JS client
        jsCallback = createJsCallback();
        // Page scripts reach jsCallBack through the name doutuiHelper; older platforms rely on
        // this path to return the image list.
        webView.addJavascriptInterface(jsCallback, "doutuiHelper");

        if (!TextUtils.isEmpty(pendingUrl)) {
            hasError = false;
            webView.loadUrl(pendingUrl);
        }
        //on Error
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the placeholder clears the error and reloads, so a successful retry can
                // hide it in onPageFinished.
                hasError = false;
                webView.reload();
            }
        });
    }

    /**
     * Asks the page to stop through its stopLoad script, then destroys the WebView, which must not
     * be used to load pages afterwards.
     */
    public void release(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:stopLoad()", null);
        }else {
            webView.loadUrl("javascript:stopLoad()");
        }
        webView.removeAllViews();
        webView.destroy();


    }


    public ContentWebVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public void loadUrl(String url) {
        // Clears any previous error so the next finish can hide the placeholder.
        hasError = false;
        pendingUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }


    public void setSourceIds(long channelId, long pageSource) {
        this.channelId = channelId;
        this.pageSource = pageSource;
    }
}
