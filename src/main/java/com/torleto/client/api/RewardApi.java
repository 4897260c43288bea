/*
 * Wraps server requests in Task results for media lists, praise toggles, gift and gratuity pages,
 * comment lists, upload tokens and item details. Each Task-returning method makes one request
 * through ApiRequests and branches three ways: no response puts response.result in the key; a
 * refused response puts the server message in the key, and sometimes the code in the value;
 * success parses the result into the key with tag true. Parse misses and caught exceptions fall
 * back to the generic error string. Some success paths also write into SessionCache, CacheRegistry
 * stores or the caller's parameter object, so callers may need to read those after the call.
 */
package com.torleto.client.api;

import app.callback.Task;
import app.json.JsonUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.parser.FeedParser;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.parser.UserInfoParser;
import com.torleto.client.storage.SessionCache;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.chat.model.MessageList;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.Group;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.AlbumItemParam;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.GiftMediaParams;
import com.torleto.client.model.param.MediaTypeSetter;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.SearchParams;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class RewardApi extends RequestHelper {

	/**
	 * Only photo-list responses can be cached, and only when params.isEmpty(); the raw result is
	 * stored under params.getEndTime(). On success the key holds the MessageList that FeedParser
	 * builds with the detected flag. A null list gives the generic error.
	 */
	public static Task loadMediaResult(final int mediaType, final CommonParams params, final boolean detected) {
		Task task = new Task(false);
		ApiResponse response;
		// only media types 1 and 2 are supported
		switch (mediaType) {
		case 1:
			response = ApiRequests.requestPhotoList(params);
			break;
		case 2:
			response = ApiRequests.requestVideoList(params);
			break;
		default:
			task.setKey(ResUtils.getString(R.string.error_explain));
			task.setTag(false);
			return task;
		}
		if (response.responded) {
			if (response.isSuccess()) {
				MessageList list = FeedParser.parseList(mediaType, response.getResult(), detected);
				if (list != null) {
					if (params.isEmpty() && mediaType == 1) {
						SessionCache.saveAccount(params.getEndTime(), response.getResult());
					}
					task.setKey(list);
					task.setTag(true);
				} else {
					task.setKey(ResUtils.getString(R.string.error_explain));
					task.setTag(false);
				}
			} else {
				task.setTag(false);
				task.setValue(response.getCode());
				task.setKey(response.getMsg());
			}
		} else {
			task.setTag(false);
			task.setKey(response.result);
		}
		return task;
	}

	/**
	 * On success, mirrors the new praise state into a local store, so screens can show it without
	 * a reload. mediaSetter.position is the shown count and is changed in place, so the caller
	 * sees the new value. Direct setters use the tertiary cache keyed by getMediaKey(). Others
	 * pick a store from the type string and key it by getMediaId(). A refused request changes no
	 * cache.
	 */
	public static Task adjustPlayCount(final MediaTypeSetter mediaSetter) {
		Task task = new Task(false);
		ApiResponse response = ApiRequests.requestSetAlbumPraise(mediaSetter);
		if (response.responded) {
			if (response.isSuccess()) {
				if (mediaSetter.isDirect()) {
					CacheRegistry.getTertiaryCache().setBoolValue(mediaSetter.getMediaKey(), mediaSetter.isAdd());
					// A position of -1 skips the count, so only the boolean flag is written.
					// Example: position 4 with isAdd() stores 5. Removing at 4 stores 3. Removing
					// at 0 writes nothing, so the count never goes below zero.
					if (mediaSetter.position > -1) {
						if (mediaSetter.isAdd()) {
							CacheRegistry.getTertiaryCache().setIntValue(mediaSetter.getMediaKey(), ++mediaSetter.position, false);
						} else if (mediaSetter.position > 0) {
							CacheRegistry.getTertiaryCache().setIntValue(mediaSetter.getMediaKey(), --mediaSetter.position, false);
						}
					}
				} else {
					ValueStore store = null;
					// Only the type strings "video", "sound" and "photo" map to a store here.
					switch (mediaSetter.getType()) {
					case "video":
						store = CacheRegistry.getChunkCache();
						break;
					case "sound":
						store = CacheRegistry.getSlotCache();
						break;
					case "photo":
						store = CacheRegistry.getQuaternaryEntryCache();
						break;
					}
					store.setBoolValue(mediaSetter.getMediaId(), mediaSetter.isAdd());
					if (mediaSetter.position > -1) {
						if (mediaSetter.isAdd()) {
							store.setIntValue(mediaSetter.getMediaId(), ++mediaSetter.position, false);
						} else if (mediaSetter.position > 0) {
							store.setIntValue(mediaSetter.getMediaId(), --mediaSetter.position, false);
						}
						// Of the three types, only photo counts are also copied into SessionCache.
						switch (mediaSetter.getType()) {
						case "photo":
							SessionCache.setInt2Value(mediaSetter.getMediaId(), mediaSetter.position);
							break;
						case "sound":
						case "video":
						default:
							break;
						}
					}
				}
				task.setTag(true);
			} else {
				// The refused response goes to postRefreshEvent before its message becomes the
				// key; no code is put in the value here.
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
			}
		} else {
			task.setKey(response.result);
		}
		return task;
	}

	public static Task getReckonRecords(final GiftMediaParams giftParams) {
		Task task = new Task(false);
		// setPraise() changes the caller's GiftMediaParams before the request, so a reused params
		// object keeps this mode.
		giftParams.setPraise();
		ApiResponse response = ApiRequests.requestGiftMedia(giftParams);
		if (response.responded) {
			if (response.isSuccess()) {
				try {
					JSONObject data = response.getResult();
					if (data != null) {
						EntryList list = new EntryList();
						// The header comes from the "reckon" object. Entries come from "list",
						// skipping any that fillUpdateInfo rejects. If "list" is absent, entries
						// is not assigned, but the call still succeeds.
						list.header = EntityParser.parseCounter(JsonUtils.getJsonObject(data, "reckon"), true);
						JSONArray array = JsonUtils.getJsonArray(data, "list");
						if (array != null) {
							list.entries = new ArrayList<EntryItem>();
							for (int i = 0; i < array.size(); i++) {
								EntryItem item = new EntryItem();
								if (EntityParser.fillUpdateInfo(JsonUtils.getJsonObject(array, i), item)) {
									list.entries.add(item);
								}
							}
						}
						task.setKey(list);
						task.setTag(true);
						return task;
					}
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				// Reached when the result is null or parsing threw; either way the generic error
				// string replaces the server message.
				task.setKey(ResUtils.getString(R.string.error_explain));
				task.setTag(false);
			} else {
				task.setTag(false);
				task.setValue(response.getCode());
				task.setKey(response.getMsg());
			}
		} else {
			task.setTag(false);
			task.setKey(response.result);
		}
		return task;
	}

	public static Task markMediaViewed(final MediaTypeSetter mediaSetter) {
		Task task = new Task(false);
		// The close request carries the setter's method and its media id as a string.
		AlbumItemParam item = new AlbumItemParam();
		item.method = mediaSetter.getMethod();
		item.id = String.valueOf(mediaSetter.getMediaId());
		ApiResponse response = ApiRequests.closeAlbumItem(item);
		if (response.responded) {
			if (response.isSuccess()) {
				// Only a photo clears its SessionCache entry on success; video and sound leave
				// local state unchanged.
				switch (mediaSetter.getType()) {
				case "photo":
					SessionCache.deleteSession(mediaSetter.getMediaId());
					break;
				case "video":
					break;
				case "sound":
					break;
				default:
					break;
				}
				task.setTag(true);
			} else {
				task.setTag(false);
				task.setValue(response.getCode());
				task.setKey(response.getMsg());
			}
		} else {
			task.setTag(false);
			task.setKey(response.result);
		}
		return task;
	}

	public static Task getGratuityPage(final GiftMediaParams giftParams) {
		Task task = new Task(false);
		// setGratuity() switches the shared params object to gratuity mode before the same
		// gift-media request.
		giftParams.setGratuity();
		ApiResponse response = ApiRequests.requestGiftMedia(giftParams);
		if (response.responded) {
			if (response.isSuccess()) {
				try {
					JSONObject data = response.getResult();
					if (data != null) {
						// A null group means the result had no "reckon" object, and that ends in
						// the generic error.
						Group group = parseGratuityPage(data);
						if (group != null) {
							task.setKey(group);
							task.setTag(true);
							return task;
						}
					}
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				task.setKey(ResUtils.getString(R.string.error_explain));
				task.setTag(false);
			} else {
				task.setTag(false);
				task.setValue(response.getCode());
				task.setKey(response.getMsg());
			}
		} else {
			task.setTag(false);
			task.setKey(response.result);
		}
		return task;
	}

	public static Task getFirstUnreadId(final SearchParams searchParams) {
		Task task = new Task(false);
		// The key holds the server message on success; the useful output is what gets written into
		// searchParams.
		ApiResponse response = ApiRequests.requestPublishPhoto(searchParams);
		if (response.responded) {
			if (response.isSuccess()) {
				try {
					JSONObject data = response.getResult();
					if (data != null) {
						// A page size of 1 fills searchParams from the upload token. Any other size
						// needs a positive id, written back into searchParams. Either miss ends in
						// the generic error.
						if (searchParams.pageSize == 1) {
							if (EntityParser.fillAuthParams(data, searchParams)) {
								task.setKey(response.getMsg());
								task.setTag(true);
								return task;
							}
						} else {
							long id = EntityParser.parseId(data, 0L);
							if (id > 0L) {
								searchParams.setId(id);
								task.setKey(response.getMsg());
								task.setTag(true);
								return task;
							}
						}
					}
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				task.setKey(ResUtils.getString(R.string.error_explain));
			} else {
				// As in adjustPlayCount, a refusal is passed to postRefreshEvent and no code is
				// stored.
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
			}
		} else {
			task.setKey(response.result);
		}
		return task;
	}

	/**
	 * Returns null only when "reckon" is missing, which callers treat as failure. A missing "list"
	 * leaves items unassigned. Each record is copied field by field: gratuityId to id, uid to
	 * createdAt, piece to stage, createAt to updatedAt2, money to stock, and moneyType to sold,
	 * which defaults to 1.
	 */
	public static Group parseGratuityPage(final JSONObject data) {
		JSONObject reckon = JsonUtils.getJsonObject(data, "reckon");
		if (reckon == null) {
			return null;
		}
		Group group = new Group();
		group.header = EntityParser.parseCounter(reckon, true);
		JSONArray array = JsonUtils.getJsonArray(data, "list");
		if (array != null) {
			group.items = new ArrayList<FullCourseItem>(array.size());
			for (int i = 0; i < array.size(); i++) {
				FullCourseItem item = new FullCourseItem();
				JSONObject json = JsonUtils.getJsonObject(array, i);
				item.id = JsonUtils.getLong(json, "gratuityId", 0L);
				item.createdAt = JsonUtils.getLong(json, "uid", 0L);
				item.stage = JsonUtils.getInt(json, "piece", 0);
				item.updatedAt2 = JsonUtils.getLong(json, "createAt", 0L);
				item.stock = JsonUtils.getInt(json, "money", 0);
				item.sold = JsonUtils.getInt(json, "moneyType", 1);
				item.owner = new UserInfo2();
				UserInfoParser.fillUserBase(item.owner, JsonUtils.getJsonObject(json, "userInfo"));
				// prefer the id from the user info, fall back to the record's uid
				if (item.owner.userId <= 0L) {
					item.owner.userId = item.createdAt;
				} else {
					item.createdAt = item.owner.userId;
				}
				group.items.add(item);
			}
		}
		return group;
	}

	public static Task getGratuityList(final GiftMediaParams giftParams) {
		Task task = new Task(false);
		// setGift() puts the caller's params into gift mode, in contrast to setGratuity() and
		// setPraise() elsewhere.
		giftParams.setGift();
		ApiResponse response = ApiRequests.requestGiftMedia(giftParams);
		if (response.responded) {
			if (response.isSuccess()) {
				try {
					JSONObject data = response.getResult();
					if (data != null) {
						Group group = parseGratuityList(data);
						if (group != null) {
							task.setKey(group);
							task.setTag(true);
							return task;
						}
					}
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				task.setKey(ResUtils.getString(R.string.error_explain));
				task.setTag(false);
			} else {
				task.setTag(false);
				task.setValue(response.getCode());
				task.setKey(response.getMsg());
			}
		} else {
			task.setTag(false);
			task.setKey(response.result);
		}
		return task;
	}

	/**
	 * Shares the null-on-missing-"reckon" rule with parseGratuityPage. Here records go through
	 * ResponseParser.parseGiftRecord, and rejected ones are dropped instead of filled with
	 * defaults.
	 */
	public static Group parseGratuityList(final JSONObject data) {
		JSONObject reckon = JsonUtils.getJsonObject(data, "reckon");
		if (reckon == null) {
			return null;
		}
		Group group = new Group();
		group.header = EntityParser.parseCounter(reckon, true);
		JSONArray array = JsonUtils.getJsonArray(data, "list");
		if (array != null) {
			group.items = new ArrayList<FullCourseItem>(array.size());
			for (int i = 0; i < array.size(); i++) {
				FullCourseItem item = new FullCourseItem();
				if (ResponseParser.parseGiftRecord(item, JsonUtils.getJsonObject(array, i))) {
					group.items.add(item);
				}
			}
		}
		return group;
	}

	public static Task getTransactionList(final int mediaType, final NewOldParams params) {
		Task task = new Task(false);
		ApiResponse response = ApiRequests.requestAlbumCommentList(mediaType, params);
		if (response.responded) {
			if (response.isSuccess()) {
				try {
					JSONObject data = response.getResult();
					if (data != null) {
						PostList list = new PostList();
						// The "reckon" counter is stored in PostList.listener. Posts are kept only
						// when fillCommentWithParent accepts them.
						list.listener = EntityParser.parseCounter(JsonUtils.getJsonObject(data, "reckon"), true);
						JSONArray array = JsonUtils.getJsonArray(data, "list");
						if (array != null) {
							list.posts = new ArrayList<Post>();
							for (int i = 0; i < array.size(); i++) {
								Post post = new Post();
								if (EntityParser.fillCommentWithParent(JsonUtils.getJsonObject(array, i), post)) {
									list.posts.add(post);
								}
							}
						}
						task.setKey(list);
						task.setTag(true);
						return task;
					}
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				task.setKey(ResUtils.getString(R.string.error_explain));
				task.setTag(false);
			} else {
				task.setTag(false);
				task.setValue(response.getCode());
				task.setKey(response.getMsg());
			}
		} else {
			task.setTag(false);
			task.setKey(response.result);
		}
		return task;
	}

	public static Task getDetailResult(final BaseParams params) {
		Task task = new Task(false);
		ApiResponse response = ApiRequests.requestAlbumComment(params);
		if (response.responded) {
			if (response.isSuccess()) {
				try {
					JSONObject data = response.getResult();
					if (data != null) {
						// Any state other than 1 succeeds with just the server message. State 1
						// also needs a session token, returned in the value, so here the value
						// holds a ServerToken, not an error code.
						if (params.getState() != 1) {
							task.setKey(response.getMsg());
							task.setTag(true);
							return task;
						}
						ServerToken token = new ServerToken();
						if (EntityParser.fillSession(data, token)) {
							task.setValue(token);
							task.setKey(response.getMsg());
							task.setTag(true);
							return task;
						}
					}
				} catch (Exception e) {
					AppLogs.logException(e);
				}
				task.setKey(ResUtils.getString(R.string.error_explain));
			} else {
				EntityParser.postRefreshEvent(response);
				task.setKey(response.getMsg());
			}
		} else {
			task.setKey(response.result);
		}
		return task;
	}

	/**
	 * Has no null check or try block: the result goes straight to FeedParser.fillFeedItem. status
	 * is set to mediaType first, so the item records which kind it is. Failures carry only the
	 * message, never the code.
	 */
	public static Task getRecordInfo(final int mediaType, final long id) {
		Task task = new Task(false);
		ApiResponse response = ApiRequests.requestAlbumDetail(mediaType, id);
		if (response.responded) {
			if (response.isSuccess()) {
				MessageItem item = new MessageItem();
				item.status = mediaType;
				FeedParser.fillFeedItem(response.getResult(), item);
				task.setKey(item);
				task.setTag(true);
			} else {
				task.setKey(response.getMsg());
				task.setTag(false);
			}
		} else {
			task.setKey(response.result);
			task.setTag(false);
		}
		return task;
	}
}
