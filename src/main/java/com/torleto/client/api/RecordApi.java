/*
 * Turns blocking ApiRequests calls into Task results for location updates, user lists, rankings
 * and this user's own media settings. The list loaders share one pattern: read the "list" array
 * from the response body and fill each element through UserParser or EntityParser. For UserDetail
 * lists, they also save every non-system profile through UserProfileDao and record the user in the
 * CallDataHolder singleton. Several failure paths call EntityParser.postRefreshEvent with the
 * response before returning. loadCpInfo caches what it receives through
 * UserProfileDao.saveSelfMeta, and on a 304 it serves that cached copy instead.
 */
package com.torleto.client.api;

import app.callback.Task;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.parser.UserParser;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.list.ItemPage;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.order.CpInfo;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.ParamCategory;
import com.torleto.client.model.param.PhoneParams;
import com.torleto.client.model.param.PlaybackState;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call makes one blocking request and returns a Task whose tag is Boolean.TRUE only on
 * success. The key holds the payload, the server message, or response.result when there was no
 * reply.
 */
public class RecordApi extends RequestHelper {

	
	
	/**
	 * Sends the position through updateLocation. Whenever the server replied, the key is its
	 * message. postRefreshEvent runs only when the reply is not a success.
	 */
	public static Task loadWithParam( GeoPoint position) {
		Task task = new Task(Boolean.FALSE);

		ApiResponse response = ApiRequests.updateLocation(position);
		if (response.responded) {
			if(response.isSuccess()) {
				task.setKey(response.getMsg());
				task.setTag(Boolean.TRUE);
			} else {
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
				task.setTag(Boolean.FALSE);
			}
		} else {
			task.setKey(response.result);
			task.setTag(Boolean.FALSE);
		}
		
		return task;
	}
	
