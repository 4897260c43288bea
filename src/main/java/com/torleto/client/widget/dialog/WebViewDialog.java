/*
 * Shows a web page from a Note in a dialog with a close button. setParams must come first: it
 * takes the URL from the note text and a height from its version, and show returns without showing
 * when the URL is empty. Each show builds a new WebView at 80% of the screen width, strips some
 * query parameters, adds session parameters and loads the page. cancel destroys that WebView and
 * calls wakeUp on TalkDispatcher.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.json.StringUtils;
import app.net.NetworkUtils;
import com.torleto.client.R;
import com.torleto.client.entity.config.Note;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.platform.device.WebCacheConfig;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.uiBase.ScreenUtils;

/**
 * web窗口
 */
public class WebViewDialog extends BaseDialog {
	private RelativeLayout contentLayout = null;
	private String url= "";
	private int heightPx = 0;
	private ImageView closeButton;
	private RelativeLayout webContainer;
	private WebView webView;
	private Context dialogContext;
    public WebViewDialog(Context context) {
		super(context);
		// contentLayout is always null here, so only a null context stops the inflation, leaving
		// the views unset.
		if (contentLayout != null || context == null)
			return;
        dialogContext = context;
		contentLayout =  (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.note_webview, null);
		webContainer = (RelativeLayout) contentLayout.findViewById(R.id.web_container);
		closeButton = (ImageView) contentLayout.findViewById(R.id.close_button);
		bindCloseButton();
	}
    
    private void setupWebView(){
		int width = (int) (ScreenUtils.screenWidth * 0.8);
    	android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heightPx);
    	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	webContainer.setLayoutParams(params);
		webView = new WebView(dialogContext);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(HttpRequester.disableKeepAliveOnOldSdk());
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		WebCacheConfig.getInstance().applyCacheSettings(webView, getContext());

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error hides the page, and progress at 99 or more shows it again.
				webView.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links go first to TagNavigator, then to the offline dialog when there is no
				// network, and otherwise load in this view. Returning true keeps the WebView from
				// handling any link on its own.
				if(TagNavigator.openUrl(getContext(), url, true, true, null)){
					return true;
				}
				if(!NetworkUtils.isNetworkAvailable(false)){
					DialogUtils.showWirelessDialog(getContext());
					return true;
				}
				if(!StringUtils.isEmpty(url)){
					try{
						view.loadUrl(url);
					} catch (Exception e) {
		
					}
				}
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress >= 99) {
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
	 
		// A URL with '?' is rebuilt without parameters containing "stemp=", "sign=" or "wapSid=",
		// and each kept parameter is followed by '&': "a?x=1&sign=2" becomes "a?x=1&". If none
		// remain, no '?' is added. Text after any further '?' is treated the same way.
		String[] sep = url.split("\\?");
		String loadUrl;
		if(sep.length>1){
			String baseUrl = sep[0];
			boolean hasStart=false;
			for(int i=1; i< sep.length; i++){
				String[] parts=sep[i].split("&");
				
				for(int j=0; j< parts.length; j++){
					
					if(parts[j].contains("stemp=") || parts[j].contains("sign=")  || parts[j].contains("wapSid=")){
						continue;
					}
				
					if(!hasStart){
						baseUrl += "?";
						hasStart = true;
					}
		
					baseUrl += parts[j]+"&";
		
				}
			}
			loadUrl = baseUrl;
		}
		else{

			loadUrl = ApiRequests.buildUrlFromBundle(url, (Bundle) null);

		}

		webView.loadUrl(ApiRequests.appendSessionParams(loadUrl));
		webContainer.addView(webView);
		// Keeps the close button above the newly added WebView.
		closeButton.bringToFront();
	}
    
    
    private void bindCloseButton(){
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.close_button){
					cancel();
				}
			}
		};
		closeButton.setOnClickListener(listener);
	}
    
    

    @Override
	public void cancel() {
    	// Each show builds a fresh WebView, so the one from this showing is torn down here.
    	destroyWebView();
		TalkDispatcher.getInstance().wakeUp();
		super.cancel();
	}

	public void destroyWebView() {
		if (webView != null) {
			// The view loads blank content, clears its history and is removed from the container
			// before destroy. The null check makes repeated calls harmless.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			webContainer.removeView(webView);
			webView.destroy();
			webView = null;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		super.setContentView(contentLayout,new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		if(StringUtils.isEmpty(this.url))
			return;
		setupWebView();
		// Outside touches do not close the page; the close button cancels it.
		setCanceledOnTouchOutside(false);
		super.show();
	}
	
	public void setParams(Note note){
		url = note.text;
		heightPx = note.version;
		int maxHeight = (int)(ScreenUtils.screenHeight * 0.7);
		// The height is clamped to 70% of the screen: with a 1920 px screen, 0 or 2000 become 1344
		// while 500 stays.
		if(heightPx> maxHeight || heightPx < 1){    //如果高度超过屏幕70%或为0
			heightPx = maxHeight;
		}
	}
	 
}
