/*
 * Extra request data on top of ParamsBase: a name, description, tag, two JSON payloads, numeric
 * fields and a list of sort options. itemsToJson turns the options into a JSON array string for
 * sending.
 */
package com.torleto.client.model.param;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.list.SortOption;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.platform.tools.AppLogs;

import java.util.List;

public class ExtraParams extends ParamsBase {
    public String name;
    /**
     * Both JSON payloads are held as given, and their getters return those same objects.
     */
    public JSON json;
    public JSON extraJson;
    public List<SortOption> items;
    public String desc;
    public String tag;
    public int num;
    public int code;
    public long time;
    public int flag;
    public PoiWrapper payInfo = null;

    public void setJson(JSON json){
        this.json = json;
    }

    public void setTime(long time){this.time = time;}

    public void setName(String name){this.name = name;}

    public String getName() {
        return name;
    }

    public String getDesc(){
        return desc;
    }

    public int getNum(){return num;}

    public long getTime(){return time;}

    public JSON getJson() {
        return json;
    }

    public int getFlag(){return flag;}

    public JSON getExtraJson(){return extraJson;}

    public int getCode(){return code;}

    /**
     * Builds an array of {"text", "count"} objects in list order; a null or empty list yields
     * "[]". An item whose put fails is logged and left out, while the remaining items still go in.
     */
    public String itemsToJson(){
        JSONArray jsonArray = new JSONArray();
        if(items != null && items.size() > 0){
            for(SortOption option: items){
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
    /**
     * Only flag 1 counts: 0, 2 or -1 all give false.
     */
    public boolean isFlagged(){return flag == 1;}

    public void setNum(int num){this.num = num;}

    public void setExtraJson(JSON json){
        extraJson = json;
    }

    public void setFlag(int flag){this.flag = flag;}
}