	/**
	 * Loads the category user page as an ItemPage. A successful reply whose body is null or lacks
	 * "list" keeps tag FALSE and sets no key. Any exception while parsing is logged and also
	 * leaves tag FALSE.
	 */
	public static Task loadList(CommonParams params, boolean force) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestCategoryUsers(params);
		if(response.responded) {
			if(response.isSuccess()) {
				try {
					JSONObject root = response.getResult();
					if (root != null) {
						JSONArray jsonArray = JsonUtils.getJsonArray(root, "list");
						if (jsonArray != null) {
							ItemPage itemList = new ItemPage();
							itemList.items = new ArrayList<>();
							// The counter comes from the "reckon" object, and force is passed
							// inverted to parseCounter.
							itemList.header = EntityParser.parseCounter(JsonUtils.getJsonObject(response.getResult(), "reckon"), !force);
							// The title is assigned only when "hashToken" is present, so a missing
							// token leaves ItemPage's own default.
							String hashCode = JsonUtils.getString(response.getResult(), "hashToken");
							if(hashCode != null)
								itemList.title = hashCode;
							
							for(int i= 0; i < jsonArray.size(); i++) {
								JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, i);
								if (jsonObject != null) {
									UserDetail item = new UserDetail();
									UserParser.fillUserFull(item, jsonObject);
									// The system user is kept out of the profile store but is
									// still recorded and listed.
									if(item.userId != UserSession.SYSTEM_USER_ID)
										UserProfileDao.saveProfile(item);
			
									CallDataHolder.getInstance().recordUserId(item.userId);
									itemList.items.add(item);
								}
							}
							
							task.setKey(itemList);
							task.setTag(Boolean.TRUE);
						}
					} 
				} catch(Exception e) {
					AppLogs.logException(e);
				}
				
			} else {
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
			}
		} else {
			// Unlike the other loaders, this one also posts the refresh event when there was no
			// reply at all.
			EntityParser.postRefreshEvent(response);
			task.setKey(response.result);
		}
		
		return task;
	}
	
	/**
	 * Same page building as loadList but against requestCpUsers, and without a try block, so a
	 * parsing exception reaches the caller. A successful reply without "list" fails with the
	 * server message as key.
	 */
	public static Task loadListWithHash(CommonParams params, UserProfile profile, boolean force) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestCpUsers(params, profile);
		if(response.responded) {
			if(response.isSuccess()) {
				JSONArray jsonArray = JsonUtils.getJsonArray(response.getResult(), "list");
				if (jsonArray != null) {
					ItemPage itemList = new ItemPage();
					itemList.items = new ArrayList<>();
					itemList.header = EntityParser.parseCounter(JsonUtils.getJsonObject(response.getResult(), "reckon"), !force);
					String hashCode = JsonUtils.getString(response.getResult(), "hashToken");
					if(hashCode != null)
						itemList.title = hashCode;
					
					for(int i= 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, i);
						if (jsonObject != null) {
							UserDetail item = new UserDetail();
							UserParser.fillUserFull(item, jsonObject);
							// media is created when fillUserFull left it null, so the cover URL
							// below can always be written.
							if(item.media == null)
								item.media = new CpInfo();
							// The cover always overwrites whatever fillUserFull set, becoming ""
							// when "cpCoverUrl" is absent.
							item.media.coverUrl = JsonUtils.getString(jsonObject, "cpCoverUrl", "");
							
							if(item.userId != UserSession.SYSTEM_USER_ID)
								UserProfileDao.saveProfile(item);
							
							CallDataHolder.getInstance().recordUserId(item.userId);
							itemList.items.add(item);
						}
					}
					
					task.setKey(itemList);
					task.setTag(Boolean.TRUE);
				}
				else {
					task.setKey(response.getMsg());
					task.setTag(Boolean.FALSE);
				}
			} else {
				task.setKey(response.getMsg());
				task.setTag(Boolean.FALSE);
			}
		} else {
			task.setKey(response.result);
			task.setTag(Boolean.FALSE);
		}
		
		return task;
	}
	
	/**
	 * Picks the filtered recommendation request when a profile is given and the plain one when it
	 * is null. Parsing matches loadList, but no failure path posts a refresh event.
	 */
	public static Task loadCachedList(CommonParams params, UserProfile profile, boolean force) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response;
		if(profile != null)
			response = ApiRequests.requestFilteredRecommendUsers(params, profile);
		else
			response = ApiRequests.requestRecommendUsers(params);
		
		if(response.responded) {
			if(response.isSuccess()) {
				try {
					JSONObject root = response.getResult();
					if (root != null) {
						JSONArray jsonArray = JsonUtils.getJsonArray(root, "list");
						if (jsonArray != null) {
							ItemPage itemList = new ItemPage();
							itemList.items = new ArrayList<>();
							itemList.header = EntityParser.parseCounter(JsonUtils.getJsonObject(response.getResult(), "reckon"), !force);
							String hashCode = JsonUtils.getString(response.getResult(), "hashToken");
							if(hashCode != null)
								itemList.title = hashCode;
							
							for(int i= 0; i < jsonArray.size(); i++) {
								JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, i);
								if (jsonObject != null) {
									UserDetail item = new UserDetail();
									UserParser.fillUserFull(item, jsonObject);
									if(item.userId != UserSession.SYSTEM_USER_ID)
										UserProfileDao.saveProfile(item);
			
									CallDataHolder.getInstance().recordUserId(item.userId);
									itemList.items.add(item);
								}
							}
							
							task.setKey(itemList);
							task.setTag(Boolean.TRUE);
						}
					} 
				} catch(Exception e) {
					AppLogs.logException(e);
				}
				
			} else {
				task.setKey(response.getMsg());
			}
		} else {
			task.setKey(response.result);
		}
		
		return task;
	}
	
	/**
	 * Builds an EntryList from the rank response and puts the caller's own rank in the task value.
	 */
	public static Task loadRankList(ParamCategory category) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestRankList(category);
		if (response.responded) {
			if (response.isSuccess()) {
				JSONObject root = response.getResult();
				if (root != null) {
					EntryList listInfo = new EntryList();
					// A missing or unparsable "selfRankValue" becomes 0.
					double ranking = StringUtils.parseDouble(JsonUtils.getString(root, "selfRankValue"), 0);
					JSONArray jsonArray = JsonUtils.getJsonArray(root, "list");
					// Without "list", entries stays unset, yet the call still reports success.
					if(jsonArray != null) {
						listInfo.entries = new ArrayList<>(); 
						for(int i = 0; i < jsonArray.size(); i++) {
							EntryItem info = new EntryItem();
							// Elements that fillUpdateInfo rejects are dropped before rank values
							// are read, so only accepted entries get fillRankValue.
							if(EntityParser.fillUpdateInfo(JsonUtils.getJsonObject(jsonArray, i), info)) {
								UserParser.fillRankValue(JsonUtils.getJsonObject(jsonArray, i), category, info);
								listInfo.entries.add(info);
							}
						}
					}
					
					task.setKey(listInfo);
					task.setValue(ranking);
					task.setTag(Boolean.TRUE);
				} else {
					task.setKey(response.result);
					task.setTag(Boolean.FALSE);
				}
			} else {
				task.setKey(response.getMsg());
				task.setTag(Boolean.FALSE);
			}
		} else {
			task.setKey(response.result);
			task.setTag(Boolean.FALSE);
		}
		
		return task;
	}
	
	/**
	 * Loads users for a tag query into an EntryList with a parsed counter header. Success only
	 * needs isSuccess, not a non-null "list".
	 */
	public static Task loadHistoryPage(long userId, CommonParams commonParam, UserProfile comparison, boolean force) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestTagUsers(userId, commonParam, comparison);
		if (response.responded) {
			if (response.isSuccess()) {
				EntryList listInfo = new EntryList();
				listInfo.header = EntityParser.parseCounter(JsonUtils.getJsonObject(response.getResult(), "reckon"), !force);
				JSONArray jsonArray = JsonUtils.getJsonArray(response.getResult(), "list");
				if(jsonArray != null) {
					listInfo.entries = new ArrayList<>(); 
					for(int i = 0; i < jsonArray.size(); i++) {
						EntryItem info = new EntryItem();
						if(UserParser.fillUserSummary(JsonUtils.getJsonObject(jsonArray, i), info))
							listInfo.entries.add(info);
						
						// Runs after the add decision, so every item gets "updateAt" as its id,
						// defaulting to 0. Added items still carry it because the list holds the
						// same reference.
						info.id = JsonUtils.getLong((JSONObject)jsonArray.get(i), "updateAt", 0L);
					}
				}
				
				task.setKey(listInfo);
				task.setTag(Boolean.TRUE);
			} else {
				task.setKey(response.getMsg());
				task.setTag(Boolean.FALSE);
			}
		} else {
			task.setKey(response.result);
			task.setTag(Boolean.FALSE);
		}
		
		return task;
	}
	
	/**
	 * Nearby users go into an EntryList. Only a non-null body returns early as success; every
	 * other path ends at the shared FALSE tag below.
	 */
	public static Task loadEntryList(CommonParams params, UserProfile profile, boolean force) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestNearbyUsers(params, profile);
		if (response.responded) {
			if (response.isSuccess()) {
				try {
					JSONObject root = response.getResult();
					if (root != null) {
						EntryList listInfo = new EntryList();
						listInfo.header = EntityParser.parseCounter(JsonUtils.getJsonObject(root, "reckon"), !force);
						JSONArray jsonArray = JsonUtils.getJsonArray(root, "list");
						if(jsonArray != null) {
							listInfo.entries = new ArrayList<>(); 
							for(int i = 0; i < jsonArray.size(); i++) {
								EntryItem info = new EntryItem();
								if(UserParser.fillUserSummary(JsonUtils.getJsonObject(jsonArray, i), info))
									listInfo.entries.add(info);
							}
						}
						
						task.setKey(listInfo);
						task.setTag(Boolean.TRUE);
						return task;
					}
				} catch(Exception e) {
					AppLogs.logException(e);
				}
			} else {
				task.setKey(response.getMsg());
			}
		} else {
			task.setKey(response.result);
		}
		
		// Reached on server failure, no reply, null body or a logged exception; in the last two
		// cases no key was set.
		task.setTag(Boolean.FALSE);
		return task;
	}
	
	/**
	 * Sends the playback state to requestAutoMatch and mirrors loadWithParam: the message is the
	 * key on any reply, and a refresh event is posted on non-success.
	 */
	public static Task loadAction( PlaybackState status) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestAutoMatch(status);
		if(response.responded) {
			if(response.isSuccess()) {
				task.setKey(response.getMsg());
				task.setTag(Boolean.TRUE);
			} else {
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
				task.setTag(Boolean.FALSE);
			}
		} else {
			task.setKey(response.result);
			task.setTag(Boolean.FALSE);
		}
		
		return task;
	}
	
	/**
	 * Fetches this user's cover, video and sound URLs plus review status. A fresh result is stored
	 * through saveSelfMeta so a later 304 can reuse it.
	 */
	public static Task loadCpInfo() {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestCpInfo();
		if(response.responded) {
			if(response.isSuccess()) {
				JSONObject jsonObject = response.getResult();
				if (jsonObject != null) {
					CpInfo cpInfo = new CpInfo();
					cpInfo.coverUrl = JsonUtils.getString(jsonObject, "cpCoverUrl");
					cpInfo.videoUrl = JsonUtils.getString(jsonObject, "cpVideoUrl");
					cpInfo.soundUrl = JsonUtils.getString(jsonObject, "cpSoundUrl");
					// A missing "cpStatus" gives examineStatus 0.
					cpInfo.examineStatus = JsonUtils.getInt(jsonObject, "cpStatus", 0);
					UserProfileDao.saveSelfMeta(cpInfo);
					
					task.setKey(cpInfo);
					task.setTag(Boolean.TRUE);
					return task;
				}
				
			}else {
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
				task.setTag(Boolean.FALSE);
				return task;
			}
		} else if(response.code == 304) {
			// 304 时使用本地保存的数据
			CpInfo info = UserProfileDao.getSelfMeta();
			// If nothing was stored before, the 304 falls through to the failure result with
			// response.result as key.
			if(info != null) {
				task.setKey(info);
				task.setTag(Boolean.TRUE);
				return task;
			}
		}
		
		// Also reached on a successful reply with a null body.
		task.setKey(response.result);
		task.setTag(Boolean.FALSE);
		return task;
	}

	/**
	 * Posts the given params through setCpInfo, then acts on param.getCount() after a successful
	 * reply.
	 */
	public static Task handleOperation( PhoneParams param) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.setCpInfo(param);
		if(response.responded) {
			if(response.isSuccess()) {
				// Count 3 is handled before the body is read: it only stores the state as the meta
				// type and sets no key.
				if(param.getCount() == 3) {
					UserProfileDao.setSelfMetaType(param.getState());
					task.setTag(Boolean.TRUE);
					return task;
				}
				
				JSONObject jsonObject = response.getResult();
				if (jsonObject != null) {
					// For count 1, success depends on fillSession accepting the body. If it
					// rejects it, control falls through to the failure result with
					// response.result as key.
					if(param.getCount() == 1) {
						if(EntityParser.fillAuthParams(jsonObject, param)) {
							task.setKey(response.getMsg());
							task.setTag(Boolean.TRUE);
							return task;
						}
					}else {
						// Counts other than 1 and 3 succeed whenever a body is present; count 2
						// additionally toggles the stored self status first. A null body for any
						// count except 3 ends in failure with response.result as key.
						if(param.getCount() == 2)
							UserProfileDao.toggleSelfStatus();
							
						task.setKey(response.getMsg());
						task.setTag(Boolean.TRUE);
						return task;
					}
				}
			} else {
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
				task.setTag(Boolean.FALSE);
				return task;
			}
		}
		
		task.setKey(response.result);
		task.setTag(Boolean.FALSE);
		return task;
	}
	
	/**
	 * Returns a plain List of UserDetail rather than an ItemPage, and records each full detail
	 * instead of only the id. No failure path sets a key; only a non-success reply posts a refresh
	 * event.
	 */
	public static Task loadListByType(int type) {
		Task task = new Task(Boolean.FALSE);
		
		ApiResponse response = ApiRequests.requestTodayRecommend(type);
		if(response.responded) {
			if(response.isSuccess()) {
				JSONObject jsonObject = response.getResult();
				if (jsonObject != null) {
					JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list");
					if (jsonArray == null) {
						task.setTag(Boolean.FALSE);
						return task;
					}
					List<UserDetail> list = new ArrayList<>();
					for(int i= 0; i < jsonArray.size(); i++) {
						// Elements are cast straight to JSONObject, and null elements are skipped.
						JSONObject object = (JSONObject)jsonArray.get(i);
						if (object != null) {
							UserDetail detail = new UserDetail();
							UserParser.fillUserFull(detail, object);
							if(detail.userId != UserSession.SYSTEM_USER_ID)
								UserProfileDao.saveProfile(detail);
			
							CallDataHolder.getInstance().recordUserDetail(detail);
							list.add(detail);
						}
					}
					
					task.setKey(list);
					task.setTag(Boolean.TRUE);
					return task;
				}
			} else {
				EntityParser.postRefreshEvent(response);
			}
		}
		
		task.setTag(Boolean.FALSE);
		return task;
	}
}
