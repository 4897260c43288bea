/*
 * A TableLayout holding one TableRow of SettingItemViewItem cells built from a list of
 * ItemViewInfo, with setters that reach a cell by its code. setItems copies listener into each
 * cell at build time, so listener must be set before setItems for taps to be reported.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.callback.CodeCallback;

import com.torleto.client.list.ItemViewInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SettingItemView extends TableLayout {


    public Context context ;

    /**
     * Cells by item code, in insertion order. With duplicate codes both cells are shown, but only
     * the later one is reachable here.
     */
    LinkedHashMap<Integer, SettingItemViewItem> itemMap = null ;

    public CodeCallback listener = null;

    public SettingItemView(Context ctx) {
        super(ctx);

        context = ctx ;

        setOrientation(LinearLayout.HORIZONTAL);

    }

    /**
     * Replaces all rows with a single row. A null list only clears the views and keeps the
     * previous itemMap. info.gravity is passed to bind as the icon resource and info.flag as the
     * no-padding switch.
     */
    public void setItems(ArrayList<ItemViewInfo> itemInfoList) {
        removeAllViews();

        if(itemInfoList != null){
            TableRow buttonRow = new TableRow(context);

            itemMap = new LinkedHashMap<Integer, SettingItemViewItem>(itemInfoList.size());
            for(int i=0;i<itemInfoList.size();i++){
                ItemViewInfo info = itemInfoList.get(i);

                SettingItemViewItem item = new SettingItemViewItem(context);
                item.itemId = info.code;
                item.listener = listener;
                item.bind(info.title,info.gravity,info.flag);

                itemMap.put(item.itemId,item) ;
                buttonRow.addView(item);
            }

            addView(buttonRow);
        }
    }

    public SettingItemView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx ;

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setItemTipsVisible(int itemId,boolean visible){
        if(itemMap != null && itemMap.size() > 0 && itemMap.containsKey(itemId)){
            itemMap.get(itemId).setItemTips(visible);
        }
    }

    /**
     * Any exception from the cell is caught and dropped, and an unknown id does nothing.
     */
    public void setItemContext(int itemId,String text){
        if(itemMap != null) {
            try {
                if (itemMap.containsKey(itemId)) {
                    itemMap.get(itemId).setContext(text);
                }
            }catch(Exception e){

            }
        }
    }

    public void setItemContextColor(int itemId,int color){
        if(itemMap != null) {
            try {
                if (itemMap.containsKey(itemId)) {
                    itemMap.get(itemId).setContextColor(color);
                }
            }catch(Exception e){

            }
        }
    }
}
