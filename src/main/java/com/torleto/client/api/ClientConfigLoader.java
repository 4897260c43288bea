/*
 * Wraps server calls for upgrade checks, talk settings, login and status checks, media tokens,
 * verification codes, gifts, app configuration, profile lists, sharing and reports, each sending
 * one request through ApiRequests and turning the ApiResponse into a Task or a model object. Most
 * methods follow one pattern: a response that never arrived puts its raw result text in the Task
 * key, a server error puts the message there (and sometimes the code in value), and success parses
 * the result JSON and persists parts of it through the preference and DAO stores. loadAppConfig is
 * the hub that hands one configuration payload on to the upgrade, shield, category, host and
 * filter parsers. parseUpgradeInfo and parseShieldInfo also read back their own cached JSON when
 * called with cache set.
 */
package com.torleto.client.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.core.AppContext;
import app.callback.Task;
import app.json.JsonUtils;
import app.json.StringUtils;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.entity.course.SectionList;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.model.overt.ClientShieldInfo;
import com.torleto.client.model.overt.ClientUpgrateInfo;
import com.torleto.client.model.param.AdParam;
import com.torleto.client.model.param.GratuityParam;
import com.torleto.client.model.param.OpenRequestParams;
import com.torleto.client.model.param.SharedPageParams;
import com.torleto.client.model.param.ShareResultParam;
import com.torleto.client.model.param.ParamSource;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.model.param.ReportParam;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.ProfileStore;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.storage.ShareDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.storage.UserTagDao;
import com.torleto.jtycore.R;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.libs.Media.MediaResult;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

/**
 * Every member is a static method that returns only after its ApiRequests call has produced a
 * response object, so each call waits on the network.
 */
public class ClientConfigLoader extends RequestHelper {

    /**
     * No branch here returns null: a missing response and a server error both build an info with
     * update state -1, the first describing it with the raw result text and the second with the
     * server message. Only success goes through parseUpgrade, so this path never writes the
     * "coreupgrate" cache.
     */
    public static ClientUpgrateInfo getClientUpgradeInfo()
    {
        ApiResponse apiResponse = ApiRequests.requestUpgrade();
        ClientUpgrateInfo clientUpgradeInfo = null;
        if (apiResponse.responded)
        {
            if (apiResponse.isSuccess())
            {
                clientUpgradeInfo = parseUpgrade(apiResponse.getResult());
            }
            else
            {
                clientUpgradeInfo = new ClientUpgrateInfo();
                clientUpgradeInfo.m_updateState = -1;
                clientUpgradeInfo.m_desc = apiResponse.getMsg();
            }
        }
        else
        {
            clientUpgradeInfo = new ClientUpgrateInfo();
            clientUpgradeInfo.m_updateState = -1;
            clientUpgradeInfo.m_desc = apiResponse.result;
        }
        return clientUpgradeInfo;
    }

    /**
     * Stores the three arrays together or not at all: if any of the talk_voice, talk_video or chat
     * lookups returns null, tag is false and UserTagDao is not written, so a partial payload
     * cannot replace part of the saved settings.
     */
    public static Task saveTalkSettings()
    {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.requestVirtualConfig();
        if (apiResponse.responded && apiResponse.isSuccess())
        {
            JSONObject param = apiResponse.getResult();
            if (param != null)
            {
                JSON talkVoice = JsonUtils.getJSONArray(param, "talk_voice");
                JSON talkVideo = JsonUtils.getJSONArray(param, "talk_video");
                JSON chat = JsonUtils.getJSONArray(param, "chat");
                if (talkVoice == null || talkVideo == null || chat == null)
                {
                    task.setTag(false);
                    return task;
                }
                // Each array is turned back into JSON text because saveDataTriple takes three
                // strings.
                String talkVoiceJson = talkVoice.toJSONString(), talkVideoJson = talkVideo.toJSONString(), chatJson = chat.toJSONString();
                UserTagDao.saveDataTriple(talkVoiceJson, talkVideoJson, chatJson);
                task.setTag(true);
                return task;
            }
        }
        task.setTag(false);
        return task;
    }

