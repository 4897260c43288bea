/*
 * Builds the client's requests to the app server and the addresses of its web pages. Each request
 * method creates an HttpRequester and a ParamSigner, adds wapSid through addSessionParam, and puts
 * its own fields, most ids in Codec.encode or Codec.encrypt form. It then adds stemp and sign
 * through addSignParams (md5) or addSignedParams (Codec.encrypt), calls signParams, and passes
 * base url, path and signer to requestWithRetry. The get...Url methods either append the
 * url-encoded session string from buildSessionUrl or go through buildUrlWithQuery, which adds
 * wapSid, signs and url-encodes every value itself. A few adapter methods copy loosely named param
 * objects into typed ones and delegate to the request methods, all of which read session, device
 * and host values from static holders.
 */
package com.torleto.client.net;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.AppContext;
import app.net.NetParam;
import app.net.NetworkUtils;
import app.net.ParamSigner;
import app.json.Codec;
import lib.common.core.util.CryptoUtils;
import app.json.DateUtil;
import app.json.StringUtils;

import com.torleto.client.SystemInfo;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.data.user.UserCache;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.data.store.LoginHistory;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.VoteItem;
import com.torleto.client.list.SortOption;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.model.param.ActionParam;
import com.torleto.client.model.param.AdParam;
import com.torleto.client.model.param.OrderParams;
import com.torleto.client.model.param.AlbumItemParam;
import com.torleto.client.model.param.BindParam;
import com.torleto.client.model.param.CollectionParam;
import com.torleto.client.model.param.CommentListParam;
import com.torleto.client.model.param.CommentParam;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.CountParams;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.MediaTypeSetter;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.model.param.FeedTypeParams;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.model.param.ListParams;
import com.torleto.client.model.param.CpInfoParam;
import com.torleto.client.model.param.DynamicPublishParam;
import com.torleto.client.model.param.ExtractParam;
import com.torleto.client.model.param.FastRegParam;
import com.torleto.client.model.param.OpenAppParams;
import com.torleto.client.model.param.GiveBackParam;
import com.torleto.client.model.param.GratuityParam;
import com.torleto.client.model.param.PageTargetParams;
import com.torleto.client.model.param.GuardParam;
import com.torleto.client.model.param.MatchParam;
import com.torleto.client.model.param.PlaybackState;
import com.torleto.client.model.param.ParamValue;
import com.torleto.client.model.param.OpenIdInfo;
import com.torleto.client.model.param.PasswordParam;
import com.torleto.client.model.param.PayParam;
import com.torleto.client.model.param.PaymentParam;
import com.torleto.client.model.param.PhotoPublishParam;
import com.torleto.client.model.param.SearchParams;
import com.torleto.client.model.param.PraiseParam;
import com.torleto.client.model.param.ParamCategory;
import com.torleto.client.model.param.RegisterParam;
import com.torleto.client.model.param.IndexedParams;
import com.torleto.client.model.param.RelationParam;
import com.torleto.client.model.param.ReportParam;
import com.torleto.client.model.param.ParamSource;
import com.torleto.client.model.param.PhoneParams;
import com.torleto.client.model.param.ShareResultParam;
import com.torleto.client.model.param.OauthParams;
import com.torleto.client.model.param.TopicParam;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.client.hosts.HostManager;
import com.torleto.client.platform.device.DeviceInfo;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.tools.TextTagContext.UriHelper;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.libs.Media.MediaConfig;
import com.torleto.platform.tools.AppLogs;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * All members are static and the class declares no fields. Each call reads UserSession,
 * DeviceInfo, NetworkUtils and HostManager at the moment it runs, so a changed login or host shows
 * up in the next request built and never in one already built.
 */
public class ApiRequests {

