/*
 * Shows a WebView screen whose content is picked by an integer page type read from the launching
 * intent. init inflates the layout, requires login for some types, then wires views, click
 * handlers and web clients before loadPageByType chooses a URL and a title. Every load goes
 * through loadUrlString, which records the URL and then either shows an inline error page when
 * offline or shows the progress bar and loads. When a load finishes, a delayed handler message
 * reads a page value through a JavaScript bridge to recolour the title bar and status bar. Link
 * taps are intercepted so they never load on their own.
 */
package com.torleto.client.ui.screen;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import app.callback.CodeCallback;
import app.json.StringUtils;
import app.net.NetworkUtils;
import app.style.DrawableUtil;

import com.torleto.client.R;
import com.torleto.client.R.id;
import com.torleto.client.app.UserSession;
import com.torleto.client.natives.js.JsCallback;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.UserAgentProvider;
import com.torleto.client.platform.device.WebCacheConfig;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.AdWallTags;
import com.torleto.client.widget.MyProcessBar;
import com.torleto.client.widget.PercentProcessBar;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

public class BrowserPage extends ClientPage {
	LinearLayout container;

	/**
	 * Read from intent extra "nofince" in init, defaulting to 1; selects both the login gate in
	 * init and the branch in loadPageByType.
	 */
	private int pageType = 0;
	/**
	 * When true, updateTitle hides the toolbar row; set only by the toolbar-style branches of
	 * loadPageByType.
	 */
	private boolean toolbarShown = false;
	/**
	 * Created only by registerJsBridge, so it stays null unless jsEnabled was set; fetchTitleColor
	 * null-checks it before use.
	 */
	JsCallback jsListener = null;
	/**
	 * Must be set before updateTitle runs, because updateTitle and fetchTitleColor both read it to
	 * decide whether to use the bridge.
	 */
	private boolean jsEnabled = false;
	private View closeButton = null;
	MyProcessBar loadingBar;
	private RelativeLayout toolbar = null;
	private ImageView refreshButton = null;
	TextView titleView;
	private ImageView backButton = null;
	private ImageView forwardButton = null;
	PercentProcessBar percentBar;

	/**
	 * Pauses the WebView before the page's own pause handling; any failure is swallowed so
	 * super.markPaused always runs.
	 */
	@Override
	public void markPaused(){
		try {
			if (this.webView != null) {
				// WebView.onPause is invoked by reflection
				Method m = this.webView.getClass().getMethod("onPause");
				m.invoke(this.webView);
			}
		} catch (Exception e) {
		}
		super.markPaused();
	}
	@Override
	public void markHidden(){
		super.markHidden();
	}
	/**
	 * Mirrors markPaused: resumes the WebView first, ignores any failure, then always calls
	 * super.markResumed.
	 */
	@Override
	public void markResumed(){
		try {
			if (this.webView != null) {
				// WebView.onResume is invoked by reflection
				Method m = this.webView.getClass().getMethod("onResume");
				m.invoke(this.webView);
			}
		} catch (Exception e) {
		}
		super.markResumed();
	}