    /**
     * Tag is true only when the request was answered, succeeded and carried a non-null result; a
     * failure passes no message or code back to the caller.
     */
    public static Task checkStatus(String status)
    {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.updateWorkAt(status);
        if (apiResponse.responded && apiResponse.isSuccess() && apiResponse.getResult() != null)
        {
            task.setTag(true);
        }
        else
        {
            task.setTag(false);
        }
        return task;
    }

    /**
     * Tag means the server gave a definite answer and value says which one: success gives value
     * false, a special code gives value true. Any other outcome, including no response, sets tag
     * false with the message as key and leaves value as constructed, so callers must check tag
     * before reading value.
     */
    public static Task checkLogin(String csrf)
    {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.checkUserRegistered(csrf);
        if (apiResponse.responded)
        {
            if (apiResponse.isSuccess())
            {
                task.setTag(true);
                task.setValue(false);
                return task;
            }
            else if (apiResponse.isSpecialCode())
            {
                task.setTag(true);
                task.setValue(true);
                return task;
            }
        }
        task.setTag(false);
        task.setKey(apiResponse.getMsg());
        return task;
    }

    /**
     * Returns null on any failure. A server-side error posts a refresh event. The stored token is
     * updated only when fillSession accepts the result.
     */
    public static ServerToken loadClientConfigModel() {
        ApiResponse apiResponse = ApiRequests.requestInterimMedia();
        if (apiResponse.responded)
        {
            if (apiResponse.isSuccess())
            {
                // Parsing errors are only logged, and then the method returns null just as it does
                // for a missing result object.
                try
                {
                    JSONObject param = apiResponse.getResult();
                    if (param != null)
                    {
                        ServerToken serverToken = new ServerToken();
                        if (EntityParser.fillSession(param, serverToken))
                        {
                            TipsPreferences.setInterimMedia(serverToken);
                            return serverToken;
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
            }
            else
            {
                EntityParser.postRefreshEvent(apiResponse);
            }
        }
        return null;
    }

    /**
     * An absent or empty coterieCate array leaves the stored categories untouched instead of
     * clearing them; only a non-empty array is saved as JSON text.
     */
    public static void saveCoterieCategories(JSONObject param)
    {
        JSONArray sort = JsonUtils.getJSONArray(param, "coterieCate");
        if (sort != null && sort.size() > 0)
        {
            SettingsDao.setCoterieCategories(sort.toJSONString());
        }
    }

    /**
     * Success hands the result to ResponseParser.parseVersionInfo and sets tag true; a server
     * error sets tag false with no key. Both answered cases mark the response handled, while a
     * missing response stays unmarked and its raw result goes into key.
     */
    public static Task handleSessionResult(AdParam param)
    {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.requestAdList(param);
        if (apiResponse.responded)
        {
            if (apiResponse.isSuccess())
            {
                ResponseParser.parseVersionInfo(apiResponse.getResult());
                task.setTag(true);
                apiResponse.markHandled(true);
            }
            else
            {
                task.setTag(false);
                apiResponse.markHandled(true);
            }
        }
        else
        {
            task.setKey(apiResponse.result);
            task.setTag(false);
        }
        return task;
    }

    /**
     * On success value holds the ParamsBase filled by fillAuthParams and key the server message. A
     * null result, a rejected fill, a server error or no response all give tag false with neither
     * key nor value set.
     */
    public static Task loadVoiceConfig(int typeId)
    {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.requestImgIdentify(typeId);
        if (apiResponse.responded && apiResponse.isSuccess()) {
            JSONObject item = apiResponse.getResult();
            if (item != null) {
                ParamsBase userParam = new ParamsBase();
                if (EntityParser.fillAuthParams(item, userParam))
                {
                    task.setKey(apiResponse.getMsg());
                    task.setValue(userParam);
                    task.setTag(true);
                }
                else
                {
                    task.setTag(false);
                }
            } else {
                task.setTag(false);
            }
        } else {
            task.setTag(false);
        }
        return task;
    }

    /**
     * When param.sent is set, the identify-code request succeeds when it answers an image (its
     * Content-Type is in tag), and then key holds the path of the downloaded image (extraText). Otherwise the validate-code request uses the usual
     * success check.
     */
    public static Task uploadMedia(VerificationCodeParams param) {
        Task task = new Task(false);
        if (param.sent)
        {
            ApiResponse apiResponse = ApiRequests.requestImageIdentifyCode(param);
            if (apiResponse.responded) {
                // Any response whose tag is null or not an image type, such as text/html, is
                // treated as an error body stored in the downloaded file.
                if (apiResponse.tag != null && apiResponse.tag.startsWith("image/"))
                {
                    task.setTag(true);
                    task.setKey(apiResponse.extraText);
                }
                else
                {
                    // On failure the result text is replaced with the message in the downloaded
                    // file before code and message are copied.
                    apiResponse.result = MediaFileUtil.getMessage(apiResponse.extraText);
                    task.setTag(false);
                    task.setValue(apiResponse.getCode());
                    task.setKey(apiResponse.getMsg());
                }
            } else {
                // With no response, value is left unset and key gets the raw result text, the same
                // as in the validate-code branch below.
                task.setTag(false);
                task.setKey(apiResponse.result);
            }
        }
        else
        {
            // Here key carries the server message on both outcomes, and value gets the code only
            // on failure.
            ApiResponse apiResponse = ApiRequests.requestValidateCode(param);
            if (apiResponse.responded) {
                if (apiResponse.isSuccess())
                {
                    task.setTag(true);
                    task.setKey(apiResponse.getMsg());
                }
                else
                {
                    task.setTag(false);
                    task.setValue(apiResponse.getCode());
                    task.setKey(apiResponse.getMsg());
                }
            } else {
                task.setTag(false);
                task.setKey(apiResponse.result);
            }
        }
        return task;
    }

    /**
     * An empty or null code returns the Task as constructed, with no request made and no key set.
     */
    public static Task verifyCode(int codeType, String songCode) {
        Task task = new Task(false);
        if (TextUtils.isEmpty(songCode))
        {
            return task;
        }
        ApiResponse apiResponse = ApiRequests.updatePushInfo(codeType, songCode);
        if (apiResponse.isSuccess() && apiResponse.isSuccess()) {
            task.setTag(true);
        } else {
            // On failure the server message becomes the key so the caller can show it.
            task.setTag(false);
            task.setKey(apiResponse.getMsg());
        }
        return task;
    }

    /**
     * With cache set, param is ignored and the last stored "coreshield" JSON is parsed back.
     * Otherwise the payload is read and, when valid, written to that cache before
     * AppContext.resetShieldInfo is called.
     */
    public static ClientShieldInfo parseShieldInfo(JSONObject param, boolean cache) {
        ClientShieldInfo clientShieldInfo = null;
        // Any exception, including one from parsing the cached JSON, is swallowed; the method then
        // returns whatever clientShieldInfo held, which is null on the cache path.
        try {
            if (cache) {
                String value = AppPreferences.getString("coreshield", null);
                return JsonUtils.parseObject(value, ClientShieldInfo.class);
            } else if (param == null) {
                return null;
            } else {
                // testTryHs is required: a missing key defaults to -1, and any value of -1 or
                // below returns null without touching the cache.
                int mainHygienic = JsonUtils.getInt(param, "testTryHs", -1);
                if (mainHygienic <= -1) {
                    return null;
                }
                clientShieldInfo = new ClientShieldInfo();
                // Only the value 1 turns a flag on; for example testTryHs 2 with testTryHcs 1
                // gives m_mainShield false and m_versionShield true.
                clientShieldInfo.m_mainShield = mainHygienic == 1 ? true : false;
                clientShieldInfo.m_versionShield = JsonUtils.getInt(param, "testTryHcs", -1) == 1 ? true : false;
                String jsonString = JsonUtils.toJSONString(clientShieldInfo);
                AppPreferences.setString("coreshield", jsonString);
                // The reset runs only after the new JSON has been stored under "coreshield".
                AppContext.resetShieldInfo();
            }
        } catch (Exception e) {
        }
        return clientShieldInfo;
    }

    /**
     * Success is recorded through setExpired(true) rather than tag. A failure keeps the server
     * message or raw result as key and then also copies the error details with setErrorInfo.
     */
    public static Task saveWithParam(GratuityParam param) {
        Task task = new Task();
        ApiResponse apiResponse = ApiRequests.sendGift(param);
        if (apiResponse.responded) {
            if (apiResponse.isSuccess())
            {
                task.setExpired(true);
                // The stored tag text is the target's nickname from CallDataHolder followed
                // directly by the gift content; for example nickname "Ann" and content "rose" give
                // "Annrose", saved against param.targetId.
                String callId = CallDataHolder.getInstance().getItem(param.targetId, true).nickname + param.content;
                UserProfileDao.setPersonalityTags(callId, param.targetId);
            }
            else
            {
                task.setKey(apiResponse.getMsg());
            }
        } else {
            task.setKey(apiResponse.result);
        }
        if (!task.isExpired())
        {
            task.setErrorInfo(apiResponse);
        }
        return task;
    }

    /**
     * Same outcome shape as saveWithParam: setExpired(true) on success, and key plus setErrorInfo
     * otherwise, but nothing is stored locally on success.
     */
    public static Task queryWithParam(GratuityParam param) {
        Task task = new Task();
        ApiResponse apiResponse = ApiRequests.requestGiveGratuity(param);
        if (apiResponse.responded) {
            if (apiResponse.isSuccess())
            {
                task.setExpired(true);
            }
            else
            {
                task.setKey(apiResponse.getMsg());
            }
        } else {
            task.setKey(apiResponse.result);
        }
        if (!task.isExpired())
        {
            task.setErrorInfo(apiResponse);
        }
        return task;
    }

    /**
     * Cache mode returns the last stored "coreupgrate" JSON parsed back. Otherwise it parses like
     * parseUpgrade, but writes the cache only when an upgrate object was present, so a null
     * payload or a missing object leaves the earlier cached info in place.
     */
    public static ClientUpgrateInfo parseUpgradeInfo(JSONObject param, boolean cache) {
        ClientUpgrateInfo clientUpgrateInfo = null;
        if (cache)
        {
            String value = AppPreferences.getString("coreupgrate", null);
            return JsonUtils.parseObject(value, ClientUpgrateInfo.class);
        }
        else
        {
            clientUpgrateInfo = new ClientUpgrateInfo();
            if (param == null)
            {
                clientUpgrateInfo.m_updateState = -1;
                clientUpgrateInfo.m_desc = ResUtils.getString(R.string.http_network_error);
            }
            else
            {
                JSONObject clientUpgradeInfo = JsonUtils.getJSONObject(param, "upgrate");
                if (clientUpgradeInfo == null)
                {
                    clientUpgrateInfo.m_updateState = -1;
                    clientUpgrateInfo.m_desc = ResUtils.getString(R.string.http_network_error);
                }
                else
                {
                    // Status defaults to 0 when missing, and the check below treats 0 as having no
                    // download details to read.
                    clientUpgrateInfo.m_updateState = JsonUtils.getInt(clientUpgradeInfo, "status", 0);
                    clientUpgrateInfo.m_desc = JsonUtils.getString(clientUpgradeInfo, "msg", "");
                    if (clientUpgrateInfo.m_updateState != 0)
                    {
                        clientUpgrateInfo.m_downUrl = JsonUtils.getString(clientUpgradeInfo, "downurl", "");
                        clientUpgrateInfo.m_newVersion = JsonUtils.getString(clientUpgradeInfo, "version", "");
                        clientUpgrateInfo.m_packetSize = JsonUtils.getLong(clientUpgradeInfo, "length", 0L);
                    }
                    String jsonString = JsonUtils.toJSONString(clientUpgrateInfo);
                    AppPreferences.setString("coreupgrate", jsonString);
                }
            }
        }
        return clientUpgrateInfo;
    }

    // 解析更新信息，不写入缓存
    public static ClientUpgrateInfo parseUpgrade(JSONObject param) {
        ClientUpgrateInfo clientUpgrateInfo = new ClientUpgrateInfo();
        // A null payload and a payload without upgrate both map to state -1 with the network error
        // text, so callers see the same result for either.
        if (param == null)
        {
            clientUpgrateInfo.m_updateState = -1;
            clientUpgrateInfo.m_desc = ResUtils.getString(R.string.http_network_error);
        }
        else
        {
            JSONObject clientUpgradeInfo = JsonUtils.getJSONObject(param, "upgrate");
            if (clientUpgradeInfo == null)
            {
                clientUpgrateInfo.m_updateState = -1;
                clientUpgrateInfo.m_desc = ResUtils.getString(R.string.http_network_error);
            }
            else
            {
                clientUpgrateInfo.m_updateState = JsonUtils.getInt(clientUpgradeInfo, "status", 0);
                clientUpgrateInfo.m_desc = JsonUtils.getString(clientUpgradeInfo, "msg", "");
                // Download details are read only when status is non-zero; for example an object
                // holding only status 0 and msg "ok" yields state 0, description "ok", and empty
                // download URL and version.
                if (clientUpgrateInfo.m_updateState != 0)
                {
                    clientUpgrateInfo.m_downUrl = JsonUtils.getString(clientUpgradeInfo, "downurl", "");
                    clientUpgrateInfo.m_newVersion = JsonUtils.getString(clientUpgradeInfo, "version", "");
                    // Missing length defaults to 0, so a size of 0 can mean either an empty
                    // package or no size sent.
                    clientUpgrateInfo.m_packetSize = JsonUtils.getLong(clientUpgradeInfo, "length", 0L);
                }
            }
        }
        return clientUpgrateInfo;
    }

    /**
     * Applies the main configuration payload in a fixed order: ensure the settings row, possibly
     * rebuild categories, stamp the data time, store the rates, then hand the same object to each
     * sub-parser. Tag becomes true only after every step has run.
     */
    public static Task loadAppConfig(boolean load) {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.requestMainConfig(false);
        if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                JSONObject param = apiResponse.getResult();
                if (param != null) {
                    // The settings row is ensured before any step that writes through SettingsDao,
                    // such as saveCoterieCategories below.
                    SettingsDao.ensureRow();

                    // An update value of 1 asks for categories to be rebuilt. A failed rebuild
                    // marks the response handled and ends the load with a network error only when
                    // getCoreDataState is 0; with any other state the load continues past the
                    // failure.
                    int update = JsonUtils.getInt(param, "update", 0);
                    if (update == 1) {
                        boolean done = ResponseParser.parseCategories(param);
                        if (!done) {
                            apiResponse.markHandled(true);
                            if (AppPreferences.getCoreDataState() == 0) {
                                task.setKey(ResUtils.getString(R.string.http_network_error));
                                return task;
                            }
                        }
                    }
                    // The data time is stamped whenever the load gets this far, including after a
                    // failed rebuild that the state check let through.
                    AppPreferences.setCoreDataTime(true);

                    // Missing rates default to 0.0 and a missing transMin to 100, and these
                    // defaults are stored like real values, so they overwrite whatever was saved
                    // before.
                    double transRate = JsonUtils.getDouble(param, "transRate", 0.0).doubleValue();
                    AppPreferences.setTransRate(transRate);
                    double taxRate = JsonUtils.getDouble(param, "taxRate", 0.0).doubleValue();
                    AppPreferences.setTaxRate(taxRate);
                    double payRate = JsonUtils.getDouble(param, "payRate", 0.0).doubleValue();
                    AppPreferences.setPayRate(payRate);
                    int transMin = JsonUtils.getInt(param, "transMin", 100);
                    AppPreferences.setUserTransMin(transMin);

                    // 获取更新信息
                    parseUpgradeInfo(param, false);
                    // 获取屏蔽信息
                    parseShieldInfo(param, false);
                    // The upgrade and shield calls above ran with cache false, so both rewrote
                    // their cached JSON from this same payload; their return values are not used.
                    ResponseParser.parseAppConfig(param);
                    // 获取功能
                    ResponseParser.parseFunButtons(param);
                    // 获取推荐类别
                    ResponseParser.parseIndexCategories(param);
                    // 获取会所好友圈类别
                    saveCoterieCategories(param);
                    // 获取域名
                    JSONObject domain = JsonUtils.getJSONObject(param, "domain");
                    // Host parsing runs only when a domain object exists; without one, parseHosts
                    // is not called at all.
                    if (domain != null) {
                        ResponseParser.parseHosts(domain, false);
                    }
                    ResponseParser.parseContactFilter(param);
                    ResponseParser.parseSensitiveFilter(param);
                    task.setTag(true);
                } else {
                    // A successful answer without a result object is reported as a network error
                    // and marked handled.
                    task.setKey(ResUtils.getString(R.string.http_network_error));
                    task.setTag(false);
                    apiResponse.markHandled(true);
                }
            } else {
                // A server error returns its code as value and its message as key, and the
                // response is not marked handled.
                task.setTag(false);
                task.setValue(apiResponse.getCode());
                task.setKey(apiResponse.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(apiResponse.result);
        }
        return task;
    }

    /**
     * Falls back to the copy kept by ProfileStore whenever the network path does not produce a
     * list, so tag true may mean saved data; key then holds a SectionList rather than a message.
     * With no saved copy, tag is false and key holds the raw result text.
     */
    public static Task loadProfile() {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.requestGiftList();
        // 保存网络数据
        if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                JSONObject apiName = apiResponse.getResult();
                if (apiName != null) {
                    SectionList sessions = ResponseParser.parseGiftList(apiName);
                    if (sessions != null) {
                        task.setTag(true);
                        task.setKey(sessions);
                        // The raw JSON is saved only after parseGiftList has accepted it, so an
                        // answer that cannot be parsed never replaces the stored copy.
                        ProfileStore.saveJson(apiName);
                        return task;
                    }
                }

                // These keys are overwritten below by the saved list or the raw result text, but
                // the handled mark stays on the response.
                task.setKey(ResUtils.getString(R.string.http_network_error));
                apiResponse.markHandled(true);
                task.setTag(false);
            } else {
                task.setTag(false);
                apiResponse.markHandled(true);
                task.setValue(apiResponse.getCode());
                task.setKey(apiResponse.getMsg());
            }
        }

        SectionList clientProfile = ProfileStore.loadProfile();
        if (clientProfile != null) {
            task.setTag(true);
            task.setKey(clientProfile);
        } else {
            task.setTag(false);
            task.setKey(apiResponse.result);
        }

        return task;
    }

    /**
     * On success with m true the value text is parsed as a long and passed to setLastSyncTime, for
     * example "1024" stores 1024; with m false UserSession.SYSTEM_USER_ID is passed instead. Key
     * carries the server message in both answered cases.
     */
    public static Task syncTime(String value, boolean m) {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.bindSpread(value, m);
        if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                task.setKey(apiResponse.getMsg());
                if (m)
                {
                    long userId = StringUtils.parseLong(value);
                    VerificationDao.setLastSyncTime(userId);
                }
                else
                {
                    VerificationDao.setLastSyncTime(UserSession.SYSTEM_USER_ID);
                }
                task.setTag(true);
            } else {
                // Server errors post a refresh event before the message is returned as key.
                EntityParser.postRefreshEvent(apiResponse);
                task.setKey(apiResponse.getMsg());
                task.setTag(false);
            }
        } else {
            task.setKey(apiResponse.result);
            task.setTag(false);
        }
        return task;
    }

    /**
     * Tag is true for any successful answer, even one without a result object, in which case
     * nothing is parsed or saved.
     */
    public static Task loadShareData(ParamSource sourceParam) {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.requestShareConfig(sourceParam);
        if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                JSONObject param = apiResponse.getResult();
                if (param != null) {
                    ShareInfo shareInfo = new ShareInfo();
                    // The parsed ShareInfo is saved together with the raw JSON it was built from.
                    ResponseParser.parseShareInfo(param, shareInfo);
                    ShareDao.saveShare(shareInfo, param);
                }
                task.setTag(true);
            } else {
                EntityParser.postRefreshEvent(apiResponse);
                task.setTag(false);
            }
        } else {
            task.setKey(apiResponse.result);
            task.setTag(false);
        }
        return task;
    }

    /**
     * Builds the share report from the page params, sending status "1" for an enabled page and "0"
     * otherwise. Key carries the server message on both answered outcomes and the raw result text
     * when there was no response.
     */
    public static Task bindAccount(SharedPageParams targetModel) {
        Task task = new Task(false);
        ShareResultParam share = new ShareResultParam();
        share.id = targetModel.getName();
        share.model = targetModel.getPageName();
        share.status = targetModel.isEnabled() ? "1" : "0";
        ApiResponse apiResponse = ApiRequests.reportShareResult(share);
        if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                task.setKey(apiResponse.getMsg());
                task.setTag(true);
            } else {
                task.setKey(apiResponse.getMsg());
                task.setTag(false);
            }
        } else {
            task.setKey(apiResponse.result);
            task.setTag(false);
        }
        return task;
    }

    public static Task syncByType(OpenRequestParams openParam, int type) {
        Task task = new Task(false);
        // Type 1 sends a report and type 2 sends feedback.
        // The report form's values: the reason (level) as type, its stage as step, the reported
        // source and key, title and content, and the uploaded pictures (label).
        ReportParam report = new ReportParam();
        report.type = String.valueOf(openParam.getLevel());
        report.step = openParam.uploadStage;
        report.source = openParam.getEnabledFlag();
        report.key = openParam.getTimestamp();
        report.content = openParam.getCode();
        report.phone = openParam.getToken();
        report.id = openParam.id;
        report.mediaList = openParam.getLabel();
        // Type picks the endpoint, and both endpoints take the same ReportParam built above.
        ApiResponse apiResponse = type == 1 ? ApiRequests.report(report) : type == 2 ? ApiRequests.sendUserFeedback(report) : null;
        if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                try {
                    JSONObject param = apiResponse.getResult();
                    if (param != null) {
                        // The first step's answer carries the upload token for the pictures.
                        EntityParser.fillAuthParams(JsonUtils.getObject(param, "mediaResult"), openParam);
                        // Kind 1 needs fillOpenParams to accept the answer. Any other kind needs a
                        // positive id, which is written back into openParam; an id of 0, or a
                        // missing one that parseId turns into 0, falls through to the generic
                        // error below.
                        if (openParam.getKind() == 1) {
                            if (EntityParser.fillOpenParams(param, openParam)) {
                                task.setKey(apiResponse.getMsg());
                                task.setTag(true);
                                return task;
                            }
                        } else {
                            long id = EntityParser.parseId(param, 0L);
                            if (id > 0) {
                                openParam.setId(id);
                                task.setKey(apiResponse.getMsg());
                                task.setTag(true);
                                return task;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                // Reached when the result is null, the fill or id check fails, or parsing throws;
                // the generic error text is returned in place of the server message.
                task.setKey(ResUtils.getString(R.string.error_explain));
            } else {
                EntityParser.postRefreshEvent(apiResponse);
                task.setKey(apiResponse.getMsg());
            }
        } else {
            // 未响应但返回码为 888 时同样发送刷新事件
            if (apiResponse.code == 888) {
                EntityParser.postRefreshEvent(apiResponse);
                task.setKey(apiResponse.getMsg());
            } else {
                // Other unanswered requests report the raw result text and post no event.
                task.setKey(apiResponse.result);
            }
        }
        return task;
    }
}
