package com.torleto.client.widget.ImageSelect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Pop-up list of the image folders, shown over the grid above its bottom bar (anchor height).
 */
public class FolderPopup extends PopupWindow {
    public interface FolderItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private final ListView listView;
    private FolderItemClickListener listener;

    public FolderPopup(Context context, BaseAdapter adapter) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null)
                    listener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setOnItemClickListener(FolderItemClickListener listener) {
        this.listener = listener;
    }

    /** Leaves room for the bottom bar of the grid under the list. */
    public void setAnchorHeight(int height) {
        listView.setPadding(0, 0, 0, height);
        listView.setClipToPadding(false);
    }

    public void setPosition(int position) {
        listView.setSelection(position);
    }
}