    /**
     * Pages that take wapSid inline use buildSessionUrl(true, false), the url-encoded form,
     * because the string is concatenated straight into the address; buildUrlWithQuery instead
     * takes the raw form and encodes it together with its other values.
     */
    public static String getAnchorApplyUrl() {
        return getApiBaseUrl(true) + "/webs/activitys/anchor_apply/index.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse requestCpInfo() {
        // A typical request: an HttpRequester with default settings, a signer holding only wapSid
        // (on 2g) plus stemp and sign, and the md5 sign over action "cp". The path is joined to
        // the mirror base inside requestWithRetry.
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "cp");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/getCpInfo.php", signer);
    }

    public static String getUserGmCenterUrl() {
        return getApiBaseUrl(true) + "/webs/user/userGmCenter.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse requestGiftList() {
        HttpRequester requester = new HttpRequester();
        // requester.mode is set to 1 before the call, as on the other reads that repeat for the
        // same user; nothing else in the request depends on it here.
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignedParams(signer, "gift");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/gift/getList.php", signer);
    }

    /**
     * Used only for the level icon addresses in getLevelIconUrl, which therefore start from
     * HostManager.getImageHost() and not from the mirror base used by the API calls.
     */
    private static String getApiHost() {
        return HostManager.getImageHost();
    }

    public static ApiResponse requestInterimMedia() {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The base url fetched here is not used; the one passed to requestWithRetry is fetched
        // again below.
        getApiBaseUrl(true);
        addSignedParams(signer, "interim");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/getInterimMedia.php", signer);
    }

    public static String getJifenIndexUrl() {
        return getApiBaseUrl(true) + "/webs/mall/jifenIndex.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getSocialSettingsUrl() {
        return getApiBaseUrl(true) + "/webs/user/setSocial.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getRobRoutineTaskUrl() {
        return getApiBaseUrl(true) + "/webs/user/userRobRoutineTask.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getDisclaimerUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/disclaimer.php?wapSid=" + buildSessionUrl(true, false);
    }

    /**
     * App-specific pages live under /webs/<AppContext.appCode>/. For appCode "abc" the disclaimer
     * page is base + "/webs/abc/disclaimer.php?wapSid=...".
     */
    private static String getWebFolder() {
        return AppContext.appCode;
    }

    public static ApiResponse requestSignIn() {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "signIn");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getSignIn.php", signer);
    }

    public static ApiResponse requestBaseAccounts() {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "accounts");
        signer.signParams();
        // app_temp_cache is the digest of the current user's id, joined into the path and not put
        // into the signer, so each logged-in user gets a different query on this address while the
        // signed fields stay the same.
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/getBaseAccounts.php?app_temp_cache=" + Codec.digest(UserSession.getUserIdString()), signer);
    }

    public static ApiResponse requestDailyTask() {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "task");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/task/getUserEveryDayTask.php", signer);
    }

    public static ApiResponse requestUserSafeAuth() {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "user");
        signer.signParams();
        // Same shape as requestBaseAccounts: mode 1, md5 sign with action "user", and
        // app_temp_cache from the session user's id.
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getUserSafeAuth.php?app_temp_cache=" + Codec.digest(UserSession.getUserIdString()), signer);
    }

    public static String getUserTagIndex1Url() {
        return getApiBaseUrl(true) + "/webs/tags/userTagIndex1.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getUserTagIndex2Url() {
        return getApiBaseUrl(true) + "/webs/tags/userTagIndex2.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getUserTagIndex3Url() {
        return getApiBaseUrl(true) + "/webs/tags/userTagIndex3.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getUserTagIndex4Url() {
        return getApiBaseUrl(true) + "/webs/tags/userTagIndex4.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse requestVipPrivileges() {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "privilege");
        signer.signParams();
        // The privilege list uses action "privilege" with the md5 sign, while
        // requestVipPrivilegeSkus signs with the encrypted variant and action "privlege"; the two
        // action strings differ and each must match its own endpoint.
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/getVipPrivilegeList.php?app_temp_cache=" + Codec.digest(UserSession.getUserIdString()), signer);
    }

    public static ApiResponse requestVirtualConfig() {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Uses addSignedParams, so sign is Codec.encrypt of "stemp@virtual@version", not an md5.
        addSignedParams(signer, "virtual");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/getVirtualConfig.php", signer);
    }

    /**
     * Returns a signer only on a 2g connection, already holding wapSid; on any other network it
     * returns null, and requestAbout and requestConfig pass that null to requestWithRetry, so off
     * 2g those two calls carry no signed fields.
     */
    static ParamSigner createRequestParams() {
        if (NetworkUtils.is2g()) {
            ParamSigner signer = new ParamSigner();
            addSessionParam(signer);
            return signer;
        } else {
            return null;
        }
    }

    public static String getGiftWeekRankUrl() {
        return getApiBaseUrl(true) + "/webs/rank/giftWeekStart.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getSpecificationUrl() {
        return getApiBaseUrl(true) + "/webs/user/specification.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getShareAppCheckUrl() {
        // No signParams call here: buildUrlWithParams ends in buildUrlWithQuery, which adds
        // wapSid, calls signParams once all fields are in, and appends them as the query.
        ParamSigner signer = new ParamSigner();
        addSignedParams(signer, "share");
        String url = getApiBaseUrl(true) + "/sharewebs/shareAppCheck.php";
        return buildUrlWithParams(url, signer, true);
    }

    public static String getCallMissTipUrl() {
        return getApiBaseUrl(true) + "/webs/help/talkCallMissTip.php?wapSid=" + buildSessionUrl(true, false);
    }

    private static String getApiBaseUrl(boolean usePrimary) {
        // Every caller in this class passes true, so all API paths and page addresses start from
        // getMirrorUrl(true); only uploadLog and sendFeedback use HostManager.getSecondaryUrl, and
        // the two upload methods take a whole address from their params.
        return HostManager.getMirrorUrl(usePrimary);
    }

    private static String buildSign(long timestamp, String action, String appVersion) {
        String version = appVersion == null ? AppContext.getVersionName() : appVersion;
        String raw = timestamp + "@" + action + "@" + version;
        return Codec.md5(raw);
    }

    public static String getPaperDetailUrl(long paperId) {
        ParamSigner signer = new ParamSigner();
        // The id is encoded before it goes into the signer and is then url-encoded again by
        // buildUrlWithQuery, so the page receives the encoded form.
        signer.put("id", Codec.encode(String.valueOf(paperId), 1));
        addSignedParams(signer, "paper");
        String url = getApiBaseUrl(true) + "/webs/paper/detail.php";
        return buildUrlWithParams(url, signer, true);
    }

    public static ApiResponse requestBaseInfo(long userId) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "user");
        signer.signParams();
        // Only the session user and sign fields are sent; the given userId shapes the
        // app_temp_cache digest in the path.
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getBaseInfo.php?app_temp_cache=" + Codec.digest(String.valueOf(userId)), signer);
    }

    public static ApiResponse requestMainConfig(boolean background) {
        HttpRequester requester = new HttpRequester();
        // background true sets mode 2 and false sets mode 1; the parameters and path are the same
        // either way.
        requester.mode = background ? 2 : 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignedParams(signer, "main");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/main.php", signer);
    }

    public static ApiResponse requestUserDetails(long userId) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The user id goes twice: as key in Codec.encode form in the signed fields, and as a
        // digest in app_temp_cache in the path.
        signer.put("key", Codec.encode(String.valueOf(userId), 1));
        addSignedParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getInfoDetails.php?app_temp_cache=" + Codec.digest(String.valueOf(userId)), signer);
    }

    public static ApiResponse requestPraiseUsers(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Paging is offset, encoded, plus dateTime passed as given; both come from the
        // CommonParams of the list being loaded, with getId() naming the paper.
        signer.put("paperId", Codec.encode(String.valueOf(params.getId()), 1));
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "paper");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getPraiseUser.php", signer);
    }

    public static ApiResponse requestUserGiveGifts(long userId) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("key", Codec.encode(String.valueOf(userId), 1));
        addSignedParams(signer, "gift");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/gift/getUserGiveGift.php", signer);
    }

    public static ApiResponse requestUserBaseInfo(long userId) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("key", Codec.encode(String.valueOf(userId), 1));
        addSignedParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getUserBaseInfo.php?app_temp_cache=" + Codec.digest(String.valueOf(userId)), signer);
    }

    public static ApiResponse requestPaperInfo(String paperId) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The id is already a string here and is used both encoded as id and digested for
        // app_temp_cache, so the same text must be passed for both to match one paper.
        signer.put("id", Codec.encode(paperId, 1));
        addSignedParams(signer, "paper");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/paper/getInfo.php?app_temp_cache=" + Codec.digest(paperId), signer);
    }

    public static ApiResponse requestGiftMedia(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The album user list is read from CommonParams: method and model pass as given, the id
        // goes as albumId. Unlike the photo and video lists below, it signs with the md5 variant
        // (addSignParams).
        signer.put("method", params.getMethod());
        signer.put("model", params.getModel());
        signer.put("albumId", Codec.encode(String.valueOf(params.getId()), 1));
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignParams(signer, "album");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/getAlbumUser.php", signer);
    }

    public static ApiResponse requestPhotoList(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // key is the owner's id from CommonParams.getId(); offset and dateTime page through the
        // list as in the other list reads.
        signer.put("key", Codec.encode(String.valueOf(params.getId()), 1));
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "photo");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/getPhotoList.php", signer);
    }

    public static ApiResponse requestVideoList(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("key", Codec.encode(String.valueOf(params.getId()), 1));
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "video");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/getVideoList.php", signer);
    }

    public static ApiResponse requestJoinTopicList(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("key", Codec.encode(String.valueOf(params.getId()), 1));
        // joinId is sent only when positive, so 0 or a negative value requests the list without
        // it.
        if (params.getJoinId() > 0) {
            signer.put("joinId", Codec.encode(String.valueOf(params.getJoinId()), 1));
        }

        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        addSignedParams(signer, "coterie");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getJoinTopicList.php", signer);
    }

    public static ApiResponse requestPublishList(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // model names which of the user's publish lists is read; the md5 sign with action "paper"
        // is used, not the encrypted one used by the paper reads nearby.
        signer.put("model", params.getModel());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignParams(signer, "paper");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getPublishList.php", signer);
    }

    public static String getRechargeRemarkUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/rechargeRemark.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getBillingLogUrl() {
        ParamSigner signer = new ParamSigner();
        // Signed with the encrypted variant and action "bill"; wapSid, signing and encoding are
        // all added by buildUrlWithParams.
        addSignedParams(signer, "bill");
        String url = getApiBaseUrl(true) + "/webs/wallet/showBillingLog.php";
        return buildUrlWithParams(url, signer, true);
    }

    public static String getUserDisclaimerUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/userDisclaimer.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getPaperOriginalUrl() {
        return getApiBaseUrl(true) + "/webs/paperOriginal.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getDynamicExpUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/userDynamicExp.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getLevelRemarkUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/userLevelRemark.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getUserAgreementUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/userAgreement.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getRoutineTaskUrl() {
        ParamSigner signer = new ParamSigner();
        // Built through buildUrlWithParams rather than inline wapSid, so the page gets stemp and
        // sign as well as the session string.
        addSignedParams(signer, "task");
        String url = getApiBaseUrl(true) + "/webs/user/userRoutineTask.php";
        return buildUrlWithParams(url, signer, true);
    }

    public static String getSignInRemarkUrl() {
        return getApiBaseUrl(true) + "/webs/help/UserSignInRemark.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getVipYearRemarkUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/vipYearRemark.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse requestAbout() {
        HttpRequester requester = new HttpRequester();
        // withSession is turned off and mode set to 1 on the requester; the signer comes from
        // createRequestParams and is null off 2g.
        requester.withSession = false;
        requester.mode = 1;
        ParamSigner signer = createRequestParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/system/about.php", signer);
    }

    private static String buildEncryptedSign(long timestamp, String action, String appVersion) {
        // Same text as buildSign, passed through Codec.encrypt instead of md5. requestValidateCode
        // passes the phone as appVersion, so for stemp 1000 and phone "123" the encrypted text is
        // "1000@valid@123".
        String version = appVersion == null ? AppContext.getVersionName() : appVersion;
        String raw = timestamp + "@" + action + "@" + version;
        return Codec.encrypt(raw);
    }

    static void addSignParams(ParamSigner signer, String action) {
        // The two helper families differ only in how sign is made: addSignParams uses buildSign
        // (md5) and addSignedParams uses buildEncryptedSign (Codec.encrypt). Each request method
        // picks one for its endpoint, and switching it changes the sign value the server receives.
        addSignParams(signer, action, null);
    }

    public static String buildSessionUrl(boolean encode, boolean withTimestamp) {
        // Four fields joined by "#": the value of HttpRequester.disableKeepAliveOnOldSdk(),
        // UserSession.userId, the session token (empty when null) and the screen description. For
        // user 42 with no token the text reads "<first>#42##<screen>" before
        // CryptoUtils.encryptText in mode 2.
        StringBuilder sb = new StringBuilder();
        sb.append(HttpRequester.disableKeepAliveOnOldSdk());
        sb.append("#");
        sb.append(UserSession.userId);
        sb.append("#");
        String token = UserSession.sessionToken;
        sb.append(token == null ? "" : token);
        sb.append("#");
        sb.append(ScreenUtils.getScreenDescription(true));
        // The time is appended after encryption as a separate "&time=" part in milliseconds, so
        // the result only fits inside a query string that already has wapSid= in front of it.
        if (withTimestamp) {
            if (encode) {
                return Codec.urlEncode(CryptoUtils.encryptText(sb.toString(), 2)) + "&time=" + System.currentTimeMillis();
            }
            return CryptoUtils.encryptText(sb.toString(), 2) + "&time=" + System.currentTimeMillis();
        }
        // encode true url-encodes the encrypted text for direct concatenation into an address;
        // false returns the raw form, used for signer values that buildUrlWithQuery encodes later,
        // so nothing is encoded twice.
        if (encode) {
            return Codec.urlEncode(CryptoUtils.encryptText(sb.toString(), 2));
        }
        return CryptoUtils.encryptText(sb.toString(), 2);
    }

    static void addSignParams(ParamSigner signer, String action, String appVersion) {
        // One reading of the clock in whole seconds feeds both stemp and the signed text; taking
        // two readings could make them differ across a second boundary.
        long timestamp = DateUtil.currentSeconds();
        signer.put("stemp", timestamp);
        signer.put("sign", buildSign(timestamp, action, appVersion));
    }

    public static ApiResponse requestCoterieComment(BaseParams comment) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // getSendTime() carries the coterie post's id, sent as paperId; the other BaseParams
        // fields carry the comment's step, text, media and parent.
        signer.put("paperId", Codec.encode(String.valueOf(comment.getSendTime()), 1));
        signer.put("step", comment.getState());
        // The step selects the fields: 1 or 3 add content from getTag(), 2 adds the comment id and
        // the media list from getKind(), and a positive endTime adds pid for any step. Step 2 with
        // endTime 7 sends step, id, mediaList and pid.
        if (comment.getState() == 1 || comment.getState() == 3) {
            signer.put("content", comment.getTag());
        }
        if (comment.getState() == 2) {
            signer.put("id", Codec.encode(String.valueOf(comment.id), 1));
            signer.put("mediaList", comment.getKind());
        }
        if (comment.getEndTime() > 0L) {
            signer.put("pid", Codec.encode(String.valueOf(comment.getEndTime()), 1));
        }
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/comment.php", signer);
    }

    public static ApiResponse requestGiveGratuity(GratuityParam gift) {
        HttpRequester requester = new HttpRequester();
        // withSession is off on the requester for this wallet write, as for the other payment and
        // password calls; wapSid is still added by addSessionParam on 2g, since the two settings
        // are separate.
        requester.withSession = false;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Target user, gift id, pay method and pay argument each go in Codec.encode form; count is
        // sent as a plain number.
        signer.put("toUid", Codec.encode(String.valueOf(gift.targetId), 1));
        signer.put("id", Codec.encode(String.valueOf(gift.giftId), 1));
        signer.put("count", gift.count);
        signer.put("source", Codec.encode(String.valueOf(gift.payMethod), 1));
        signer.put("key", Codec.encode(String.valueOf(gift.payArg), 1));
        addSignParams(signer, "gratuity");
        signer.signParams();
        String url = getApiBaseUrl(true) + "/apps/wallet/giveGratuity.php";
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/giveGratuity.php", signer);
    }

    public static ApiResponse requestTopicList(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("model", params.getModel());
        // getModel() must not be null, since equals is called on it. Only model "coterie" adds
        // coterieId, which is read from getStartTime().
        if (params.getModel().equals("coterie")) {
            signer.put("coterieId", Codec.encode(String.valueOf(params.getStartTime()), 1));
        }
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "coterie");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getTopicList.php", signer);
    }

    public static ApiResponse requestTopicIndex(long topicId) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The topic id is encoded; action "topic" uses the encrypted sign.
        signer.put("topicId", Codec.encode(String.valueOf(topicId), 1));
        addSignedParams(signer, "topic");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getTopicIndex.php", signer);
    }

    public static String getShareAppUrl() {
        ParamSigner signer = new ParamSigner();
        addSignedParams(signer, "share");
        // The share page sits under the app's own /webs/<appCode>/ folder and gets wapSid, stemp
        // and sign through buildUrlWithParams.
        return buildUrlWithParams(getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/shareApp.php", signer, true);
    }

    public static ApiResponse requestThinkUsers(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Same fields as requestPraiseUsers (paperId, offset, dateTime) against the think-user
        // list.
        signer.put("paperId", Codec.encode(String.valueOf(params.getId()), 1));
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "paper");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/paper/getThinkUser.php", signer);
    }

    public static ApiResponse requestCoterieInfo(String paperId) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("id", Codec.encode(paperId, 1));
        addSignedParams(signer, "paper");
        signer.signParams();
        // Like requestPaperInfo but against the coterie endpoint: the same id string is encoded as
        // id and digested for app_temp_cache.
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getInfo.php?app_temp_cache=" + Codec.digest(paperId), signer);
    }

    public static ApiResponse requestTopicHotUsers(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The topic id is read from getStartTime(), as requestTopicPapers also reads it.
        signer.put("topicId", Codec.encode(String.valueOf(params.getStartTime()), 1));
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "topic");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getTopicHotUserList.php", signer);
    }

    public static String getMemberAgreementUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/memberAgreement.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getHelpUrl() {
        return getApiBaseUrl(true) + "/webs/help/help.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getIntroductionUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/introduction.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getOpenVipRemarkUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/openVipRemark.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse setTalkTags(String talkTags) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Profile writes such as this one all post to setInfo.php with one field and the md5 sign
        // over action "user"; the field name alone tells the endpoint which value changes.
        signer.put("talkTags", talkTags);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse setAliAuthReceivable(String authCode) {
        HttpRequester requester = new HttpRequester();
        requester.withSession = false;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The auth code goes through Codec.encrypt before it is put; requester.withSession is off
        // for this call.
        signer.put("aliAuthCode", Codec.encrypt(authCode));
        addSignParams(signer, "auth");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setSaftAliAuthReceivable.php", signer);
    }

    public static String getVipPrivilegeItemUrl(long id) {
        ParamSigner signer = new ParamSigner();
        // The privilege id is encoded before the page address is built; buildUrlWithParams then
        // adds session and sign fields.
        signer.put("id", Codec.encode(String.valueOf(id), 1));
        addSignedParams(signer, "vip");
        return buildUrlWithParams(getApiBaseUrl(true) + "/webs/wallet/showVipPrivilegItemInfo.php", signer, true);
    }

    public static ApiResponse updateWorkAt(String list) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The list string is sent as given; the caller builds its format.
        signer.put("list", list);
        addSignedParams(signer, "work");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/updateWorkAt.php", signer);
    }

    public static String getNoticeUrl() {
        return getApiBaseUrl(true) + "/web/base/notice.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String appendSessionParams(String url) {
        // A null signer makes buildUrlWithQuery start an empty one, so the url's own query is kept
        // and re-signed together with wapSid; no stemp or sign is added here.
        return buildUrlWithParams(url, null, true);
    }

    public static ApiResponse requestDynamicInfo(String dynamicId) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("id", Codec.encode(dynamicId, 1));
        addSignedParams(signer, "paper");
        signer.signParams();
        // The dynamic id string is encoded as id and digested for app_temp_cache, as in the paper
        // and coterie reads.
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/dynamic/getInfo.php?app_temp_cache=" + Codec.digest(dynamicId), signer);
    }

    static void addSessionParam(ParamSigner signer) {
        // wapSid goes in only on a 2g connection; on any other network this does nothing, and a
        // null signer is skipped.
        if (NetworkUtils.is2g() && signer != null) {
            // The raw session string is put here, without url-encoding, the same form
            // buildUrlWithQuery puts before encoding all values itself.
            signer.put("wapSid", buildSessionUrl(false, false));
        }
    }

    public static String getGoldBeanDescribeUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/goldBeanDescribe.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getUserLevelInfoUrl(long userId) {
        ParamSigner signer = new ParamSigner();
        // The viewed user's id is encoded as key; the level page then receives it in that form
        // after url-encoding.
        signer.put("key", Codec.encode(String.valueOf(userId), 1));
        addSignedParams(signer, "user");
        return buildUrlWithParams(getApiBaseUrl(true) + "/webs/user/userLeveInfo.php", signer, true);
    }

    static void addSignedParams(ParamSigner signer, String action) {
        // Shorthand for the encrypted sign with the app's own version name.
        addSignedParams(signer, action, null);
    }

    public static String getPaperPublishRuleUrl() {
        return getApiBaseUrl(true) + "/webs/paperPublishRule.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse requestSysTags(String model) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // model is sent as given and selects which system tag list is returned.
        signer.put("model", model);
        addSignedParams(signer, "tag");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/tags/getSysList.php", signer);
    }

    static void addSignedParams(ParamSigner signer, String action, String appVersion) {
        // Same clock reading rule as addSignParams: stemp and the signed text share one value in
        // seconds.
        long timestamp = DateUtil.currentSeconds();
        signer.put("stemp", timestamp);
        signer.put("sign", buildEncryptedSign(timestamp, action, appVersion));
    }

    public static ApiResponse setNickName(String nickName) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("nickName", nickName);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static String getContactUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/contact.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static String getGuardRemarkUrl() {
        return getApiBaseUrl(true) + "/webs/help/UserGuardRemark.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse requestPaymentChatService(long key) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // key goes through Codec.encryptWithMode(…, 1), the form the wallet calls use, rather than
        // Codec.encode.
        signer.put("key", Codec.encryptWithMode(String.valueOf(key), 1));
        addSignParams(signer, "chat");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/paymentChatService.php", signer);
    }

    public static ApiResponse requestRecommendUsers(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Only the encoded offset is sent; requestFilteredRecommendUsers posts to the same path
        // with the filter fields added.
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        addSignedParams(signer, "recomm");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/getRecommbyUserList.php", signer);
    }

    public static ApiResponse requestOpenVipService(long userId) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignParams(signer, "openVips");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/getOpenVipService.php?app_temp_cache=" + Codec.digest(UserSession.getUserIdString()), signer);
    }

    public static String buildUrlWithParams(String url, ParamSigner signer, boolean withSession) {
        // Keeps every query parameter already on url, including any sign, stemp or wapSid found
        // there; buildUrlFromBundle is the one caller that drops those by passing skipSignParams
        // true.
        return buildUrlWithQuery(url, signer, withSession, false);
    }

    public static ApiResponse requestPaperComment(BaseParams comment) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The same comment fields as requestDynamicComment's, on the paper's id.
        signer.put("paperId", Codec.encode(String.valueOf(comment.getSendTime()), 1));
        signer.put("step", comment.getState());
        if (comment.getState() == 1 || comment.getState() == 3) {
            signer.put("content", comment.getTag());
        }
        if (comment.getState() == 2) {
            signer.put("id", Codec.encode(String.valueOf(comment.id), 1));
            signer.put("mediaList", comment.getKind());
        }
        // pid is sent only for a positive parent id, which makes the comment a reply to that
        // comment.
        if (comment.getEndTime() > 0L) {
            signer.put("pid", Codec.encode(String.valueOf(comment.getEndTime()), 1));
        }
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/paper/comment.php", signer);
    }

    public static ApiResponse setTags(String tags) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Tags go as one string in the caller's format.
        signer.put("tags", tags);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse setTagText(String tag) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Unlike the other profile writes this one posts to setTagText.php, still with action
        // "user" and the md5 sign.
        signer.put("tag", tag);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setTagText.php", signer);
    }

    public static ApiResponse requestRelationUsers(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // model names which relation list (for example followers or follows) is read; paging is
        // offset and dateTime.
        signer.put("model", params.getModel());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignParams(signer, "relation");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getRelationUserList.php", signer);
    }

    public static String buildUrlWithQuery(String url, ParamSigner signer, boolean withSession, boolean skipSignParams) {
        StringBuilder sb = new StringBuilder();
        // A null signer is replaced so that wapSid and the url's own query can always be gathered
        // into one signer.
        if (signer == null) {
            signer = new ParamSigner();
        }
        // wapSid is the raw session string here; it is url-encoded below together with every other
        // value.
        if (withSession) {
            signer.put("wapSid", buildSessionUrl(false, false));
        }
        try {
            // The address is rebuilt from scheme, host, port and path only, so any fragment or
            // user info is not copied and the original query text is dropped; its parameters come
            // back through the loop below.
            Uri uri = Uri.parse(url);
            sb.append(uri.getScheme());
            sb.append("://");
            sb.append(uri.getHost());
            if (uri.getPort() != -1 && uri.getPort() != 80 && uri.getPort() != 443) {
                sb.append(":");
                sb.append(uri.getPort());
            }
            sb.append(uri.getPath());
            sb.append("?");
            try {
                // move the query of the given url into the parameter list
                Set<String> names = UriHelper.getQueryParameterNames(uri);
                if (names != null && names.size() > 0) {
                    for (String name : names) {
                        // With skipSignParams the url's own sign, stemp and wapSid are left out,
                        // so only those the caller and the withSession step put are sent.
                        if (skipSignParams) {
                            if (!"sign".equals(name) && !"stemp".equals(name) && !"wapSid".equals(name)) {
                                signer.put(name, uri.getQueryParameter(name));
                            }
                            continue;
                        }
                        signer.put(name, uri.getQueryParameter(name));
                    }
                }
            } catch (Exception e) {
                // A failure while reading the query is logged and the address built so far is
                // kept, losing only the url's own parameters.
                AppLogs.error(e);
            }
        } catch (Exception e) {
            // If parsing fails the url is used whole with "?" appended, and the parameters follow
            // that.
            sb.setLength(0);
            sb.append(url);
            sb.append("?");
            AppLogs.error(e);
        }
        // signParams runs once all fields, including those taken from the url, are in the signer;
        // each flattened parameter not marked skipSign is then appended as key=urlEncode(value)
        // followed by "&".
        if (signer != null && signer.size() > 0) {
            signer.signParams();
            for (NetParam param : signer.flatten()) {
                if (param.skipSign) {
                    continue;
                }
                sb.append(param.key);
                sb.append("=");
                sb.append(Codec.urlEncode(param.value.toString()));
                sb.append("&");
            }
        }
        return sb.toString();
    }

    public static ApiResponse requestValidateCode(VerificationCodeParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // model is the enum's toString(), while requestImageIdentifyCode sends name(); the two
        // agree only as long as the enum does not override toString.
        signer.put("model", params.type.toString());
        signer.put("phone", params.phone);
        // udid is sent only when a device id is known; an empty id leaves the field out.
        if (!StringUtils.isEmpty(DeviceInfo.getDeviceId())) {
            signer.put("udid", DeviceInfo.getDeviceId());
        }
        // Every type except reg sends the code the user typed; a registration request asks for a
        // new code without one.
        if (!params.type.equals(VerificationCodeModelEnum.reg)) {
            signer.put("code", params.code);
        }
        // The phone takes the version slot of the encrypted sign, so the server's check of this
        // sign depends on the phone number and not on the app version.
        addSignedParams(signer, "valid", params.phone);
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/getValidateCode.php", signer);
    }

    public static ApiResponse requestPaperCommentList(NewOldParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("paperId", Codec.encode(String.valueOf(params.getId()), 1));
        // paperUid is sent only for a known owner (positive) and as a plain number, while paperId
        // is encoded.
        if (params.getOwnerUid() > 0L) {
            signer.put("paperUid", params.getOwnerUid());
        }
        signer.put("model", params.getModel());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/paper/getComment.php", signer);
    }

    public static ApiResponse requestDynamicList(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // getCategory() picks the list and must not be null; "user" adds the viewed user's id,
        // read from getStartTime(), as key.
        signer.put("model", params.getCategory());
        if (params.getCategory().equals("user")) {
            signer.put("key", Codec.encode(String.valueOf(params.getStartTime()), 1));
        }
        // Offset comes from the count field and dateTime from getTimestamp(), not from getOffset
        // and getDateTime as in most other list reads.
        signer.put("offset", Codec.encode(String.valueOf(params.count), 1));
        signer.put("dateTime", params.getTimestamp());
        addSignedParams(signer, "paper");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/dynamic/getList.php", signer);
    }

    public static String getExtractProfitDescribeUrl() {
        return getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/extractProfitDescribe.php?wapSid=" + buildSessionUrl(true, false);
    }

    public static ApiResponse setPaperPraise(PostParam praise) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("paperId", Codec.encode(String.valueOf(praise.getId()), 1));
        signer.put("model", praise.getTypeName());
        // commId is sent when publishTime is positive, making the target a comment on the paper;
        // status is 1 to praise and 0 to take the praise back.
        if (praise.getPublishTime() > 0L) {
            signer.put("commId", Codec.encode(String.valueOf(praise.getPublishTime()), 1));
        }
        signer.put("status", praise.isFlagged() ? 1 : 0);
        addSignedParams(signer, "praise");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/paper/setPraise.php", signer);
    }

    public static ApiResponse forgetPassword(PasswordParam params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("phone", params.phone);
        // The new password goes through Codec.encrypt; phone and code are sent as given, and
        // action "forgetpwd" uses the encrypted sign.
        signer.put("pwd", Codec.encrypt(params.password));
        signer.put("code", params.code);
        addSignedParams(signer, "forgetpwd");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/forgetPwd.php", signer);
    }

    /** The forgotten-password reset as ResetPasswordPage sends it (phone, new password, code). */
    public static ApiResponse requestBindPhone(OpenIdInfo info) {
        // Only phone, password and code are copied; forgetPassword reads no other PasswordParam
        // field.
        PasswordParam params = new PasswordParam();
        params.phone = info.phone;
        params.password = info.password;
        params.code = info.code;
        return forgetPassword(params);
    }

    public static ApiResponse requestVipPrivilegeSkus(boolean preferCache) {
        HttpRequester requester = new HttpRequester();
        // preferCache true gives mode 1 and false gives 2, the opposite sense of
        // requestMainConfig, where background true gives 2.
        requester.mode = preferCache ? 1 : 2;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignedParams(signer, "privlege");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/getVipPrivlegeSkuList.php?app_temp_cache=" + Codec.digest(UserSession.getUserIdString()),
                signer);
    }

    public static ApiResponse setCarInfo(String carInfo) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The car info string is sent as given in setInfo.php's carInfo field.
        signer.put("carInfo", carInfo);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static String getCoterieDetailUrl(long paperId) {
        ParamSigner signer = new ParamSigner();
        // Same page scheme as getPaperDetailUrl, on the coterie detail page.
        signer.put("id", Codec.encode(String.valueOf(paperId), 1));
        addSignedParams(signer, "paper");
        return buildUrlWithParams(getApiBaseUrl(true) + "/webs/coterie/detail.php", signer, true);
    }

    public static ApiResponse setVote(RecordParams vote) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        int type = vote.position;
        // position 1 sends paperId and uses the coterie endpoint, position 2 sends dataId and uses
        // the dynamic one; any other position sends neither id and an empty path.
        if (type == 1) {
            signer.put("paperId", Codec.encode(String.valueOf(vote.getId()), 1));
        } else if (type == 2) {
            signer.put("dataId", Codec.encode(String.valueOf(vote.getId()), 1));
        }
        // index is the chosen vote option, read from getCount().
        signer.put("index", vote.getCount());
        addSignedParams(signer, "vote");
        signer.signParams();
        int voteType = vote.position;
        String path = voteType == 1 ? "/apps/coterie/setVote.php" : voteType == 2 ? "/apps/dynamic/setVote.php" : "";
        return requester.requestWithRetry(getApiBaseUrl(true), path, signer);
    }

    public static ApiResponse sendGift(GratuityParam gift) {
        HttpRequester requester = new HttpRequester();
        requester.withSession = false;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("toUid", Codec.encode(String.valueOf(gift.targetId), 1));
        // Same fields as requestGiveGratuity except that id comes from productId instead of
        // giftId, signed with action "gift".
        signer.put("id", Codec.encode(String.valueOf(gift.productId), 1));
        signer.put("count", gift.count);
        signer.put("source", Codec.encode(String.valueOf(gift.payMethod), 1));
        signer.put("key", Codec.encode(String.valueOf(gift.payArg), 1));
        addSignParams(signer, "gift");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/gift/sendGift.php", signer);
    }

    public static ApiResponse requestCoterieCommentList(NewOldParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("paperId", Codec.encode(String.valueOf(params.getId()), 1));
        // paperUid rule as in requestPaperCommentList: a plain number, sent only when positive.
        if (params.getOwnerUid() > 0L) {
            signer.put("paperUid", params.getOwnerUid());
        }
        signer.put("model", params.getModel());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getComment.php", signer);
    }

    public static String getShareAppGoUrl() {
        ParamSigner signer = new ParamSigner();
        addSignedParams(signer, "share");
        // The same share signing as getShareAppCheckUrl on the shareAppGo page; getShareUrl falls
        // back to this address for unknown types.
        return buildUrlWithParams(getApiBaseUrl(true) + "/sharewebs/shareAppGo.php", signer, true);
    }

    public static ApiResponse setBeeCome(int beeCome) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // beeCome is sent as the given int through setInfo.php.
        signer.put("beeCome", beeCome);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse requestConfig(boolean withShield) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = createRequestParams();
        // getshield is 1 or 0 in the path; the signer is null off 2g, so on other networks only
        // the path reaches the server.
        return requester.requestWithRetry(getApiBaseUrl(true), "/api/getconfig.php?getshield=" + (withShield ? 1 : 0), signer);
    }

    public static ApiResponse requestImageIdentifyCode(VerificationCodeParams params) {
        HttpRequester requester = new HttpRequester();
        // binaryResponse is set because this call returns an image rather than a text body.
        requester.binaryResponse = true;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Sent as name(), the enum constant's identifier; only forget adds the phone as key.
        signer.put("model", params.type.name());
        if (params.type.equals(VerificationCodeModelEnum.forget)) {
            signer.put("key", params.phone);
        }
        // VerificationCodeHelper.setAmount keeps the image's height in maxRetry, its width in retryCount
        int height = params.maxRetry;
        // Height and width are sent only when positive, each as a decimal string; 0 leaves the
        // server's default size.
        if (height > 0) {
            signer.put("height", String.valueOf(height));
        }
        int width = params.retryCount;
        if (width > 0) {
            signer.put("width", String.valueOf(width));
        }
        addSignedParams(signer, "valid");
        // No signParams call here: buildUrlWithParams signs while building the address, and the
        // fetch goes through requestUrl with an empty first argument, its result cast to
        // ApiResponse.
        return (ApiResponse) requester.requestUrl("", buildUrlWithParams(getApiBaseUrl(true) + "/apps/core/getImageIdentifyCode.php", signer, true));
    }

    public static ApiResponse requestUpgrade() {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Action and path both spell "upgrate" and must keep that spelling to match each other.
        addSignedParams(signer, "upgrate");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/upgrate.php", signer);
    }

    public static ApiResponse setUserPraise(ActionParam praise) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Praise of a user: the user id as key and the status as given by ActionParam.
        signer.put("key", Codec.encode(String.valueOf(praise.getId()), 1));
        signer.put("status", praise.getStatus());
        addSignParams(signer, "praise");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setPraise.php", signer);
    }

    public static ApiResponse setBirthday(String birthday) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The birthday string goes as given; setFastRegInfo and register send birthdays in the
        // same field name.
        signer.put("birthday", birthday);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse setCoteriePraise(PostParam praise) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Same fields as setPaperPraise against the coterie endpoint.
        signer.put("paperId", Codec.encode(String.valueOf(praise.getId()), 1));
        signer.put("model", praise.getTypeName());
        if (praise.getPublishTime() > 0L) {
            signer.put("commId", Codec.encode(String.valueOf(praise.getPublishTime()), 1));
        }
        signer.put("status", praise.isFlagged() ? 1 : 0);
        addSignedParams(signer, "praise");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/setPraise.php", signer);
    }

    public static ApiResponse register(RegisterParam params) {
        // One clock reading serves both stemp and the inline sign below, so the two match.
        long timestamp = DateUtil.currentSeconds();
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("phone", params.phone);
        signer.put("pwd", Codec.encrypt(params.password));
        signer.put("nickName", params.nickName);
        signer.put("sex", params.sex);
        String birthday = params.birthday;
        // birthday goes only when set; areaId and invUid only when positive.
        if (birthday != null) {
            signer.put("birthday", birthday);
        }
        long areaId = params.areaId;
        if (areaId > 0L) {
            signer.put("areaId", areaId);
        }
        long inviterUid = params.inviterUid;
        if (inviterUid > 0L) {
            signer.put("invUid", inviterUid);
        }
        // Any non-null stepMarker sends step "1"; its value is not read.
        if (params.stepMarker != null) {
            signer.put("step", "1");
        }
        signer.put("code", params.code);
        // Device identity fields and the push bind token go with every registration, whatever the
        // values DeviceInfo and PushHelper return.
        signer.put("udid", DeviceInfo.getDeviceId());
        signer.put("imei", DeviceInfo.getImei());
        signer.put("imsi", DeviceInfo.getImsi());
        signer.put("mac", NetworkUtils.getMacAddress());
        signer.put("token", PushHelper.getBindToken(true));
        signer.put("stemp", timestamp);
        // thirdAuth is sent only when thirdAuthInfo is non-empty, but its value comes from
        // getThirdAuth(); requestLoginByToken sets both fields for that reason.
        if (!StringUtils.isEmpty(params.thirdAuthInfo)) {
            signer.put("thirdAuth", params.getThirdAuth());
        }
        // sign is built inline here, not by the helpers: Codec.encrypt of device id, MAC address,
        // timestamp, "@reg@", phone and the plain password concatenated in that order, while pwd
        // carries the encrypted password.
        signer.put("sign", Codec.encrypt(DeviceInfo.getDeviceId() + NetworkUtils.getMacAddress() + timestamp + "@reg@" + params.phone + params.password));
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/register.php", signer);
    }

    public static ApiResponse requestCollections(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("model", params.getModel());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        // Collections are read with the md5 sign and action "collection", the same as
        // setCollection.
        addSignParams(signer, "collection");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getCollection.php", signer);
    }

    public static ApiResponse sendDebugReport(String body) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // debug is 1 in a debug build and 0 otherwise, so the server can tell which build sent the
        // report.
        signer.put("debug", AppContext.isDebug() ? 1 : 0);
        signer.put("body", body);
        addSignedParams(signer, "debug");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/debugBack.php", signer);
    }

    public static ApiResponse requestFilteredRecommendUsers(CommonParams params, UserProfile filter) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        // A null filter sends only the offset; otherwise ages are sent when non-zero and sex,
        // isVip, auth, chatType and realAuth are always sent.
        if (filter != null) {
            // key is sent only when the filter holds a number to search for.
            if (!filter.isEmptyDouchat()) {
                signer.put("key", Codec.encode(String.valueOf(filter.getDouchatNum()), 1));
            }
            int ageStart = filter.m_ageS;
            if (ageStart != 0) {
                signer.put("ageS", ageStart);
            }
            int ageEnd = filter.m_ageE;
            if (ageEnd != 0) {
                signer.put("ageE", ageEnd);
            }
            signer.put("sex", filter.getSex());
            signer.put("isVip", filter.m_isVip);
            signer.put("auth", filter.m_auth);
            signer.put("chatType", filter.m_chatType);
            signer.put("realAuth", filter.m_realAuth);
            int areaId = filter.m_areaId;
            // areaId is sent only when positive.
            if (areaId > 0) {
                signer.put("areaId", areaId);
            }
        }
        addSignedParams(signer, "recomm");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/getRecommbyUserList.php", signer);
    }

    public static ApiResponse setAlbumPraise(AlbumItemParam praise) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("method", praise.getMethod());
        signer.put("albumId", Codec.encode(String.valueOf(praise.getId()), 1));
        signer.put("model", praise.getModel());
        // commId goes only when the item has a comment id and that id is positive.
        if (praise.hasCommentId() && praise.getCommentId() > 0L) {
            signer.put("commId", Codec.encode(String.valueOf(praise.getCommentId()), 1));
        }
        signer.put("status", praise.getStatus());
        addSignedParams(signer, "praise");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/setPraise.php", signer);
    }

    public static ApiResponse requestRechargeSkus(boolean preferCache) {
        HttpRequester requester = new HttpRequester();
        // Same preferCache mapping as requestVipPrivilegeSkus: true gives mode 1, false gives 2.
        requester.mode = preferCache ? 1 : 2;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        addSignedParams(signer, "recharge");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/getRechargeSkuList.php?app_temp_cache=" + Codec.digest(UserSession.getUserIdString()), signer);
    }

    public static ApiResponse login(String name, String password, boolean byCode, boolean bgAuth) {
        // The timestamp is kept as a string because it is put as stemp and also concatenated into
        // the sign text below.
        String timestamp = "" + DateUtil.currentSeconds();
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("name", name);
        signer.put("pwd", Codec.encrypt(password));
        signer.put("bgAuth", bgAuth);
        signer.put("udid", DeviceInfo.getDeviceId());
        signer.put("imei", DeviceInfo.getImei());
        signer.put("imsi", DeviceInfo.getImsi());
        signer.put("mac", NetworkUtils.getMacAddress());
        // 1 is the default for todayin; it stays 1 when there is no stored last login for this
        // name.
        Integer notToday = 1;
        signer.put("token", PushHelper.getBindToken(true));
        signer.put("stemp", timestamp);
        if (!StringUtils.isEmpty(LoginHistory.getLastLoginTime(name))) {
            // "todayin" is 0 when the last login of this account happened today
            Calendar dayStart = Calendar.getInstance();
            // Calendar fields 12, 13 and 14 are MINUTE, SECOND and MILLISECOND, so the two bounds
            // are today at 00:00:00.000 and 23:59:59.999 in the device's time zone, compared in
            // whole seconds.
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(12, 0);
            dayStart.set(13, 0);
            dayStart.set(14, 0);
            long startSeconds = dayStart.getTimeInMillis() / 1000L;
            Calendar dayEnd = Calendar.getInstance();
            dayEnd.set(Calendar.HOUR_OF_DAY, 23);
            dayEnd.set(12, 59);
            dayEnd.set(13, 59);
            dayEnd.set(14, 999);
            long endSeconds = dayEnd.getTimeInMillis() / 1000L;
            long lastLoginSeconds = DateUtil.parseDateTime(LoginHistory.getLastLoginTime(name)).getTime() / 1000L;
            // Both comparisons are strict, so a last login that falls exactly on the day's first
            // or last second counts as not today and sends 1.
            if (startSeconds < lastLoginSeconds && endSeconds > lastLoginSeconds) {
                signer.put("todayin", 0);
            } else {
                signer.put("todayin", notToday);
            }
        } else {
            signer.put("todayin", notToday);
        }
        if (byCode) {
            // cmdModel "code" marks a login with a verification code instead of a password.
            signer.put("cmdModel", "code");
        }
        // The same inline sign as register but with "@login@" and the login name: encrypt(deviceId
        // + mac + stemp + "@login@" + name + password).
        signer.put("sign", Codec.encrypt(DeviceInfo.getDeviceId() + NetworkUtils.getMacAddress() + timestamp + "@login@" + name + password));
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/login.php", signer);
    }

    public static ApiResponse setRealUserAuth(SimpleCountParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("step", params.getCount());
        // Step 2 adds realPic, the uploaded picture's address; other steps send the step alone.
        if (params.getCount() == 2) {
            signer.put("realPic", params.url);
        }
        addSignParams(signer, "auth");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setSaftRealUserAuth.php", signer);
    }

    public static String getFemaleRightUrl() {
        ParamSigner signer = new ParamSigner();
        addSignedParams(signer, "share");
        return buildUrlWithParams(getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/femaleRight.php", signer, true);
    }

    public static ApiResponse setSignSound(SimpleCountParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("step", params.getCount());
        if (params.getCount() == 2) {
            // mediaSign ties the upload to the current user: "userId@resourceId", for example
            // "42@abc" for user 42 and resource abc, passed through Codec.encryptWithMode(…, 1).
            signer.put("mediaSign", Codec.encryptWithMode(UserSession.userId + "@" + params.resourceId, 1));
            signer.put("duration", params.duration);
        }
        addSignParams(signer, "sign");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setSignSound.php", signer);
    }

    public static ApiResponse setDisturb(int disturb) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // disturb is sent as the given int through setInfo.php.
        signer.put("disturb", disturb);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse requestNearbyUsers(CommonParams params, UserProfile filter) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        // A null filter leaves out every filter field including lbsAt; only offset and, when
        // present, the stored location are sent.
        if (filter != null) {
            int ageStart = filter.m_ageS;
            if (ageStart != 0) {
                signer.put("ageS", ageStart);
            }
            int ageEnd = filter.m_ageE;
            if (ageEnd != 0) {
                signer.put("ageE", ageEnd);
            }
            signer.put("sex", filter.getSex());
            signer.put("isVip", filter.m_isVip);
            signer.put("auth", filter.m_auth);
            signer.put("chatType", filter.m_chatType);
            signer.put("realAuth", filter.m_realAuth);
            // lbsAt is the active time window in seconds
            int lbsRange = filter.m_lbsAt;
            // 0 maps to 900 s (15 minutes), 1 to 3600 s (one hour), 2 to 86400 s (one day) and 3
            // to 259200 s (three days); any other value sends no lbsAt.
            if (lbsRange != 0) {
                if (lbsRange != 1) {
                    if (lbsRange != 2) {
                        if (lbsRange == 3) {
                            signer.put("lbsAt", 259200);
                        }
                    } else {
                        signer.put("lbsAt", 86400);
                    }
                } else {
                    signer.put("lbsAt", 3600);
                }
            } else {
                signer.put("lbsAt", 900);
            }
        }
        GeoPoint location = LocationStore.loadLocation();
        // The stored point is sent only when it has a timestamp and neither coordinate is 200.0, a
        // value outside both the latitude and longitude ranges.
        if (location != null && location.getLatitude() != 200.0 && location.getLongitude() != 200.0 && location.getTimestamp() != 0L) {
            signer.put("la", location.getLatitude());
            signer.put("lo", location.getLongitude());
        }
        addSignParams(signer, "nearby");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/getNearbyUserList.php", signer);
    }

    public static ApiResponse requestTopicPapers(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The topic's id is the list's cursor (TopicPaperListFragment.setCursor), as for its hot users.
        signer.put("topicId", Codec.encode(String.valueOf(params.getStartTime()), 1));
        // model, offset and dateTime page through the topic's paper list as in the other list
        // reads.
        signer.put("model", params.getModel());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "paper");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/getTopicPaperList.php", signer);
    }

    public static ApiResponse report(ReportParam report) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("type", report.getType());
        signer.put("step", report.getStep());
        // source and key are sent only when non-zero.
        if (report.getSource() != 0) {
            signer.put("source", Codec.encode(String.valueOf(report.getSource()), 1));
        }
        if (report.getKey() != 0L) {
            signer.put("key", Codec.encode(String.valueOf(report.getKey()), 1));
        }
        // Steps 1 and 3 send the text and contact phone; step 2 sends the report id with its media
        // list.
        if (report.getStep() == 1 || report.getStep() == 3) {
            signer.put("content", report.getContent());
            signer.put("phone", report.getPhone());
        }
        if (report.getStep() == 2) {
            signer.put("id", Codec.encode(String.valueOf(report.getId()), 1));
            signer.put("mediaList", report.getMediaList());
        }
        addSignedParams(signer, "report");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/userReport.php", signer);
    }

    public static ApiResponse requestAlbumComment(CommentParam comment) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // This overload takes a CommentParam; the BaseParams overload below posts to the same path
        // with a step field added.
        signer.put("albumId", Codec.encode(String.valueOf(comment.getId()), 1));
        signer.put("method", comment.getMethod());
        signer.put("content", comment.getContent());
        // pid is sent only for a positive parent id, making the comment a reply.
        if (comment.getParentId() > 0L) {
            signer.put("pid", Codec.encode(String.valueOf(comment.getParentId()), 1));
        }
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/comment.php", signer);
    }

    public static ApiResponse setCollection(CollectionParam collection) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The item id goes as encoded dataId; model names the kind of item and status adds or
        // removes it.
        signer.put("dataId", Codec.encode(String.valueOf(collection.getId()), 1));
        signer.put("model", collection.getModel());
        signer.put("status", collection.getStatus());
        addSignParams(signer, "collection");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setCollection.php", signer);
    }

    public static ApiResponse requestDynamicComment(BaseParams comment) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // getSendTime() carries the dynamic's id, sent as dataId; the step rules that follow match
        // requestCoterieComment.
        signer.put("dataId", Codec.encode(String.valueOf(comment.getSendTime()), 1));
        signer.put("step", comment.getState());
        if (comment.getState() == 1 || comment.getState() == 3) {
            signer.put("content", comment.getTag());
        }
        if (comment.getState() == 2) {
            signer.put("id", Codec.encode(String.valueOf(comment.id), 1));
            signer.put("mediaList", comment.getKind());
        }
        if (comment.getEndTime() > 0L) {
            signer.put("pid", Codec.encode(String.valueOf(comment.getEndTime()), 1));
        }
        // Level 1 marks the comment anonymous; other levels send no isAnonym.
        if (comment.getLevel() == 1) {
            signer.put("isAnonym", 1);
        }
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/dynamic/comment.php", signer);
    }

    public static ApiResponse uploadFile(ParamsBase upload) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // A local path is read through getFilePath(false); otherwise an image is sent with
        // MediaConfig's content type, and any other media type as a plain file.
        if (upload.hasLocalPath) {
            signer.putFile("upFile", upload.getFilePath(false), false);
        } else if ("image".equals(upload.getMediaType())) {
            signer.putFile("upFile", upload.filePath, MediaConfig.getContentType());
        } else {
            signer.putFile("upFile", upload.filePath, false);
        }
        // token and aut come from the upload params as given; appId is getBaseTime() through
        // Codec.encryptWithMode(…, 1).
        signer.put("token", upload.remark);
        signer.put("appId", Codec.encryptWithMode(String.valueOf(upload.getBaseTime()), 1));
        signer.put("aut", upload.offset);
        // duration is sent only for sound and video uploads.
        if (upload.isSound() || upload.isVideo()) {
            signer.put("duration", upload.duration);
        }
        addSignParams(signer, "stream");
        signer.signParams();
        // The base is empty and upload.sign is passed as the path, so the full upload address must
        // already be in that field.
        return requester.requestWithRetry("", upload.sign, signer);
    }

    public static ApiResponse requestAlbumDetail(int mediaType, long id) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // 1 sends method "photo", 2 "video" and 3 "sound"; any other type sends no method.
        if (mediaType != 1) {
            if (mediaType != 2) {
                if (mediaType == 3) {
                    signer.put("method", "sound");
                }
            } else {
                signer.put("method", "video");
            }
        } else {
            signer.put("method", "photo");
        }
        signer.put("id", Codec.encode(String.valueOf(id), 1));
        addSignParams(signer, "album");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/getAlbumDetial.php", signer);
    }

    public static ApiResponse publishPaper(ParamValue paper) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("cate", Codec.encode(String.valueOf(paper.cate), 1));
        // publishType is the step: 2 and 3 send the body and place fields below, and only 2 also
        // sends the paper id; other steps send cate, step and title only.
        signer.put("step", paper.publishType);
        signer.put("title", paper.title);
        int step = paper.publishType;
        int currentStep = paper.publishType;
        if (currentStep == 2 || currentStep == 3) {
            signer.put("content", paper.content);
            if (paper.publishType == 2) {
                signer.put("id", Codec.encode(String.valueOf(paper.id), 1));
            }
            // Cover, video and sound addresses are each sent only when non-empty.
            if (!StringUtils.isEmpty(paper.coverUrl)) {
                signer.put("coverUrl", paper.coverUrl);
            }
            if (!StringUtils.isEmpty(paper.videoUrl)) {
                signer.put("videoUrl", paper.videoUrl);
            }
            if (!StringUtils.isEmpty(paper.soundUrl)) {
                signer.put("soundUrl", paper.soundUrl);
            }
            PoiWrapper location = paper.poiWrapper;
            if (location != null) {
                // With a chosen place, mode 1 sends its coordinates when both are positive, and
                // modes 0 and 2 send its name and address.
                if (location.mode == 1 && location.getItem().c() != null && paper.poiWrapper.getItem().c().a() > 0.0 && paper.poiWrapper.getItem().c().b() > 0.0) {
                    signer.put("la", paper.poiWrapper.getItem().c().a());
                    signer.put("lo", paper.poiWrapper.getItem().c().b());
                }
                int type = paper.poiWrapper.mode;
                if (type == 0 || type == 2) {
                    signer.put("location", paper.poiWrapper.getName());
                    signer.put("address", paper.poiWrapper.getAddress());
                }
            } else {
                // Without a chosen place the paper's own latitude and longitude go only when both
                // are strictly positive, so a point with a negative coordinate is sent without la
                // and lo.
                double latitude = paper.latitude;
                if (latitude > 0.0 && paper.longitude > 0.0) {
                    signer.put("la", latitude);
                    signer.put("lo", paper.longitude);
                }
                if (!StringUtils.isEmpty(paper.location)) {
                    signer.put("location", paper.location);
                }
                if (!StringUtils.isEmpty(paper.address)) {
                    signer.put("address", paper.address);
                }
            }
        }
        addSignedParams(signer, "delivery");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/paper/delivery.php", signer);
    }

    public static String getLevelIconUrl(int levelType, int level) {
        // 1 gives the charm/woman icon, 2 charm/man, 3 wealth and 4 know; any other type returns
        // "". For type 3, level 7 and appCode "abc" the address is host +
        // "/virtual/level/abc/wealth/7.png".
        if (levelType != 1) {
            if (levelType != 2) {
                if (levelType != 3) {
                    if (levelType != 4) {
                        return "";
                    }
                    return getApiHost() + "/virtual/level/" + getWebFolder() + "/know/" + level + ".png";
                }
                return getApiHost() + "/virtual/level/" + getWebFolder() + "/wealth/" + level + ".png";
            }
            return getApiHost() + "/virtual/level/" + getWebFolder() + "/charm/man/" + level + ".png";
        }
        return getApiHost() + "/virtual/level/" + getWebFolder() + "/charm/woman/" + level + ".png";
    }

    public static ApiResponse requestCategoryUsers(CommonParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The sub-category is sent as method; sex, read from the status field, goes only when
        // positive.
        signer.put("method", params.getSubCategory());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        int sex = params.status;
        if (sex > 0) {
            signer.put("sex", sex);
        }
        addSignedParams(signer, "social");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/getCategoryUserList.php", signer);
    }

    public static ApiResponse requestChatGiveBack(long fromUid, String orderId) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // model is fixed to "consume" and source to 108 through Codec.encryptWithMode.
        signer.put("model", "consume");
        signer.put("source", Codec.encryptWithMode(String.valueOf(108), 1));
        // A non-empty order id is used instead of the sender's id; only one of ordid and fuid is
        // sent.
        if (!StringUtils.isEmpty(orderId)) {
            signer.put("ordid", Codec.encryptWithMode(orderId, 1));
        } else {
            signer.put("fuid", Codec.encryptWithMode(String.valueOf(fromUid), 1));
        }
        addSignParams(signer, "giveback");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/chatGiveBackOrder.php", signer);
    }

    public static ApiResponse requestImgIdentify(int source) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // source is sent in Codec.encode form; the meaning of each value is set by the caller.
        signer.put("source", Codec.encode(String.valueOf(source), 1));
        addSignParams(signer, "identify");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/imgIdentify.php", signer);
    }

    public static ApiResponse publishCoterie(ListParams post) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("topicId", Codec.encode(String.valueOf(post.topicId), 1));
        // pageCount is the step and content the title; steps 2 and 3 send the body from subtitle,
        // and step 2 also sends the post id.
        signer.put("step", post.pageCount);
        signer.put("title", post.content);
        int step = post.pageCount;
        if (step == 2 || step == 3) {
            signer.put("content", post.subtitle);
            List<SortOption> votes = post.users;
            // voteList and coverUrl are sent only for non-empty lists, each as the JSON text from
            // the post's converters.
            if (votes != null && votes.size() > 0) {
                signer.put("voteList", post.toJsonCountList());
            }
            if (post.pageCount == 2) {
                signer.put("id", Codec.encode(String.valueOf(post.id), 1));
            }
            List<String> covers = post.keywords;
            if (covers != null && covers.size() > 0) {
                signer.put("coverUrl", post.toJsonStringList());
            }
            // A non-empty title goes in the userBirthday field.
            if (!StringUtils.isEmpty(post.title)) {
                signer.put("userBirthday", post.title);
            }
            PoiWrapper location = post.paper;
            if (location != null) {
                // Mode 1 sends the place's coordinates when both are positive; modes 0 and 2 send
                // name and address and then the coordinates under the same positive check.
                if (location.mode == 1 && location.getItem().c() != null && post.paper.getItem().c().a() > 0.0 && post.paper.getItem().c().b() > 0.0) {
                    signer.put("la", post.paper.getItem().c().a());
                    signer.put("lo", post.paper.getItem().c().b());
                }
                int type = post.paper.mode;
                if (type == 0 || type == 2) {
                    signer.put("location", post.paper.getName());
                    signer.put("address", post.paper.getAddress());
                    if (post.paper.getItem().c().a() > 0.0 && post.paper.getItem().c().b() > 0.0) {
                        signer.put("la", post.paper.getItem().c().a());
                        signer.put("lo", post.paper.getItem().c().b());
                    }
                }
            }
            // goRecomm and original are sent for steps 2 and 3 from the post's two flag options.
            signer.put("goRecomm", post.flagOption0);
            signer.put("original", post.flagOption1);
        }
        addSignedParams(signer, "publish");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/publish.php", signer);
    }

    public static ApiResponse setFastRegInfo(FastRegParam params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("step", params.step);
        signer.put("udid", DeviceInfo.getDeviceId());
        // Step 2 sends the profile: sex, nickname, birthday, area and avatar address; other steps
        // send step and udid only.
        if (params.step == 2) {
            signer.put("sex", params.sex);
            signer.put("nickName", params.nickName);
            signer.put("birthday", params.birthday);
            signer.put("areaId", params.areaId);
            signer.put("headerUrl", params.getUploadUrl());
        }
        addSignParams(signer, "user");
        signer.signParams();
        signer.flatten();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setFashRegInfo.php", signer);
    }

    /**
     * The register profile page's two steps (setFashRegInfo.php) from its fields: count is the
     * step, extra the nickname, flag the sex, data the birthday, time the area and url the
     * uploaded avatar.
     */
    public static ApiResponse requestUpdateUserState(OpenAppParams params) {
        FastRegParam reg = new FastRegParam();
        reg.step = params.count;
        reg.nickName = params.extra;
        // sex and areaId are numbers on OpenAppParams and become decimal strings, so flag 2
        // becomes "2".
        reg.sex = String.valueOf(params.flag);
        reg.birthday = params.data;
        reg.areaId = String.valueOf(params.time);
        reg.uploadUrl = params.url;
        return setFastRegInfo(reg);
    }

    /**
     * The register pages' registration (register.php) from UiRegisiterGroup's fields: accessToken
     * is the phone, refreshToken the password, maxCount the six-digit code, mobile the nickname,
     * retryCount the sex, avatarUrl the birthday and lastLoginTime the area.
     */
    public static ApiResponse register(com.torleto.client.model.param.OpenAppParam params) {
        RegisterParam reg = new RegisterParam();
        reg.phone = params.accessToken;
        reg.password = params.refreshToken;
        // The code is zero-padded to six digits, so 4521 becomes "004521"; %06d sets only a
        // minimum width, so longer numbers keep all their digits.
        reg.code = String.format("%06d", params.maxCount);
        reg.nickName = params.mobile;
        reg.sex = String.valueOf(params.retryCount);
        reg.birthday = params.avatarUrl;
        reg.areaId = params.lastLoginTime;
        return register(reg);
    }

    /**
     * The phone register step (fastReg.php) from its fields: name is the phone, pageName the code,
     * title the password; a pending third-party sign-in (method set) goes along as thirdAuth.
     */
    public static ApiResponse requestLoginByToken(OpenAppParams params) {
        FastRegParam reg = new FastRegParam();
        reg.phone = params.name;
        reg.code = params.pageName;
        reg.password = params.title;
        if (!StringUtils.isEmpty(params.method)) {
            // thirdAuthInfo and thirdAuth get the same JSON text, since fastRegister checks the
            // first and sends the second.
            reg.thirdAuthInfo = reg.thirdAuth = params.toJson().toString();
        }
        return fastRegister(reg);
    }

    /**
     * setBind.php in the params' mode (model): "accountpwd" sets the pay password (password) with
     * the login password (thirdPhone) and the code sent to the account (phone); "thirdphone" binds
     * the phone (password) with its password (thirdPhone) and code to a third-party sign-in.
     */
    public static ApiResponse requestUpdateNotifyState(com.torleto.client.model.param.LoginTypeParams params) {
        BindParam bind = new BindParam();
        // The login type picks setBind.php's model; the params' password goes as bindValue and
        // thirdPhone as pwd, as described above.
        bind.model = params.getLoginType();
        bind.userName = params.phone;
        bind.bindValue = params.password;
        bind.password = params.thirdPhone;
        bind.code = params.code;
        return updateBind(bind);
    }

    /** The register page's password step (setPwd.php): the account's new password. */
    public static ApiResponse requestSetPwd(String account, String password) {
        PasswordParam param = new PasswordParam();
        // Only userName and password are set; updatePassword also sends phone, oldPwd and code
        // from the other fields, which keep a new PasswordParam's values.
        param.userName = account;
        param.password = password;
        return updatePassword(param);
    }

    public static ApiResponse createTopic(CountParams topic) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("coterieId", Codec.encode(String.valueOf(topic.getCoterieId()), 1));
        signer.put("title", topic.getTitle());
        signer.put("resume", topic.getResume());
        signer.put("step", topic.getStep());
        // id is sent only when positive; step 2 adds the uploaded icon address.
        if (topic.getId() > 0L) {
            signer.put("id", Codec.encode(String.valueOf(topic.getId()), 1));
        }
        if (topic.getStep() == 2) {
            signer.put("icoUrl", topic.getUploadUrl());
        }
        addSignedParams(signer, "publish");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/createTopic.php", signer);
    }

    public static ApiResponse setTopicFollow(RecordParams follow) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("topicId", Codec.encode(String.valueOf(follow.getId()), 1));
        // status 1 follows the topic and 0 unfollows it.
        signer.put("status", follow.isFlagged() ? 1 : 0);
        addSignedParams(signer, "follow");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/coterie/setFollow.php", signer);
    }

    public static ApiResponse setRelationUser(RelationParam relation) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("model", relation.getModel());
        signer.put("toUid", Codec.encode(String.valueOf(relation.getToUid()), 1));
        // getModel() must not be null. "updateInfo" sends nickName, phone and remark where set and
        // no status; every other model sends status as the string "true" or "false".
        if (relation.getModel().equals("updateInfo")) {
            String nickName = relation.nickName;
            if (nickName != null) {
                signer.put("nickName", nickName);
            }
            String phone = relation.phone;
            if (phone != null) {
                signer.put("phone", phone);
            }
            String remark = relation.remark;
            if (remark != null) {
                signer.put("remark", remark);
            }
        } else {
            signer.put("status", relation.isStatus() ? "true" : "false");
        }
        addSignParams(signer, "relation");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setRelationUser.php", signer);
    }

    public static ApiResponse closeAlbumItem(AlbumItemParam item) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The album item is named by method and encoded id; the md5 sign with action "album" is
        // used.
        signer.put("method", item.getMethod());
        signer.put("albumId", Codec.encode(String.valueOf(item.getId()), 1));
        addSignParams(signer, "album");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/closeAlbumItem.php", signer);
    }

    /** Praises an album item, or one of its comments (commId), or takes the praise back (status 0). */
    public static ApiResponse requestSetAlbumPraise(MediaTypeSetter praise) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("method", praise.getMethod());
        signer.put("albumId", Codec.encode(String.valueOf(praise.getMediaId()), 1));
        signer.put("model", praise.getTypeName());
        // isDirect adds commId from getMediaKey(); status is 1 to add and 0 to take back.
        if (praise.isDirect()) {
            signer.put("commId", Codec.encode(String.valueOf(praise.getMediaKey()), 1));
        }
        signer.put("status", praise.isAdd() ? 1 : 0);
        addSignedParams(signer, "praise");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/setPraise.php", signer);
    }

    /** Comments on an album item (sendTime), as a reply to a comment (endTime) where one is set. */
    public static ApiResponse requestAlbumComment(BaseParams comment) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("albumId", Codec.encode(String.valueOf(comment.getSendTime()), 1));
        // getCategory() is sent as method, and the step and text go for every step, unlike the
        // paper and dynamic comments.
        signer.put("method", comment.getCategory());
        signer.put("step", comment.getState());
        signer.put("content", comment.getTag());
        if (comment.getEndTime() > 0L) {
            signer.put("pid", Codec.encode(String.valueOf(comment.getEndTime()), 1));
        }
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/comment.php", signer);
    }

    public static ApiResponse requestPublishPhoto(SearchParams photo) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("step", photo.pageSize);
        int step = photo.pageSize;
        // pageSize is the step: 1 and 3 send the charge flag as "true" or "false" and the money
        // amount.
        if (step == 1 || step == 3) {
            signer.put("isCharge", photo.sortByTime ? "true" : "false");
            signer.put("money", photo.pageIndex);
        }
        if (photo.getId() > 0L) {
            signer.put("id", Codec.encode(String.valueOf(photo.getId()), 1));
        }
        int currentStep = photo.pageSize;
        // Steps 1 and 2 send the text, so step 1 sends text and price, step 2 text and media, and
        // step 3 the price alone.
        if (currentStep == 1 || currentStep == 2) {
            signer.put("content", photo.keyword);
        }
        // Step 2 adds the media address and the "userId@resourceId" signature also used by
        // setSignSound.
        if (photo.pageSize == 2) {
            signer.put("mediaUrl", photo.url);
            signer.put("mediaSign", Codec.encryptWithMode(UserSession.userId + "@" + photo.resourceId, 1));
        }
        addSignParams(signer, "publish");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/publishPhoto.php", signer);
    }

    public static ApiResponse requestAlbumCommentList(int mediaType, NewOldParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Same mediaType mapping as requestAlbumDetail: 1 photo, 2 video, 3 sound, else no method.
        if (mediaType != 1) {
            if (mediaType != 2) {
                if (mediaType == 3) {
                    signer.put("method", "sound");
                }
            } else {
                signer.put("method", "video");
            }
        } else {
            signer.put("method", "photo");
        }
        signer.put("albumId", Codec.encode(String.valueOf(params.getId()), 1));
        // albumUid is sent only when positive and as a plain number.
        if (params.getOwnerUid() > 0L) {
            signer.put("albumUid", params.getOwnerUid());
        }
        signer.put("model", params.getModel());
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/album/getComment.php", signer);
    }

    public static ApiResponse requestPaymentService(PaymentParam payment) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // source and key are both encoded; the md5 sign with action "payment" is used.
        signer.put("source", Codec.encode(String.valueOf(payment.getSource()), 1));
        signer.put("key", Codec.encode(String.valueOf(payment.getKey()), 1));
        addSignParams(signer, "payment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/paymentService.php", signer);
    }

    /**
     * A paid chat order (PaymentService): "order" buys the greeting gift for the users in note
     * ("[uid,...]") or a chat order (count 92); "consume" takes a received gift, ids being its
     * messages.
     */
    public static ApiResponse addSessionParam(OrderParams order) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        // The ParamSigner overload of addSessionParam is chosen here by argument type, not this
        // OrderParams method.
        addSessionParam(signer);
        signer.put("type", order.getType());
        signer.put("count", order.getCount());
        if (!TextUtils.isEmpty(order.getNote())) {
            signer.put("note", order.getNote());
        }
        // getIds() must not be null; its entries are joined with commas, so ids 5 and 9 go as
        // "5,9".
        if (order.getIds().size() > 0) {
            signer.put("ids", TextUtils.join(",", order.getIds()));
        }
        // ordid comes from getEndTime() and is sent only when positive.
        if (order.getEndTime() > 0) {
            signer.put("ordid", order.getEndTime());
        }
        addSignParams(signer, "order");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/payChatOrder.php", signer);
    }

    public static ApiResponse payOrder(PayParam pay) {
        HttpRequester requester = new HttpRequester();
        requester.withSession = false;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("key", Codec.encryptWithMode(String.valueOf(pay.key), 1));
        signer.put("payGateway", Codec.encryptWithMode(String.valueOf(pay.payGateway), 1));
        if (!TextUtils.isEmpty(pay.cardNo)) {
            // Card number and card password are each sent as an md5 digest, and only when
            // non-empty.
            signer.put("cardNo", Codec.md5(pay.cardNo));
        }
        if (!TextUtils.isEmpty(pay.cardPwd)) {
            signer.put("cardPwd", Codec.md5(pay.cardPwd));
        }
        addSignParams(signer, "payment");
        signer.signParams();
        // orderType 1 posts to the recharge endpoint and 2 to the member endpoint; any other type
        // returns null without sending, after the signer has been signed.
        int orderType = pay.orderType;
        String path;
        if (orderType == 1) {
            path = "/apps/wallet/payOrderRecharge.php";
        } else {
            if (orderType != 2) {
                return null;
            }
            path = "/apps/wallet/payOrderMember.php";
        }
        return requester.requestWithRetry(getApiBaseUrl(true), path, signer);
    }

    public static ApiResponse uploadLog(String tag, String logPath, long length) {
        HttpRequester requester = new HttpRequester();
        // uploadFile is set on the requester; the log goes as a NetParam with its path, the true
        // flag and its length.
        requester.uploadFile = true;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // pwd is a digest of the digest of user name plus password joined with a fixed suffix; no
        // stemp or sign is added and signParams is not called.
        signer.put("pwd", Codec.digest(Codec.digest(UserSession.userName + UserSession.userPassword) + "LOG_UPLOAD_SALT"));
        signer.addEntry(new NetParam("log", logPath, true, length));
        // This call uses the secondary host, and the user name is url-encoded into the path's
        // query.
        return requester.requestWithRetry(HostManager.getSecondaryUrl(false), "/im_api/log_upload.php?username=" + Codec.urlEncode(UserSession.userName), signer);
    }

    public static ApiResponse sendFeedback(String qq, String contact, String body) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // No stemp or sign is added; the system description, contact (empty when null), qq, type 0
        // and body are signed as they are.
        signer.put("sys", SystemInfo.collect(true).toString());
        signer.put("contact", contact == null ? "" : contact);
        signer.put("qq", qq);
        signer.put("type", 0);
        signer.put("body", body);
        signer.signParams();
        return requester.requestWithRetry(HostManager.getSecondaryUrl(false), "/apps/system/freeback.php", signer);
    }

    public static String getSeekGoddessUrl() {
        ParamSigner signer = new ParamSigner();
        addSignedParams(signer, "share");
        return buildUrlWithParams(getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/seekGoddree.php", signer, true);
    }

    public static ApiResponse changePassword(String oldPassword, String newPassword) {
        HttpRequester requester = new HttpRequester();
        requester.withSession = false;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("name", UserSession.userName);
        // Old and new passwords are each md5'd and then encrypted with CryptoUtils mode 2; unlike
        // updatePassword no sign fields are added.
        signer.put("po", CryptoUtils.encryptText(Codec.md5(oldPassword), 2));
        signer.put("pn", CryptoUtils.encryptText(Codec.md5(newPassword), 2));
        signer.signParams();
        String url = getApiBaseUrl(true) + "/apps/user/setPwd.php";
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setPwd.php", signer);
    }

    public static ApiResponse updatePassword(PasswordParam params) {
        HttpRequester requester = new HttpRequester();
        requester.withSession = false;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Phone, user name, old and new password (both through Codec.encrypt) and code are all
        // sent whether or not the caller set them.
        signer.put("phone", params.phone);
        signer.put("userName", params.userName);
        signer.put("oldPwd", Codec.encrypt(params.oldPassword));
        signer.put("pwd", Codec.encrypt(params.password));
        signer.put("code", params.code);
        addSignParams(signer, "uppwd");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setPwd.php", signer);
    }

    public static ApiResponse updateBind(BindParam bind) {
        HttpRequester requester = new HttpRequester();
        requester.withSession = false;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("model", bind.getModel());
        // userName is sent only when non-empty; bindValue and pwd go through
        // Codec.encryptWithMode(…, 1).
        if (!StringUtils.isEmpty(bind.userName)) {
            signer.put("userName", bind.userName);
        }
        signer.put("bindValue", Codec.encryptWithMode(bind.bindValue, 1));
        signer.put("pwd", Codec.encryptWithMode(bind.password, 1));
        signer.put("code", bind.code);
        addSignParams(signer, "upbind");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setBind.php", signer);
    }

    public static ApiResponse setHeader(SimpleCountParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("step", params.getCount());
        // Step 2 adds the uploaded header address as url; other steps send the step alone.
        if (params.getCount() == 2) {
            signer.put("url", params.url);
        }
        addSignParams(signer, "header");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setHeader.php", signer);
    }

    public static ApiResponse setTextInfo(String text, int field) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // 1 sends userSign, 2 hobby and 3 remark; any other field still sends the request with no
        // value.
        if (field == 1) {
            signer.put("userSign", text);
        } else if (field == 2) {
            signer.put("hobby", text);
        } else if (field == 3) {
            signer.put("remark", text);
        }
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse setArea(long areaId) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The area id is sent as a plain number.
        signer.put("areaId", areaId);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse setOccupation(long occupationId, String occupationName) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Both the occupation's id and its name are sent so the profile shows the name.
        signer.put("occuId", occupationId);
        signer.put("occuName", occupationName);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse setNumericInfo(int field, int value) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // 1 sends height, 2 weight, 3 revenue, 5 emotionState, 6 trystState and 9 edu; 4, 7, 8 and
        // any other field send the request with no value.
        if (field != 1) {
            if (field != 2) {
                if (field != 3) {
                    if (field != 5) {
                        if (field != 6) {
                            if (field == 9) {
                                signer.put("edu", value);
                            }
                        } else {
                            signer.put("trystState", value);
                        }
                    } else {
                        signer.put("emotionState", value);
                    }
                } else {
                    signer.put("revenue", value);
                }
            } else {
                signer.put("weight", value);
            }
        } else {
            signer.put("height", value);
        }
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse setChatTalkInfo(CallPrice setting) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // -5 marks a value that is left unchanged
        String name = setting.talkName;
        // A null name is left out, the same way -5 leaves out the number fields.
        if (name != null) {
            signer.put("name", name);
        }
        int voiceOnline = setting.voiceStatus;
        if (voiceOnline != -5) {
            signer.put("voiceOnline", voiceOnline);
        }
        int voiceMoney = setting.voiceMoney;
        if (voiceMoney != -5) {
            signer.put("voiceMoney", voiceMoney);
        }
        int videoOnline = setting.videoStatus;
        if (videoOnline != -5) {
            signer.put("videoOnline", videoOnline);
        }
        int videoMoney = setting.videoMoney;
        if (videoMoney != -5) {
            signer.put("videoMoney", videoMoney);
        }
        int chatCharge = setting.chatCharge;
        if (chatCharge != -5) {
            signer.put("chatCharge", chatCharge);
        }
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setChatTalkInfo.php", signer);
    }

    public static ApiResponse makeChatTalkCall(CallInfo call) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // A reconnect sends method 1 whatever the mode; otherwise mode 1 sends 2 and any other
        // mode 0.
        if (call.isReconnect()) {
            signer.put("method", Codec.encode(String.valueOf(1), 1));
        } else if (call.mode == 1) {
            signer.put("method", Codec.encode(String.valueOf(2), 1));
        } else {
            signer.put("method", Codec.encode(String.valueOf(0), 1));
        }
        // Audio calls send callType 1 and every other chat type 2.
        if (call.chatType.equals(CallChatTypeEnum.AUDIO)) {
            signer.put("callType", 1);
        } else {
            signer.put("callType", 2);
        }
        // videoId holds the callee's user id, sent encoded as toUid.
        signer.put("toUid", Codec.encode(String.valueOf(call.videoId), 1));
        addSignParams(signer, "talk");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/talk/makeChatTalkCall.php", signer);
    }

    public static ApiResponse updateChatTalkCall(String key, String callId, int action, int hangUpType) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("key", Codec.encode(key, 1));
        // A given call id is encoded; without one, a hang-up (action 2) sends "0" and other
        // actions send no callId.
        if (!TextUtils.isEmpty(callId)) {
            signer.put("callId", Codec.encode(callId, 1));
        } else if (action == 2) {
            signer.put("callId", Codec.encode("0", 1));
        }
        if (action == 2) {
            signer.put("hangUpType", hangUpType);
        }
        addSignParams(signer, "talk");
        signer.signParams();
        // Action 1 posts to makeUpChatTalkCall.php and every other action to
        // hangUpChatTalkCall.php.
        if (action == 1) {
            return requester.requestWithRetry(getApiBaseUrl(true), "/apps/talk/makeUpChatTalkCall.php", signer);
        }
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/talk/hangUpChatTalkCall.php", signer);
    }

    public static ApiResponse sendUserFeedback(ReportParam feedback) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("type", feedback.getType());
        signer.put("step", feedback.getStep());
        // key is always the current session user, not a field of the feedback.
        signer.put("key", Codec.encode(String.valueOf(UserSession.userId), 1));
        if (feedback.getStep() == 1 || feedback.getStep() == 3) {
            signer.put("content", feedback.getContent());
            signer.put("phone", feedback.getPhone());
            // qq, weixin and contact are each sent only when non-empty, and only for steps 1 and
            // 3.
            if (!StringUtils.isEmpty(feedback.getQq())) {
                signer.put("qq", feedback.getQq());
            }
            if (!StringUtils.isEmpty(feedback.getWeixin())) {
                signer.put("weixin", feedback.getWeixin());
            }
            if (!StringUtils.isEmpty(feedback.getContact())) {
                signer.put("contact", feedback.getContact());
            }
        }
        if (feedback.getStep() == 2) {
            signer.put("id", Codec.encode(String.valueOf(feedback.getId()), 1));
            signer.put("mediaList", feedback.getMediaList());
        }
        addSignedParams(signer, "freeback");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/userFreeBack.php", signer);
    }

    public static ApiResponse setIdCardAuth(PageTargetParams auth, List<PageTargetParams> pictures) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("step", auth.getCount());
        // Step 2 encrypts name, id number and both picture addresses; pictures must then hold at
        // least two entries, front first, or get(1) throws IndexOutOfBoundsException.
        if (auth.getCount() == 2) {
            signer.put("fullName", Codec.encrypt(auth.getTargetName()));
            signer.put("idCard", Codec.encrypt(auth.getTargetId()));
            signer.put("idCardPic", Codec.encrypt(pictures.get(0).url));
            signer.put("idCardBackPic", Codec.encrypt(pictures.get(1).url));
        }
        addSignParams(signer, "auth");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setSaftIDCardAuth.php", signer);
    }

    /** A follow (flagged) or unfollow of the user getId(), as the list pages fill RecordParams. */
    public static ApiResponse requestUpdateFollow(RecordParams params) {
        RelationParam relation = new RelationParam();
        relation.relationModel = "follow";
        // String.valueOf on the boolean gives "true" or "false", the same status text
        // setRelationUser sends.
        relation.relationStatus = String.valueOf(params.isFlagged());
        return setRelationStatus(String.valueOf(params.getId()), relation);
    }

    public static ApiResponse setRelationStatus(String toUid, RelationParam relation) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Model and status go as given strings; the target id string is encoded.
        signer.put("model", relation.relationModel);
        signer.put("toUid", Codec.encode(toUid, 1));
        signer.put("status", relation.relationStatus);
        addSignParams(signer, "relation");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setRelationUser.php", signer);
    }

    public static ApiResponse closePublishItem(String method, long key) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("method", method);
        // method names the kind of item and key its id, through Codec.encryptWithMode(…, 1).
        signer.put("key", Codec.encryptWithMode(String.valueOf(key), 1));
        addSignParams(signer, "publish");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/closePublishItem.php", signer);
    }

    public static ApiResponse requestExtractProfit(ExtractParam extract) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Amount and password both go through Codec.encryptWithMode(…, 1); remark only when
        // non-empty.
        signer.put("money", Codec.encryptWithMode(String.valueOf(extract.getMoney()), 1));
        signer.put("pwd", Codec.encryptWithMode(extract.getPassword(), 1));
        if (!StringUtils.isEmpty(extract.getRemark())) {
            signer.put("remark", extract.getRemark());
        }
        addSignParams(signer, "extract");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/extractProfitOrder.php", signer);
    }

    public static ApiResponse publishDynamic(ExtraParams post) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // getCode() is the step: 2 sends the full post with id, images and media info, 3 sends
        // text, votes, place and anonymity; other steps send the step alone.
        signer.put("step", post.getCode());
        if (post.getCode() == 2) {
            signer.put("id", Codec.encode(String.valueOf(post.getTime()), 1));
            signer.put("content", post.getName());
            signer.put("convertUrl", post.getDesc());
            if (!StringUtils.isEmpty(post.tag)) {
                signer.put("userBirthday", post.tag);
            }
            if (post.getJson() != null) {
                signer.put("imageList", post.getJson().toJSONString());
            }
            if (post.getExtraJson() != null) {
                // The single media object is wrapped in brackets so the field always holds a JSON
                // array.
                signer.put("mediaInfo", "[" + post.getExtraJson().toJSONString() + "]");
            }
            List<SortOption> votes = post.items;
            if (votes != null && votes.size() > 0) {
                signer.put("voteList", post.itemsToJson());
            }
            PoiWrapper location = post.payInfo;
            if (location != null) {
                // Place rules as in publishCoterie: mode 1 coordinates when positive, modes 0 and
                // 2 name and address plus positive coordinates.
                if (location.mode == 1 && location.getItem().c() != null && post.payInfo.getItem().c().a() > 0.0 && post.payInfo.getItem().c().b() > 0.0) {
                    signer.put("la", post.payInfo.getItem().c().a());
                    signer.put("lo", post.payInfo.getItem().c().b());
                }
                int type = post.payInfo.mode;
                if (type == 0 || type == 2) {
                    signer.put("location", post.payInfo.getName());
                    signer.put("address", post.payInfo.getAddress());
                    if (post.payInfo.getItem().c().a() > 0.0 && post.payInfo.getItem().c().b() > 0.0) {
                        signer.put("la", post.payInfo.getItem().c().a());
                        signer.put("lo", post.payInfo.getItem().c().b());
                    }
                }
            }
            signer.put("goRecomm", post.getNum());
        }
        if (post.getCode() == 3) {
            signer.put("content", post.getName());
            if (!StringUtils.isEmpty(post.tag)) {
                signer.put("userBirthday", post.tag);
            }
            List<SortOption> votes = post.items;
            if (votes != null && votes.size() > 0) {
                signer.put("voteList", post.itemsToJson());
            }
            PoiWrapper location = post.payInfo;
            if (location != null) {
                if (location.mode == 1 && location.getItem().c() != null && post.payInfo.getItem().c().a() > 0.0 && post.payInfo.getItem().c().b() > 0.0) {
                    signer.put("la", post.payInfo.getItem().c().a());
                    signer.put("lo", post.payInfo.getItem().c().b());
                }
                int type = post.payInfo.mode;
                if (type == 0 || type == 2) {
                    signer.put("location", post.payInfo.getName());
                    signer.put("address", post.payInfo.getAddress());
                    if (post.payInfo.getItem().c().a() > 0.0 && post.payInfo.getItem().c().b() > 0.0) {
                        signer.put("la", post.payInfo.getItem().c().a());
                        signer.put("lo", post.payInfo.getItem().c().b());
                    }
                }
            }
            signer.put("goRecomm", post.getNum());
            // Only step 3 sends isAnonym, from getFlag().
            signer.put("isAnonym", post.getFlag());
        }
        addSignedParams(signer, "publish");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/dynamic/publish.php", signer);
    }

    public static ApiResponse requestDynamicCommentList(NewOldParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The dynamic's id comes from getStartTime(); dataUid from getId() goes only when
        // positive.
        signer.put("dataId", Codec.encode(String.valueOf(params.getStartTime()), 1));
        if (params.getId() > 0L) {
            signer.put("dataUid", params.getId());
        }
        signer.put("model", params.getCategory());
        // Offset is the count field and dateTime getTimestamp(), as in requestDynamicList.
        signer.put("offset", Codec.encode(String.valueOf(params.count), 1));
        signer.put("dateTime", params.getTimestamp());
        addSignedParams(signer, "comment");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/dynamic/getComment.php", signer);
    }

    /** A feed page's like of a post: the type name picks the kind (a dynamic, a topic post, else a paper). */
    public static ApiResponse requestSendPaperNotice(FeedTypeParams params) {
        PostParam praise = new PostParam();
        praise.setId(params.getId());
        praise.setFlagged(params.isFlagged());
        // The praise targets the post itself; the type name then picks the dynamic, coterie or
        // paper endpoint.
        praise.markAsPaper();
        if ("UserDynamic".equals(params.getType())) {
            return setDynamicPraise(praise);
        }
        if ("CotericePaper".equals(params.getType())) {
            return setCoteriePraise(praise);
        }
        return setPaperPraise(praise);
    }

    public static ApiResponse setDynamicPraise(PostParam praise) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("dataId", Codec.encode(String.valueOf(praise.getId()), 1));
        signer.put("model", praise.getTypeName());
        // commId is sent when isComment() is true, instead of the positive publishTime check the
        // paper and coterie praises use.
        if (praise.isComment()) {
            signer.put("commId", Codec.encode(String.valueOf(praise.getPublishTime()), 1));
        }
        signer.put("status", praise.isFlagged() ? 1 : 0);
        addSignedParams(signer, "praise");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/dynamic/setPraise.php", signer);
    }

    public static ApiResponse setBust(int bust, char cup) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("bust", bust);
        // The cup letter is sent as a char value next to the bust number.
        signer.put("sexCup", cup);
        addSignParams(signer, "user");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/setInfo.php", signer);
    }

    public static ApiResponse requestShareConfig(ParamSource share) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        if (share != null) {
            share.load();
        }
        // Only the fixed method "app" is sent beside the sign fields.
        signer.put("mothod", "app");
        addSignedParams(signer, "share");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/getShareConfig.php", signer);
    }

    public static String getShareUrl(int type, long id) {
        ParamSigner signer = new ParamSigner();
        // 1 links a coterie paper, 2 a dynamic, 3 an album photo, 4 a coterie topic and 5 a user,
        // each as an app-scheme link with the encoded id; any other type returns
        // getShareAppGoUrl().
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5) {
                            return getShareAppGoUrl();
                        }
                        signer.put("link",
                                UriHelper.getAppScheme() + "://ui_user_detail?id="
                                + Codec.encode(String.valueOf(id), 1));
                    } else {
                        signer.put("link",
                                UriHelper.getAppScheme() + "://ui_coteric_topic?id="
                                + Codec.encode(String.valueOf(id), 1));
                    }
                } else {
                    signer.put("link",
                            UriHelper.getAppScheme() + "://ui_user_album_photo?id="
                            + Codec.encode(String.valueOf(id), 1));
                }
            } else {
                signer.put("link",
                        UriHelper.getAppScheme() + "://ui_dynamic_detail?id="
                        + Codec.encode(String.valueOf(id), 1));
            }
        } else {
            signer.put("link",
                    UriHelper.getAppScheme() + "://ui_coteric_paper_detail?id="
                    + Codec.encode(String.valueOf(id), 1));
        }
        return buildUrlWithParams(getApiBaseUrl(true) + "/webs/" + getWebFolder() + "/share.php", signer, true);
    }

    public static ApiResponse updateLocation(GeoPoint location) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The location must not be null; its coordinates are sent as given with the device id.
        signer.put("udid", DeviceInfo.getDeviceId());
        signer.put("la", location.getLatitude());
        signer.put("lo", location.getLongitude());
        addSignParams(signer, "lbs");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/userLbsChange.php", signer);
    }

    public static ApiResponse requestTagUsers(long tagId, CommonParams params, UserProfile filter) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        signer.put("dateTime", params.getDateTime());
        // Tag 0 adds model "all" and still sends tid as encoded 0.
        if (tagId == 0L) {
            signer.put("model", "all");
        }
        signer.put("tid", Codec.encode(String.valueOf(tagId), 1));
        // Filter rules as in requestNearbyUsers, without realAuth or lbsAt.
        if (filter != null) {
            int ageStart = filter.m_ageS;
            if (ageStart != 0) {
                signer.put("ageS", ageStart);
            }
            int ageEnd = filter.m_ageE;
            if (ageEnd != 0) {
                signer.put("ageE", ageEnd);
            }
            signer.put("sex", filter.getSex());
            signer.put("isVip", filter.m_isVip);
            signer.put("auth", filter.m_auth);
            signer.put("chatType", filter.m_chatType);
        }
        addSignedParams(signer, "tag");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/tags/getUserList.php", signer);
    }

    public static ApiResponse bindSpread(String key, boolean plain) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // plain true uses Codec.encode and false CryptoUtils.encodeText, both with mode 1.
        if (plain) {
            signer.put("key", Codec.encode(key, 1));
        } else {
            signer.put("key", CryptoUtils.encodeText(key, 1));
        }
        addSignParams(signer, "bind");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/userBindSpread.php", signer);
    }

    public static ApiResponse requestAdList(AdParam ad) {
        HttpRequester requester = new HttpRequester();
        requester.mode = 1;
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // With a logged-in user the cached user's gender is read from CallDataHolder and sent when
        // non-zero.
        if (UserSession.userId > 0L) {
            int sex = CallDataHolder.getInstance().getUser(UserSession.userId.longValue(), true).gender;
            if (sex != 0) {
                signer.put("sex", sex);
            }
        }
        // A null ad param is replaced by a new AdParam, so all sixteen t... fields are always
        // sent, with the defaults when nothing was set.
        if (ad == null) {
            ad = new AdParam();
        }
        signer.put("tMeIndexBanner", ad.meIndexBanner);
        signer.put("tMeIndexWebView", ad.meIndexWebView);
        signer.put("tRechargeWebView", ad.rechargeWebView);
        signer.put("tRechargeBanner", ad.rechargeBanner);
        signer.put("tVipWebView", ad.vipWebView);
        signer.put("tVipBanner", ad.vipBanner);
        signer.put("tOpenVipWebView", ad.openVipWebView);
        signer.put("tOpenVipBanner", ad.openVipBanner);
        signer.put("tDouTaWebView", ad.douTaWebView);
        signer.put("tDouTaBanner", ad.douTaBanner);
        signer.put("tMsgWebView", ad.msgWebView);
        signer.put("tMsgBanner", ad.msgBanner);
        signer.put("tWalletWebView", ad.walletWebView);
        signer.put("tWalletBanner", ad.walletBanner);
        signer.put("tCpWebView", ad.cpWebView);
        signer.put("tCpBanner", ad.cpBanner);
        addSignedParams(signer, "ad");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/ad/getList.php", signer);
    }

    public static ApiResponse thirdPartyLogin(OauthParams login) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("mothod", login.getMethod());
        signer.put("oaType", login.getOaType());
        // openId and unionId are left out for isWx logins and otherwise each sent encrypted when
        // non-empty; valCode is sent encrypted for any type when non-empty.
        if (!login.isWx()) {
            if (!StringUtils.isEmpty(login.getOpenId())) {
                signer.put("openId", Codec.encrypt(login.getOpenId()));
            }
            if (!StringUtils.isEmpty(login.getUnionId())) {
                signer.put("unionId", Codec.encrypt(login.getUnionId()));
            }
        }
        if (!StringUtils.isEmpty(login.getValCode())) {
            signer.put("valCode", Codec.encrypt(login.getValCode()));
        }
        addSignedParams(signer, "login");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/thirdPartyLogin.php", signer);
    }

    public static ApiResponse requestRankList(ParamCategory rank) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // Both the category and the cycle (from getTitle()) are encoded strings.
        signer.put("model", Codec.encode(rank.getCategory(), 1));
        signer.put("cycle", Codec.encode(rank.getTitle(), 1));
        addSignedParams(signer, "rank");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/userRankList.php", signer);
    }

    public static ApiResponse requestRelationUserIds(IndexedParams params) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("model", params.getName());
        signer.put("offset", Codec.encode(String.valueOf(params.getIndex()), 1));
        // pSize is sent when max is 0 or more, so 0 is sent and only negative values leave it out.
        if (params.getMax() >= 0) {
            signer.put("pSize", Codec.encode(String.valueOf(params.getMax()), 1));
        }
        addSignParams(signer, "relation");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/getRelationUserIds.php", signer);
    }

    public static ApiResponse setPaperTop(long dataId, long oldDataId, boolean top) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("dataId", Codec.encode(String.valueOf(dataId), 1));
        // oldDataId is sent only when positive; status is the boolean as given.
        if (oldDataId > 0L) {
            signer.put("oldDataId", Codec.encode(String.valueOf(oldDataId), 1));
        }
        signer.put("status", top);
        addSignedParams(signer, "top");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/dynamic/setPaperTop.php", signer);
    }

    public static ApiResponse requestTodayRecommend(int index) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The index is encoded; the md5 sign with action "today" is used.
        signer.put("index", Codec.encode(String.valueOf(index), 1));
        addSignParams(signer, "today");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/todayRecomm.php", signer);
    }

    public static ApiResponse checkUserRegistered(String phone) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        // The phone is sent as given to ask whether it is already registered.
        signer.put("phone", phone);
        addSignedParams(signer, "checkname");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/checkUserReg.php", signer);
    }

    public static ApiResponse requestGiveBackOrder(GiveBackParam giveBack) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("model", giveBack.getModel());
        signer.put("source", Codec.encryptWithMode(String.valueOf(giveBack.getSource()), 1));
        // Multi sends tos; single sends fuid when positive, else ordid when positive; with neither
        // only model and source go.
        if (giveBack.isMulti()) {
            signer.put("tos", giveBack.getTos());
        } else if (giveBack.isSingle()) {
            if (giveBack.getFromUid() > 0L) {
                signer.put("fuid", Codec.encryptWithMode(String.valueOf(giveBack.getFromUid()), 1));
            } else if (giveBack.getOrderId() > 0L) {
                signer.put("ordid", Codec.encryptWithMode(String.valueOf(giveBack.getOrderId()), 1));
            }
        }
        addSignParams(signer, "giveback");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/wallet/chatGiveBackOrder.php", signer);
    }

    public static ApiResponse requestIntimacyRank(GuardParam rank) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("passive", rank.type);
        // passive is the type; type 1 adds the user id as key.
        if (rank.type == 1) {
            signer.put("key", Codec.encode(String.valueOf(rank.userId), 1));
        }
        signer.put("offset", Codec.encode(String.valueOf(rank.page), 1));
        addSignedParams(signer, "rank");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/intimacyRankList.php", signer);
    }

    public static ApiResponse setCpInfo(PhoneParams cp) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("step", cp.getCount());
        if (cp.getCount() == 2) {
            if (!cp.hasPhone()) {
                signer.put("coverUrl", cp.getPhone());
            }
            if (!cp.hasName()) {
                signer.put("coverUrl", cp.getName());
            }
            if (!cp.hasMail()) {
                signer.put("videoUrl", cp.getMail());
            }
        }
        // Step 3 sends the open state.
        if (cp.getCount() == 3) {
            signer.put("open", cp.getState());
        }
        addSignParams(signer, "cp");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/setCpInfo.php", signer);
    }

    public static ApiResponse requestCpUsers(CommonParams params, UserProfile filter) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("offset", Codec.encode(String.valueOf(params.getOffset()), 1));
        if (filter != null) {
            // key is sent only when the number is positive, unlike requestFilteredRecommendUsers,
            // which asks the filter whether it holds one.
            if (filter.getDouchatNum() > 0L) {
                signer.put("key", Codec.encode(String.valueOf(filter.getDouchatNum()), 1));
            }
            int ageStart = filter.m_ageS;
            if (ageStart != 0) {
                signer.put("ageS", ageStart);
            }
            int ageEnd = filter.m_ageE;
            if (ageEnd != 0) {
                signer.put("ageE", ageEnd);
            }
            signer.put("sex", filter.getSex());
            signer.put("isVip", filter.m_isVip);
            signer.put("auth", filter.m_auth);
            signer.put("chatType", filter.m_chatType);
            signer.put("realAuth", filter.m_realAuth);
        }
        addSignedParams(signer, "cp");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/getSocialCpList.php", signer);
    }

    public static ApiResponse reportShareResult(ShareResultParam share) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("dataId", Codec.encode(String.valueOf(share.getId()), 1));
        // The item's encoded id, model and status as given report how a share ended.
        signer.put("model", share.getModel());
        signer.put("status", share.getStatus());
        addSignedParams(signer, "share");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/shareok.php", signer);
    }

    public static ApiResponse updatePushInfo(int pushType, String token) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("udid", DeviceInfo.getDeviceId());
        signer.put("token", token);
        // open is always "1" beside the device id, push token and push type.
        signer.put("open", "1");
        signer.put("pushType", pushType);
        addSignedParams(signer, "push");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/core/updatePushInfo.php", signer);
    }

    /**
     * The random call match (CallSelectView, CallManager): the state names the step ("start" or
     * "stop"), mode 1 a trial, the position the call mode, the duration the wanted sex and the
     * start time the match's key.
     */
    public static ApiResponse requestAutoMatch(PlaybackState match) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("method", match.getState());
        // Only a started match sends chatType and sex, plus try when isPlaying(); a match not
        // started sends matchKey when its start time is positive.
        if (match.isStarted()) {
            if (match.isPlaying()) {
                signer.put("try", 1);
            }
            signer.put("chatType", match.getPosition());
            signer.put("sex", match.getDuration());
        } else if (match.getStartTime() > 0L) {
            signer.put("matchKey", Codec.encode(String.valueOf(match.getStartTime()), 1));
        }
        addSignParams(signer, "match");
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/social/autoMatchUser.php", signer);
    }

    public static String buildUrlFromBundle(String url, Bundle extras) {
        ParamSigner signer = new ParamSigner();
        if (extras != null && extras.size() > 0) {
            for (String key : extras.keySet()) {
                // Every extra except "url" is copied; values go in as objects and are turned to
                // text by toString in buildUrlWithQuery.
                if (!"url".equals(key)) {
                    signer.put(key, extras.get(key));
                }
            }
        }
        addSignedParams(signer, "url");
        // skipSignParams drops any sign, stemp or wapSid already on url, so only the fresh ones
        // from this call are sent.
        return buildUrlWithQuery(url, signer, true, true);
    }

    public static ApiResponse uploadFiles(ParamsBase upload, List<String> files) {
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        for (String file : files) {
            // Each path goes under the array key "upFile[]"; the upload address is taken from
            // upload.sign as in uploadFile.
            signer.putFile("upFile[]", file, true);
        }
        signer.put("token", upload.remark);
        signer.put("appId", Codec.encryptWithMode(String.valueOf(upload.getBaseTime()), 1));
        signer.put("aut", upload.offset);
        addSignParams(signer, "stream");
        signer.signParams();
        return requester.requestWithRetry("", upload.sign, signer);
    }

    public static ApiResponse fastRegister(FastRegParam params) {
        // Same timestamp and inline sign as register, with "@reg@", phone and plain password,
        // without the profile fields.
        long timestamp = DateUtil.currentSeconds();
        HttpRequester requester = new HttpRequester();
        ParamSigner signer = new ParamSigner();
        addSessionParam(signer);
        signer.put("phone", params.phone);
        signer.put("pwd", Codec.encrypt(params.password));
        signer.put("code", params.code);
        signer.put("udid", DeviceInfo.getDeviceId());
        signer.put("imei", DeviceInfo.getImei());
        signer.put("imsi", DeviceInfo.getImsi());
        signer.put("mac", NetworkUtils.getMacAddress());
        signer.put("token", PushHelper.getBindToken(true));
        signer.put("stemp", timestamp);
        // thirdAuth needs thirdAuthInfo to be non-empty; requestLoginByToken sets both to the same
        // JSON.
        if (!StringUtils.isEmpty(params.thirdAuthInfo)) {
            signer.put("thirdAuth", params.getThirdAuth());
        }
        signer.put("sign", Codec.encrypt(DeviceInfo.getDeviceId() + NetworkUtils.getMacAddress() + timestamp + "@reg@" + params.phone + params.password));
        signer.signParams();
        return requester.requestWithRetry(getApiBaseUrl(true), "/apps/user/fastReg.php", signer);
    }
}
