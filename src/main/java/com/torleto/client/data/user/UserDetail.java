package com.torleto.client.data.user;

import android.text.TextUtils;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONArray;
import com.torleto.client.entity.order.CpInfo;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.storage.ContactSettingsDb;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess", "FieldCanBeLocal", "CanBeFinal"})
public class UserDetail extends UserInfo2 {
    public int activeValue;
    public int shareNum;
    public int giftCount;
    public int praiseCount;
    public int fansCount;
    public int followCount;
    public int topicCount;
	public String tagsJson = null;
	public float scale = 0f;
	public int weight = 0;
	public char initial = 0;
	public String introduction = "";
	public long lastLogin = 0;
	public int flag = 0;
	public String picsJson = null;
	public int statusFlag = 0;
	/** 1 when the user takes calls paid offline (SelectDialog); nothing fills it yet. */
	public int cashCallState = 0;
	public int mood = 0;
	public int wealth = 0;
	public int popularity = 0;
	public int matchScore = -1;
	public int likeRank = 0;
	public String hobby;
	public int unreadCount = 0;
	public String industry;
	public String workPlace = null;

	/**
	 * 学历
	 */
	public String education;

	/**
	 * 收入2
	 */
	public String income2;

	/**
	 * 职业
	 */
	public String job;


	public int chatTimes = 0;
	/** The chat price level: above 0 the free messages a day are limited (PrivateChatView.updateLoveLimit). */
	public int chatLevel;
	/** Whether the user's chat can open: 1 open, 0 not loaded, 2 closed (PrivateChatView.handleAccessState). */
	public int accessState = 1;
	/** The privacy switch that SwitchSettingPage shows: 1 on, 2 off. */
	public int switchState = 2;
	public CpInfo media;
	public long lastActiveAt = 0;

	public Verification verification = null;

	//个性化标签
	public List<UserPersonalityTagInfo> personalityTags = new ArrayList<>();
	public List<UserPersonalityTagInfo> hiddenTags = new ArrayList<>();

	public double maxDistance = 200.0;
	public double minDistance = 200.0;
	public int offset = -10;
	public int hotness = 0;
	public long timestamp;

	// Parses picsJson on every call. Returns null, never an empty list, when picsJson is empty or
	// parses to null or an empty array.
	public ArrayList<String> getPics() {
		if(!TextUtils.isEmpty(this.picsJson)){
			final JSONArray picsList = JsonUtils.parseArray(this.picsJson);
			if (picsList != null && picsList.size() > 0) {
				final ArrayList<String> retval = new ArrayList<>(picsList.size());
				for (int i = 0; i < picsList.size(); i++) {
					retval.add (picsList.getString (i));
				}
				return retval;
			}else{
				return null;
			}
		}else{
			return null;
		}

	}

	// With contact settings, premium means flag12 (int12) 1 or a ratio (int10) above 200. Without them, a
	// stored flag for userId decides.
	public boolean isPremium () {
		if (this.profile != null) {
			return ((this.profile.flag12 == 1) || (this.profile.ratio > 200.0));
		} else {
			return ContactSettingsDb.hasFlag12(this.userId);
		}
	}

	// role 为 1 时，只有存在认证信息且 realStatus 不为 1 才可用
	public boolean isAvailable () {
		return (this.role != 1) || ((this.verification != null) && (this.verification.realStatus != 1));
	}
	public long createTime = 0L;

	/** 2 for a user who takes calls as a host (the call screen shows the album), else 0 or 1. */
	public int userType;
	/** 1 when this user's account may take calls that the other side pays for (CallJudge). */
	public int enabled;
	/** Who may call this user (CallJudge): typeA for voice calls, typeB for video calls; null when the server sent no rule. */
	public CallType callType;
	/** This user's relation to the local user; null when unknown. */
	public RelationInfo relation;
	/** How the account's reset code is sent (PasswordResetPage's hint): 2 picks the second hint; no parser sets it yet. */
	public int bindType;

	// Columns of the stored profile (UserProfileDao.saveProfile): -1, or null for text, means
	// "not provided", so a save leaves the stored value alone.
	public int rating = -1;
	public int fans = -1;
	public int height = -1;
	public int wage = -1;
	public int marriage = -1;
	public int smoking = -1;
	public double lat = -1;
	public double lng = -1;
	public double distanceKm = -1;
	public int drinking = -1;
	public int vipRank = -1;
	public String remark;
	/** The stored body height in cm (column int14, as setSelfStat type 1 writes it). */
	public int likeCount = -1;
	public int cityId = -1;
	public int areaCode = -1;
	public String address;
	public String signature;
	/** The message price (chatCharge) as the store keeps it (text12): the call settings page shows it. */
	public int rankOrder = -1;
	public int vipDays = -1;
	public int callCount = -1;
	public int bodyType = -1;
	public int zodiac = -1;
	public int dataSource = 0;
	public long syncVersion = 0L;

	// Read from the user detail response (UserRequests.getUserInfo).
	public int realStatus = 0;
	public long visitTime = 0L;
	public int beeCome = 0;
	public int photoNum = -1;
	public int onlineStatus = 0;
	public long loginAt = 0L;

	/** Parses tagsJson on every call, as getPics does picsJson: null when empty or not a list. */
	public ArrayList<String> getTags() {
		if (TextUtils.isEmpty(this.tagsJson)) {
			return null;
		}
		final JSONArray tags = JsonUtils.parseArray(this.tagsJson);
		if (tags == null || tags.size() == 0) {
			return null;
		}
		final ArrayList<String> retval = new ArrayList<>(tags.size());
		for (int i = 0; i < tags.size(); i++) {
			retval.add(tags.getString(i));
		}
		return retval;
	}

	/** Still the blank detail of a user not loaded from the server (MessageProcessor then fetches the sender's). */
	public boolean isEnabled() {
		return isVisible();
	}

	/** Both follow each other. */
	public boolean isLoved() {
		return (this.relation != null) && this.relation.friend;
	}

	/** Real-name authentication passed (realStatus 1), from the detail or its verification. */
	public boolean isAuthenticated() {
		return (this.realStatus == 1) || ((this.verification != null) && (this.verification.realStatus == 1));
	}

	public boolean isVerified() {
		return isAuthenticated();
	}

	public static class CallType {
		public int typeA;
		public int typeB;
	}

	/** The system's own authentication ("sysAuth", held in level) is granted. */
	public boolean isSysAuthed() {
		return this.level > 0;
	}

	// Shown on the profile page (UserProfileView, UserProfilePage): -1 for an option index, 0 or
	// null for the rest, means "not provided".
	public String addressText;
	public int areaId = 0;
	public int hometownIndex = -1;
	public int capitalIndex = -1;
	public int forwardIndex = -1;
	public int occupationId = 0;
	public String occupationDetail = "";
	public int gameRank = 0;
	public int likeRankIndex = -1;
	public String works;
	public int otherValue = 0;
	public char otherFlag = '0';
	public String chatStatus;
	public long locationTime = 0L;
	/** The account's state as the profile page reads it: 0 closed, 1 open, above 1 blocked. */
	public int relationStatus = 1;
}
