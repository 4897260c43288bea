/*
 * Wraps account and profile endpoints in static methods. Each calls one ApiRequests method,
 * inspects the ApiResponse it returns, and reports the outcome through a Task. In most of these
 * methods the Task's tag tells success, its key holds the payload or a message, and its value
 * holds an extra code or object; when the request got no response (responded false) the key is the
 * raw result text. A successful response updates local stores (UserProfileDao, VerificationDao,
 * ContactSettingsDb, BlobStore, AppPreferences) and UserSession, and many methods then post
 * numbered EventBus events carrying a "nofince" extra. The login methods share one sequence: build
 * a UserProfile from uid, token and imToken, where imToken is decoded with a key derived from the
 * token; set it on UserSession; sync relations through GroupDataManager; and queue the default
 * task on first login. A few readers fall back to cached data after a failed request.
 */
package com.torleto.client.api;

import android.content.Intent;
import android.text.TextUtils;

import app.core.AppContext;
import app.callback.Task;
import app.json.Codec;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.parser.TopicParser;
import com.torleto.client.parser.UserInfoParser;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.BlobStore;
import com.torleto.client.storage.CityDao;
import com.torleto.client.storage.ContactSettingsDb;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.storage.ProfileDao;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.QuotaPrefs;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.storage.UserTagCache;
import com.torleto.client.list.RangeFilter;
import com.torleto.client.entity.course.Banner;
import com.torleto.client.entity.course.BannerList;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.Group;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.entity.order.PricedItem;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.entity.quota.QuotaItem;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.data.user.Position;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.data.user.Verification;
import com.torleto.client.data.user.Voice;
import com.torleto.client.model.overt.PromotionsInfo;
import com.torleto.client.model.overt.SystemTipInfo;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.model.overt.UserPublicTagInfo;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.ActionParam;
import com.torleto.client.model.param.PasswordParam;
import com.torleto.client.model.param.BindParam;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.FeedTypeParams;
import com.torleto.client.model.param.FollowParams;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.model.param.GuardParam;
import com.torleto.client.model.param.IndexedParams;
import com.torleto.client.model.param.LoginTypeParams;
import com.torleto.client.model.param.RegisterParam;
import com.torleto.client.model.param.OauthParams;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.model.param.OpenAppParams;
import com.torleto.client.model.param.OpenIdInfo;
import com.torleto.client.model.param.PageTargetParams;
import com.torleto.client.model.param.RelationParam;
import com.torleto.client.model.param.RelationParams;
import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.model.param.FastRegParam;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.net.LoginSession;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.task.TaskManager;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.jtycore.R;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号管理类
 */
public class UserRequests extends RequestHelper
{