	/**
	 * Reads the value of the page element with id jtyPageTitleColor and feeds it to the bridge
	 * under that key; does nothing unless jsEnabled. On API 19 and up the result comes back
	 * through a ValueCallback; on older versions the page script calls
	 * window.doutuiHelper.jsCallBack itself, which only works after registerJsBridge has added the
	 * interface under that name.
	 */
	private void fetchTitleColor() {
		if (this.jsEnabled) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					this.webView.evaluateJavascript("javascript:document.getElementById('jtyPageTitleColor').value;",
							new ValueCallback<String>() {
						@Override
								public void onReceiveValue(String value) {
                                    // Reads the field once so the null check and the call use the
                                    // same reference.
                                    JsCallback jsCallback = BrowserPage.this.jsListener;
                                    if (jsCallback != null) {
										jsCallback.jsCallBack("jtyPageTitleColor", value);
									}

								}
							});
				} 
				else {
					this.webView
							.loadUrl("javascript:window.doutuiHelper.jsCallBack('jtyPageTitleColor',document.getElementById('jtyPageTitleColor').value);");
				}
			} 
			catch (Exception e) {
				AppLogs.logException(e);
			}
		}
	}


	private JsCallback createJsBridge() {
		return new JsCallback() {
			@JavascriptInterface
			@Override
			public void jsCallBack(final String attr, final String value) {
				switch (attr) {
				case "jtyPageTitleColor":
					if (!TextUtils.isEmpty(value)) {
						String currString = BrowserPage.this.stripQuotes(value);
						int color = DrawableUtil.parseColorOrDefault(currString, 0);
						if (color != 0) {
							BrowserPage.this.applyTitleColor(color);
						} else {
							return;
						}
					}
					break;
				}
			}

		};
	}


	/**
	 * One listener serves all four buttons, dispatching by view id. Back and forward act only when
	 * history allows, so a tap with no history does nothing. Must run after initViews, which
	 * assigns the buttons.
	 */
	private void bindClickListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case id.btnReset:
					BrowserPage.this.reloadPage();
					break;
				case id.btnClose:
					BrowserPage.this.getActivity().finish();
					break;
				case id.btnBack:
					if (BrowserPage.this.webView != null && BrowserPage.this.webView.canGoBack()) {
						BrowserPage.this.showProgress();
						BrowserPage.this.webView.goBack();
					}
					break;
				case id.btnForward:
					if (BrowserPage.this.webView != null && BrowserPage.this.webView.canGoForward()) {
						BrowserPage.this.showProgress();
						BrowserPage.this.webView.goForward();
					}
					break;
				}
			}
		};
		this.closeButton.setOnClickListener(listener);
		this.refreshButton.setOnClickListener(listener);
		this.backButton.setOnClickListener(listener);
		this.forwardButton.setOnClickListener(listener);
	}


	/**
	 * Must run before bindClickListeners, setWebClients and loadPageByType, which all dereference
	 * the fields assigned here. File access is off; wide viewport plus overview mode fits pages to
	 * the screen width; zoom is supported without the built-in controls.
	 */
	private void initViews() {
		this.container = (LinearLayout) this.findView(id.container);
		this.toolbar = (RelativeLayout) this.findView(id.toolbar);
		this.refreshButton = (ImageView) this.findView(id.btnReset);
		this.closeButton = this.findView(id.btnClose);
		this.titleView = (TextView) this.findView(id.tvTitle);
		this.backButton = (ImageView) this.findView(id.btnBack);
		this.forwardButton = (ImageView) this.findView(id.btnForward);
		this.loadingBar = (MyProcessBar) this.findView(id.progressBar);
		this.percentBar = (PercentProcessBar) this.findView(id.percentProgressBar);
		this.percentBar.setPercentVisibility(false);
		this.webView = (WebView) this.findView(id.wvMain);
		WebSettings settings = this.webView.getSettings();
		settings.setUserAgentString(UserAgentProvider.getUserAgent());
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(false);
		settings.setUseWideViewPort(true);
		WebCacheConfig.getInstance().applyCacheSettings(this.webView, this.getActivity());
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.setScrollBarStyle(33554432);
		// With multiple windows off, navigations that would open a new window stay in this
		// WebView.
		this.webView.getSettings().setSupportMultipleWindows(false);
		this.webView.requestFocus(View.FOCUS_DOWN);
	}
	/**
	 * Used by the refresh button and by the error page's retry link. Offline, it shows the
	 * wireless dialog and reloads nothing. If the WebView has no current URL yet, it loads the
	 * stored url field through loadUrlString; otherwise it reloads the current page with the
	 * progress bar shown. Any exception is logged.
	 */
	private void reloadPage() {
		try {
			if (null == this.webView) {
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(false)) {
				DialogUtils.showWirelessDialog(this.getActivity());
				return;
			}
			if (StringUtils.isEmpty(this.webView.getUrl())) {
				this.loadUrlString(url);
			} else {
				this.showProgress();
				this.webView.reload();
				this.webView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}

	/**
	 * Called from updateTitle, so each updateTitle call with jsEnabled creates a new bridge object
	 * and registers it under doutuiHelper, the name the pre-KitKat script in fetchTitleColor
	 * expects.
	 */
	private void registerJsBridge() {
		if (this.jsEnabled) {
			this.jsListener = this.createJsBridge();
			this.webView.addJavascriptInterface(this.jsListener, "doutuiHelper");
		}
	}

	/**
	 * Below 100, progress only moves the percent bar; for example, 40 sets it to 40. At 100 the
	 * bars are hidden and the title is refreshed from the URL. Message 10 is then posted with a
	 * 100 ms delay so the colour read runs through the handler after the page reports complete.
	 */
	private void setWebClients() {
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					BrowserPage.this.showWebView();
					if (!StringUtils.isEmpty(view.getUrl())) {
						Uri url = Uri.parse(view.getUrl());
						BrowserPage.this.updateTitleFromUri(url);
						BrowserPage.this.handler.sendEmptyMessageDelayed(10, 100L);
					}
				} else {
					BrowserPage.this.percentBar.setPercent(newProgress);
				}
			}


			// Only titles shorter than 20 characters are kept; a 25-character title leaves the
			// previous pageTitle in place. Passing null skips the mini_title lookup, so the choice
			// is between pageTitle and the configured title.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (title.length() < 20) {
					BrowserPage.this.pageTitle = title;
				}
				BrowserPage.this.updateTitleFromUri((Uri) null);
				super.onReceivedTitle(view, title);
			}
		});
		this.webView.setWebViewClient(new WebViewClient() {

			// Replaces whatever partially loaded with the inline failure page, then shows either a
			// tip or the wireless dialog.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				BrowserPage.this.showWebView();
				BrowserPage.this.showErrorPage();
				BrowserPage.this.showNetworkError();
			}

			// Returns true on every path, so the WebView never follows a link by itself. The
			// ?reset check comes first so the error page's retry link reloads the stored URL
			// instead of navigating. TagNavigator then gets a chance to handle the URL. Anything
			// else goes through loadUrlString, which applies the offline check, progress bar and
			// title update.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.endsWith("?reset")) {
					BrowserPage.this.reloadPage();
					return true;
				}
				if (TagNavigator.openUrl(BrowserPage.this.getActivity(), url, true, true, BrowserPage.this.tagCallback)) {
					return true;
				}

				if (NetworkUtils.isNetworkAvailable(false)) {
					if (!StringUtils.isEmpty(url)) {
						try {
							// A failing load here is ignored; the method still returns true.
							BrowserPage.this.loadUrlString(url);
						} catch (Exception e) {
						}
					}
				} 
				else {
					DialogUtils.showWirelessDialog(BrowserPage.this.getActivity());
				}
				return true;
			}
		});
	}

	/**
	 * Chooses between a tip and the wireless dialog depending on what NetworkUtils reports.
	 */
	void showNetworkError() {
		if (NetworkUtils.isNetworkAvailable(true)) {
			Dialogs.showTip(this.getActivity(), 2131690284);
		} else {
			DialogUtils.showWirelessDialog(this.getActivity());
		}
	}

	/**
	 * Each branch sets a URL and a title, then calls updateTitle. Branches 0, 12, 17, 19 to 21 and
	 * 27 to 38 also clear keepTitle and set toolbarShown and jsEnabled, so the page's own short
	 * title can replace the configured one, the toolbar is hidden and the bridge is registered.
	 * These flags must be set before updateTitle, which reads them. A pageType with no branch
	 * loads nothing.
	 */
	private void loadPageByType() {
		switch (this.pageType) {
		case 0:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(this.url);
			// Type 0 falls back to a fixed string when the intent supplied no urlTitle.
			if (StringUtils.isEmpty(title)) {
				title = ResUtils.getString(2131691058);
			}
			this.updateTitle();
			break;
		case 1:
			this.loadUrlString(ApiRequests.getUserAgreementUrl());
			title = ResUtils.getString(2131691044);
			this.updateTitle();
			break;
		case 2:
			this.loadUrlString(ApiRequests.getHelpUrl());
			this.webView.reload();
			title = ResUtils.getString(2131691039);
			this.updateTitle();
			break;
		case 3:
			this.loadUrlString(ApiRequests.getRechargeRemarkUrl());
			title = ResUtils.getString(2131691059);
			this.updateTitle();
			break;
		case 4:
			this.loadUrlString(ApiRequests.getMemberAgreementUrl());
			title = ResUtils.getString(2131691055);
			this.updateTitle();
			break;
		case 5:
			this.loadUrlString(ApiRequests.getContactUrl());
			title = ResUtils.getString(2131691050);
			this.updateTitle();
			break;
		case 6:
			this.loadUrlString(ApiRequests.getIntroductionUrl());
			title = ResUtils.getString(2131691054);
			this.updateTitle();
			break;
		case 7:
			this.loadUrlString(ApiRequests.getGoldBeanDescribeUrl());
			title = ResUtils.getString(2131691053);
			this.updateTitle();
			break;
		case 8:
			this.loadUrlString(ApiRequests.getBillingLogUrl());
			title = ResUtils.getString(2131691049);
			this.updateTitle();
			break;
		case 9:
			this.loadUrlString(ApiRequests.getExtractProfitDescribeUrl());
			title = ResUtils.getString(2131691052);
			this.updateTitle();
			break;
		case 10:
			this.loadUrlString(ApiRequests.getUserDisclaimerUrl());
			title = ResUtils.getString(2131691063);
			this.updateTitle();
			break;
		case 11:
			this.loadUrlString(ApiRequests.getNoticeUrl());
			title = ResUtils.getString(2131691056);
			this.updateTitle();
			break;
		case 12:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			title = ResUtils.getString(2131691064);
			this.updateTitle();
			// The uid extra defaults to the signed-in user's id.
			this.loadUrlString(ApiRequests.getUserLevelInfoUrl(this.getIntent().getLongExtra("uid", UserSession.userId.longValue())));
			break;
		case 13:
			this.loadUrlString(ApiRequests.getVipPrivilegeItemUrl(this.getIntent().getLongExtra("id", 0L)));
			title = ResUtils.getString(2131691065);
			this.updateTitle();
			break;
		case 14:
			this.loadUrlString(ApiRequests.getOpenVipRemarkUrl());
			title = ResUtils.getString(2131691057);
			this.updateTitle();
			break;
		case 15:
			this.loadUrlString(ApiRequests.getLevelRemarkUrl());
			title = ResUtils.getString(2131691064);
			this.updateTitle();
			break;
		case 16:
			title = ResUtils.getString(2131691066);
			this.updateTitle();
			this.loadUrlString(ApiRequests.getVipYearRemarkUrl());
			break;
		case 17:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			title = ResUtils.getString(2131690404);
			this.updateTitle();
			this.loadUrlString(ApiRequests.getRoutineTaskUrl());
			// The ActionDialog appears only when the intent's type extra is 1 and the
			// TipsPreferences flag is false.
			if (this.type == 1 && !TipsPreferences.isTaskListTip()) {
				new ActionDialog(this.getContext(), 7).show();
			}
			break;
		case 18:
			this.loadUrlString(ApiRequests.getPaperPublishRuleUrl());
			title = ResUtils.getString(2131691051);
			this.updateTitle();
			break;
		case 19:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			title = ResUtils.getString(2131689513);
			this.updateTitle();
			this.loadUrlString(ApiRequests.getSeekGoddessUrl());
			break;
		case 20:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			title = ResUtils.getString(2131689514);
			this.updateTitle();
			this.loadUrlString(ApiRequests.getFemaleRightUrl());
			break;
		case 21:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			title = ResUtils.getString(2131690445);
			this.updateTitle();
			this.loadUrlString(ApiRequests.getShareAppUrl());
			break;
		case 22:
			this.loadUrlString(ApiRequests.getSignInRemarkUrl());
			title = ResUtils.getString(2131690995);
			this.updateTitle();
			break;
		case 23:
			this.loadUrlString(ApiRequests.getDynamicExpUrl());
			title = ResUtils.getString(2131691344);
			this.updateTitle();
			break;
		case 24:
			this.loadUrlString(ApiRequests.getGuardRemarkUrl());
			title = ResUtils.getString(2131690263);
			this.updateTitle();
			break;
		case 25:
			this.loadUrlString(ApiRequests.getCallMissTipUrl());
			title = ResUtils.getString(2131690554);
			this.updateTitle();
			break;
		case 26:
			this.loadUrlString(ApiRequests.getPaperOriginalUrl());
			title = ResUtils.getString(2131690036);
			this.updateTitle();
			break;
		case 27:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getGiftWeekRankUrl());
			title = ResUtils.getString(2131691616);
			this.updateTitle();
			break;
		case 28:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getRobRoutineTaskUrl());
			title = ResUtils.getString(2131689626);
			this.updateTitle();
			break;
		case 29:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getUserTagIndex1Url());
			title = ResUtils.getString(2131689531);
			this.updateTitle();
			break;
		case 30:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getUserTagIndex2Url());
			title = ResUtils.getString(2131689531);
			this.updateTitle();
			break;
		case 31:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getUserTagIndex3Url());
			title = ResUtils.getString(2131689531);
			this.updateTitle();
			break;
		case 32:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getUserTagIndex4Url());
			title = ResUtils.getString(2131689531);
			this.updateTitle();
			break;
		case 33:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getJifenIndexUrl());
			title = ResUtils.getString(2131689611);
			this.updateTitle();
			break;
		case 34:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getSpecificationUrl());
			title = ResUtils.getString(2131689617);
			this.updateTitle();
			break;
		case 35:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getDisclaimerUrl());
			title = ResUtils.getString(2131689616);
			this.updateTitle();
			break;
		case 36:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getUserGmCenterUrl());
			title = ResUtils.getString(2131690400);
			this.updateTitle();
			break;
		case 37:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getSocialSettingsUrl());
			title = ResUtils.getString(2131690937);
			this.updateTitle();
			break;
		case 38:
			this.keepTitle = false;
			this.toolbarShown = true;
			this.jsEnabled = true;
			this.loadUrlString(ApiRequests.getAnchorApplyUrl());
			title = ResUtils.getString(2131690398);
			this.updateTitle();
			break;
		}
	}

	/**
	 * Hides both progress bars along with making the WebView visible.
	 */
	void showWebView() {
		this.webView.setVisibility(View.VISIBLE);
		this.loadingBar.setVisibility(View.GONE);
		this.percentBar.setVisibility(View.GONE);
	}

	/**
	 * Stores the URL before the network check, so an offline attempt can still be retried by
	 * reloadPage later.
	 */
	private void loadUrlString(String urlString) {
		this.url = urlString;
		if (!NetworkUtils.isNetworkAvailable(false)) {
			this.showWebView();
			this.showErrorPage();
			DialogUtils.showWirelessDialog(this.getActivity());
		} else {
			this.loadUri(Uri.parse(urlString));
		}
	}

	/**
	 * Colours the title bar and the status bar with the same value.
	 */
	private void applyTitleColor(int color) {
		this.findView(id.top_title_bar).setBackgroundColor(color);
		StatusBarUtils.setStatusBarColorOpaque(this.getActivity(), color);
	}

	/**
	 * The retry link points at ?reset, which shouldOverrideUrlLoading turns into reloadPage.
	 */
	private void showErrorPage() {
		this.webView.loadDataWithBaseURL(null, "<html><head><meta http-equiv='Content-Type' content='text/html;charset=utf-8'/></head><m_body>加载失败了<a href='?reset'>刷新重试</a></m_body></html>",
				"text/html", "utf-8", null);
	}
	/**
	 * Resets to 0 before showing, so a new load does not start from the previous load's
	 * percentage.
	 */
	void showProgress() {
		this.percentBar.setPercent(0);
		this.percentBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the configured title, then registers the bridge and hides the toolbar when the current
	 * flags call for it.
	 */
	void updateTitle() {
		this.titleView.setText(title);
		if (this.jsEnabled) {
			this.registerJsBridge();
		}

		if (this.toolbarShown) {
			this.setToolbarVisible(false);
		}
	}

	public BrowserPage(EntityActivity activity) {
		super(activity);
	}

	/**
	 * Updates the title before loading, so a mini_title query parameter appears at once rather
	 * than after the page responds.
	 */
	private void loadUri(Uri uri) {
		if (uri == null) {
			return;
		}
		this.showProgress();
		this.updateTitleFromUri(uri);
		this.webView.loadUrl(uri.toString());
	}

	private void setToolbarVisible(boolean visible) {
		this.toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	// evaluateJavascript returns the value wrapped in quotes
	public String stripQuotes(String text) {
		// Drops the first character if the text contains any quote, then the last character if a
		// quote is still present. Example: "\"#fff\"" becomes "#fff\"" and then "#fff".
		String currString = text;
		if (currString.indexOf("\"") > -1) {
			currString = currString.substring(1);
		}
		if (currString.lastIndexOf("\"") > -1) {
			currString = currString.substring(0, currString.length() - 1);
		}
		return currString;
	}
	/**
	 * Read from intent extra "type", defaulting to 0; used only by branch 17 of loadPageByType.
	 */
	int type = 0;
	/**
	 * Detaches the WebView from its container and destroys it; any exception is ignored.
	 */
	@Override
	public void create() {
		try {
			this.container.removeView(this.webView);
			this.webView.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * Passed to TagNavigator.openUrl. Worker id 0 with a ServerTag item sends the tag to
	 * AdWallTags.isAdWall; anything else is ignored.
	 */
	CodeCallback tagCallback = new CodeCallback() {
		@Override
		public void onCode(int workerId, Object item) {
			if (workerId == 0 && item != null && item instanceof ServerTag) {
				AdWallTags.isAdWall((ServerTag) item);
			}
		}
	};
	/**
	 * Runs in order: inflate, read extras, gate on login, set up views and clients, load. For
	 * types 8, 17, 19, 20 and 21, a false result from requireLogin returns before any view is set
	 * up, so nothing loads. Only type 0 takes its title and URL from the intent extras.
	 */
	@Override
	public void init(Object obj) {
		this.inflateLayout(R.layout.m_browserpage);
		if (this.getIntent() != null) {
			this.pageType = this.getIntent().getIntExtra("nofince", 1);
		}
		this.type = this.getIntent().getIntExtra("type", 0);
		switch (this.pageType) {
		case 8:
		case 17:
		case 19:
		case 20:
		case 21:
			if (!UserSession.requireLogin(this.getActivity(), true, true, 0)) {
				return;
			}
			break;
		}

		if (this.pageType == 0) {
			title = this.getIntent().getStringExtra("urlTitle");
			url = this.getIntent().getStringExtra("url");
		}
		this.initViews();
		this.bindClickListeners();
		this.setWebClients();
		this.loadPageByType();
	}

	/**
	 * Stops any in-progress load; failures are ignored so super.markStopped always runs.
	 */
	@Override
	public void markStopped() {
		try {
			this.webView.stopLoading();
		} catch (Exception e) {
		}
		super.markStopped();
	}


	/**
	 * True by default, which keeps the configured title; the toolbar-style branches clear it so
	 * the page's own title can show.
	 */
	private boolean keepTitle = true;
	String title = "";
	/**
	 * Last title under 20 characters reported by onReceivedTitle.
	 */
	String pageTitle = "";
	WebView webView = null;
	/**
	 * Precedence is a non-empty mini_title query parameter, then pageTitle when keepTitle is false
	 * and pageTitle is non-empty, then title. Example: a URL whose query has mini_title=Rank shows
	 * "Rank". Non-hierarchical URIs skip the query lookup.
	 */
	private void updateTitleFromUri(Uri uri) {
		String currString = null;
		if (uri != null && uri.isHierarchical()) {
			currString = uri.getQueryParameter("mini_title");
		}
		if (StringUtils.isEmpty(currString)) {
			if (!this.keepTitle && !StringUtils.isEmpty(this.pageTitle)) {
				this.titleView.setText(this.pageTitle);
			} else {
				this.titleView.setText(this.title);
			}
		} else {
			this.titleView.setText(currString);
		}
	}
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built this page. Message 10 comes from onProgressChanged and reads the title colour;
	 * message 1 loads the string form of msg.obj.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				BrowserPage.this.fetchTitleColor();
				break;
			case 1:
				BrowserPage.this.webView.loadUrl(msg.obj.toString());
				break;
			}
		}
	};
	/**
	 * Last URL given to loadUrlString, or the intent's url for type 0; reloadPage falls back to it
	 * when the WebView has no current URL.
	 */
	String url = null;
}
