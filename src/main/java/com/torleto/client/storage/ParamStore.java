/*
 * Stores per-user ad configuration as record type 2, where index n maps to the int and data
 * columns numbered n + 1 (version and JSON). saveParams maps the parsed named configs into
 * numbered slots with fillSlots and reads the stored versions through loadParams. It then
 * overwrites each present slot or, for a banner slot whose version is unchanged, merges it through
 * mergeData, and writes everything in one upsert. mergeData applies the incoming queue's add,
 * update or delete mode against the stored items. loadDataItem turns one stored column back into a
 * model, and getSavedTime returns the time of the last save.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.list.ChatActionQueue;
import com.torleto.client.list.ChatRequest;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.list.ConfigItemSmall;
import com.torleto.client.model.param.AdParam;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;
import app.json.JsonUtils;
import app.json.StringUtils;

public class ParamStore extends PrimaryRecordHelper {

    /**
     * ResponseParser.parseVersionInfo fills the named configs: the splash goes to slot 2, and the
     * item it parses under index n (web views even, banners odd) to slot n + 1.
     */
    static void fillSlots(AdParam p) {
        // Each pair is copied only when its config is non-null, so a config absent from the parsed
        // response leaves its slot untouched and saveParams puts no columns for it.
        if (p.splashConfig != null) { p.jsonValue2 = p.splashConfig; p.intValue2 = p.splashVersion; }
        if (p.meIndexWebViewConfig != null) { p.jsonValue3 = p.meIndexWebViewConfig; p.intValue3 = p.meIndexWebViewVersion; }
        if (p.meIndexBannerConfig != null) { p.jsonValue4 = p.meIndexBannerConfig; p.intValue4 = p.meIndexBannerVersion; }
        if (p.rechargeWebViewConfig != null) { p.jsonValue5 = p.rechargeWebViewConfig; p.intValue5 = p.rechargeWebViewVersion; }
        if (p.rechargeBannerConfig != null) { p.jsonValue6 = p.rechargeBannerConfig; p.intValue6 = p.rechargeBannerVersion; }
        if (p.vipWebViewConfig != null) { p.jsonValue7 = p.vipWebViewConfig; p.intValue7 = p.vipWebViewVersion; }
        if (p.vipBannerConfig != null) { p.jsonValue8 = p.vipBannerConfig; p.intValue8 = p.vipBannerVersion; }
        if (p.openVipWebViewConfig != null) { p.jsonValue9 = p.openVipWebViewConfig; p.intValue9 = p.openVipWebViewVersion; }
        if (p.openVipBannerConfig != null) { p.jsonValue10 = p.openVipBannerConfig; p.intValue10 = p.openVipBannerVersion; }
        if (p.douTaWebViewConfig != null) { p.jsonValue11 = p.douTaWebViewConfig; p.intValue11 = p.douTaWebViewVersion; }
        if (p.douTaBannerConfig != null) { p.jsonValue12 = p.douTaBannerConfig; p.intValue12 = p.douTaBannerVersion; }
        if (p.communityWebViewConfig != null) { p.jsonValue13 = p.communityWebViewConfig; p.intValue13 = p.communityWebViewVersion; }
        if (p.communityBannerConfig != null) { p.jsonValue14 = p.communityBannerConfig; p.intValue14 = p.communityBannerVersion; }
        if (p.msgWebViewConfig != null) { p.jsonValue15 = p.msgWebViewConfig; p.intValue15 = p.msgWebViewVersion; }
        if (p.msgBannerConfig != null) { p.jsonValue16 = p.msgBannerConfig; p.intValue16 = p.msgBannerVersion; }
        if (p.walletWebViewConfig != null) { p.jsonValue17 = p.walletWebViewConfig; p.intValue17 = p.walletWebViewVersion; }
        if (p.walletBannerConfig != null) { p.jsonValue18 = p.walletBannerConfig; p.intValue18 = p.walletBannerVersion; }
        if (p.cpWebViewConfig != null) { p.jsonValue19 = p.cpWebViewConfig; p.intValue19 = p.cpWebViewVersion; }
        if (p.cpBannerConfig != null) { p.jsonValue20 = p.cpBannerConfig; p.intValue20 = p.cpBannerVersion; }
    }

    public static Boolean saveParams(AdParam adParam, JSONObject blobData) {
        // Everything below reads only the numbered jsonValueN and intValueN slots, so the named
        // configs must be copied into them first.
        fillSlots(adParam);
        // This cursor only tests that the query succeeds; loadParams runs its own query to obtain
        // the stored versions.
        Cursor cursor = queryRecord(2, String.valueOf(UserSession.userId));
        AdParam dbParam = null;
        try {
            if (cursor != null) {
                // The stored versions decide replace versus merge for banner slots; when nothing
                // is stored, a fresh AdParam supplies version 0 for every slot.
                dbParam = loadParams();
                if (dbParam == null) {
                    dbParam = new AdParam();
                }
            } else {
                dbParam = new AdParam();
            }
        } catch (Exception e) {
            dbParam = new AdParam();
            AppLogs.logException(e);
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }
        ContentValues params = new ContentValues();
        // The splash slot is also mirrored into AppPreferences as a JSON string, in addition to
        // the data2 column.
        if (adParam.jsonValue2 != null) {
            params.put("int2", adParam.intValue2);
            params.put("data2", adParam.jsonValue2.toJSONString());
            AppPreferences.setSplashAd(adParam.jsonValue2.toJSONString());
        }
        // Web view slots (odd numbered columns here) are always overwritten whole; only banner
        // slots take part in merging.
        if (adParam.jsonValue3 != null) {
            params.put("int3", adParam.intValue3);
            params.put("data3", adParam.jsonValue3.toJSONString());
        }
        // Banner rule: if the stored int4 is 7 and the incoming version is 8, data4 is replaced;
        // if both are 7, mergeData(3, …) combines the incoming queue with the stored items.
        if (adParam.jsonValue4 != null) {
            params.put("int4", adParam.intValue4);
            if (dbParam.intValue4 != adParam.intValue4) {
                params.put("data4", adParam.jsonValue4.toJSONString());
            } else {
                // merge data
                String newData = mergeData(3, adParam.jsonValue4);
                params.put("data4", newData);
            }
        }
        if (adParam.jsonValue5 != null) {
            params.put("int5", adParam.intValue5);
            params.put("data5", adParam.jsonValue5.toJSONString());
        }
        // Same banner rule as for slot 4; mergeData always receives the slot number minus one,
        // here 5 for data6.
        if (adParam.jsonValue6 != null) {
            params.put("int6", adParam.intValue6);
            if (dbParam.intValue6 != adParam.intValue6) {
                params.put("data6", adParam.jsonValue6.toJSONString());
            } else {
                // merge data
                String newData = mergeData(5, adParam.jsonValue6);
                params.put("data6", newData);
            }
        }
        if (adParam.jsonValue7 != null) {
            params.put("int7", adParam.intValue7);
            params.put("data7", adParam.jsonValue7.toJSONString());
        }
        // Banner slot 8 compares against dbParam.intValue8, which loadParams fills from the stored
        // int8 column.
        if (adParam.jsonValue8 != null) {
            params.put("int8", adParam.intValue8);
            if (dbParam.intValue8 != adParam.intValue8) {
                params.put("data8", adParam.jsonValue8.toJSONString());
            } else {
                // merge data
                String newData = mergeData(7, adParam.jsonValue8);
                params.put("data8", newData);
            }
        }
        if (adParam.jsonValue9 != null) {
            params.put("int9", adParam.intValue9);
            params.put("data9", adParam.jsonValue9.toJSONString());
        }
        if (adParam.jsonValue10 != null) {
            params.put("int10", adParam.intValue10);
            if (dbParam.intValue10 != adParam.intValue10) {
                params.put("data10", adParam.jsonValue10.toJSONString());
            } else {
                // merge data
                String newData = mergeData(9, adParam.jsonValue10);
                params.put("data10", newData);
            }
        }
        if (adParam.jsonValue11 != null) {
            params.put("int11", adParam.intValue11);
            params.put("data11", adParam.jsonValue11.toJSONString());
        }
        if (adParam.jsonValue12 != null) {
            params.put("int12", adParam.intValue12);
            if (dbParam.intValue12 != adParam.intValue12) {
                params.put("data12", adParam.jsonValue12.toJSONString());
            } else {
                // merge data
                String newData = mergeData(11, adParam.jsonValue12);
                params.put("data12", newData);
            }
        }

        // Web view slot 13 is written whole, like every odd slot from 3 to 19.
        if (adParam.jsonValue13 != null) {
            params.put("int13", adParam.intValue13);
            params.put("data13", adParam.jsonValue13.toJSONString());
        }
        if (adParam.jsonValue14 != null) {
            params.put("int14", adParam.intValue14);
            if (dbParam.intValue14 != adParam.intValue14) {
                params.put("data14", adParam.jsonValue14.toJSONString());
            } else {
                // merge data
                String newData = mergeData(13, adParam.jsonValue14);
                params.put("data14", newData);
            }
        }

        if (adParam.jsonValue15 != null) {
            params.put("int15", adParam.intValue15);
            params.put("data15", adParam.jsonValue15.toJSONString());
        }
        // Banner slot 16 merges through mergeData(15, …), which maps back to column data16.
        if (adParam.jsonValue16 != null) {
            params.put("int16", adParam.intValue16);
            if (dbParam.intValue16 != adParam.intValue16) {
                params.put("data16", adParam.jsonValue16.toJSONString());
            } else {
                // merge data
                String newData = mergeData(15, adParam.jsonValue16);
                params.put("data16", newData);
            }
        }

        if (adParam.jsonValue17 != null) {
            params.put("int17", adParam.intValue17);
            params.put("data17", adParam.jsonValue17.toJSONString());
        }
        if (adParam.jsonValue18 != null) {
            params.put("int18", adParam.intValue18);
            if (dbParam.intValue18 != adParam.intValue18) {
                params.put("data18", adParam.jsonValue18.toJSONString());
            } else {
                // merge data
                String newData = mergeData(17, adParam.jsonValue18);
                params.put("data18", newData);
            }
        }

        if (adParam.jsonValue19 != null) {
            params.put("int19", adParam.intValue19);
            params.put("data19", adParam.jsonValue19.toJSONString());
        }
        // Last banner slot; mergeData(19, …) maps back to data20, the highest column used.
        if (adParam.jsonValue20 != null) {
            params.put("int20", adParam.intValue20);
            if (dbParam.intValue20 != adParam.intValue20) {
                params.put("data20", adParam.jsonValue20.toJSONString());
            } else {
                // merge data
                String newData = mergeData(19, adParam.jsonValue20);
                params.put("data20", newData);
            }
        }

        // The blob JSON goes into blob1 here and is also handed to upsertWithBlob below as a
        // string.
        if (blobData != null) {
            params.put("blob1", blobData == null ? null : blobData.toJSONString());
        }
        // The save time in milliseconds goes into text2, which getSavedTime reads back.
        params.put("text2", System.currentTimeMillis());
        return upsertWithBlob(2, UserSession.getUserIdString(),
                params, blobData == null ? null : blobData.toJSONString());
    }

    /**
     * Merges the given queue data with the data stored for the same slot and
     * returns the JSON to store, or the given JSON when nothing is merged.
     */
    public static String mergeData(int which, JSONObject jsonValue) {
        // Only the banner indexes 1 and the odd values 3 to 19 map to a column, each to data
        // numbered which + 1; any other which leaves field null.
        String field = null;
        switch (which) {
            case 1:
                field = "data2";
                break;
            case 3:
                field = "data4";
                break;
            case 5:
                field = "data6";
                break;
            case 7:
                field = "data8";
                break;
            case 9:
                field = "data10";
                break;
            case 11:
                field = "data12";
                break;
            case 13:
                field = "data14";
                break;
            case 15:
                field = "data16";
                break;
            case 17:
                field = "data18";
                break;
            case 19:
                field = "data20";
                break;
        }
        // The incoming JSON is the default result, returned unchanged whenever no merge rule
        // applies.
        String newData = JsonUtils.toJson(jsonValue);
        Cursor cursor = queryRecord(2, String.valueOf(UserSession.userId));
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                JSONObject oldModel = DatabaseHelper.getJsonObject(cursor, field);
                // With nothing stored there is nothing to merge into, so the incoming JSON goes
                // back to the caller.
                if (oldModel == null)
                    return JsonUtils.toJson(jsonValue);
                // merge
                switch (which) {
                    // Index 1 never merges, so newData stays the incoming JSON.
                    case 1:
                        // nothing would happen
                        break;

                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                    case 15:
                    case 17:
                    case 19:
                        // The stored items are parsed twice: model0 stays as a fixed lookup list,
                        // while model2 is the working copy that gets edited and serialized.
                        ChatRequest model0 = new ChatRequest();
                        ResponseParser.fillBanner(oldModel, model0.queue = new ChatActionQueue());

                        ChatRequest model1 = new ChatRequest();
                        ResponseParser.fillBanner(jsonValue, model1.queue = new ChatActionQueue());

                        ChatRequest model2 = new ChatRequest();
                        ResponseParser.fillBanner(oldModel, model2.queue = new ChatActionQueue());

                        // If either the incoming or the stored queue has no items, there is
                        // nothing to combine and the incoming JSON is stored as is.
                        if (model1.queue.items == null || model1.queue.items.size() <= 0
                                || model0.queue.items == null || model0.queue.items.size() <= 0) {
                            return JsonUtils.toJson(jsonValue);
                        }

                        // Add mode appends incoming items whose id is absent from the stored list:
                        // stored [a, b] plus incoming [b, c] gives [a, b, c].
                        if (model1.queue.isAdd()) {
                            for (int i = 0; i < model1.queue.items.size(); i++) {
                                boolean found = false;
                                for (int j = 0; j < model0.queue.items.size(); j++) {
                                    // The lookup checks only model0, so two incoming items sharing
                                    // a new id are both appended.
                                    if (model1.queue.items.get(i).getId().equals(model0.queue.items.get(j).getId())) {
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    model2.queue.items.add(model1.queue.items.get(i));
                                }
                            }
                            // The result is the serialized model2 wrapper, not just its queue.
                            newData = JsonUtils.toJson(model2);
                        } else if (model1.queue.isUpdate()) {
                            // Update mode swaps each matching stored item for the incoming one at
                            // the end of the list: stored [a, b, c] with incoming [a] gives [b, c,
                            // a]. Incoming ids with no stored match are not added.
                            for (int i = 0; i < model1.queue.items.size(); i++) {
                                // Walking j downward keeps removals from shifting indexes not yet
                                // visited and never reaches the item just appended at the end.
                                for (int j = model2.queue.items.size() - 1; j >= 0; j--) {
                                    if (model1.queue.items.get(i).getId().equals(model2.queue.items.get(j).getId())) {
                                        model2.queue.items.remove(j);
                                        model2.queue.items.add(model1.queue.items.get(i));
                                    }
                                }
                            }
                            newData = JsonUtils.toJson(model2);
                        } else if (model1.queue.isDelete()) {
                            // Delete mode removes every stored item whose id appears in the
                            // incoming list: stored [a, b, c] with incoming [b] gives [a, c].
                            for (int i = 0; i < model1.queue.items.size(); i++) {
                                for (int j = model2.queue.items.size() - 1; j >= 0; j--) {
                                    if (model1.queue.items.get(i).getId().equals(model2.queue.items.get(j).getId())) {
                                        model2.queue.items.remove(j);
                                    }
                                }
                            }
                            newData = JsonUtils.toJson(model2);
                        }

                        // When the incoming queue is in none of the three modes, newData still
                        // holds the incoming JSON.
                        break;

                    default:
                        return null;
                }
            }
        } catch (Exception ex) {
            // Errors are logged and the incoming JSON is returned.
            AppLogs.logException(ex);
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return newData;
    }

    /**
     * Returns only the stored versions for slots 3 to 20, or null when no row exists; saveParams
     * uses these to decide between replace and merge.
     */
    public static AdParam loadParams() {
        AdParam obj = null;
        Cursor cursor = queryRecord(2, String.valueOf(UserSession.userId));
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                obj = new AdParam();

                // int2 is not read, so intValue2 keeps its default. Versions are read as text and
                // parsed, with 0 when a value is missing or does not parse.
                obj.intValue3 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int3")), 0);
                obj.intValue4 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int4")), 0);
                obj.intValue5 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int5")), 0);
                obj.intValue6 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int6")), 0);
                obj.intValue7 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int7")), 0);
                obj.intValue8 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int8")), 0);
                obj.intValue9 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int9")), 0);
                obj.intValue10 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int10")), 0);
                obj.intValue11 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int11")), 0);
                obj.intValue12 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int12")), 0);
                obj.intValue13 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int13")), 0);
                obj.intValue14 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int14")), 0);
                obj.intValue15 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int15")), 0);
                obj.intValue16 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int16")), 0);
                obj.intValue17 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int17")), 0);
                obj.intValue18 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int18")), 0);
                obj.intValue19 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int19")), 0);
                obj.intValue20 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int20")), 0);
            }
        } catch (Exception e) {
            // A partly read object is discarded, and saveParams then falls back to an empty
            // AdParam.
            obj = null;
            AppLogs.logException(e);
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return obj;
    }

    /**
     * Returns the save time in milliseconds that saveParams wrote to text2, or 0 when there is no
     * stored row.
     */
    public static long getSavedTime() {
        long time = 0;
        Cursor cursor = queryRecord(2, UserSession.getUserIdString());
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                time = StringUtils.parseLong(cursor.getString(cursor.getColumnIndex("text2")));
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        DatabaseHelper.closeCursor(cursor);
        return time;
    }

    public static ChatRequest loadDataItem(int which) {
        ChatRequest data = null;
        String field = null;
        // which runs from 1 to 19 and maps to column data numbered which + 1, matching the slot
        // numbering used in saveParams.
        switch (which) {
            case 1:
                field = "data2";
                break;
            case 2:
                field = "data3";
                break;
            case 3:
                field = "data4";
                break;
            case 4:
                field = "data5";
                break;
            case 5:
                field = "data6";
                break;
            case 6:
                field = "data7";
                break;
            case 7:
                field = "data8";
                break;
            case 8:
                field = "data9";
                break;
            case 9:
                field = "data10";
                break;
            case 10:
                field = "data11";
                break;
            case 11:
                field = "data12";
                break;
            case 12:
                field = "data13";
                break;
            case 13:
                field = "data14";
                break;
            case 14:
                field = "data15";
                break;
            case 15:
                field = "data16";
                break;
            case 16:
                field = "data17";
                break;
            case 17:
                field = "data18";
                break;
            case 18:
                field = "data19";
                break;
            case 19:
                field = "data20";
                break;
        }
        Cursor cursor = queryRecord(2, String.valueOf(UserSession.userId));

        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // The result stays null when the stored column holds no JSON object.
                JSONObject model = DatabaseHelper.getJsonObject(cursor, field);
                if (model != null) {
                    switch (which) {
                        // Index 1 is the splash config, parsed as a link item into a
                        // ConfigItemSmall.
                        case 1: {
                            data = new ChatRequest();
                            data.target = new ConfigItemSmall();
                            ResponseParser.parseLinkItem(model, data.target);
                        }
                        break;

                        case 2:
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                        case 14:
                        case 16:
                        // Even indexes are web view configs, parsed into a ConfigItemLarge.
                        case 18: {
                            data = new ChatRequest();
                            data.largeItem = new ConfigItemLarge();
                            ResponseParser.parseModelItem(model, data.largeItem);
                        }
                        break;

                        case 3:
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                        case 13:
                        case 15:
                        case 17:
                        // Odd indexes from 3 are banner queues, read with the same fillBanner
                        // parsing that mergeData uses, so merged lists come back through here.
                        case 19: {
                            data = new ChatRequest();
                            data.queue = new ChatActionQueue();
                            ResponseParser.fillBanner(model, data.queue);
                        }
                        break;

                        default:
                            return null;
                    }
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        } finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return data;
    }
}