    /**
     * Registers the phone in params with its password and verification code. The task's tag is
     * true on success; its key holds the server message, or the connection error text.
     */
    public static Task register(LoginTypeParams params)
    {
        // Only a response that came back sets the tag, straight from isSuccess, so a server
        // refusal and a success both carry the server message in the key.
        Task task = new Task(Boolean.valueOf(false));
        RegisterParam reg = new RegisterParam();
        reg.phone = params.thirdPhone;
        reg.password = params.password;
        reg.code = params.code;
        // The RegisterParam form of ApiRequests.register carries phone, password and code;
        // handleLogin calls the same method name with an OpenAppParam.
        ApiResponse ar = ApiRequests.register(reg);
        if (ar.responded)
        {
            task.setTag(Boolean.valueOf(ar.isSuccess()));
            task.setKey(ar.getMsg());
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    /**
     * Sends the OpenAppParam through ApiRequests.register and, on success, builds the account's
     * UserProfile, saves it, makes it the session user and prepares an optional avatar upload.
     * Success sets tag true, the profile as value and the server message as key; a refusal or no
     * response sets only the key.
     */
    public static Task handleLogin(OpenAppParam ex)
    {
        // Built without a starting tag, so the tag is set on the success path only and the failure
        // paths leave it as the Task constructor made it.
        Task task = new Task();
        ApiResponse res = ApiRequests.register(ex);
        if (res.responded)
        {
            if (res.isSuccess())
            {
                task.setExpired(true);
                UserProfile upf = new UserProfile();
                // Several profile fields take the request's own values rather than server data:
                // accessToken goes into hometown, refreshToken into school, the trimmed mobile
                // into nickname, retryCount into both gender and status, and avatarUrl into
                // birthday.
                upf.hometown = ex.accessToken;
                upf.school = ex.refreshToken;
                // ex.mobile must be non-null here; trim on null throws, and no catch in this
                // method would stop it.
                upf.nickname = ex.mobile.trim();
                upf.gender = upf.status = ex.retryCount;
                upf.birthday = ex.avatarUrl;
                // uid, token and imToken are read from the result object, while headerUrl and rt
                // below come from the whole response JSON, not from the result.
                upf.userId = JsonUtils.get(res.getResult(), "uid", 0L);
                upf.greeting = JsonUtils.get(res.getResult(), "token", "");
                upf.remarkName = JsonUtils.get(res.getResult(), "imToken", "");
                // imToken is decoded only when present, using a key derived from the session token
                // just read; an absent imToken stays as the empty default.
                if (!TextUtils.isEmpty(upf.remarkName))
                {
                    String secretKey = Codec.deriveKey(upf.greeting);
                    upf.remarkName = Codec.decode(secretKey, upf.remarkName, 1);
                }
                upf.avatar = JsonUtils.get(res.getJson(), "headerUrl", "");
                upf.role = JsonUtils.get(res.getJson(), "rt", 0);
                // Capabilities are fixed for a new login: call and chat on, video off, the same as
                // in loginByToken.
                upf.canCall = true;
                upf.canChat = true;
                upf.canVideo = false;
                // Previous call data is cleared first; relations are then synced for the new
                // profile, which is saved and only then installed as the session user, the same
                // order loginByToken uses.
                CallDataHolder.getInstance().clear();
                GroupDataManager.syncRelations(upf);
                UserProfileDao.saveProfile(upf);
                UserSession.setUserInfo(upf);
                // The timed task is scheduled on every success here, whereas doLogin and
                // loginByThirdParty schedule it only when syncRelations returns 0 or 1.
                TimedTaskHandler.scheduleTask(3, true);
                // A non-empty name is used as a file path: when the result also has a mediaResult
                // object, a SimpleCountParams with count 2 is prepared, filled with that object's
                // upload parameters and left on ex.user for the caller. Either item missing leaves
                // ex.user untouched.
                if (!TextUtils.isEmpty(ex.name))
                {
                    JSONObject uploadToken = JsonUtils.getObject(res.getResult(), "mediaResult");
                    if (uploadToken != null)
                    {
                        ex.user = new SimpleCountParams();
                        ex.user.setCount(2);
                        ex.user.setFilePath(ex.name);
                        ex.user.prepare();
                        EntityParser.fillAuthParams(uploadToken, ex.user);
                    }
                }
                // The first-login flag is cleared right after queuing, so the default task is
                // queued only while the flag is still set.
                if (AppPreferences.isFirstLogin())
                {
                    TaskManager.getInstance().addTask(TaskFactory.createDefaultTask());
                    AppPreferences.clearFirstLogin();
                }
                task.setTag(true);
                task.setValue(upf);
                task.setKey(res.getMsg());
                // Push binding is refreshed last, after the new user is already on UserSession.
                PushHelper.refreshPushBinding();
            }
            else
            {
                task.setKey(res.getMsg());
            }
        }
        else
        {
            task.setKey(res.result);
        }
        return task;
    }

    /**
     * Loads a user's full details into a UserDetail, together with verification, location name,
     * tags and relation, and saves them. paramLong 0 stands for the session user (SYSTEM_USER_ID).
     * Success gives the UserDetail as key and tag true; a missing userInfo object or any exception
     * gives error_explain and marks the response failed.
     */
    public static Task getUserInfo(long paramLong)
    {
        Task localTask = new Task(Boolean.valueOf(false));
        // The request uses paramLong exactly as given, 0 included; only the parsed detail's id is
        // mapped to SYSTEM_USER_ID below.
        ApiResponse localAPIResult = ApiRequests.requestUserDetails(paramLong);
        if (localAPIResult.responded)
        {
            if (localAPIResult.isSuccess())
            {
                try
                {
                    JSONObject localJSONObject = JsonUtils.getObject(localAPIResult.getResult(), "userInfo");
                    if (localJSONObject != null)
                    {
                        UserDetail localUserDetail = new UserDetail();
                        // Example: paramLong 0 gives userId SYSTEM_USER_ID, so that detail takes
                        // the own-user verification branch below.
                        localUserDetail.userId = paramLong == 0L ? UserSession.SYSTEM_USER_ID.longValue() : paramLong;
                        UserInfoParser.parseUser(localUserDetail, localJSONObject);
                        if (localUserDetail.userId == UserSession.SYSTEM_USER_ID.longValue())
                        {
                            Verification localVerification = VerificationDao.loadFullProfile(UserSession.SYSTEM_USER_ID.longValue());
                            localUserDetail.verification = localVerification;
                            // A cached row with a non-zero updateTime is kept unless over 3600000
                            // ms old: 30 minutes old keeps it, 90 minutes old reparses. A missing
                            // row or updateTime 0 always reparses. A reparse that yields null
                            // leaves verification null, because the assignment happens inside the
                            // condition, and then nothing is saved.
                            if ((localVerification != null) && (localVerification.updateTime != 0L))
                            {
                                // 缓存超过一小时才重新解析
                                if ((System.currentTimeMillis() - localUserDetail.verification.updateTime > 3600000L)
                                        && ((localUserDetail.verification = UserInfoParser.parseVerification(localJSONObject, true)) != null))
                                    VerificationDao.saveProfile(UserSession.SYSTEM_USER_ID.longValue(), localUserDetail.verification);
                            }
                            else if ((localUserDetail.verification = UserInfoParser.parseVerification(localJSONObject, true)) != null)
                                VerificationDao.saveProfile(UserSession.SYSTEM_USER_ID.longValue(), localUserDetail.verification);
                        }
                        else
                        {
                            // Other users always get a fresh parse; a null parse is not saved, so
                            // any earlier stored row for that user stays as it was.
                            Verification localVerification = UserInfoParser.parseVerification(localJSONObject, true);
                            localUserDetail.verification = localVerification;
                            if (localVerification != null)
                                VerificationDao.saveProfile(localUserDetail.userId, localVerification);
                        }
                        // areaId is kept in lastActiveAt; when positive and found by CityDao, the
                        // city's name goes into industry. 0 or an unknown id leaves industry
                        // unset.
                        long areaId = JsonUtils.get(localJSONObject, "areaId", 0L);
                        localUserDetail.lastActiveAt = areaId;
                        if (areaId > 0L)
                        {
                            RangeFilter localRangeFilter = CityDao.findById(String.valueOf(areaId));
                            if (localRangeFilter != null)
                                localUserDetail.industry = localRangeFilter.name;
                        }
                        // shengXiao is turned into a number, with -1 as the fallback given to
                        // StringUtils.parseOr.
                        localUserDetail.zodiac = StringUtils.parseOr(JsonUtils.getString(localJSONObject, "shengXiao"), -1);
                        localUserDetail.scale = JsonUtils.get(localJSONObject, "speedSpot", 0.0F);
                        // From here many JSON keys land in fields of other names (regAt into
                        // lastLogin, occuId into flag, height into likeCount, weight into mood,
                        // revenue into likeRank, bust into unreadCount and others); readers of
                        // UserDetail must use the field names, not the JSON keys.
                        localUserDetail.lastLogin = JsonUtils.get(localJSONObject, "regAt", 0L);
                        localUserDetail.flag = JsonUtils.get(localJSONObject, "occuId", 0);
                        localUserDetail.tagsJson = JsonUtils.getString(localJSONObject, "occuName");
                        localUserDetail.hobby = JsonUtils.get(localJSONObject, "remark", "");
                        localUserDetail.likeCount = JsonUtils.get(localJSONObject, "height", 0);
                        localUserDetail.mood = JsonUtils.get(localJSONObject, "weight", 0);
                        localUserDetail.picsJson = JsonUtils.get(localJSONObject, "hobby", "");
                        localUserDetail.likeRank = JsonUtils.get(localJSONObject, "revenue", 0);
                        localUserDetail.workPlace = JsonUtils.get(localJSONObject, "carInfo", "");
                        localUserDetail.wealth = JsonUtils.get(localJSONObject, "emotionState", 0);
                        localUserDetail.popularity = JsonUtils.get(localJSONObject, "trystState", 0);
                        localUserDetail.unreadCount = JsonUtils.get(localJSONObject, "bust", 0);
                        // Only the first character of sexCup is kept, '0' by default; an empty
                        // string from the server makes charAt(0) throw, which the catch turns into
                        // the error_explain result.
                        localUserDetail.initial = JsonUtils.get(localJSONObject, "sexCup", "0").charAt(0);
                        localUserDetail.realStatus = JsonUtils.get(localJSONObject, "realStatus", 0);
                        localUserDetail.level = JsonUtils.get(localJSONObject, "sysAuth", 0);
                        JsonUtils.getString(localJSONObject, "snsExpValue");
                        // latitude goes into maxDistance and longitude into minDistance, each
                        // 200.0 when absent.
                        localUserDetail.maxDistance = JsonUtils.get(localJSONObject, "latitude", 200.0D);
                        localUserDetail.minDistance = JsonUtils.get(localJSONObject, "longitude", 200.0D);
                        localUserDetail.visitTime = JsonUtils.get(localJSONObject, "lbsAt", 0L);
                        JSONObject intimacyInfo = JsonUtils.getObject(localJSONObject, "intimacyInfo");
                        Position localPosition = new Position();
                        // Position takes intimacy as distance and the intimacy partner's uid as
                        // updatedAt; for the own user that uid is later handed to
                        // CallDataHolder.setIntimacyUser.
                        localPosition.distance = JsonUtils.get(intimacyInfo, "intimacy", 0.0D);
                        localPosition.updatedAt = JsonUtils.get(intimacyInfo, "uid", 0L);
                        JsonUtils.get(intimacyInfo, "intimacyAt", 0).intValue();
                        JsonUtils.get(intimacyInfo, "watchRankDay", 0).intValue();
                        localUserDetail.position = localPosition;
                        JSONArray tags = JsonUtils.getArray(localJSONObject, "tags");
                        if (tags != null)
                        {
                            for (int i = 0; i < tags.size(); i++)
                            {
                                UserPersonalityTagInfo tag = new UserPersonalityTagInfo();
                                tag.m_id = JsonUtils.get((JSONObject) tags.get(i), "id", 0L);
                                tag.m_name = JsonUtils.get((JSONObject) tags.get(i), "name", "");
                                // A tag whose pid is 0 gets its parent id from the cached public
                                // tags by matching id. The break leaves only the inner loop, so
                                // later groups are still scanned and a later match overwrites the
                                // pid. With no cached tags, or no match, pid stays 0.
                                if ((tag.m_pid = JsonUtils.get((JSONObject) tags.get(i), "pid", 0L).longValue()) == 0L)
                                {
                                    // 从缓存的公共标签中补全父级id
                                    List publicTags = UserTagCache.getPublicTags();
                                    if ((publicTags != null) && (publicTags.size() > 0))
                                    {
                                        for (int j = 0; j < publicTags.size(); j++)
                                        {
                                            for (int k = 0; k < ((UserPublicTagInfo) publicTags.get(j)).m_list.size(); k++)
                                            {
                                                if (tag.m_id == ((UserPublicTagInfo) publicTags.get(j)).m_list.get(k).m_id)
                                                {
                                                    tag.m_pid = ((UserPublicTagInfo) publicTags.get(j)).m_list.get(k).m_pid;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                localUserDetail.personalityTags.add(tag);
                            }
                        }
                        // talkTags become hiddenTags with id and name only; their pid is never set
                        // here.
                        JSONArray talkTags = JsonUtils.getArray(localJSONObject, "talkTags");
                        if (talkTags != null)
                        {
                            for (int n = 0; n < talkTags.size(); n++)
                            {
                                UserPersonalityTagInfo talkTag = new UserPersonalityTagInfo();
                                talkTag.m_id = JsonUtils.get((JSONObject) talkTags.get(n), "id", 0L);
                                talkTag.m_name = JsonUtils.get((JSONObject) talkTags.get(n), "name", "");
                                localUserDetail.hiddenTags.add(talkTag);
                            }
                        }
                        // userQuality and photoNum fall back to -1 when absent, the other counters
                        // here to 0.
                        localUserDetail.hotness = JsonUtils.get(localJSONObject, "userQuality", -1);
                        localUserDetail.beeCome = JsonUtils.get(localJSONObject, "beeCome", 0);
                        localUserDetail.photoNum = JsonUtils.get(localJSONObject, "photoNum", -1);
                        localUserDetail.onlineStatus = JsonUtils.get(localJSONObject, "onlineStatus", 0);
                        localUserDetail.loginAt = JsonUtils.get(localJSONObject, "loginAt", 0L);
                        // The profile row is saved before the relation is parsed; if that parse
                        // throws, the row is already written while the method still reports
                        // error_explain.
                        UserProfileDao.saveProfile(localUserDetail);
                        // The relation is read from the whole result, not from userInfo. A null
                        // relation clears the stored one for that user, so flags from an earlier
                        // load do not stay behind.
                        RelationInfo localRelationInfo = UserInfoParser.parseRelation(localAPIResult.getResult(), true);
                        localUserDetail.relation = localRelationInfo;
                        if (localRelationInfo != null)
                            ContactSettingsDb.saveAll(localUserDetail.userId, localRelationInfo);
                        else
                            ContactSettingsDb.clearRelation(localUserDetail.userId);
                        // Compares paramLong, not the mapped userId: a call with 0 skips these
                        // events and the intimacy update; only a call passing the SYSTEM_USER_ID
                        // value itself posts 175, 189 and 172.
                        if (paramLong == UserSession.SYSTEM_USER_ID.longValue())
                        {
                            CallDataHolder.getInstance().setIntimacyUser(localPosition.updatedAt);
                            Intent localIntent2 = new Intent();
                            localIntent2.putExtra("nofince", 169);
                            EventBus.getInstance().post(175, localIntent2);
                            Intent localIntent3 = new Intent();
                            localIntent3.putExtra("nofince", 170);
                            EventBus.getInstance().post(189, localIntent3);
                            Intent localIntent4 = new Intent();
                            localIntent4.putExtra("nofince", 172);
                            EventBus.getInstance().post(172, localIntent4);
                        }
                        // Every successful load refreshes CallDataHolder for the loaded user, own
                        // or other.
                        CallDataHolder.getInstance().refreshUser(localUserDetail.userId);
                        localTask.setKey(localUserDetail);
                        localTask.setTag(Boolean.valueOf(true));
                        return localTask;
                    }
                }
                catch (Exception localException)
                {
                    AppLogs.logException(localException);
                }
                // Reached when userInfo is missing or when parsing threw.
                localTask.setKey(ResUtils.getString(R.string.error_explain));
                localAPIResult.setFailed(true);
            }
            else
            {
                // Error types 0, 2 and 3 save a placeholder UserDetail holding only userId
                // (paramLong as given, 0 included) and offset set to the type; for example type 2
                // for user 42 stores a row with offset 2. Other types save nothing. The type is
                // returned as the task value in every case.
                int errorType = localAPIResult.getErrorType();
                if ((errorType == 0) || (errorType == 2) || (errorType == 3))
                {
                    UserDetail placeholder = new UserDetail();
                    placeholder.userId = paramLong;
                    placeholder.offset = errorType;
                    UserProfileDao.saveProfile(placeholder);
                }
                localTask.setValue(Integer.valueOf(errorType));
                localTask.setKey(localAPIResult.getMsg());
                localTask.setTag(Boolean.valueOf(false));
                localAPIResult.setFailed(true);
            }
        }
        else
        {
            localTask.setKey(localAPIResult.result);
        }
        return localTask;
    }

    /**
     * Sends param through ApiRequests.setSignSound and acts on its count. Count 1 fills upload
     * parameters into param from the result; count 2 saves the given duration, url and size as the
     * own Voice JSON. Any other count, a null result or a failed fill ends with error_explain.
     */
    public static Task updateProfile(SimpleCountParams param)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.setSignSound(param);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    JSONObject dataPropertys = ar.getResult();
                    if (dataPropertys != null)
                    {
                        boolean tag = false;
                        // Count 1 succeeds only when EntityParser.fillAuthParams reports it filled
                        // param; param is the caller's object, so it carries the filled values
                        // afterwards.
                        if (param.getCount() == 1)
                        {
                            tag = EntityParser.fillAuthParams(dataPropertys, param);
                        }
                        else if (param.getCount() == 2)
                        {
                            // 签名录音
                            Voice voiceAd = new Voice();
                            // duration and size are cast to int, dropping any part an int cannot
                            // hold.
                            voiceAd.duration = (int) param.duration;
                            voiceAd.url = param.url;
                            voiceAd.size = (int) param.size;
                            UserProfileDao.saveVoice(voiceAd.toJson(false));
                            tag = true;
                        }
                        if (tag)
                        {
                            task.setKey(ar.getMsg());
                            task.setTag(true);
                            return task;
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            }
            else
            {
                // On a server refusal the response is first passed to
                // EntityParser.postRefreshEvent, then its message returned; most setters below
                // follow the same pattern.
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    /**
     * Requests the own account's privilege list, parses it with parseTagsPrivilege and, on
     * success, stores the raw result in BlobStore for this user before returning the parsed list.
     * Every other path goes on to the cache read at the end.
     */
    public static Task refreshAccount()
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestOpenVipService(UserSession.SYSTEM_USER_ID.longValue());
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                JSONObject json = ar.getResult();
                if (json != null)
                {
                    BannerList list = parseTagsPrivilege(json);
                    if (list != null)
                    {
                        task.setTag(Boolean.valueOf(true));
                        task.setKey(list);
                        BlobStore.saveSettingsBlob(UserSession.SYSTEM_USER_ID.longValue(), json);
                        return task;
                    }
                }
                task.setKey(ResUtils.getString(R.string.http_network_error));
                ar.setFailed(true);
                task.setTag(Boolean.valueOf(false));
            }
            else
            {
                task.setTag(Boolean.valueOf(false));
                ar.setFailed(true);
                // Only a server refusal puts the response code into the value; a missing response
                // leaves the value unset.
                task.setValue(Integer.valueOf(ar.getCode()));
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setTag(Boolean.valueOf(false));
            task.setKey(ar.result);
        }
        // 访问缓存
        BannerList cached = BlobStore.getSettingsBlob(UserSession.SYSTEM_USER_ID.longValue());
        // A cached list turns any failure into success with the cached BannerList as key, dropping
        // the error message and code's meaning for the caller; with no cache the failure stands.
        if (cached != null)
        {
            task.setTag(Boolean.valueOf(true));
            task.setKey(cached);
        }
        return task;
    }

    // 写入空的促销缓存
    public static boolean isPromotionEnabled()
    {
        // Empties the promotion JSON that getPromotion reads when called with cache true. The
        // stored promotion id is left in place, so getPromotion will not store the same proid
        // again until a different one arrives. Returns whatever AppPreferences.setString returns.
        return AppPreferences.setString("userInfopromoto", "");
    }

    public static Task getRelation(String userid)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends userid through ApiRequests.setNickName; on success the same string is written to
        // own profile field 4 and to the signature, and the whole response JSON becomes the key.
        ApiResponse ar = ApiRequests.setNickName(userid);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                UserProfileDao.setSelfField(4, userid);
                UserProfileDao.setSignature(userid);
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task removeRelation(String userid)
    {
        Task task = new Task(Boolean.valueOf(false));
        RelationParam relation = new RelationParam();
        relation.relationModel = "follow";
        relation.relationStatus = "false";
        // Sends the follow relation for userid with status "false". On success the stored relation
        // for that user is cleared through ContactSettingsDb.clearRelation, the string id being
        // converted with StringUtils.toLong.
        ApiResponse ar = ApiRequests.setRelationStatus(userid, relation);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                ContactSettingsDb.clearRelation(StringUtils.toLong(userid));
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task getUserList()
    {
        Task task = new Task(Boolean.valueOf(false));
        // Fetches the daily task list and returns the QuotaItems that UserInfoParser.fillTaskInfo
        // accepts, as a List in the key.
        ApiResponse ar = ApiRequests.requestDailyTask();
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                JSONObject json = ar.getResult();
                if (json != null)
                {
                    JSONArray objStories = JsonUtils.getArray(json, "list");
                    List<QuotaItem> itemList = new ArrayList<QuotaItem>();
                    if (objStories != null)
                    {
                        // The raw array is cached before parsing, so entries that fillTaskInfo
                        // rejects are still in QuotaPrefs.
                        QuotaPrefs.save(objStories.toJSONString());
                        for (int i = 0; i < objStories.size(); i++)
                        {
                            QuotaItem item = new QuotaItem();
                            if (UserInfoParser.fillTaskInfo((JSONObject) objStories.get(i), item))
                            {
                                itemList.add(item);
                            }
                        }
                    }
                    // An empty parsed list counts as failure, even when the server sent entries,
                    // if none passed fillTaskInfo.
                    if (itemList.size() > 0)
                    {
                        task.setKey(itemList);
                        task.setTag(Boolean.valueOf(true));
                        return task;
                    }
                }
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
                return task;
            }
        }
        // Shared failure tail for a null result, an empty parsed list and a missing response;
        // unlike most methods here, the missing-response case also reports getMsg() rather than
        // ar.result.
        task.setKey(ar.getMsg());
        task.setTag(Boolean.valueOf(false));
        return task;
    }

    /**
     * Resets the IM link (reconnect through ActivityStackBase, then IM logout) before the password
     * login, so the IM side is reset whatever the login result.
     */
    public static Task loginByPassword(String mobile, String secret)
    {
        ActivityStackBase.getInstance().reconnectIm();
        ImClientInit.getInstance().logout();
        // No session, save_pwd true, runRelationTask true, the rest false: no promotion fetch, pwd
        // kept as school, hidden false, and the authenticated broadcast is sent when setup runs.
        return doLogin(null, mobile, secret, true, false, false, false, true);
    }

    /**
     * Logs in with a name and password and builds the session UserProfile. regStep (kept as
     * rankLevel) 1 stops after relation sync and GroupDataManager state 2; any other value runs
     * the full setup. Success sets tag true with rankLevel as value; an API refusal sets the code
     * as value and the message as key.
     */
    public static Task doLogin(final LoginSession session,
            String log_name,
            String pwd,
            boolean save_pwd,
            boolean keepHighest,
            boolean authToken,
            boolean forcePrivacy,
            boolean runRelationTask)
    {
        Task task = new Task(Boolean.valueOf(false));
        // authToken and runRelationTask are also passed on to the login request itself.
        ApiResponse ar = ApiRequests.login(log_name, pwd, authToken, runRelationTask);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    UserProfile us = new UserProfile();
                    // hometown keeps the login name; school below gets either the server's
                    // authToken or the plain pwd.
                    us.hometown = log_name;
                    JSONObject jTmp = ar.getResult();
                    us.userId = JsonUtils.get(jTmp, "uid", 0L);
                    us.greeting = JsonUtils.getString(jTmp, "token");
                    us.remarkName = JsonUtils.getString(jTmp, "imToken");
                    us.rankLevel = JsonUtils.get(jTmp, "regStep", 0);
                    // As in handleLogin, imToken is decoded only when present, with a key derived
                    // from the token.
                    if (!TextUtils.isEmpty(us.remarkName))
                    {
                        String secretKey = Codec.deriveKey(us.greeting);
                        us.remarkName = Codec.decode(secretKey, us.remarkName, 1);
                    }

                    // cTopicLevel is stored in TipsPreferences (-1 when absent) before the profile
                    // is installed.
                    TipsPreferences.setInt("cTopicLevel", JsonUtils.get(jTmp, "cTopicLevel", -1).intValue());

                    us.canVideo = false;
                    us.canChat = true;
                    us.canCall = true;
                    if (authToken)
                    {
                        us.school = JsonUtils.getString(jTmp, "authToken");
                    }
                    else
                    {
                        us.school = pwd;
                    }
                    // hidden follows forcePrivacy; pinned is always false for this login.
                    if (forcePrivacy)
                    {
                        us.hidden = true;
                    }
                    else
                    {
                        us.hidden = false;
                    }
                    us.pinned = false;
                    UserSession.setUserInfo(us);
                    // rankLevel 1 still returns success, with value 1 and no key, so a caller
                    // tells this case apart only by the value.
                    if (us.rankLevel == 1)
                    {
                        GroupDataManager.syncRelations(us);
                        GroupDataManager.setState(2);
                    }
                    else
                    {
                        if (AppPreferences.isFirstLogin())
                        {
                            TaskManager.getInstance().addTask(TaskFactory.createDefaultTask());
                            AppPreferences.clearFirstLogin();
                        }
                        // 关系表同步
                        int iOper = GroupDataManager.syncRelations(us);
                        // 初始化设置
                        AccountSettings.ensureRecord(us.userId);
                        // Everything from here until the broadcast runs after ensureRecord, which
                        // had to create the settings record for this uid first.
                        TipsPreferences.setInterimMedia((ServerToken) null);
                        // 登录成功需要获取促销信息
                        if (keepHighest)
                        {
                            // A promotion is read from the login response only when keepHighest is
                            // true; the system tip is read on every full setup.
                            getPromotion(ar.getJson(), false);
                        }
                        // 系统广播信息
                        getSystemTip(ar.getJson(), false);
                        // The timed task is scheduled only when syncRelations returned 0 or 1; for
                        // example a return of 2 skips it.
                        if (iOper == 0 || iOper == 1)
                        {
                            TimedTaskHandler.scheduleTask(3, true);
                        }
                        // The authenticated broadcast (nofince 172) goes out only without a
                        // session; loginByPassword always passes null.
                        if (null == session)
                        {
                            Intent i = new Intent(BRExt.ACTION_APP_SERVICE);
                            i.putExtra("nofince", 172);
                            BRExt.sendAuthenticated(AppContext.getApplication(), i);
                        }
                    }
                    task.setTag(Boolean.valueOf(true));
                    task.setValue(Integer.valueOf(us.rankLevel));
                    return task;
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                // An exception gives error_explain with no value set; anything already written
                // before the throw, such as UserSession or preferences, stays.
                task.setKey(ResUtils.getString(R.string.error_explain));
                return task;
            }
            // Server refusal: value is the response code, key the message.
            task.setValue(Integer.valueOf(ar.getCode()));
            task.setKey(ar.getMsg());
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    public static Task loginByThirdParty(boolean reg,
            boolean fetchPromotion,
            OauthParams oauthParams)
    {
        Task localTask = new Task(Boolean.valueOf(false));
        // Signs in with OAuth params. Tag, key and value together tell the outcome; the branches
        // below list each case. Every failure, including an exception, sets the message as key,
        // value false and tag false.
        ApiResponse localAPIResult = ApiRequests.thirdPartyLogin(oauthParams);
        if (localAPIResult.responded)
        {
            if (localAPIResult.isSuccess())
            {
                try
                {
                    JSONObject result = localAPIResult.getResult();
                    long l = JsonUtils.get(result, "uid", 0L);
                    if (l > 0L)
                    {
                        // No bound phone: only the session ids are set, with the raw imToken, not
                        // decoded here; no profile is built. Result: key false, value true, tag
                        // true.
                        if (StringUtils.isEmpty(JsonUtils.getString(result, "bindPhone")))
                        {
                            UserSession.setSession(l, JsonUtils.getString(result, "token"), JsonUtils.getString(result, "imToken"));
                            localTask.setKey(Boolean.valueOf(false));
                            localTask.setValue(Boolean.valueOf(true));
                            localTask.setTag(Boolean.valueOf(true));
                        }
                        else
                        {
                            // A bound phone builds the full profile as doLogin does, with the
                            // bound phone kept as hometown.
                            UserProfile localNewUserProfile = new UserProfile();
                            localNewUserProfile.userId = l;
                            localNewUserProfile.greeting = JsonUtils.getString(result, "token");
                            localNewUserProfile.remarkName = JsonUtils.getString(result, "imToken");
                            int i = JsonUtils.get(result, "regStep", 0);
                            localNewUserProfile.rankLevel = i;
                            if (!TextUtils.isEmpty(localNewUserProfile.remarkName))
                            {
                                String key = Codec.deriveKey(localNewUserProfile.greeting);
                                localNewUserProfile.remarkName = Codec.decode(key, localNewUserProfile.remarkName, 1);
                            }
                            int j = JsonUtils.get(result, "cTopicLevel", -1).intValue();
                            TipsPreferences.setInt("cTopicLevel", j);
                            JsonUtils.getString(result, "bindPhone");
                            localNewUserProfile.hometown = JsonUtils.getString(result, "bindPhone");
                            // hidden is forced true for these accounts, unlike doLogin which takes
                            // it from forcePrivacy.
                            localNewUserProfile.hidden = true;
                            localNewUserProfile.pinned = false;
                            localNewUserProfile.canVideo = false;
                            localNewUserProfile.school = JsonUtils.getString(result, "authToken");
                            UserSession.setUserInfo(localNewUserProfile);
                            if (localNewUserProfile.rankLevel == 1)
                            {
                                // regStep 1: tag false but value true. For WeChat the key becomes
                                // an OpenAppParam filled from thirdResult; for other providers the
                                // key is left unset.
                                if (oauthParams.isWx())
                                {
                                    JSONObject thirdResult = JsonUtils.getObject(result, "thirdResult");
                                    OpenAppParam openAppParam = new OpenAppParam();
                                    openAppParam.method = oauthParams.getMethod();
                                    openAppParam.openId = JsonUtils.getString(thirdResult, "openId");
                                    openAppParam.unionId = JsonUtils.getString(thirdResult, "unionId");
                                    LoginSession.fillProfileFromWeibo(thirdResult, openAppParam);
                                    localTask.setKey(openAppParam);
                                }
                                GroupDataManager.syncRelations(localNewUserProfile);
                                GroupDataManager.setState(2);
                                localTask.setValue(Boolean.valueOf(true));
                                localTask.setTag(Boolean.valueOf(false));
                            }
                            else
                            {
                                // Full setup as in doLogin's second branch, except that no
                                // authenticated broadcast is sent; success sets key, value and tag
                                // all true.
                                if (AppPreferences.isFirstLogin())
                                {
                                    TaskManager.getInstance().addTask(TaskFactory.createDefaultTask());
                                    AppPreferences.clearFirstLogin();
                                }
                                int k = GroupDataManager.syncRelations(localNewUserProfile);
                                AccountSettings.ensureRecord(localNewUserProfile.userId);
                                TipsPreferences.setInterimMedia((ServerToken) null);
                                if (fetchPromotion)
                                    getPromotion(localAPIResult.getJson(), false);
                                getSystemTip(localAPIResult.getJson(), false);
                                if ((k == 0) || (k == 1))
                                    TimedTaskHandler.scheduleTask(3, true);
                                localTask.setKey(Boolean.valueOf(true));
                                localTask.setValue(Boolean.valueOf(true));
                                localTask.setTag(Boolean.valueOf(true));
                            }
                        }
                    }
                    else
                    {
                        // uid not positive: the key is an OpenAppParam with method, openId and
                        // unionId from the result, value false, tag true.
                        OpenAppParam openAppParam = new OpenAppParam();
                        openAppParam.method = oauthParams.getMethod();
                        openAppParam.openId = JsonUtils.getString(result, "openId");
                        openAppParam.unionId = JsonUtils.getString(result, "unionId");
                        if (oauthParams.isWx())
                            LoginSession.fillProfileFromWeibo(result, openAppParam);
                        // Extra OAuth data, when present, is parsed from its string form and
                        // passed to LoginSession.fillProfileFromQq, after any WeChat fill.
                        if (oauthParams.getExtraData() != null)
                            LoginSession.fillProfileFromQq(JsonUtils.parseJson(oauthParams.getExtraData().toString()), openAppParam);
                        localTask.setKey(openAppParam);
                        localTask.setValue(Boolean.valueOf(false));
                        localTask.setTag(Boolean.valueOf(true));
                    }
                }
                catch (Exception localException)
                {
                    AppLogs.logException(localException);
                    localTask.setKey(ResUtils.getString(R.string.error_explain));
                    localTask.setValue(Boolean.valueOf(false));
                    localTask.setTag(Boolean.valueOf(false));
                }
            }
            else
            {
                localTask.setKey(localAPIResult.getMsg());
                localTask.setValue(Boolean.valueOf(false));
                localTask.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            localTask.setKey(localAPIResult.result);
            localTask.setValue(Boolean.valueOf(false));
            localTask.setTag(Boolean.valueOf(false));
        }
        return localTask;
    }

    /**
     * Builds a Group of FullCourseItems from the "list" array and returns null when that array is
     * missing or empty.
     */
    public static Group parseGiftList(JSONObject json)
    {
        Group pi = null;
        JSONArray coursePiece = JsonUtils.getArray(json, "list");
        if (coursePiece == null)
        {
            return pi;
        }
        if (coursePiece.size() <= 0)
        {
            return null;
        }
        else
        {
            pi = new Group();
            pi.items = new ArrayList<>(coursePiece.size());
            for (int i = 0; i < coursePiece.size(); i++)
            {
                FullCourseItem item = new FullCourseItem();
                JSONObject jo = JsonUtils.objectAt(coursePiece, i);
                // Only entries whose giftInfo passes ResponseParser.parseGift are kept, with piece
                // as stage and createAt as updatedAt2; if all entries fail, a Group with an empty
                // items list is still returned.
                if (ResponseParser.parseGift((CourseItem) item, JsonUtils.getObject(jo, "giftInfo")))
                {
                    item.stage = JsonUtils.get(jo, "piece", 0);
                    item.updatedAt2 = JsonUtils.get(jo, "createAt", 0L);
                    pi.items.add(item);
                }
            }
        }
        return pi;
    }

    /**
     * Fetches a publish list for jobId; showClubs goes to TopicParser for the paper list and,
     * negated, to the counter parse for comments.
     */
    public static Task getPaperComments(CommonParams jobId, boolean showClubs)
    {
        Task task = new Task(false);
        ApiResponse apiResponse = ApiRequests.requestPublishList(jobId);
        if (apiResponse.responded)
        {
            if (apiResponse.isSuccess())
            {
                // Only these two lists (the model sent) parse. Any other, or a failed parse, reports
                // http_network_error.
                if ("CotericePaper".equals(jobId.getModel()))
                {
                    // 解析
                    if (TopicParser.onTopicListResult(task, apiResponse, showClubs))
                    {
                        return task;
                    }
                }
                else if ("CotericePaperComment".equals(jobId.getModel()))
                {
                    // A non-null result is enough for success: posts stays null when "list" is
                    // absent, and comments that fillCommentWithParent rejects are left out.
                    JSONObject serverData = apiResponse.getResult();
                    if (serverData != null)
                    {
                        PostList aa = new PostList();
                        // The "reckon" counter is parsed with !showClubs and stored as the list's
                        // listener.
                        aa.listener = EntityParser.parseCounter(JsonUtils.getObject(serverData, "reckon"), !showClubs);
                        JSONArray objStories = JsonUtils.getArray(serverData, "list");
                        if (objStories != null)
                        {
                            aa.posts = new ArrayList<Post>();
                            for (int i = 0; i < objStories.size(); i++)
                            {
                                JSONObject jtemp = JsonUtils.objectAt(objStories, i);
                                Post may = new Post();
                                if (EntityParser.fillCommentWithParent(jtemp, may))
                                {
                                    aa.posts.add(may);
                                }
                            }
                        }
                        task.setKey(aa);
                        task.setTag(true);
                        return task;
                    }
                }
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setTag(false);
            }
            else
            {
                task.setKey(apiResponse.getMsg());
            }
        }
        else
        {
            task.setKey(apiResponse.result);
        }
        return task;
    }

    /**
     * With cache true, returns the SystemTipInfo parsed from the stored JSON and ignores jsonTemp.
     * Otherwise it reads "infotips" from jsonTemp, stores a new tip only when its id is positive
     * and new, posts event 169 for any positive id and returns null. Any exception is swallowed
     * and also gives null.
     */
    public static SystemTipInfo getSystemTip(JSONObject jsonTemp, boolean cache)
    {
        try
        {
            if (cache)
            {
                String str = AppPreferences.getString("userInfosystemtip", null);
                return JsonUtils.parseObject(str, SystemTipInfo.class);
            }
            JSONObject jObj = JsonUtils.getObject(jsonTemp, "infotips");
            if (null != jObj)
            {
                long cacheforever = JsonUtils.get(jObj, "id", 0L);
                // Example: stored id 7 and incoming 7 saves nothing but still posts the event;
                // incoming 8 stores the id and tip first; id 0 or absent does neither.
                if (cacheforever > 0)
                {
                    if (cacheforever != AppPreferences.getSystemTipId())
                    {
                        // 保存
                        AppPreferences.setSystemTipId(cacheforever);
                        // The id is stored before the tip JSON; if building or storing the tip
                        // throws, the new id stays, and the same tip will not be stored on a later
                        // call.
                        SystemTipInfo spi = new SystemTipInfo();
                        spi.m_id = cacheforever;
                        spi.m_links = JsonUtils.getString(jObj, "target");
                        spi.m_describe = JsonUtils.getString(jObj, "message");
                        spi.m_title = JsonUtils.getString(jObj, "title");
                        spi.m_actionName = JsonUtils.getString(jObj, "btntitle");
                        AppPreferences.setString("userInfosystemtip", JsonUtils.toJson(spi));
                    }
                    Intent i = new Intent();
                    i.putExtra("nofince", 175);
                    EventBus.getInstance().post(169, i);
                }
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    public static Task modifyUserInfo(SimpleCountParams param)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends param through ApiRequests.setHeader; only a non-null result can succeed.
        ApiResponse ar = ApiRequests.setHeader(param);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    JSONObject ji = ar.getResult();
                    if (ji != null)
                    {
                        // Count 2 saves param.url as the own profile text; any other count except
                        // 1 succeeds with no local change. Count 1 needs
                        // EntityParser.fillAuthParams to succeed on the result.
                        if (param.getCount() != 1)
                        {
                            if (param.getCount() == 2)
                            {
                                UserProfileDao.setProfileText(UserSession.SYSTEM_USER_ID, param.url);
                            }
                            task.setKey(ar.getMsg());
                            task.setTag(Boolean.valueOf(true));
                            return task;
                        }
                        if (EntityParser.fillAuthParams(ji, param))
                        {
                            task.setKey(ar.getMsg());
                            task.setTag(Boolean.valueOf(true));
                            return task;
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    /**
     * Lighter than getUserInfo: only parseUser, realStatus and the relation are read. The own user
     * (id 0, negative or SYSTEM_USER_ID) is fetched with requestBaseInfo, others with
     * requestUserDetails. With readcache, a 304 returns the stored profile instead.
     */
    public static Task getUserDetail(long userid, boolean readcache)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = null;
        // 0 or systemId
        if (userid <= 0 || userid == UserSession.SYSTEM_USER_ID.longValue())
        {
            ar = ApiRequests.requestBaseInfo(UserSession.SYSTEM_USER_ID.longValue());
        }
        else
        {
            ar = ApiRequests.requestUserDetails(userid);
        }
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    JSONObject object = JsonUtils.getObject(ar.getResult(), "userInfo");
                    if (object != null)
                    {
                        UserDetail ua = new UserDetail();
                        // Only 0 is mapped to SYSTEM_USER_ID here; a negative id keeps its own
                        // value although the request used SYSTEM_USER_ID.
                        ua.userId = userid == 0 ? UserSession.SYSTEM_USER_ID.longValue() : userid;
                        UserInfoParser.parseUser(ua, object);
                        ua.realStatus = JsonUtils.get(object, "realStatus", 0);
                        // The relation is parsed only when userRelation is present, otherwise the
                        // stored relation is cleared; getUserInfo calls parseRelation every time.
                        if (ar.getResult() != null && JsonUtils.getObject(ar.getResult(), "userRelation") != null)
                        {
                            ua.profile = UserInfoParser.parseRelation(ar.getResult(), true);
                        }
                        // A failed save marks the response failed but the method still returns
                        // success with the detail.
                        if (!UserProfileDao.saveProfile(ua))
                        {
                            ar.setFailed(true);
                        }
                        // 保存关系
                        if (ua.profile != null)
                        {
                            ContactSettingsDb.saveAll(ua.userId, ua.profile);
                        }
                        else
                        {
                            ContactSettingsDb.clearRelation(ua.userId);
                        }
                        // 刷新Call信息
                        CallDataHolder.getInstance().refreshUser(ua.userId);
                        task.setKey(ua);
                        task.setTag(Boolean.valueOf(true));
                        // Event 175 is posted only for the own user; events 176, 178, 180 and 187,
                        // each with the uid and nofince 168, are posted for every loaded user.
                        if (ua.userId == UserSession.SYSTEM_USER_ID.longValue())
                        {
                            Intent tt = new Intent();
                            tt.putExtra("nofince", 169);
                            EventBus.getInstance().post(175, tt);
                        }
                        Intent i = new Intent();
                        i.putExtra("uid", ua.userId);
                        i.putExtra("nofince", 168);
                        EventBus.getInstance().post(176, i);
                        Intent io = new Intent();
                        io.putExtra("uid", ua.userId);
                        io.putExtra("nofince", 168);
                        EventBus.getInstance().post(178, io);
                        Intent ey = new Intent();
                        ey.putExtra("uid", ua.userId);
                        ey.putExtra("nofince", 168);
                        EventBus.getInstance().post(180, ey);
                        Intent ei = new Intent();
                        ei.putExtra("uid", ua.userId);
                        ei.putExtra("nofince", 168);
                        EventBus.getInstance().post(187, ei);
                        return task;
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
                ar.setFailed(true);
            }
            else
            {
                // Same placeholder rule as getUserInfo (types 0, 2, 3 save a row with that
                // offset), but here the response is not marked failed.
                int za = ar.getErrorType();
                if ((za == 0) || (za == 2) || (za == 3))
                {
                    UserDetail ub = new UserDetail();
                    ub.userId = userid;
                    ub.offset = za;
                    UserProfileDao.saveProfile(ub);
                }
                task.setValue(Integer.valueOf(za));
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            // A 304 arrives as a missing response. With readcache the stored profile for the
            // mapped id is returned as success; without it, or with no stored row, value is the
            // code and key the result text.
            if (ar.code == 304 && readcache)
            {
                UserDetail ul = UserProfileDao.getProfile(userid == 0 ? UserSession.SYSTEM_USER_ID.longValue() : userid);
                if (ul != null)
                {
                    task.setKey(ul);
                    task.setTag(Boolean.valueOf(true));
                    return task;
                }
            }
            task.setValue(Integer.valueOf(ar.code));
            task.setKey(ar.result);
        }
        return task;
    }

    // 更改用户的设置类别
    public static Task setUserOption(String userid, int offset)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends userid and offset through setTextInfo; on success the same pair goes to
        // UserProfileDao.setPersonalityByType, and the whole response JSON is the key.
        ApiResponse ar = ApiRequests.setTextInfo(userid, offset);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                UserProfileDao.setPersonalityByType(userid, offset);
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task setUserNote(String userid, String des)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Only userid goes to the server through setBirthday; des is stored locally with
        // setSelfCode, and only after the server accepts.
        ApiResponse ar = ApiRequests.setBirthday(userid);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                UserProfileDao.setSelfCode(des);
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task setUserRemark(long userid, String des)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Both userid and des go to setOccupation; success stores the same pair with setSelfGroup.
        ApiResponse ar = ApiRequests.setOccupation(userid, des);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                UserProfileDao.setSelfGroup(userid, des);
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /**
     * Changes the login password with the OpenIdInfo's old and new password and code, then
     * installs the returned token and decoded imToken as the session and logs the IM client in
     * again. Message observation is paused during the request while the IM client is online.
     */
    public static Task registerIm(OpenIdInfo openId)
    {
        Task task = new Task(Boolean.valueOf(false));
        // 请求期间暂停消息监听
        boolean pause = false;
        // pause records whether this call switched observation off, so the failure paths re-enable
        // it only then; the success path calls login() instead of re-enabling it here.
        if (ImClientInit.getInstance().isOnline())
        {
            ImClientInit.getInstance().observeMessages(false);
            pause = true;
        }
        // the login password's change (old password, new password and the uppwd code)
        PasswordParam change = new PasswordParam();
        change.phone = openId.phone;
        change.userName = openId.userName;
        change.oldPassword = openId.oldPassword;
        change.password = openId.newPassword;
        change.code = openId.code;
        ApiResponse ar = ApiRequests.updatePassword(change);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // get token
                String im_token = JsonUtils.get(ar.getResult(), "token", "");
                // Both tokens come from the result; imToken is decoded with a key derived from the
                // new token, as in the login methods.
                String udc = JsonUtils.get(ar.getResult(), "imToken", "");
                if (!TextUtils.isEmpty(udc))
                {
                    String secretKey = Codec.deriveKey(im_token);
                    udc = Codec.decode(secretKey, udc, 1);
                }
                // set global token
                UserSession.setSession(UserSession.SYSTEM_USER_ID.longValue(), im_token, udc);
                // Called after setSession, so GroupDataManager receives UserSession's token fields
                // as they stand after that call; the uid stays SYSTEM_USER_ID.
                GroupDataManager.setTokens(UserSession.sessionToken, UserSession.sessionSecret);
                // The new password is kept (UserSession.userAvatar and GroupDataManager's stored
                // password) for the next login, in one step.
                GroupDataManager.setAvatar(UserSession.userAvatar = openId.newPassword);
                ImClientInit.getInstance().login();
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                if (pause)
                {
                    ImClientInit.getInstance().observeMessages(true);
                }
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            if (pause)
            {
                ImClientInit.getInstance().observeMessages(true);
            }
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /**
     * Refreshes the session user's verification. The request uses UserSession.userId, while saving
     * and cache reads use SYSTEM_USER_ID.
     */
    public static Task getCurrentUser()
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestUserDetails(UserSession.userId.longValue());
        if (ar.responded)
        {
            // 200 数据有刷新
            if (ar.isSuccess())
            {
                try
                {
                    // Parsed from the top-level result, not from userInfo; a null parse still
                    // returns success with a null key and still posts the events.
                    Verification up = UserInfoParser.parseVerification(ar.getResult(), false);
                    if (up != null)
                    {
                        VerificationDao.saveProfile(UserSession.SYSTEM_USER_ID.longValue(), up);
                    }
                    task.setKey(up);
                    task.setTag(true);
                    // 发通知
                    Intent i = new Intent();
                    i.putExtra("nofince", 168);
                    EventBus.getInstance().post(185, i);
                    Intent ai = new Intent();
                    ai.putExtra("nofince", 170);
                    EventBus.getInstance().post(189, ai);
                    Intent tag = new Intent();
                    tag.putExtra("nofince", 172);
                    EventBus.getInstance().post(172, tag);
                    return task;
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
                ar.setFailed(true);
                return task;
            }
            // Server refusal: key is the message, the response is marked failed and no value is
            // set.
            task.setKey(ar.getMsg());
            ar.setFailed(true);
            return task;
        }
        else if (ar.code == 304)
        {
            // 没有刷新,从本地获取
            Verification upp = VerificationDao.loadFullProfile(UserSession.SYSTEM_USER_ID.longValue());
            // A 304 arrives as a missing response; the cached verification is returned with events
            // 189 and 172, but not 185, which only a fresh success posts.
            if (upp != null)
            {
                // 发通知
                Intent ai = new Intent();
                ai.putExtra("nofince", 170);
                EventBus.getInstance().post(189, ai);
                Intent tag = new Intent();
                tag.putExtra("nofince", 172);
                EventBus.getInstance().post(172, tag);
                task.setKey(upp);
                task.setTag(true);
                return task;
            }
        }
        // Reached with no response and either a code other than 304 or no cached row: value is
        // getCode(), key the raw result.
        task.setValue(Integer.valueOf(ar.getCode()));
        task.setKey(ar.result);
        return task;
    }

    public static Task reportUser(String userid)
    {
        Task task = new Task();
        // Sends userid through setAliAuthReceivable; the Task has no starting tag, so the tag is
        // set only in the branches below.
        ApiResponse ar = ApiRequests.setAliAuthReceivable(userid);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // The task is marked expired, VerificationDao state (3, 2) is set and event 168 is
                // posted before success is reported.
                task.setExpired(true);
                VerificationDao.setState(3, 2);
                // 发通知
                Intent i = new Intent();
                i.putExtra("nofince", 168);
                EventBus.getInstance().post(168, i);
                task.setTag(Boolean.valueOf(true));
                task.setKey(ar.getMsg());
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /**
     * Fetches sign-in info into a SignInInfo, stores it with its list and full result JSON, and
     * refreshes the stored tips. No branch puts a message in the key; only the tag tells the
     * outcome.
     */
    public static Task getUserSettings()
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestSignIn();
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                SignInInfo info = new SignInInfo();
                // The result must hold a "list" array: toJSONString is called on it below with no
                // try around it, so a missing list throws out of this method.
                JSON propgram = JsonUtils.getArray(ar.getResult(), "list");
                info.fromJson(ar.getResult());
                // 保存
                ProfileDao.saveProfile(info, propgram.toJSONString(), ar.getResult().toJSONString());
                // 保存温馨提示
                ProfileDao.refreshTips();

                task.setKey(info);
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /**
     * Fetches the gifts given by userid, parses them with parseGiftList and, on success, caches
     * the raw result per user in BlobStore.
     */
    public static Task getUserGifts(long userid)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestUserGiveGifts(userid);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                JSONObject jobject = ar.getResult();
                if (jobject != null)
                {
                    // parseGiftList returns null for a missing or empty list, which counts as
                    // failure here.
                    Group info = parseGiftList(jobject);
                    if (info != null)
                    {
                        // 返回数据
                        task.setTag(Boolean.valueOf(true));
                        task.setKey(info);
                        // cache
                        BlobStore.saveStateBlob(userid, jobject);
                        return task;
                    }
                }
                task.setKey(ResUtils.getString(R.string.http_network_error));
                ar.setFailed(true);
                task.setTag(Boolean.valueOf(false));
            }
            else
            {
                task.setTag(Boolean.valueOf(false));
                ar.setFailed(true);
                task.setValue(Integer.valueOf(ar.getCode()));
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setTag(Boolean.valueOf(false));
            task.setKey(ar.result);
        }
        // 访问缓存
        Group list = BlobStore.getStateBlob(userid);
        // On every failure the cached Group for userid, if any, replaces the key and sets tag
        // true; with no cache the failure stands.
        if (list != null)
        {
            task.setTag(Boolean.valueOf(true));
            task.setKey(list);
        }
        return task;
    }

    public static Task saveUserTags(List<UserPersonalityTagInfo> listTags)
    {
        // Joins the tag ids with commas, for example ids 3, 8 and 12 give "3,8,12"; a null or
        // empty list sends "".
        String idsString = "";
        if (listTags != null && listTags.size() > 0)
        {
            for (int i = 0; i < listTags.size(); i++)
            {
                idsString += listTags.get(i).m_id + ",";
            }
            // Drops the trailing comma the loop leaves after the last id.
            idsString = idsString.substring(0, idsString.length() - 1);
        }
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.setTags(idsString);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // On success the full tag list, not just the ids, is stored as JSON in the own
                // profile's personality tags.
                String meng = JsonUtils.toJson(listTags);
                UserProfileDao.setPersonalityTags(meng, UserSession.SYSTEM_USER_ID.longValue());
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                // On a refusal the key is the whole response JSON, not its message.
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /** Saves the own tag text (TagEditActivityPage) on the server, then in the own profile row. */
    public static Task submitTag(String tag)
    {
        Task task = new Task(Boolean.valueOf(false));
        // The local text is written only after the server accepts, so a failed request leaves the
        // old text in the profile.
        ApiResponse ar = ApiRequests.setTagText(tag);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                UserProfileDao.setTagText(tag);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /**
     * Never returns null: a missing list leaves banners null, an empty list gives an empty
     * ArrayList, and otherwise only banners that UserInfoParser.parseBanner accepts are added.
     */
    public static BannerList parseTagsPrivilege(JSONObject json)
    {
        BannerList list = new BannerList();
        JSONArray arra = JsonUtils.getArray(json, "list");
        if (arra != null)
        {
            if (arra.size() <= 0)
            {
                list.banners = new ArrayList<Banner>(0);
            }
            else
            {
                list.banners = new ArrayList<Banner>(arra.size());
                for (int i = 0; i < arra.size(); i++)
                {
                    Banner banner = new Banner();
                    JSONObject jobj = JsonUtils.objectAt(arra, i);
                    if (UserInfoParser.parseBanner(banner, jobj))
                    {
                        banner.status = JsonUtils.get(jobj, "status", -1);
                        banner.title = JsonUtils.getString(jobj, "name");
                        String link = JsonUtils.getString(jobj, "link");
                        String btnname = JsonUtils.getString(jobj, "btnName");
                        // btnName goes into url and name into title; status falls back to -1.
                        banner.url = btnname;
                        long newat = JsonUtils.get(jobj, "openAt", 0L);
                        // expireAt goes into startTime and systemAt into endTime.
                        banner.startTime = JsonUtils.get(jobj, "expireAt", 0L);
                        banner.endTime = JsonUtils.get(jobj, "systemAt", 0L);
                        long bannerId = JsonUtils.get(jobj, "id", 0L);
                        int autoRenew = JsonUtils.get(jobj, "autoRenew", 0);
                        list.banners.add(banner);
                    }
                }
            }
        }
        return list;
    }

    public static Task cancelUserMark(int userid)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.setBeeCome(userid);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // The int id goes to setBeeCome; on success the stored mark is cleared under the
                // id's string form.
                UserProfileDao.clearMark(String.valueOf(userid));
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task updateUserState(OpenAppParams params)
    {
        Task localTask = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestUpdateUserState(params);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    // Count 2 needs no result object: it stores url, extra and flag as profile
                    // text, signature and sex, then ends the session.
                    if (params.count == 2)
                    {
                        UserProfileDao.setProfileText(UserSession.SYSTEM_USER_ID, params.url);
                        UserProfileDao.setSignature(params.extra);
                        // the chosen sex, kept in gender and status as handleLogin keeps it
                        UserProfileDao.setSelfSex(params.flag);
                        // After state 1 is set and the timed tasks cleared,
                        // LoginSession.logoutToLogin runs before success is reported.
                        GroupDataManager.setState(1);
                        // 清空任务标记
                        TimedTaskHandler.clearTasks();
                        LoginSession.logoutToLogin();
                        localTask.setKey(ar.getMsg());
                        localTask.setTag(Boolean.valueOf(true));
                        return localTask;
                    }
                    // Count 1 needs a non-null result that EntityParser.fillAuthParams accepts;
                    // any other count falls through to error_explain.
                    JSONObject json = ar.getResult();
                    if (json != null && params.count == 1 && EntityParser.fillAuthParams(json, params))
                    {
                        localTask.setKey(ar.getMsg());
                        localTask.setTag(Boolean.valueOf(true));
                        return localTask;
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                localTask.setKey(ResUtils.getString(R.string.error_explain));
            }
            else
            {
                // Unlike most methods here, a refusal does not call postRefreshEvent.
                localTask.setKey(ar.getMsg());
                localTask.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            localTask.setKey(ar.result);
            localTask.setTag(Boolean.valueOf(false));
        }
        return localTask;
    }

    public static Task sendPaperNotice(FeedTypeParams params)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestSendPaperNotice(params);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                task.setTag(Boolean.valueOf(true));
                // Success leaves the key unset; event 173 is posted only for type "CotericePaper".
                // getType must be non-null, or equals throws.
                if (params.getType().equals("CotericePaper"))
                {
                    Intent tag = new Intent();
                    tag.putExtra("nofince", 170);
                    EventBus.getInstance().post(173, tag);
                }
                return task;
            }
            EntityParser.postRefreshEvent(ar);
            task.setKey(ar.getMsg());
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    public static Task updateFollowCount(RecordParams params)
    {
        Task task = new Task(Boolean.valueOf(false));
        // a praise of the user (the profile page's praise button and the like of a user's card)
        ActionParam praise = new ActionParam();
        // The status is "1" to praise and "0" to withdraw, built from params.isFlagged().
        praise.id = String.valueOf(params.getId());
        praise.status = params.isFlagged() ? "1" : "0";
        ApiResponse ar = ApiRequests.setUserPraise(praise);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // The praised flag is stored before the count is adjusted.
                CacheRegistry.getEntityCache().setBoolValue(params.getId(), params.isFlagged());
                // count -1 means the count is unknown and is left alone; otherwise +1 when
                // flagged, -1 when unflagged and above 0. Example: 5 flagged gives 6, 5 unflagged
                // gives 4, 0 unflagged stays 0.
                if (params.count > -1)
                {
                    if (params.isFlagged())
                    {
                        // The prefix increment changes params.count itself, so the caller's object
                        // carries the new count.
                        CacheRegistry.getEntityCache().setIntValue(params.getId(), ++params.count, false);
                    }
                    else if (params.count > 0)
                    {
                        CacheRegistry.getEntityCache().setIntValue(params.getId(), --params.count, false);
                    }
                }
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    /**
     * Sets the relation status named by params' type and mirrors it locally: follow 0, black 1,
     * dynamic 2, dynamicme 3, invisible 4, game 5, updateInfo 6; any other name maps to -1 and
     * changes nothing locally.
     */
    public static Task updateUserFlag(RelationParams params)
    {
        Task task = new Task();
        RelationParam relation = new RelationParam();
        relation.relationModel = params.getTypeName();
        relation.relationStatus = String.valueOf(params.isFlagged());
        ApiResponse ar = ApiRequests.setRelationStatus(String.valueOf(params.getId()), relation);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // 数据库更新
                int method = 0;
                String type = params.getTypeName();
                // A switch on a String; a null type name throws NullPointerException.
                switch (type)
                {
                    case "invisible":
                        method = 4;
                        break;
                    case "follow":
                        break;
                    case "updateInfo":
                        method = 6;
                        break;
                    case "game":
                        method = 5;
                        break;
                    case "black":
                        method = 1;
                        break;
                    case "dynamicme":
                        method = 3;
                        break;
                    case "dynamic":
                        method = 2;
                        break;
                    default:
                        method = -1;
                        break;
                }
                switch (method)
                {
                    case 0:
                        // Follow changes the own count through getSelfScore and setCode3: +1 when
                        // following, -1 when unfollowing unless it is already 0 (4 becomes 5 or 3,
                        // 0 stays 0). Events 175 and 184 are then posted and the follow flag
                        // stored.
                        int level = UserProfileDao.getSelfScore();
                        if (params.isFlagged())
                        {
                            UserProfileDao.setCode3(UserSession.SYSTEM_USER_ID.longValue(), level + 1);
                        }
                        else if (level != 0)
                        {
                            UserProfileDao.setCode3(UserSession.SYSTEM_USER_ID.longValue(), level - 1);
                        }
                        Intent tag = new Intent();
                        tag.putExtra("nofince", 172);
                        EventBus.getInstance().post(175, tag);
                        Intent ai = new Intent();
                        ai.putExtra("nofince", 183);
                        EventBus.getInstance().post(184, ai);
                        ContactSettingsDb.setFollow(params.getId(), params.isFlagged());
                        break;
                    case 1:
                        ContactSettingsDb.setBlack(params.getId(), params.isFlagged());
                        break;
                    case 2:
                        ContactSettingsDb.setDynamic(params.getId(), params.isFlagged());
                        break;
                    case 3:
                        ContactSettingsDb.setDynamicMe(params.getId(), params.isFlagged());
                        break;
                    case 4:
                        ContactSettingsDb.setInvisible(params.getId(), params.isFlagged());
                        break;
                    case 5:
                        ContactSettingsDb.setGame(params.getId(), params.isFlagged());
                        break;
                    case 6:
                        // 更新备注名
                        if (params.blackTag != null)
                        {
                            // The remark is stored trimmed; a null blackTag leaves the stored
                            // remark untouched.
                            ContactSettingsDb.setRemark(params.getId(), params.blackTag.trim());
                        }
                        break;
                    default:
                        break;
                }
                task.setTag(true);
                task.setKey(ar.getMsg());
                return task;
            }
            // Refusal: tag false, value the response code, key the message.
            EntityParser.postRefreshEvent(ar);
            task.setTag(Boolean.valueOf(false));
            task.setValue(Integer.valueOf(ar.getCode()));
            task.setKey(ar.getMsg());
        }
        else
        {
            task.setTag(Boolean.valueOf(false));
            task.setKey(ar.result);
        }
        return task;
    }

    /**
     * Same pattern as getSystemTip, but for the "discount" object: cache true returns the stored
     * PromotionsInfo, otherwise a new proid is stored, event 169 posted and null returned.
     * Exceptions are swallowed.
     */
    public static PromotionsInfo getPromotion(JSONObject jsonTemp, boolean cache)
    {
        try
        {
            if (cache)
            {
                String str = AppPreferences.getString("userInfopromoto", null);
                return JsonUtils.parseObject(str, PromotionsInfo.class);
            }
            // A null jsonTemp is checked here, unlike getSystemTip.
            if (jsonTemp != null)
            {
                JSONObject jObj = JsonUtils.getObject(jsonTemp, "discount");
                if (null != jObj)
                {
                    long cacheforever = JsonUtils.get(jObj, "proid", 0L);
                    if (cacheforever > 0)
                    {
                        // A proid equal to the stored one is not stored again; isPromotionEnabled
                        // empties the stored JSON but keeps this id.
                        if (cacheforever != AppPreferences.getPromotoId())
                        {
                            // 保存
                            AppPreferences.setPromotoId(cacheforever);
                            PromotionsInfo spi = new PromotionsInfo();
                            spi.m_id = cacheforever;
                            spi.m_imageUrl = JsonUtils.getString(jObj, "image");
                            spi.m_links = JsonUtils.getString(jObj, "url");
                            spi.m_describe = JsonUtils.getString(jObj, "info");
                            spi.m_actionName = JsonUtils.getString(jObj, "buttontitle");
                            // title and titlecolor are each split with StringUtils.split using the
                            // "@|@" separator string.
                            spi.m_titleName = StringUtils.split(JsonUtils.getString(jObj, "title"), "@|@");
                            spi.m_titleNameColor = StringUtils.split(JsonUtils.getString(jObj, "titlecolor"), "@|@");
                            AppPreferences.setString("userInfopromoto", JsonUtils.toJson(spi));
                        }
                        // The event (nofince 173) is posted for every positive proid, new or not.
                        Intent i = new Intent();
                        i.putExtra("nofince", 173);
                        EventBus.getInstance().post(169, i);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    public static Task setUserAlias(long userid, String des)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.setArea(userid);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // Only userid goes to setArea; on success des is stored locally with it through
                // setSelfLocationText.
                UserProfileDao.setSelfLocationText(des, userid);
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task setUserLevel(int userid, int conf)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.setNumericInfo(userid, conf);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // Success stores the same pair with setSelfStat; setUserSex calls setSelfStat with
                // the constant 7 first.
                UserProfileDao.setSelfStat(userid, conf);
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /**
     * Fetches a relation user list into an EntryList; the cache flag only changes how the "reckon"
     * counter is parsed (negated).
     */
    public static Task getPaperList(CommonParams param, boolean cache)
    {
        Task localTask = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestRelationUsers(param);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    JSONObject json = ar.getResult();
                    if (json != null)
                    {
                        EntryList localEntryList = new EntryList();
                        localEntryList.header = EntityParser.parseCounter(JsonUtils.getObject(json, "reckon"), !cache);
                        // entries stays null when "list" is absent; items that
                        // EntityParser.fillUpdateInfo rejects are left out.
                        JSONArray localJSONArray = JsonUtils.getArray(json, "list");
                        if (localJSONArray != null)
                        {
                            localEntryList.entries = new ArrayList<EntryItem>();
                            for (int i = 0; i < localJSONArray.size(); i++)
                            {
                                EntryItem localEntryItem = new EntryItem();
                                if (EntityParser.fillUpdateInfo(JsonUtils.objectAt(localJSONArray, i), localEntryItem))
                                {
                                    localEntryList.entries.add(localEntryItem);
                                }
                            }
                        }
                        localTask.setKey(localEntryList);
                        localTask.setTag(Boolean.valueOf(true));
                        return localTask;
                    }
                }
                catch (Exception localException)
                {
                    AppLogs.logException(localException);
                }
                localTask.setKey(ResUtils.getString(R.string.error_explain));
                localTask.setTag(Boolean.valueOf(false));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                localTask.setTag(Boolean.valueOf(false));
                localTask.setValue(Integer.valueOf(ar.getCode()));
                localTask.setKey(ar.getMsg());
            }
        }
        else
        {
            localTask.setTag(Boolean.valueOf(false));
            localTask.setKey(ar.result);
        }
        return localTask;
    }

    public static Task syncMatchState(PageTargetParams param, List<PageTargetParams> ids)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends param and the ids list through setIdCardAuth; success needs a non-null result.
        ApiResponse ar = ApiRequests.setIdCardAuth(param, ids);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    JSONObject json = ar.getResult();
                    if (json != null)
                    {
                        int state = param.getCount();
                        // Any state other than 1 sets VerificationDao state (0, 2) and posts event
                        // 168. State 1 needs a server token in the data, and that token is
                        // returned as the task value.
                        if (state != 1)
                        {
                            VerificationDao.setState(0, 2);
                            // 发通知
                            Intent tag = new Intent();
                            tag.putExtra("nofince", 168);
                            EventBus.getInstance().post(168, tag);
                            task.setKey(ar.getMsg());
                            task.setTag(Boolean.valueOf(true));
                            return task;
                        }
                        // Count 1 fails with error_explain when EntityParser.fillSession does not
                        // fill the ServerToken.
                        ServerToken st = new ServerToken();
                        if (EntityParser.fillSession(json, st))
                        {
                            task.setValue(st);
                            task.setKey(ar.getMsg());
                            task.setTag(Boolean.valueOf(true));
                            return task;
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    public static Task removeFriend(CallPrice rp)
    {
        Task task = new Task();
        ApiResponse ar = ApiRequests.setChatTalkInfo(rp);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // Success stores the CallPrice as the own extra data and marks the task expired,
                // setting neither tag nor key.
                UserProfileDao.saveExtra(UserSession.SYSTEM_USER_ID.longValue(), rp);
                task.setExpired(true);
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    public static Task updateNotifyState(LoginTypeParams params)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends the LoginTypeParams through requestUpdateNotifyState; success always returns the
        // server message with tag true.
        ApiResponse ar = ApiRequests.requestUpdateNotifyState(params);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // Only a pay password (accountpwd) writes VerificationDao state (2, 1) and posts event
                // 168. A phone bind succeeds with no local change.
                if (params.isAccountPwd())
                {
                    VerificationDao.setState(2, 1);
                    // 发通知
                    Intent tag = new Intent();
                    tag.putExtra("nofince", 168);
                    EventBus.getInstance().post(168, tag);
                }
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task checkPhoneBind(String model, long key)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends model and key through closePublishItem; no branch puts a message in the key, only
        // the tag tells the outcome.
        ApiResponse ar = ApiRequests.closePublishItem(model, key);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task bindPhone(OpenIdInfo oId)
    {
        Task task = new Task(Boolean.valueOf(false));
        // No local state changes here, and a refusal skips postRefreshEvent; only tag and key are
        // set.
        ApiResponse ar = ApiRequests.requestBindPhone(oId);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /** Binds the phone that PhoneBindPage hands in (thirdPhone) to the account (phone) with the code. */
    public static Task bindPhone(LoginTypeParams params)
    {
        BindParam bind = new BindParam();
        bind.userName = params.phone;
        bind.bindValue = params.thirdPhone;
        bind.password = params.password;
        bind.code = params.code;
        bind.model = VerificationCodeModelEnum.bind.name();
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.updateBind(bind);
        // Collapses the usual branches: key is the message when responded and the raw result
        // otherwise; tag is true only when responded and successful.
        task.setKey(ar.responded ? ar.getMsg() : ar.result);
        task.setTag(Boolean.valueOf(ar.responded && ar.isSuccess()));
        // the new number where the phone pages and the code dialog read it (VerificationDao.getName)
        Verification stored = VerificationDao.loadFullProfile(UserSession.userId);
        // The cast reads the Boolean just set, so it is never null here; no stored verification
        // row means nothing is written.
        if ((Boolean) task.getTag() && stored != null) {
            stored.idCardNo = params.thirdPhone;
            VerificationDao.saveProfile(UserSession.userId, stored);
        }
        return task;
    }

    public static Task updateFlagForUser(String userId, RelationParams params)
    {
        Task task = new Task(Boolean.valueOf(false));
        RelationParam relation = new RelationParam();
        relation.relationModel = params.getTypeName();
        relation.relationStatus = String.valueOf(params.isFlagged());
        // Like updateUserFlag but for a string id: only black and disturb are mirrored locally,
        // black checked first; any other type succeeds with no local change.
        ApiResponse ar = ApiRequests.setRelationStatus(userId, relation);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // 保存关系
                if (params.isBlack())
                {
                    ContactSettingsDb.setBlack(StringUtils.toLong(userId), params.isFlagged());
                }
                else if (params.isDisturb())
                {
                    ContactSettingsDb.setDisturb(StringUtils.toLong(userId), params.isFlagged());
                }
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task setUserSex(int userid, char sex)
    {
        Task task = new Task(Boolean.valueOf(false));
        // setBust gets userid and sex; success calls setSelfStat(7, userid) and stores the sex
        // character as own field 8.
        ApiResponse ar = ApiRequests.setBust(userid, sex);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                UserProfileDao.setSelfStat(7, userid);
                UserProfileDao.setSelfField(8, String.valueOf(sex));
                // Both success and refusal return the whole response JSON as key, not the message.
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task updateBirthday(SimpleCountParams param)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends param through setRealUserAuth; success needs a non-null result.
        ApiResponse ar = ApiRequests.setRealUserAuth(param);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    JSONObject json = ar.getResult();
                    if (json != null)
                    {
                        // Any count other than 1 sets VerificationDao state (1, 2) and posts event
                        // 168. Count 1 depends on parseMedia.
                        if (param.getCount() != 1)
                        {
                            VerificationDao.setState(1, 2);
                            // 发通知
                            Intent tag = new Intent();
                            tag.putExtra("nofince", 168);
                            EventBus.getInstance().post(168, tag);
                            task.setKey(ar.getMsg());
                            task.setTag(Boolean.valueOf(true));
                            return task;
                        }
                        // Count 1 succeeds only when EntityParser.fillAuthParams fills param from
                        // the result; otherwise error_explain.
                        if (EntityParser.fillAuthParams(json, param))
                        {
                            task.setKey(ar.getMsg());
                            task.setTag(Boolean.valueOf(true));
                            return task;
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    /**
     * 获取标签列表,type 为 "user" 或 "talk",失败时读取缓存
     */
    public static Task getUserFriends(String type)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestSysTags(type);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                try
                {
                    JSONObject json = ar.getResult();
                    if (json != null)
                    {
                        List groupIds = new ArrayList<>();
                        // "list" must be present: the loops below call size on it, and a missing
                        // list throws into the catch, which reports http_network_error.
                        JSONArray objStories = JsonUtils.getArray(json, "list");
                        if ("user".equals(type))
                        {
                            // For "user" the raw list is cached before parsing; allStories is
                            // passed to each parseTagInfo call and saved afterwards with flag "1",
                            // or "0" for talk tags.
                            UserTagCache.savePublicTags(objStories);
                            JSONArray allStories = new JSONArray();
                            for (int i = 0; i < objStories.size(); i++)
                            {
                                groupIds.add(UserInfoParser.parseTagInfo((JSONObject) objStories.get(i), allStories));
                            }
                            UserTagCache.savePublicTagJson(allStories.toJSONString(), "1");
                            task.setKey(groupIds);
                        }
                        else if ("talk".equals(type))
                        {
                            JSONArray allStories = new JSONArray();
                            for (int i = 0; i < objStories.size(); i++)
                            {
                                groupIds.add(UserInfoParser.parseTagInfo((JSONObject) objStories.get(i), allStories));
                            }
                            UserTagCache.saveTalkTags(allStories.toJSONString(), "0");
                            task.setKey(groupIds);
                        }
                        // A type other than "user" or "talk" still succeeds, with the key left
                        // unset.
                        task.setTag(true);
                        return task;
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setTag(Boolean.valueOf(false));
            }
            else
            {
                task.setTag(Boolean.valueOf(false));
                task.setKey(ar.getMsg());
            }
        }
        else
        {
            task.setTag(Boolean.valueOf(false));
            task.setKey(ar.result);
        }
        // 读取缓存数据
        if (type.equals("user") && UserTagCache.getPublicTags() != null)
        {
            // Every path that did not return reaches this cache read, so a failure still reports
            // success with a copy of the cached tags; type must be non-null here, or equals
            // throws.
            List objDatas = new ArrayList<>();
            objDatas.addAll(UserTagCache.getPublicTags());
            task.setTag(true);
            task.setKey(objDatas);
        }
        if (type.equals("talk") && UserTagCache.getTalkTags() != null)
        {
            List objDatas = new ArrayList<>();
            objDatas.addAll(UserTagCache.getTalkTags());
            task.setTag(true);
            task.setKey(objDatas);
        }
        return task;
    }

    public static Task saveTalkTags(List<UserPersonalityTagInfo> listTags)
    {
        String idsString = "";
        if (listTags != null && listTags.size() > 0)
        {
            for (int i = 0; i < listTags.size(); i++)
            {
                idsString += listTags.get(i).m_id + ",";
            }
            // Drops the trailing comma; for example ids 4 and 9 send "4,9", and a null or empty
            // list sends "".
            idsString = idsString.substring(0, idsString.length() - 1);
        }
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.setTalkTags(idsString);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // Success stores the full list as JSON in the own profile's hidden tags.
                String meng = JsonUtils.toJson(listTags);
                UserProfileDao.setHiddenTags(meng, UserSession.SYSTEM_USER_ID.longValue());
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                // On a refusal the key is the whole response JSON, not its message.
                task.setKey(ar.getJson());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    public static Task syncRelationLists(IndexedParams params)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestRelationUserIds(params);
        if (ar.responded)
        {
            if (!ar.isSuccess())
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
                return task;
            }
            JSONObject json = ar.getResult();
            // Each of friend, follow, fans, black and disturb that is non-empty has its first and
            // last characters cut and is applied with batch codes 1 to 5 in that order; a
            // one-character value makes substring throw, with no catch here.
            if (json != null)
            {
                // 列表以首尾各一个字符包裹,去掉后保存
                String list = JsonUtils.getString(json, "friend");
                if (!StringUtils.isEmpty(list))
                {
                    list = list.substring(1, list.length() - 1);
                    ContactSettingsDb.applyBatch(1, list);
                }
                String follow = JsonUtils.getString(json, "follow");
                if (!StringUtils.isEmpty(follow))
                {
                    follow = follow.substring(1, follow.length() - 1);
                    ContactSettingsDb.applyBatch(2, follow);
                }
                String fans = JsonUtils.getString(json, "fans");
                if (!StringUtils.isEmpty(fans))
                {
                    fans = fans.substring(1, fans.length() - 1);
                    ContactSettingsDb.applyBatch(3, fans);
                }
                String black = JsonUtils.getString(json, "black");
                if (!StringUtils.isEmpty(black))
                {
                    black = black.substring(1, black.length() - 1);
                    ContactSettingsDb.applyBatch(4, black);
                }
                String disturb = JsonUtils.getString(json, "disturb");
                if (!StringUtils.isEmpty(disturb))
                {
                    disturb = disturb.substring(1, disturb.length() - 1);
                    ContactSettingsDb.applyBatch(5, disturb);
                }
                task.setTag(Boolean.valueOf(true));
                return task;
            }
        }
        // A null result and a missing response both end here with getMsg() as key.
        task.setKey(ar.getMsg());
        task.setTag(Boolean.valueOf(false));
        return task;
    }

    public static Task getIntimacyList(GuardParam params)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestIntimacyRank(params);
        if (ar.responded)
        {
            if (!ar.isSuccess())
            {
                // Only page 0 posts the refresh event on a refusal; no key is set on any failure.
                if (params.page == 0)
                {
                    EntityParser.postRefreshEvent(ar);
                }
                task.setTag(Boolean.valueOf(false));
                return task;
            }
            JSONObject json = ar.getResult();
            if (json != null)
            {
                // A missing or empty list still succeeds with an empty list; null entries are
                // skipped.
                JSONArray array = JsonUtils.getArray(json, "list");
                List<PricedItem> list = new ArrayList<PricedItem>();
                if (array != null && array.size() > 0)
                {
                    for (int i = 0; i < array.size(); i++)
                    {
                        JSONObject mbr = (JSONObject) array.get(i);
                        if (mbr != null)
                        {
                            // 用户基本信息
                            JSONObject ui = JsonUtils.getObject(mbr, "userInfo");
                            PricedItem minfo = new PricedItem();
                            UserDetail hInfo = new UserDetail();
                            // Each PricedItem holds the parsed userInfo as item and the intimacy
                            // value as price.
                            UserInfoParser.parseUser(hInfo, ui);
                            minfo.item = hInfo;
                            // 亲密度信息
                            minfo.price = JsonUtils.get(mbr, "intimacy", 0D);
                            int level = JsonUtils.get(mbr, "intimacyAt", 0).intValue();
                            int excepted = JsonUtils.get(mbr, "watchRankDay", 0).intValue();
                            list.add(minfo);
                        }
                    }
                }
                task.setKey(list);
                task.setTag(true);
                return task;
            }
        }
        task.setTag(Boolean.valueOf(false));
        return task;
    }

    public static Task getUserRank(int type)
    {
        Task task = new Task(Boolean.valueOf(false));
        // Sends type through setDisturb; success returns the message with no local change.
        ApiResponse ar = ApiRequests.setDisturb(type);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                EntityParser.postRefreshEvent(ar);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }

    /**
     * The register avatar once uploaded (LoginSession.sendParam): its url becomes the profile's
     * avatar (setFashRegInfo, step count). Tag true when the server took it.
     */
    public static Task commitParam(SimpleCountParams param)
    {
        Task task = new Task(Boolean.valueOf(false));
        FastRegParam reg = new FastRegParam();
        // step is the param's count and uploadUrl its url; the tag is set from isSuccess only when
        // a response came.
        reg.step = param.getCount();
        reg.uploadUrl = param.url;
        ApiResponse ar = ApiRequests.setFastRegInfo(reg);
        if (ar.responded)
        {
            task.setTag(Boolean.valueOf(ar.isSuccess()));
            task.setKey(ar.getMsg());
        }
        else
        {
            task.setKey(ar.result);
        }
        return task;
    }

    public static Task loginByToken(OpenAppParams loginType)
    {
        Task task = new Task(Boolean.valueOf(false));
        ApiResponse ar = ApiRequests.requestLoginByToken(loginType);
        if (ar.responded)
        {
            if (ar.isSuccess())
            {
                // The first-login task is queued before the response is parsed and the profile is
                // built.
                if (AppPreferences.isFirstLogin())
                {
                    TaskManager.getInstance().addTask(TaskFactory.createDefaultTask());
                    AppPreferences.clearFirstLogin();
                }
                task.setExpired(true);
                UserProfile us = new UserProfile();
                // name goes into hometown and title into school; uid, token and imToken come from
                // the result, headerUrl and rt from the whole response JSON.
                us.hometown = loginType.name;
                us.school = loginType.title;
                us.userId = JsonUtils.get(ar.getResult(), "uid", 0L);
                us.greeting = JsonUtils.get(ar.getResult(), "token", "");
                us.remarkName = JsonUtils.get(ar.getResult(), "imToken", "");
                if (!TextUtils.isEmpty(us.remarkName))
                {
                    String secretKey = Codec.deriveKey(us.greeting);
                    us.remarkName = Codec.decode(secretKey, us.remarkName, 1);
                }
                us.avatar = JsonUtils.get(ar.getJson(), "headerUrl", "");
                us.role = JsonUtils.get(ar.getJson(), "rt", 0);
                us.canCall = true;
                us.canChat = true;
                us.canVideo = false;
                CallDataHolder.getInstance().clear();
                GroupDataManager.syncRelations(us);
                // 更新用户信息
                UserProfileDao.saveProfile(us);
                // 设置帐号信息
                UserSession.setUserInfo(us);
                // Unlike handleLogin, this sets GroupDataManager state 2 and neither schedules the
                // timed task nor refreshes push binding.
                GroupDataManager.setState(2);
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(true));
            }
            else
            {
                task.setKey(ar.getMsg());
                task.setTag(Boolean.valueOf(false));
            }
        }
        else
        {
            task.setKey(ar.result);
            task.setTag(Boolean.valueOf(false));
        }
        return task;
    }


}
