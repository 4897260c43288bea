/*
 * Room-detail data extended with paging, a subtitle, a location wrapper and topic post fields,
 * plus two writers that serialise the inherited keyword and user lists to JSON array strings.
 */
package com.torleto.client.model.param;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.list.SortOption;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;

public class ListParams extends RoomDetail {
    public int pageCount;
    public String subtitle;
    public PoiWrapper paper;

    /** The user's birthday, sent as userBirthday with a topic post. */
    public String title;
    /** A topic post's title, from the publish page's title field. */
    public String content;
    /** The publish options picked on the topic publish page: recommend (0) and original (1). */
    public int flagOption0;
    public int flagOption1;

    /**
     * keywords is created empty here, so a fresh instance's toJsonStringList gives "[]"; subtitle
     * starts as "" and paper as null.
     */
    public ListParams(){
        pageCount = 0;
        subtitle  = "";
        paper = null;
        keywords = new ArrayList<>(3);
    }

    /**
     * Each keyword goes in as a plain string in list order; a null or empty list gives "[]".
     */
    public String toJsonStringList(){
        JSONArray jsonArray = new JSONArray();
        if(keywords != null && keywords.size() > 0){
            for(String keyword: keywords){
                try{
                    jsonArray.add(keyword);
                }
                catch (JSONException e){
                    AppLogs.logException(e);
                }
            }
        }

        return jsonArray.toJSONString();
    }

    /**
     * Each user option becomes a {"text", "count"} object in list order; a failing item is logged
     * and skipped, and a null or empty list gives "[]".
     */
    public String toJsonCountList(){
        JSONArray jsonArray = new JSONArray();
        if(users != null && users.size() > 0){
            for(SortOption option: users){
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", option.text);
                    jsonObject.put("count", option.count);
                    jsonArray.add(jsonObject);
                }
                catch (JSONException e){
                    AppLogs.logException(e);
                }
            }
        }

        return jsonArray.toJSONString();
    }
}
