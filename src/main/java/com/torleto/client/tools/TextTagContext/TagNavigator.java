package com.torleto.client.tools.TextTagContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.widget.TextView;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.config.Note;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.task.talk.TalkSender;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.PermissionSettings;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewClassType;
import com.torleto.client.uiBase.ViewType;
import com.torleto.jtycore.R;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.tools.WhiteListHelper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 标签指向管理者与应用打开工具
 * 
 */

public class TagNavigator {

	public static boolean isAppLink(String url) {
		if (url.startsWith(getSchemePrefix()))
			return true;
		if (url.startsWith(getAppFlavor() + "://"))
			return true;
		return false;
	}

	/**
	 * This value drives every isXxxApp predicate and the second prefix form accepted by isAppLink.
	 */
	public static String getAppFlavor() {
		return AppContext.appName;
	}

	public static String getSchemePrefix() {
		return getScheme() + "://";
	}

	public static String getScheme() {
		return"doutui";
	}

	/**
	 * Each predicate is an exact, case-sensitive equals against a literal, so a null flavor gives
	 * false. At most one can be true; when none matches, every flavor-specific branch below is
	 * skipped.
	 */
	private static boolean isDoucahtApp(){
		return "doucaht".equals(getAppFlavor());
	}
	private static boolean isDoutuiApp(){
		return "doutui".equals(getAppFlavor());
	}
	private static boolean isDravirixApp(){
		return "dravirix".equals(getAppFlavor());
	}

	/**
	 * 为标签文本增加一个超链接
	 */
	public static String wrapLinkTag(ServerTag tag, String text) {
		// A null text becomes empty, so the markup never contains the word "null".
		if (text == null)
			text = "";
		return "<" + getScheme() + " link=\"" + getSchemePrefix()+ tag.name()
				+ "\">" + text + "</" + getScheme() + ">";
	}
	/**
	 * 获得Tab位置，用于打开主界面
     */
	public static int getTabIndex(ServerTag tag){
		// The index returned here is what openTagAndRefresh passes to openMainTab. NONE, an
		// unknown flavor, or a tag not listed for the current flavor all fall through to -1, since
		// the switches have no default. For example, open_main_chat gives 2 under isDravirixApp
		// and 3 under the other two flavors.
		if(!tag.equals(ServerTag.NONE)){
			if(isDravirixApp()){
				switch(tag){
					case open_main_ta :
						return 0;
					case open_main_dynamic :
					case open_cpIndex:
						return 1;
					case open_main_chat :
						return 2;
				}
			}
			else if(isDoucahtApp()){
				switch(tag){
					case open_main_ta :
						return 0;
					case open_main_dynamic :
					case open_main_community :
					case open_main_coteric :
						return 1;
					case open_main_chat :
						return 3;
					case open_main_rank :
						return 2;
					case open_main_me :
						return 4;
				}
			}
			else if(isDoutuiApp()){
				switch(tag){
					case open_main_ta :
						return 2;
					case open_main_dynamic :
						return 0;
					case open_main_chat :
						return 3;
					case open_main_coteric :
						return 1;
					case open_main_me :
						return 4;
				}
			}
		}
		return -1;
	}

	/**
	 * 处理文本中的链接
	 * @return 是否处理了链接
	 */
	public static boolean handleLinkSpans(Context context, TextView target) {
		// getSpannableText returns null when the text is a SpannableStringBuilder, so the first
		// branch edits that builder in place. The second branch works on a copy. The method
		// returns true only when handleUrlSpans reports a change and the view's text has been
		// replaced. Any other text class returns false.
		SpannableString mSpannableString = TagNavigator.getSpannableText(target);
		// The check is exact class equality, not instanceof, so subclasses of
		// SpannableStringBuilder are not handled here.
		if (mSpannableString == null && target.getText().getClass().equals(SpannableStringBuilder.class)) {
			boolean modifyLinks = false;
			SpannableStringBuilder builder = (SpannableStringBuilder) target
					.getText();
			URLSpan[] currentSpans = builder.getSpans(0, builder.length(),
					URLSpan.class);
			if(currentSpans != null && currentSpans.length > 0){
				modifyLinks = TextTagUtils.handleUrlSpans(context, builder, currentSpans);
				if(modifyLinks){
					// The edited builder is handed back to the view only when handleUrlSpans
					// reports that it changed something.
					target.setText(builder);
					return true;
				}
			}
		}else if(mSpannableString != null){
			SpannableStringBuilder builder = new SpannableStringBuilder();
			boolean modifyLinks = false;
			URLSpan[] currentSpans = mSpannableString.getSpans(0, mSpannableString.length(), URLSpan.class);
			if(currentSpans != null && currentSpans.length > 0){
				// The spans are processed on a new builder, so the view's current text stays as it
				// is unless modifyLinks turns true and setText replaces it.
				builder = new SpannableStringBuilder(mSpannableString);
				modifyLinks = TextTagUtils.handleUrlSpans(context, builder, currentSpans);
			}
			if(modifyLinks){
				target.setText(builder);
				return true;
			}
		}
		return false;
	}

