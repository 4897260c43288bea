/*
 * Turns server JSON responses into app state. Some methods write values straight into stores
 * (AppPreferences, SettingsDao, DeviceSettingsDao, ListFileStore, HostManager, ParamStore); others
 * fill entity objects and return a boolean for success. Most reads pass a default value, so a
 * missing key writes that default over the stored value. A missing parent object or an empty array
 * usually leaves the store as it was. Some methods build on others: parseGiftRecord on parseGift,
 * parseBanner on fillNotice and fillBanner on parseListItem, and parseVersionInfo runs the two
 * private version parsers before saving an AdParam. Every method is static and the class keeps no
 * fields.
 */
package com.torleto.client.parser;

import android.content.Intent;

import app.json.Codec;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.DeviceInfo;
import com.torleto.client.list.ChatActionQueue;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.list.ConfigItemSmall;
import com.torleto.client.list.CountTriple;
import com.torleto.client.list.PageState;
import com.torleto.client.list.StringListHolder;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.Section;
import com.torleto.client.entity.course.SectionList;
import com.torleto.client.data.notice.Notice;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.storage.DeviceSettingsDao;
import com.torleto.client.storage.ParamStore;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.model.param.AdParam;
import com.torleto.client.hosts.HostManager;
import com.torleto.client.natives.WorkFactory;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.ListFileStore;
import com.torleto.platform.events.piping.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ResponseParser {
	/**
	 * Copies the "config" object into AppPreferences and SettingsDao, one key per setter, each
	 * with its own fallback (for example 540 for videoQuality and 1000 for awxm). If "config" is
	 * absent, nothing is written. If it is present, every listed setting is overwritten, either
	 * with the server value or with its fallback.
	 */
	public static void parseAppConfig(JSONObject data) {
		JSONObject config = JsonUtils.getJsonObject(data, "config");
		if (config != null) {
			AppPreferences.setConfigTvom(JsonUtils.getInt(config, "tvom", 10));
			AppPreferences.setConfigTvim(JsonUtils.getInt(config, "tvim", 15));
			AppPreferences.setConfigMcKey(JsonUtils.getString(config, "mckey"));
			AppPreferences.setMutvoLimit(JsonUtils.getInt(config, "mutvo", 15));
			AppPreferences.setMutviLimit(JsonUtils.getInt(config, "mutvi", 20));
			AppPreferences.setRechargeAdTip(JsonUtils.getString(config, "rechargeAdTip"));
			AppPreferences.setAppInfo(JsonUtils.getString(config, "vipAdTip"));
			AppPreferences.setJifenMall(JsonUtils.getInt(config, "jifenMall", 0));
			AppPreferences.setConfigTf(JsonUtils.getInt(config, "tf", 0));
			SettingsDao.setVideoQuality(JsonUtils.getInt(config, "videoQuality", 540));
			SettingsDao.setVideoSurvey(JsonUtils.optString(config, "videoSurvey", ""));
			SettingsDao.setRankType(JsonUtils.getInt(config, "rankType", 0));
			SettingsDao.setInt4(JsonUtils.getInt(config, "bc", 0));
			SettingsDao.setInt7(JsonUtils.getInt(config, "opsos", 0));
			SettingsDao.setSquareType(JsonUtils.getInt(config, "ixs", 5));
			SettingsDao.setAnchorLevel(JsonUtils.getInt(config, "anchorLv", 5));
			SettingsDao.setInt10(JsonUtils.getInt(config, "awxm", 1000));
			// safeLv is read before "social" because it picks the decoding path used below. Its
			// fallback of 0 sends a response without safeLv down the decodeWithMode branch.
			int safeLv = JsonUtils.getInt(config, "safeLv", 0);
			String social = JsonUtils.getString(config, "social");
			if (!StringUtils.isBlank(social)) {
				JSONObject socialJson;
				// safeLv selects how "social" is unpacked: 1 uses Codec.decode, anything else uses
				// Codec.decodeWithMode with mode 0. A blank "social" leaves all the social settings
				// as they were.
				if (safeLv == 1) {
					String jsonAppId = Codec.decode(social);
					socialJson = JsonUtils.parseJsonObject(jsonAppId);
				} else {
					String jsonAppId = Codec.decodeWithMode(social, 0);
					socialJson = JsonUtils.parseJsonObject(jsonAppId);
				}
				// Each of the seven social fields falls back to an empty string. A decoded object
				// that lacks a key therefore clears the stored value instead of keeping it.
				SettingsDao.setData4(JsonUtils.optString(socialJson, "albc", ""));
				SettingsDao.setInt5(JsonUtils.optString(socialJson, "albn", ""));
				SettingsDao.setData5(JsonUtils.optString(socialJson, "ov", ""));
				SettingsDao.setData6(JsonUtils.optString(socialJson, "watT", ""));
				SettingsDao.setData7(JsonUtils.optString(socialJson, "bcC", ""));
				SettingsDao.setData8(JsonUtils.optString(socialJson, "reReplay", ""));
				SettingsDao.setChatQuotaAndInts(JsonUtils.optString(socialJson, "chatd", ""));
			}
		}
	}

	/**
	 * Stores the "indexCate" array as a JSON string. A missing or empty array keeps the previously
	 * stored category list.
	 */
	public static void parseIndexCategories(JSONObject data) {
		JSONArray jsonArray = JsonUtils.getJsonArray(data, "indexCate");
		if (jsonArray != null && jsonArray.size() > 0) {
			SettingsDao.setCategoryList(jsonArray.toJSONString());
		}
	}

	/**
	 * Stores the "funbtns" array and then posts event 175 on the EventBus with extra "nofince" set
	 * to 174. The event is posted only when a non-empty array was saved, so listeners never hear
	 * about an empty update.
	 */
	public static void parseFunButtons(JSONObject data) {
		JSONArray jsonArray = JsonUtils.getJsonArray(data, "funbtns");
		if (jsonArray != null && jsonArray.size() > 0) {
			SettingsDao.setFunButtons(jsonArray.toJSONString());
			Intent intent = new Intent();
			intent.putExtra("nofince", 174);
			EventBus.getDefault().post(175, intent);
		}
	}

	/**
	 * Saves the sensitive-word filter in a single DeviceSettingsDao call. The three word lists and
	 * the regular list are each serialized to JSON, or passed as "" when absent. "open" falls back
	 * to 1, so a filter object without that key is stored as open = 1.
	 */
	public static void parseSensitiveFilter(JSONObject data) {
		JSONObject sensitiveFilter = JsonUtils.getJsonObject(data, "sensitiveFilter");
		if (sensitiveFilter != null) {
			JSON words = JsonUtils.getJson(sensitiveFilter, "words");
			JSON words1 = JsonUtils.getJson(sensitiveFilter, "words2");
			JSON words2 = JsonUtils.getJson(sensitiveFilter, "words3");
			JSON regular = JsonUtils.getJson(sensitiveFilter, "regular");
			int open = JsonUtils.getInt(sensitiveFilter, "open", 1);
			DeviceSettingsDao.saveSensitiveFilter(open, words == null ? "" : words.toJSONString(),
					words1 == null ? "" : words1.toJSONString(),
					words2 == null ? "" : words2.toJSONString(),
					regular == null ? "" : regular.toJSONString());
		}
	}

	/**
	 * Same pattern as parseSensitiveFilter, with one word list, one regular list and "privilege"
	 * falling back to 0. A missing "contactFilter" object writes nothing.
	 */
	public static void parseContactFilter(JSONObject data) {
		JSONObject contactFilter = JsonUtils.getJsonObject(data, "contactFilter");
		if (contactFilter != null) {
			JSON words = JsonUtils.getJson(contactFilter, "words");
			JSON regular = JsonUtils.getJson(contactFilter, "regular");
			int privilege = JsonUtils.getInt(contactFilter, "privilege", 0);
			DeviceSettingsDao.saveContactFilter(privilege, words == null ? "" : words.toJSONString(),
					regular == null ? "" : regular.toJSONString());
		}
	}

	/**
	 * Returns true only if "finePushCate" exists, ListFileStore reports that it was saved, and
	 * "findCate" exists. "topicCate" is optional and does not affect the result. The result of
	 * saving findCate is not checked. If finePushCate fails to save, the later categories are not
	 * written at all.
	 */
	public static boolean parseCategories(JSONObject data) {
		JSON finePushCate = JsonUtils.getJson(data, "finePushCate");
		if (finePushCate != null) {
			if (ListFileStore.saveFinePushCategories(finePushCate.toString())) {
				JSON findCate = JsonUtils.getJson(data, "findCate");
				if (findCate != null) {
					ListFileStore.saveFindCategories(findCate.toString());
					JSON topicCate = JsonUtils.getJson(data, "topicCate");
					if (topicCate != null) {
						ListFileStore.saveTopicCategories(topicCate.toString());
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds one Section per gift category, each holding its gifts as CourseItems. A missing
	 * "list" and an empty "list" both return null, so callers cannot tell the two apart.
	 */
	public static SectionList parseGiftList(JSONObject data) {
		SectionList result = null;
		JSONArray list = JsonUtils.getJsonArray(data, "list");
		if (list == null) return result;
		if (list.size() <= 0) return null;
		result = new SectionList();
		result.sections = new ArrayList<Section>(list.size());
		for (int i = 0; i < list.size(); i++) {
			Section section = new Section();
			section.lessons = new ArrayList<CourseItem>();
			JSONObject item = list.getJSONObject(i);
			section.id = JsonUtils.getLong(item, "id", 0L);
			// Categories with an id of zero or below are left out of the result. For ids [3, 0,
			// 5], result.sections ends up holding two sections.
			if (section.id <= 0) continue;
			section.title = JsonUtils.getString(item, "name");
			JSONArray lessons = JsonUtils.getJsonArray(item, "giftList");
			// Only gifts for which parseGift returns true are added. That happens for any non-null
			// gift object, so a null array element is skipped.
			if (lessons != null && lessons.size() > 0) {
				for (int j = 0; j < lessons.size(); j++) {
					CourseItem course = new CourseItem();
					boolean b = parseGift(course, lessons.getJSONObject(j));
					if (b) {
						section.lessons.add(course);
					}
				}
			}
			result.sections.add(section);
		}
		return result;
	}

	/**
	 * Fills detail through parseGift from "giftInfo" and then lays the record's own fields on top.
	 * money, moneyType and giftType fall back to the values parseGift just set, so a record
	 * without them keeps the gift's values. Returns false, changing nothing, when giftInfo or
	 * detail is null.
	 */
	public static boolean parseGiftRecord(FullCourseItem detail,
	                                      JSONObject data) {
		boolean subInfo = parseGift(detail, JsonUtils.getJsonObject(data, "giftInfo"));
		if (subInfo) {
			detail.createdAt = JsonUtils.getLong(data, "uid", 0L);
			detail.stage = JsonUtils.getInt(data, "piece", 0);
			detail.updatedAt2 = JsonUtils.getLong(data, "createAt", 0L);
			detail.stock = JsonUtils.getInt(data, "money", detail.stock);
			detail.sold = JsonUtils.getInt(data, "moneyType", detail.sold);
			detail.rank = JsonUtils.getInt(data, "giftType", detail.rank);
			JSONObject userInfo = JsonUtils.getJsonObject(data, "userInfo");
			detail.owner = new UserInfo2();
			UserInfoParser.fillUserBase(detail.owner, userInfo);
			// Reconciles the sender id between "uid" and userInfo. If userInfo gives no positive
			// userId, the owner takes the uid. Otherwise the owner's id replaces createdAt.
			// Example: uid 42 with userInfo id 0 gives owner.userId 42; uid 42 with userInfo id 7
			// gives createdAt 7.
			if (detail.owner.userId <= 0) {
				detail.owner.userId = detail.createdAt;
			} else {
				detail.createdAt = detail.owner.userId;
			}
			return true;
		}
		return false;
	}

	/**
	 * Maps one gift object onto a CourseItem, field by field, with per-field fallbacks: moneyType,
	 * vipGrade and giftType fall back to 1, the double values to 0, and markCss to the string "0".
	 * Returns false only when data or detail is null. Any non-null object, even an empty one,
	 * counts as parsed.
	 */
	public static boolean parseGift(CourseItem detail, JSONObject data) {
		if (data != null && detail != null) {
			detail.id = JsonUtils.getLong(data, "id", 0L);
			detail.updatedAt = JsonUtils.getLong(data, "cateId", 0L);
			detail.remark = JsonUtils.optString(data, "title", "");
			detail.iconUrl = JsonUtils.optString(data, "icoUrl", "");
			detail.stock = JsonUtils.getInt(data, "money", 0);
			detail.sold = JsonUtils.getInt(data, "moneyType", 1);
			detail.level = JsonUtils.getInt(data, "vipGrade", 1);
			detail.rank = JsonUtils.getInt(data, "giftType", 1);
			detail.tag2 = JsonUtils.optString(data, "remark", "");
			detail.price = JsonUtils.getDouble(data, "intimacy", 0d);
			detail.discount = JsonUtils.getDouble(data, "cv", 0d);
			detail.rating = JsonUtils.getDouble(data, "wv", 0d);
			detail.weight = JsonUtils.getDouble(data, "kv", 0d);
			detail.coverUrl = JsonUtils.optString(data, "mark", "");
			detail.shareUrl = JsonUtils.optString(data, "markCss", "0");
			return true;
		}
		return false;
	}

	/**
	 * Returns a new Notice filled by fillNotice, or null when data is null. fillNotice succeeds
	 * for every non-null input, so every non-null object yields a Notice.
	 */
	public static Notice parseBanner(JSONObject data) {
		if (data != null) {
			Notice result = new Notice();
			boolean banner = fillNotice(data, result);
			if (banner) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Copies the notice fields into entry, with text fields falling back to "" and numbers to 0.
	 * Returns false without touching entry when either argument is null.
	 */
	public static boolean fillNotice(JSONObject data, Notice entry) {
		if (data != null && entry != null) {
			entry.id = JsonUtils.getLong(data, "id", 0L);
			entry.createAt = JsonUtils.getLong(data, "createAt", 0L);
			entry.coverUrl = JsonUtils.optString(data, "coverUrl", "");
			entry.title = JsonUtils.optString(data, "title", "");
			entry.content = JsonUtils.optString(data, "content", "");
			entry.btnName = JsonUtils.optString(data, "btnName", "");
			entry.link = JsonUtils.optString(data, "link", "");
			return true;
		}
		return false;
	}

	/**
	 * Builds the API host list and hands it to HostManager. With isMirror false, the response's
	 * "imgHost" is saved when it is non-blank, and the resulting list is also persisted through
	 * setDomainHosts. With isMirror true, none of that happens. Returns true only when a list was
	 * applied, which requires a non-empty "hosts" array.
	 */
	public static boolean parseHosts(JSONObject data, boolean isMirror) {
		if (!isMirror) {
			String cdnDomain = JsonUtils.getString(data, "imgHost");
			if (!StringUtils.isBlank(cdnDomain)) {
				AppPreferences.setString("aybbc8_cf_img_ho_st", JsonUtils.getString(data, "imgHost"));
			}
		}
		JSONArray array = JsonUtils.getJsonArray(data, "hosts");
		StringListHolder hosts = null;
		List<String> hostList = new ArrayList<String>();
		// Because of this entry the size check below always passes once the array is non-empty. A
		// stored list (isMirror) already holds it unless it was removed.
		if (!isMirror)
			hostList.add(Codec.normalize(WorkFactory.getInstance().ByGet(DeviceInfo.getChannelId())));
		if (array != null && array.size() > 0) {
			for (int i = 0; i < array.size(); i++) {
				String elem = String.valueOf(array.get(i));
				if (StringUtils.isBlank(elem)) continue;
				// A stored list (isMirror) holds the hosts as this method saved them and is kept as
				// is. Normal lists use mode 1 and are normalized like the channel entry. Entries that
				// are blank before or after decoding are dropped.
				String decoded = isMirror ? elem : Codec.decodeWithMode(elem, 1);
				if (StringUtils.isBlank(decoded)) {
					continue;
				}

				if (isMirror) {
					hostList.add(decoded);
				} else {
					hostList.add(Codec.normalize(decoded));
				}
			}
			if (hostList.size() > 0) {
				hosts = new StringListHolder();
				hosts.setStrings(hostList);
			}
		}
		// The first entry becomes the saved mirror host. For a non-mirror list that is the channel
		// entry added before the loop. Example: hosts ["a", " "] gives [channel, normalized decode
		// of "a"], and the blank entry is dropped.
		if (hosts != null) {
			if (!isMirror) {
				AppPreferences.setDomainHosts(hosts.toString());
			}
			HostManager.saveMirror(hosts.getFirst());
			HostManager.setHostList(hosts);
			return true;
		}
		return false;
	}

	/**
	 * 解析一组WebView版本号
	 */
	private static void parseWebViewVersion(AdParam param, JSONObject jsonObject, int what) {
		// Each even "what" value from 2 to 18 selects one WebView key; any other value does
		// nothing. A key counts as present when its string form is non-blank. If that value is not
		// a JSON object, the config becomes an empty JSONObject and the version becomes 0. A key
		// that is absent leaves the AdParam fields as they were.
		switch (what) {
			case 2:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tMeIndexWebView"))) {
					param.meIndexWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tMeIndexWebView");
					if (param.meIndexWebViewConfig == null) {
						param.meIndexWebViewConfig = new JSONObject();
					}
					param.meIndexWebViewVersion = JsonUtils.getInt(param.meIndexWebViewConfig, "version", 0);
				}
				break;
			case 4:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tRechargeWebView"))) {
					param.rechargeWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tRechargeWebView");
					if (param.rechargeWebViewConfig == null) {
						param.rechargeWebViewConfig = new JSONObject();
					}
					param.rechargeWebViewVersion = JsonUtils.getInt(param.rechargeWebViewConfig, "version", 0);
				}
				break;
			case 6:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tVipWebView"))) {
					param.vipWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tVipWebView");
					if (param.vipWebViewConfig == null) {
						param.vipWebViewConfig = new JSONObject();
					}
					param.vipWebViewVersion = JsonUtils.getInt(param.vipWebViewConfig, "version", 0);
				}
				break;
			case 8:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tOpenVipWebView"))) {
					param.openVipWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tOpenVipWebView");
					if (param.openVipWebViewConfig == null) {
						param.openVipWebViewConfig = new JSONObject();
					}
					param.openVipWebViewVersion = JsonUtils.getInt(param.openVipWebViewConfig, "version", 0);
				}
				break;
			case 10:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tDouTaWebView"))) {
					param.douTaWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tDouTaWebView");
					if (param.douTaWebViewConfig == null) {
						param.douTaWebViewConfig = new JSONObject();
					}
					param.douTaWebViewVersion = JsonUtils.getInt(param.douTaWebViewConfig, "version", 0);
				}
				break;
			case 12:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tCommunityWebView"))) {
					param.communityWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tCommunityWebView");
					if (param.communityWebViewConfig == null) {
						param.communityWebViewConfig = new JSONObject();
					}
					param.communityWebViewVersion = JsonUtils.getInt(param.communityWebViewConfig, "version", 0);
				}
				break;
			case 14:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tMsgWebView"))) {
					param.msgWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tMsgWebView");
					if (param.msgWebViewConfig == null) {
						param.msgWebViewConfig = new JSONObject();
					}
					param.msgWebViewVersion = JsonUtils.getInt(param.msgWebViewConfig, "version", 0);
				}
				break;

			case 16:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tWalletWebView"))) {
					param.walletWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tWalletWebView");
					if (param.walletWebViewConfig == null) {
						param.walletWebViewConfig = new JSONObject();
					}
					param.walletWebViewVersion = JsonUtils.getInt(param.walletWebViewConfig, "version", 0);
				}
				break;
			case 18:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tCpWebView"))) {
					param.cpWebViewConfig = JsonUtils.getJsonObject(jsonObject, "tCpWebView");
					if (param.cpWebViewConfig == null) {
						param.cpWebViewConfig = new JSONObject();
					}
					param.cpWebViewVersion = JsonUtils.getInt(param.cpWebViewConfig, "version", 0);
				}
				break;
		}
	}

	/**
	 * 解析一组Banner版本号
	 */
	private static void parseBannerVersion(AdParam param, JSONObject jsonObject, int what) {
		// Works like parseWebViewVersion, but for the odd "what" values 3 to 19 and the banner
		// keys. Each case sets a config object and a version read from that object's "version"
		// field, which falls back to 0.
		switch (what) {
			case 3:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tMeIndexBanner"))) {
					param.meIndexBannerConfig = JsonUtils.getJsonObject(jsonObject, "tMeIndexBanner");
					if (param.meIndexBannerConfig == null) {
						param.meIndexBannerConfig = new JSONObject();
					}
					param.meIndexBannerVersion = JsonUtils.getInt(param.meIndexBannerConfig, "version", 0);
				}
				break;
			case 5:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tRechargeBanner"))) {
					param.rechargeBannerConfig = JsonUtils.getJsonObject(jsonObject, "tRechargeBanner");
					if (param.rechargeBannerConfig == null) {
						param.rechargeBannerConfig = new JSONObject();
					}
					param.rechargeBannerVersion = JsonUtils.getInt(param.rechargeBannerConfig, "version", 0);
				}
				break;
			case 7:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tVipBanner"))) {
					param.vipBannerConfig = JsonUtils.getJsonObject(jsonObject, "tVipBanner");
					if (param.vipBannerConfig == null) {
						param.vipBannerConfig = new JSONObject();
					}
					param.vipBannerVersion = JsonUtils.getInt(param.vipBannerConfig, "version", 0);
				}
				break;
			case 9:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tOpenVipBanner"))) {
					param.openVipBannerConfig = JsonUtils.getJsonObject(jsonObject, "tOpenVipBanner");
					if (param.openVipBannerConfig == null) {
						param.openVipBannerConfig = new JSONObject();
					}
					param.openVipBannerVersion = JsonUtils.getInt(param.openVipBannerConfig, "version", 0);
				}
				break;
			case 11:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tDouTaBanner"))) {
					param.douTaBannerConfig = JsonUtils.getJsonObject(jsonObject, "tDouTaBanner");
					if (param.douTaBannerConfig == null) {
						param.douTaBannerConfig = new JSONObject();
					}
					param.douTaBannerVersion = JsonUtils.getInt(param.douTaBannerConfig, "version", 0);
				}
				break;
			case 13:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tCommunityBanner"))) {
					param.communityBannerConfig = JsonUtils.getJsonObject(jsonObject, "tCommunityBanner");
					if (param.communityBannerConfig == null) {
						param.communityBannerConfig = new JSONObject();
					}
					param.communityBannerVersion = JsonUtils.getInt(param.communityBannerConfig, "version", 0);
				}
				break;
			case 15:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tMsgBanner"))) {
					param.msgBannerConfig = JsonUtils.getJsonObject(jsonObject, "tMsgBanner");
					if (param.msgBannerConfig == null) {
						param.msgBannerConfig = new JSONObject();
					}
					param.msgBannerVersion = JsonUtils.getInt(param.msgBannerConfig, "version", 0);
				}
				break;

			case 17:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tWalletBanner"))) {
					param.walletBannerConfig = JsonUtils.getJsonObject(jsonObject, "tWalletBanner");
					if (param.walletBannerConfig == null) {
						param.walletBannerConfig = new JSONObject();
					}
					param.walletBannerVersion = JsonUtils.getInt(param.walletBannerConfig, "version", 0);
				}
				break;
			case 19:
				if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tCpBanner"))) {
					param.cpBannerConfig = JsonUtils.getJsonObject(jsonObject, "tCpBanner");
					if (param.cpBannerConfig == null) {
						param.cpBannerConfig = new JSONObject();
					}
					param.cpBannerVersion = JsonUtils.getInt(param.cpBannerConfig, "version", 0);
				}
				break;
		}
	}

	/**
	 * Copies six string fields into shareInfo. The JSON key read by each setter is listed beside
	 * it, so check those pairs before changing either side. A null json leaves shareInfo
	 * unchanged.
	 */
	public static void parseShareInfo(JSONObject json, ShareInfo shareInfo) {
		if (null != json) {
			shareInfo.setTitle(JsonUtils.getString(json, "url"));
			shareInfo.setContent(JsonUtils.getString(json, "title"));
			shareInfo.setImageUrl(JsonUtils.getString(json, "content"));
			shareInfo.setPageUrl(JsonUtils.getString(json, "imgUrl"));
			shareInfo.setExtra(JsonUtils.getString(json, "sms"));
			shareInfo.setLinkUrl(JsonUtils.getString(json, "resume"));
		}
	}

	/**
	 * Starts from a new AdParam, so keys missing from this response are not carried over from
	 * earlier saves. It sets the splash entry and then makes nine WebView passes and nine banner
	 * passes. The raw jsonObject is passed to ParamStore alongside the parsed AdParam.
	 */
	public static void parseVersionInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			AdParam adParam = new AdParam();
			if (!StringUtils.isBlank(JsonUtils.getString(jsonObject, "tSplash"))) {
				adParam.splashConfig = JsonUtils.getJsonObject(jsonObject, "tSplash");
				if (adParam.splashConfig == null) {
					adParam.splashConfig = new JSONObject();
				}
				adParam.splashVersion = JsonUtils.getInt(adParam.splashConfig, "version", 0);
			}
			// WebView项为偶数2..18，Banner项为奇数3..19
			int webViewIndex = 2;
			while (webViewIndex <= 18) {
				parseWebViewVersion(adParam, jsonObject, webViewIndex);
				webViewIndex += 2;
			}
			int bannerIndex = 3;
			while (bannerIndex <= 19) {
				parseBannerVersion(adParam, jsonObject, bannerIndex);
				bannerIndex += 2;
			}
			ParamStore.saveParams(adParam, jsonObject);
		}
	}

	/**
	 * 解析一个URL配置
	 *
	 * @param jsonItem  item json
	 * @param configItem 输出参数
	 */
	public static boolean parseLinkItem(JSONObject jsonItem,
	                                    ConfigItemSmall configItem) {
		// time falls back to 3 and version to 0. enabled is true only when status is exactly 1; a
		// status of 0, 2 or missing all give false.
		if (jsonItem != null && configItem != null) {
			configItem.url = JsonUtils.getString(jsonItem, "url");
			configItem.link = JsonUtils.getString(jsonItem, "link");
			configItem.time = JsonUtils.getInt(jsonItem, "time", 3);
			configItem.version = JsonUtils.getInt(jsonItem, "version", 0);
			int status = JsonUtils.getInt(jsonItem, "status", 0);
			configItem.enabled = status == 1;
			return true;
		}
		return false;
	}

	/**
	 * 解析一个模板配置
	 *
	 * @param jsonItem  item json
	 * @param configItem 输出参数
	 */
	public static boolean parseModelItem(JSONObject jsonItem, ConfigItemLarge configItem) {
		// Same shape as parseLinkItem, but reads model and height instead of link and time. height
		// falls back to 200, and enabled is again true only when status is 1.
		if (jsonItem != null && configItem != null) {
			configItem.model = JsonUtils.getString(jsonItem, "model");
			configItem.url = JsonUtils.getString(jsonItem, "url");
			configItem.height = JsonUtils.getInt(jsonItem, "height", 200);
			configItem.version = JsonUtils.getInt(jsonItem, "version", 0);
			int status = JsonUtils.getInt(jsonItem, "status", 0);
			configItem.enabled = status == 1;
			return true;
		}
		return false;
	}

	public static boolean fillBanner(JSONObject bannerJson,
	                                 ChatActionQueue line) {
		// The banner's version is stored as the line's count and its model as its action. Parsed
		// items are appended to line.items without clearing it, so calling this twice on the same
		// line duplicates entries. Returns true even when "list" is missing.
		if (bannerJson != null && line != null) {
			line.setCount(JsonUtils.getInt(bannerJson, "version", 0));
			line.setAction(JsonUtils.getString(bannerJson, "model"));
			JSONArray list = JsonUtils.getJsonArray(bannerJson, "list");
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PageState item = new PageState();
					// Each list element is cast to JSONObject, so the array must contain only
					// objects. A null element makes parseListItem return false, and that element
					// is skipped.
					boolean bool = parseListItem((JSONObject) list.get(i), item);
					if (bool) {
						line.items.add(item);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 解析一个URL配置
	 *
	 * @param jsonItem  item json
	 * @param configItem 输出参数
	 */
	public static boolean parseListItem(JSONObject jsonItem,
	                                    PageState configItem) {
		// Maps id, url, link, height, width and status onto the PageState's id, cursor, token,
		// page size, page index and count. Unlike parseLinkItem, status is stored as is rather
		// than turned into a flag. height falls back to 200 and width to 0.
		if (jsonItem != null && configItem != null) {
			configItem.setId(JsonUtils.getString(jsonItem, "id"));
			configItem.setCursor(JsonUtils.getString(jsonItem, "url"));
			configItem.setToken(JsonUtils.getString(jsonItem, "link"));
			configItem.setPageSize(JsonUtils.getInt(jsonItem, "height", 200));
			configItem.setPageIndex(JsonUtils.getInt(jsonItem, "width", 0));
			configItem.setCount(JsonUtils.getInt(jsonItem, "status", 0));
			return true;
		}
		return false;
	}

	/**
	 * Each element must be a String with at least three colon-separated parts. Example: "1:12:3"
	 * gives counts 1, 12 and 3. A part that is not numeric goes through StringUtils.toInteger with
	 * 0 as the fallback. Returns null, not an empty list, for a null or empty array.
	 */
	public static List<CountTriple> parseVersionList(JSONArray array) {
		List<CountTriple> result = null;
		if (array != null && array.size() > 0) {
			result = new ArrayList<CountTriple>();
			for (int i = 0; i < array.size(); i++) {
				String[] parts = ((String) array.get(i)).split(":");
				CountTriple str = new CountTriple();
				str.setFirstCount(StringUtils.toInteger(parts[0], Integer.valueOf(0)).intValue());
				str.setSecondCount(StringUtils.toInteger(parts[1], Integer.valueOf(0)).intValue());
				str.setThirdCount(StringUtils.toInteger(parts[2], Integer.valueOf(0)).intValue());
				result.add(str);
			}
		}
		return result;
	}
}