	/*************************************************************************************************************
	 *                         外部调用接口
	 *************************************************************************************************************/

	/**
	 * 执行标签动作
	 * 
	 * @param context
	 * @param tag 标签
	 * @param o 参数（Intent或String）
	 */
	public static void openTag(Context context, ServerTag tag, Object o) {
		openTag(context, tag, o, null);
	}
	/**
	 * Same as the three-argument openTag: it dispatches without a callback.
	 */
	public static void navigate(Context context, ServerTag tag, Object o) {
		openTag(context, tag, o, null);
	}
	/**
	 * The switch is on the enum's ordinal, so every case number depends on the declaration order
	 * of ServerTag constants. Adding or reordering constants changes which branch runs.
	 * handler.onCode(0, tag) runs only after a case that breaks. Cases that return skip it, unless
	 * they passed the handler into a recursive call.
	 */
	public static void openTag(Context context, ServerTag tag, Object o, CodeCallback handler) {
		// This holds the caller's Intent when o is one. Several cases mutate that same object
		// before passing it on.
		Intent intent = null;
		// 按ServerTag的序号分派
		switch (tag.ordinal()) {
			//------------------------------切换Tab标签(开始)-------------------------------
			case 97 : // open_main_ta
				// The three flavors differ here. One opens a recommend view, one switches tab
				// through openTagAndRefresh, and the third clears the activity stack and then
				// posts two EventBus events.
				if(isDoucahtApp()){
					ActivityNavigator.getInstance().open(ViewType.VDouTaRecommend, context, IntentFactory.intentForKind(1));
				}else if(isDravirixApp()){
					openTagAndRefresh(context, tag);
				}else if(isDoutuiApp()){

					ActivityStackBase.getInstance().finishAll(false);
					Intent switchTab = new Intent();
					switchTab.putExtra( "nofince", 171);
					// Under isDoutuiApp, getTabIndex(open_main_ta) is 2, so the "type" extra
					// carries 2.
					switchTab.putExtra("type",TagNavigator.getTabIndex(ServerTag.open_main_ta));
					EventBus.getInstance().post(169, switchTab);

					Intent recommend = new Intent();
					recommend.putExtra( "nofince", 174);
					EventBus.getInstance().post(172, recommend);
				}
				break;
			case 87 : // open_main_dynamic
				// The tab switch and stack clearing happen first. Only then is the flavor-specific
				// event posted.
				openTagAndRefresh(context, tag);
				if(isDoucahtApp()){
					Intent event = new Intent();
					event.putExtra( "nofince", 171);
					EventBus.getInstance().post(196, event);
				}else if(isDravirixApp()){
					Intent event = new Intent();
					event.putExtra( "nofince", 171);
					EventBus.getInstance().post(189, event);
				}

				break;
			case 85 : // open_main_community
				openTagAndRefresh(context, tag);
				if(isDoucahtApp()){
					Intent event = new Intent();
					event.putExtra( "nofince", 173);
					EventBus.getInstance().post(196, event);
				}
				break;
			// This case only switches tab. The index comes from getTabIndex and is -1 when the tag
			// is not mapped for the flavor.
			case 88 :
				openTagAndRefresh(context, tag);
				break;
			// Only isDoucahtApp acts here. For other flavors nothing opens, but the handler is
			// still called after the break.
			case 90:
				if(isDoucahtApp()){
					openTagAndRefresh(context, tag);
					Intent event = new Intent();
					event.putExtra( "nofince", 170);
					EventBus.getInstance().post(196, event);
				}
				break;
			case 84 : // open_main_me
				// isDravirixApp opens a separate screen instead of a main tab. Every other flavor,
				// including an unmatched one, switches tab.
				if(isDravirixApp()){
					ActivityNavigator.getInstance().open(ViewType.VMainMe, context, null);
				}
				else
					openTagAndRefresh(context, tag);
				break;
			case 89: // open_main_rank
				if(isDravirixApp())
					ActivityNavigator.getInstance().open(ViewType.VMainRank, context, null);
				else if(isDoutuiApp())
					ActivityNavigator.getInstance().open(ViewType.VRank, context, null);
				else if(isDoucahtApp()){
					openTagAndRefresh(context, tag);
				}
				break;
			// Under isDravirixApp no tab switch happens, even though getTabIndex maps this tag to
			// 1 for that flavor.
			case 86: // open_cpIndex
				if(!isDravirixApp())
					openTagAndRefresh(context, tag);
				if(isDoucahtApp()){
					Intent event = new Intent();
					event.putExtra( "nofince", 172);
					EventBus.getInstance().post(196, event);
				}
				break;
			//------------------------------切换Tab标签(结束)-------------------------------

			case 10: // open_webSite
				// The URL comes from the Intent's "url" extra, or from o itself when o is a
				// String. When o is an Intent, its remaining extras, minus title, sign, stemp and
				// wapSid, are merged in through buildUrlFromBundle. The result opens in an
				// external viewer via ACTION_VIEW.
				try{
					String url = "";
					if(o != null){
						if(o instanceof Intent)
							intent = (Intent)o;
						if(intent != null)
							url = intent.getStringExtra("url");
						else if(o instanceof String)
							url = (String)o;
						Bundle bundle = intent != null ? intent.getExtras() : null;
						if(bundle != null && bundle.size() > 0){
							// The loop repeats the same four removals; after the first pass they
							// find nothing more to remove.
							for(int i = 0; i< bundle.size(); i++){
								if(bundle.containsKey("title")){
									bundle.remove("title");
								}
								if(bundle.containsKey("sign")){
									bundle.remove("sign");
								}
								if(bundle.containsKey("stemp")){
									bundle.remove("stemp");
								}
								if(bundle.containsKey("wapSid")){
									bundle.remove("wapSid");
								}
							}
						}
						if(bundle != null && bundle.size() > 0)
							url = ApiRequests.buildUrlFromBundle(url, bundle);
					}
					// An empty URL opens nothing. Any exception, such as no activity handling
					// ACTION_VIEW, is swallowed, and the handler is still called after the break.
					if(!TextUtils.isEmpty(url)) {
						Intent target = new Intent();
						target.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						target.setData(uri);
						context.startActivity(target);
					}
				}catch(Exception ex){}
				break;
			// This uses the same extra stripping and URL building as the external case. A "target"
			// extra of "blank" sends the URL to an external viewer; any other value opens it in
			// VReadData with the Intent's "title".
			case 9:
				try{
					if(o != null){
						if(o instanceof Intent)
							intent = (Intent)o;
						Bundle bundle = intent != null ? intent.getExtras() : null;
						if(bundle != null && bundle.size() > 0){
							for(int i = 0; i< bundle.size(); i++){
								if(bundle.containsKey("title")){
									bundle.remove("title");
								}
								if(bundle.containsKey("sign")){
									bundle.remove("sign");
								}
								if(bundle.containsKey("stemp")){
									bundle.remove("stemp");
								}
								if(bundle.containsKey("wapSid")){
									bundle.remove("wapSid");
								}
							}
						}
						String url = bundle != null && bundle.size() > 0 ?
								ApiRequests.buildUrlFromBundle(intent.getStringExtra("url"), bundle) : (intent != null ? intent.getStringExtra("url") : (o instanceof String ? (String) o : null));
						if(intent != null){
							String urlType = intent.getStringExtra("target");
							if("blank".equals(urlType)){
								Intent target = new Intent();
								target.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(url);
								target.setData(uri);
								context.startActivity(target);
							}else{
								intent = IntentFactory.intentForUrl(intent.getStringExtra("title"), url);
								ActivityNavigator.getInstance().open(ViewType.VReadData, context, intent);
							}
						}else{
							// When a bare String was passed there is no title, so the in-app view
							// opens with a null title.
							if(o instanceof String){
								intent = IntentFactory.intentForUrl(null, url);
								ActivityNavigator.getInstance().open(ViewType.VReadData, context, intent);
							}
						}
					}
				}catch(Exception ex){}
				break;
			case 26:
				try{
					if(o != null){
						if(o instanceof Intent)
							intent = (Intent)o;
					}
				}catch(Exception ex){}
				break;

			// Without an Intent, the method recurses with the current user's id at index 0 and
			// returns. The handler therefore fires once, from the inner call.
			case 20 : // open_userInfo
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
					ActivityNavigator.getInstance().open(ViewType.VShowUserInfo, context, intent);
				}else{
					openTag(context, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(UserSession.userId, 0), handler);
					return;
				}
				break;
			case 19 :
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
					ActivityNavigator.getInstance().open(ViewType.AChating, context, intent);
				}
				break;
			// Under isDoutuiApp this opens login for a result, with request code 168, so context
			// must be an Activity. Other flavors redirect to open_new_reg. Both paths return, so
			// the handler passed here is never called.
			case 4 : // open_login
				if(isDoutuiApp()) {
					if(o != null && o instanceof Intent)
						intent = (Intent) o;
					ActivityNavigator.getInstance().openForResult(ViewType.VLogin, (Activity) context, intent, 168);
					return;
				}
				openTag(context, ServerTag.open_new_reg, IntentFactory.intentSourceIndex(0 ,0, null));
				return;
			// Under isDoutuiApp this opens VLoginReg with request code 175. Otherwise it opens the
			// class supplied by the AppContext callback with request code 173. Both casts require
			// an Activity context.
			case 3:
				if(o != null && o instanceof Intent)
					intent = (Intent)o;
				if(isDoutuiApp()) {
					ActivityNavigator.getInstance().openForResult(ViewType.VLoginReg, (Activity) context, intent, 175);
					break;
				}
				ActivityNavigator.getInstance().openClassForResult(AppContext.getInstance().callback.getViewClass(ViewClassType.UiNewRegisiterGroup),
						(Activity) context, intent, 173);
				break;
			// This case and the next behave the same as the non-isDoutuiApp path above.
			case 5: {
				if(o != null && o instanceof Intent)
					intent = (Intent)o;
				ActivityNavigator.getInstance().openClassForResult(AppContext.getInstance().callback.getViewClass(ViewClassType.UiNewRegisiterGroup),
						(Activity) context, intent, 173);
			}
			break;
			case 6: {
				if(o != null && o instanceof Intent)
					intent = (Intent)o;
				ActivityNavigator.getInstance().openClassForResult(AppContext.getInstance().callback.getViewClass(ViewClassType.UiNewRegisiterGroup),
						(Activity) context, intent, 173);
			}
			break;
			// Both tags open the gallery for a result with request code 176, with or without a
			// caller Intent.
			case 33:
			case 34:
				if(o != null && o instanceof Intent)
					intent = (Intent)o;
				ActivityNavigator.getInstance().openForResult(ViewType.AGALLERY, (Activity) context, intent, 176);
				break;
			case 29 : // open_money_recharge_vip
				if(o != null && o instanceof Intent)
					intent = (Intent)o;
				ActivityNavigator.getInstance().open(ViewType.AMoneyRecharge, context, intent);
				break;
			// The plain recharge screen opens when "target" is "go" or when "type" is at most 0; a
			// missing or unparsable type counts as 0. Otherwise NavRouter dispatches with that
			// type. For example, type "1" with no target goes to NavRouter with type 1, or with
			// type 2 under isDravirixApp.
			case 30 : // open_vip
				//进入会员充值页 --中间入口
				if(o != null && o instanceof Intent)
					intent = (Intent) o;
				if(intent != null){
					String target = intent.getStringExtra("target");
					int type = StringUtils.parseInt(intent.getStringExtra("type") , Integer.valueOf(0));
					if((!StringUtils.isEmpty(target) && "go".equals(target)) || type <= 0){
						if(intent != null){
							// The screen opened next receives the Intent without its "target"
							// extra.
							intent.removeExtra("target");
						}
						ActivityNavigator.getInstance().open(ViewType.AMemberRecharge, context, intent);
					}else{
						if (isDravirixApp() && type == 1) {
							type = 2;
						}
						String title = intent.getStringExtra("title");
						NavRouter.NavContext navContext = new NavRouter.NavContext();
						navContext.context = context;
						navContext.type = type;
						if (!StringUtils.isEmpty(title)) {
							navContext.title = title;
						}
						NavRouter.dispatch(intent, ServerTag.open_vip, navContext);
					}
				}else {
					ActivityNavigator.getInstance().open(ViewType.AMemberRecharge, context, null);
				}
				break;
			// A missing Intent is replaced by an empty one. The activity class is resolved through
			// the AppContext callback and started for a result, with request code 170, on an
			// Activity context.
			case 14:
				if(o != null && o instanceof Intent)
					intent = (Intent) o;
				else
					intent = new Intent();
				intent.setClass(context, AppContext.getInstance().callback.getViewClass(ViewClassType.PhotoAlbumActivity));
				((Activity)context).startActivityForResult(intent, 170);
				break;
			case 25: // open_resume_edit
				if(o != null && o instanceof Intent)
					intent = (Intent)o;
				// The return value of requireLogin is not used. The edit screen opens with a null
				// Intent rather than the caller's.
				UserSession.requireLogin(context,true,true,3);
				ActivityNavigator.getInstance().open(ViewType.VUserInfoEdit, context, null);
				break;
			// This case and the simple ones that follow differ only in the code passed to
			// intentForNofince. Each opens VReadData.
			case 21://常规任务
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(8));
				break;
			case 22://新手任务
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(7));
				break;
			case 23:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(3));
				break;
			case 24:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(9));
				break;
			case 16:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(1));
				break;
			case 7:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(2));
				break;
			case 15:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(10));
				break;
			case 55:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(6));
				break;
			case 56:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(5));
				break;
			case 8:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(17));
				break;
			case 57:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(15));
				break;
			case 61:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(18) );
				break;
			case 116:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(25) );
				break;
			case 62:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(23) );
				break;
			case 63:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(26) );
				break;
			case 65:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(21) );
				break;
			case 67:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(19) );
				break;
			case 66:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(20) );
				break;
			case 64:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(20) );
				break;
			// A missing "uid" leaves 0, and an unparsable one gives -1. Both fall back to the
			// current user. For example, "uid"="abc" parses to -1, which becomes
			// UserSession.userId.
			case 17: {
				long readUserId = 0L;
				if(o != null && o instanceof Intent){
					readUserId = StringUtils.parseLong(((Intent) o).getStringExtra("uid"), -1L);
				}
				if(readUserId <= 0){
					readUserId = UserSession.userId;
				}
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForUserNofince(readUserId));
				break;
			}
			// When the id is missing, unparsable or not positive, nothing opens, but the handler
			// is still called.
			case 18: {
				long dataId = 0L;
				if(o != null && o instanceof Intent){
					dataId = StringUtils.parseLong(((Intent) o).getStringExtra("id"), 0L);
				}
				if(dataId > 0){
					ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForIdString(dataId));
				}
				break;
			}
			case 11:
				ActivityNavigator.getInstance().open(ViewType.AProperty, context, IntentFactory.defaultIntent());
				break;
			case 32://微信号
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(11) );
				break;
			case 101:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(27) );
				break;
			case 102:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(28) );
				break;
			case 103:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(29) );
				break;
			case 104:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(30) );
				break;
			case 105:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(31) );
				break;
			case 91:
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateSound, context, null);
				break;
			case 75:
				if(!isDravirixApp())
					ActivityNavigator.getInstance().open(ViewType.ACoterieContribute, context, null);
				break;
			case 74:
				if(!isDravirixApp())
					ActivityNavigator.getInstance().open(ViewType.VMyPublishList, context, null);
				break;
			case 76:
				ActivityNavigator.getInstance().open(ViewType.ADynamicContribute, context, null);
				break;
			// A ShareInfo is filled from the Intent's extras. When the tag equals invite_app, the
			// "sms" extra is attached and the share type stays the one named by "type". Otherwise
			// the type is overridden with boardPanel. Without an Intent, only invite_app shares,
			// passing null info.
			case 68:
				if(o != null && o instanceof Intent){
					ShareInfo shareInfo = new ShareInfo();
					intent = (Intent)o;
					shareInfo.setPageUrl(intent.getStringExtra("imgUrl"));
					shareInfo.setTitle(intent.getStringExtra("url"));
					shareInfo.setContent(intent.getStringExtra("title"));
					shareInfo.setLinkUrl(intent.getStringExtra("resume"));
					shareInfo.setImageUrl(intent.getStringExtra("content"));
					shareInfo.setShareTypeByName(intent.getStringExtra("type"));
					if(tag.equals(ServerTag.invite_app)) {
						shareInfo.setExtra(intent.getStringExtra("sms"));
						AppContext.getInstance().callback.share(context, shareInfo);
					} else {
						shareInfo.setShareType(ShareTypeModel.boardPanel);
						AppContext.getInstance().callback.share(context, shareInfo);
					}
				} else {
					if(tag.equals(ServerTag.invite_app)){
						AppContext.getInstance().callback.share(context,(ShareInfo) null);
					}
				}
				break;
			// Unlike the previous case, this one always attaches "sms" and forces boardPanel. It
			// shares null info when no Intent is given.
			case 69:
				if(o != null && o instanceof Intent){
					ShareInfo shareInfo = new ShareInfo();
					intent = (Intent)o;
					shareInfo.setPageUrl(intent.getStringExtra("imgUrl"));
					shareInfo.setTitle(intent.getStringExtra("url"));
					shareInfo.setContent(intent.getStringExtra("title"));
					shareInfo.setLinkUrl(intent.getStringExtra("resume"));
					shareInfo.setImageUrl(intent.getStringExtra("content"));
					shareInfo.setExtra(intent.getStringExtra("sms"));
					shareInfo.setShareType(ShareTypeModel.boardPanel);
					AppContext.getInstance().callback.share(context, shareInfo);
				} else {
					AppContext.getInstance().callback.share(context,(ShareInfo) null);
				}
				break;
			case 78:
				if(!isDoutuiApp())
					ActivityNavigator.getInstance().open(ViewType.VInputInvitationCode, context, null);
				break;
			// The recursive call gets no handler. The outer call invokes the handler after the
			// break, so it fires once.
			case 77:
				openTag(context, ServerTag.open_user_routine_task, null);
				break;
			case 79:
				ActivityNavigator.getInstance().open(ViewType.VBindAlipay, context, null);
				break;
			case 80:
				ActivityNavigator.getInstance().open(ViewType.VIdentity, context, null);
				break;
			case 81:
				ActivityNavigator.getInstance().open(ViewType.VSettingUserAndSafety, context, null);
				break;
			// A non-Intent argument is replaced by an empty Intent, so all four extras read as
			// null.
			case 82: {
				intent = o instanceof Intent ? (Intent) o : new Intent();
				String feedbackType = intent.getStringExtra("type");
				String source = intent.getStringExtra("source");
				String key = intent.getStringExtra("key");
				String content = intent.getStringExtra("content");
				ActivityNavigator.getInstance().open(ViewType.VFreeBack, context,
						IntentFactory.intentForMessageDetail(feedbackType, source, key, content));
				break;
			}
			case 83:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(4) );
				break;
			case 92:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(15) );
				break;
			case 60:
				ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, context, null);
				break;
			case 71: // modify_user_header
				ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, context, null);
				break;
			case 72: // modify_user_album
				// The uid falls back to the current user when missing or not positive. isDoutuiApp
				// recurses to open_userInfo at index 1 and hands the handler on. Other flavors
				// open the album view and return without calling the handler.
				long contentId = 0L;
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
					contentId = StringUtils.parseLong(intent.getStringExtra("uid"), -1L);
				}
				if(contentId <= 0){
					contentId = UserSession.userId;
				}
				if (isDoutuiApp()) {
					openTag(context, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(contentId, 1), handler);
				} else {
					ActivityNavigator.getInstance().open(ViewType.VUserInfoAlbum, context, IntentFactory.intentForContentId(contentId));
				}
				return;
			// The caller's "uid" replaces the default: an unparsable value gives -1 and is then
			// reset to the current user. The recursion carries no handler; the outer call invokes
			// it after the break.
			case 73: // open_user_main
				long albumUserId = UserSession.userId;
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
					albumUserId = StringUtils.parseLong(intent.getStringExtra("uid"), -1L);
				}
				if(albumUserId <= 0){
					albumUserId  = UserSession.userId;
				}
				openTag( context, ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(albumUserId,1) );
				break;
			case 94:
				ActivityNavigator.getInstance().open(ViewType.VUserSettingTalk, context, null);
				break;
			case 107:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(33));
				break;
			// This returns right after the recursive call, so the handler is not invoked a second
			// time here.
			case 70:
				openTag(context, ServerTag.open_share, null, handler);
				return;
			case 96 :
				ActivityNavigator.getInstance().open(ViewType.VMyCard, context, null);
				break;
			case 98 :
				ActivityNavigator.getInstance().open(ViewType.VUserWillterIndex, context, null);
				break;
			case 99:
				ActivityNavigator.getInstance().open(ViewType.VSoulMatch, context, null);
				break;
			// Both "cate" and "title" must be non-empty. Otherwise nothing opens, but the handler
			// is still called.
			case 100: // open_other_list
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
					String cate = intent.getStringExtra("cate");
					String title = intent.getStringExtra("title");
					if(!StringUtils.isEmpty(cate) && !StringUtils.isEmpty(title)){
						ActivityNavigator.getInstance().open(ViewType.VOtherUserList, context, IntentFactory.intentTitleCate(title, cate));
					}
				}
				break;
			case 106 :
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(32) );
				break;
			case 109 : //回扣
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(34));
				break;
			case 120 :
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(35));
				break;
			case 110:
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(36));
				break;
			case 111 :
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(37));
				break;
			case 112 :
				ActivityNavigator.getInstance().open(ViewType.VReadData, context, IntentFactory.intentForNofince(38));
				break;

			// The "goulk" extra becomes the Note text, and "height" becomes its version, 0 when
			// missing or unparsable. An empty text sends nothing.
			case 113 : // copy_auto_reply_content
				if(o != null && o instanceof Intent) {
					intent = (Intent) o;
					String content = intent.getStringExtra("goulk");
					if (!StringUtils.isEmpty(content)) {
						int height = StringUtils.parseInt(intent.getStringExtra("height"), Integer.valueOf(0));
						Note note = new Note();
						note.text = content;
						note.version = height;
						TalkSender.sendMessageDefault(11, note, true, false);
					}
				}
				break;

			case 2 : // finish_app
				ActivityStackBase.getInstance().popAndFinish();
				break;
			// "notice" opens manufacturer settings. "white" shows a message if already
			// whitelisted, otherwise requests whitelisting. Any other type, or no Intent at all,
			// opens the app settings. Each inner break leaves the switch.
			case 93:
				if(o != null && o instanceof Intent){
					String settingType = ((Intent) o).getStringExtra("type");
					if(settingType != null && "notice".equals(settingType)){
						PermissionSettings.openManufacturerSettings(context);
						break;
					}
					if(settingType != null && "white".equals(settingType)){
						if(WhiteListHelper.isWhiteListed(context)){
							Dialogs.showMessage(context, ResUtils.getString(R.string.sys_open_white));
							break;
						}
						WhiteListHelper.requestWhiteList(context);
						break;
					}
				}
				PermissionSettings.openAppSettings(context);
				break;
			// Only a uid greater than 0 is opened; a missing or unparsable value parses to 0 and
			// is ignored.
			case 95:
				if(o != null && o instanceof Intent){
					long uid = StringUtils.parseLong(((Intent) o).getStringExtra("uid"), 0L);
					if(uid > 0){
						AppContext.getInstance().callback.openForUser(context, uid);
					}
				}
				break;
			// Without an Intent the current user is used. With one, a uid below 1, including the
			// -1 from a failed parse, falls back to the current user.
			case 108:
				if(!isDravirixApp()){
					long topicUserId = UserSession.userId;
					if(o != null && o instanceof Intent){
						topicUserId = StringUtils.parseLong(((Intent) o).getStringExtra("uid"), -1L);
						if(topicUserId < 1){
							topicUserId = UserSession.userId;
						}
					}
					ActivityNavigator.getInstance().open(ViewType.VUserTopic, context, IntentFactory.intentForContentId(topicUserId));
				}
				break;
			// This needs a caller Intent. Its target class is replaced with the one from the
			// callback, and context must be an Activity.
			case 12: // open_map
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
				}
				if (intent != null) {
					intent.setClass(context, AppContext.getInstance().callback.getViewClass(ViewClassType.MapLocationShow));
					((Activity) context).startActivity(intent);
				}
				break;
			// A missing Intent is replaced by an empty one, and the map picker starts for a result
			// with request code 182.
			case 13: // open_mapSelect
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
				} else {
					intent = new Intent();
				}
				intent.setClass(context, AppContext.getInstance().callback.getViewClass(ViewClassType.MapLocationSelect));
				((Activity) context).startActivityForResult(intent, 182);
				break;
			case 36: // open_douta_paper_detail
				if(!isDravirixApp()) {
					if (o != null && o instanceof Intent) {
						intent = (Intent) o;
					}
					if (intent != null) {
						ActivityNavigator.getInstance().open(ViewType.ATopicPaperDetail, context, intent);
					}
				}
				break;
			case 40:
				if(!isDravirixApp()) {
					if (o != null && o instanceof Intent) {
						intent = (Intent) o;
					}
					ActivityNavigator.getInstance().open(ViewType.VCoterieTopicIndex, context, intent);
				}
				break;
			case 58:
			case 59:
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
				}
				if (intent != null) {
					ActivityNavigator.getInstance().open(ViewType.ADynamicPaperDetail, context, intent);
				}
				break;
			// The "type" extra, 1, 2 or 3 in these three cases, is written into the caller's own
			// Intent before it is passed on.
			case 37: // open_album_photo
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
				}
				if (intent != null) {
					intent.putExtra("type", 1);
					ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, context, intent);
				}
				break;
			case 38: // open_album_wheat
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
				}
				if (intent != null) {
					intent.putExtra("type", 2);
					ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, context, intent);
				}
				break;
			case 39: // open_album_video
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
				}
				if (intent != null) {
					intent.putExtra("type", 3);
					ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, context, intent);
				}
				break;
			case 41://作者其它作品
				if(o != null && o instanceof Intent){
					intent = (Intent)o;
				}
				if (intent != null) {
					ActivityNavigator.getInstance().open(ViewType.VWorkUserList, context, intent);
				}
				break;
			// Tags with no case return here without calling the handler.
			default:
				return;
		}
		// A result code of 0 is reported, with the tag, only once the case has run without
		// returning early.
		if(handler != null)
			handler.onCode(0, tag);//打开后再回调
	}

	/*************************************************************************************************************
	 *                         内部方法
	 *************************************************************************************************************/
	public static Set<String> getQueryKeys(Uri uri) {
		// Splits the raw encoded query on '&' and takes the text before the first '=' in each
		// part, or the whole part when there is none. Names are decoded and kept in first-seen
		// order without duplicates. For example, "a=1&b&a=2" gives {a, b}. A null query gives an
		// empty set, while an empty query "" yields one empty name. The result is unmodifiable.
		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;
			int separator = query.indexOf('=', start);
			// An '=' found beyond the current '&' belongs to a later pair, so the name ends at the
			// '&' instead.
			if (separator > end || separator == -1) {
				separator = end;
			}
			String name = query.substring(start, separator);
			names.add(Uri.decode(name));
			start = end + 1;
		} while (start < query.length());
		return Collections.unmodifiableSet(names);
	}

	/**
	 * 获得文本框的SpannableString
	 */
	public static SpannableString getSpannableText(TextView target){
		// Matching uses exact classes. A SpannableString is returned as the view's own object, a
		// SpannedString is copied, and a plain String is parsed as HTML, so markup in it becomes
		// spans. Any other class, including SpannableStringBuilder, gives null.
		SpannableString mSpannableString = null;
		if (target.getText().getClass().equals(SpannableString.class)) {
			mSpannableString = (SpannableString) target.getText();
		} else if (target.getText().getClass()
				.equals(SpannedString.class)) {
			mSpannableString = new SpannableString(target.getText());
		}else if(target.getText().getClass().equals(String.class)){
			String message = target.getText().toString();
			mSpannableString = new SpannableString(Html.fromHtml(message));
		}
		return mSpannableString;
	}
	/**
	 * 从字符串获得标签
	 */
	public static ServerTag tagFromName(String name) {
		// Matching is against enum constant names, exact and case-sensitive. A null, empty or
		// unknown name gives NONE; valueOf's IllegalArgumentException is caught for the unknown
		// case.
		if (name == null || "".equals(name))
			return ServerTag.NONE;
		ServerTag tag = ServerTag.NONE;
		try {
			tag = ServerTag.valueOf(name);
		} catch (java.lang.IllegalArgumentException ex) {
			tag = ServerTag.NONE;
		}
		return tag;
	}

	/**
	 * 分析URL的标签
	 */
	public static ServerTag parseTagFromUrl(String url, Intent intent) {
		if (url == null)
			return ServerTag.NONE;
		if (isAppLink(url)) {
			try {
				Uri uri = Uri.parse(url);
				if(intent != null){
					Intent _intent = uriToIntent(uri);
					if(_intent != null){
						intent.putExtras(_intent);
					}
				}
				return tagFromName(uri.getHost());
			} catch (Exception ex) {
			}
		}
		return ServerTag.NONE;
	}

	/**
	 * This overload passes ensureLoggedIn as false.
	 */
	public static boolean openUrl(Context context, String url,
			boolean triggerEvent, CodeCallback handler) {
		return openUrl(context, url, triggerEvent, false, handler);
	}
	/**
	 * 打开URL的标签动作
	 */
	public static boolean openUrl(Context context, String url,
			boolean triggerEvent, boolean ensureLoggedIn, CodeCallback handler) {
		// Returns true for any app link, even when the tag is unknown or triggerEvent is false.
		// True means the URL was taken as an app link, not that a screen opened. Non-app URLs
		// return false, leaving the caller to handle them.
		if (url == null)
			return false;
		if (isAppLink(url)) {
			try {
				Uri uri = Uri.parse(url);
				// This Intent is null when the link has no query, and openTag's cases handle a
				// null argument.
				Intent intent = uriToIntent(uri);
				if(triggerEvent){
					ServerTag tag = tagFromName(uri.getHost());
					if (!tag.equals(ServerTag.NONE)) {
						openTag(context, tag, intent, handler);
						return true;
					}
				}
			} catch (Exception ex) {
			}
			// This runs when dispatch did not happen: the tag was NONE, or an exception, including
			// one thrown inside openTag, was swallowed above.
			if(triggerEvent && ensureLoggedIn){
				AppContext.getInstance().callback.onUnhandledLink(context);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从TextView获得可继续修改的SpannableStringBuilder
	 */
	public static SpannableStringBuilder buildLinkedText(Context context, TextView target) {
		// Returns null for text that getSpannableText does not convert, such as a
		// SpannableStringBuilder. Otherwise it returns a copy with its URLSpans processed. The
		// view itself is not updated.
		SpannableString mSpannableString = getSpannableText(target);
		SpannableStringBuilder builder = null;
		if (mSpannableString != null){
			builder = new SpannableStringBuilder(mSpannableString);
			URLSpan[] currentSpans = mSpannableString.getSpans(0, mSpannableString.length(), URLSpan.class);
			if (currentSpans != null && currentSpans.length > 0){
				TextTagUtils.handleUrlSpans(context, builder, currentSpans);
			}
		}
		return builder;
	}

	/**
	 * 应用链接转为Intent附加内容
	 */
	public static Intent uriToIntent(Uri uri){
		// Returns null when the URI has no query keys, so callers must check. Each key maps to
		// getQueryParameter's first value for that key. If an exception occurs after the Intent is
		// created, the partly filled Intent is still returned after logging.
		Intent intent = null;
		try{
			Set<String> keys = getQueryKeys(uri);
			if(keys != null && keys.size() > 0){
				 intent = new Intent();
				 for (String key : keys) {
					 intent.putExtra(key, uri.getQueryParameter(key));
				 }
			}
		}catch(Exception ex){
			AppLogs.logException(ex);
		}
		return intent;
	}

	/**
	 * The tab index may be -1 and is passed to openMainTab unchanged. The activity stack is
	 * cleared only after openMainTab returns.
	 */
	private static void openTagAndRefresh(Context context, ServerTag tag) {
		int tabIndex = getTabIndex(tag);
		AppContext.getInstance().callback.openMainTab(context, tabIndex);
		ActivityStackBase.getInstance().finishAll(false);
	}

}
