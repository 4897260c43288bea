/*
 * Hosts a three-column GridView of selected media for upload, backed by selectList through
 * ImageSelectAdapter. The list always starts with one entry whose autoPlay flag is true, which
 * acts as the add tile rather than real media. Tapping it, or the adapter's add code, opens the
 * image picker activity through a lazily created ImageSelectSession. The picker result is merged
 * back into selectList in onActivityResult. ensureAdapter and setActivity must be called before
 * the picker can open, and the host activity must forward onActivityResult. Each change to the
 * list is reported to the TripleCallback with code 9102.
 */
package com.torleto.client.widget.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import app.callback.CodeCallback;
import app.callback.TripleCallback;

import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.adapter.ImageSelectAdapter;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;

import java.util.ArrayList;

/**
 * 媒体数据列表容器
 */

public class UploadImageListLayout extends FrameLayout {
    /**
     * Stays null until ensureAdapter runs; onActivityResult and the click handlers dereference it,
     * so they rely on that call.
     */
    private ImageSelectAdapter adapter;
    /**
     * The same list instance is shared with the adapter and the selection helpers, so changes here
     * show up in the grid after notifyDataSetChanged.
     */
    private ArrayList<MediaSettings> selectList;
    private GridView gridView;
    /**
     * Passed to the adapter when it is built and to the picker session when it is first created.
     */
    private int maxCount = 5;
    /**
     * Created on the first picker launch and reused afterwards, so earlier picks carry into the
     * next launch until clearUnselected resets it.
     */
    private ImageSelectSession pickSession;
    TripleCallback listener = null;
    private Activity activity;
    private Context context;

    public UploadImageListLayout(Context context) {
        super(context);
        this.context = context;
        initGridView();
    }

    public UploadImageListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initGridView();
    }

    public UploadImageListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initGridView();
    }

    private void initGridView() {
        GridView imageGrid = new GridView(context);
        this.gridView = imageGrid;

        // Margins are 4 scaled units on the left, right and top only; the bottom edge has none.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        int m = ScreenUtils.scale(4);
        params.leftMargin = m;
        params.rightMargin = m;
        params.topMargin = m;
        imageGrid.setFadingEdgeLength(0);
        imageGrid.setSmoothScrollbarEnabled(true);
        imageGrid.setSoundEffectsEnabled(true);
        // A zero cache colour hint is transparent, so the grid does not paint an opaque background
        // while scrolling.
        imageGrid.setCacheColorHint(0);
        imageGrid.setHorizontalSpacing(ScreenUtils.scale(6));
        imageGrid.setVerticalSpacing(ScreenUtils.scale(10));
        addView(imageGrid, params);
    }

    /**
     * The null check makes this idempotent: repeated ensureAdapter calls never rebuild the list or
     * rebind listeners.
     */
    private void initAdapter() {
        if (null == adapter) {
            selectList = new ArrayList<>(5);
            // This autoPlay entry is the add tile; getSelectCount and getUserSelectList assume
            // exactly one such entry is present.
            MediaSettings media = new MediaSettings();
            media.autoPlay = true;
            selectList.add(media);
            adapter = new ImageSelectAdapter(context, selectList);
            gridView.setNumColumns(3);
            adapter.maxCount = maxCount;
            gridView.setAdapter(adapter);

            setupListeners();
        }
    }

    private void setupListeners() {
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaSettings data = adapter.getItem(position);
                // Only the add tile reacts to a grid click; taps on real media items do nothing
                // here.
                if(data.autoPlay) {
                    openImagePicker();
                    return;
                }

            }
        });

        adapter.setListener(new CodeCallback() {
            @Override
            public void onCode(int what, Object o) {
                if (what == 0) { //add
                    openImagePicker();
                } else if (what == 1) { //remove
                    // The adapter reports the position as a boxed Integer, which is unboxed here;
                    // a non-Integer payload would throw ClassCastException.
                    int pos = (int) o;
                    MediaSettings _media = adapter.getItem(pos);
                    if (_media != null) {
                        // Removing the add tile is refused, which keeps the list non-empty and the
                        // picker reachable.
                        if(_media.autoPlay){
                            return;
                        }
                        selectList.remove(pos);
                        adapter.notifyDataSetChanged();
                        if (null != listener ) {
                            listener.onTriple(9102, null, null, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Public entry point that builds the adapter on first use; call it before the user interacts
     * or before onActivityResult is forwarded.
     */
    public void ensureAdapter(){
        initAdapter();
    }

    public TripleCallback getListener() {
        return listener;
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int column = ScreenUtils.screenWidth/ScreenUtils.scale(106);
    }

    /**
     * The one add tile is excluded from the count: four entries give 3, while an absent list or a
     * lone tile gives 0.
     */
    public int getSelectCount(){
        return null ==selectList || selectList.size() <=1 ?0:selectList.size()-1;
    }

    /**
     * Returns null both when nothing exists and when only the add tile exists. Otherwise it
     * returns the live list, add tile included, not a copy.
     */
    public ArrayList<MediaSettings> getUserSelectList(){
        if (null == selectList ||selectList.size() <=0) {
            return null;
        }
        if(selectList.size() ==1 && selectList.get(0).autoPlay){
            return null;
        }
        return selectList;
    }

    /**
     * The adapter is refreshed only when the value actually changes, which avoids a needless
     * redraw.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        if(null !=adapter)
        {
            if(adapter.maxCount !=maxCount) {
                adapter.maxCount = maxCount;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requires setActivity to have been called, since the launch goes through that activity.
     */
    void openImagePicker() {

        if (pickSession == null) {
            // A fresh session starts empty. An existing session that already holds picks is first
            // reconciled against the current selectList by the helper.
            pickSession = ImageSelectHelper.createMultiSelect(maxCount);
            pickSession.clearSelected();
        } else if (pickSession.getSelectedCount() > 0) {
            ImageSelectHelper.pruneSelection(selectList, pickSession);
        }

        Intent intent = new Intent(context, ImageSelectGridActivity.class);
        // The picker activity receives only the session key, so both sides share selection state
        // through that session rather than through the Intent.
        intent.putExtra("pick_instance_id", pickSession.getKey());

        // Request code 170 is the value onActivityResult checks before merging.
        activity.startActivityForResult(intent, 170);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 1004 is handled; any other result code, including a cancel, is ignored
        // silently.
        if (resultCode == 1004) {
            if(null !=data && requestCode == 170) {
                // The grid is refreshed only when the merge reports a change, but the listener
                // below is notified in either case.
                if (ImageSelectHelper.mergeSelection(selectList, pickSession)) {
                    adapter.notifyDataSetChanged();
                }
                if (null != listener ) {
                    listener.onTriple(9102, null, null, null);
                }
            } else {
                // Reached when the result code matches but data is null or the request code is not
                // 170.
                Toast.makeText(activity, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 清除选择项
     */
    public void clearUnselected(){

        // Removes every non-add entry while keeping the add tile, so the grid falls back to its
        // initial state.
        if(null !=selectList){
            int len = selectList.size();
            for (int i = 0; i < len; ++i) {
                if (!selectList.get(i).autoPlay) {
                    // After a removal, the next element shifts into index i, so i and len are both
                    // stepped back. For example, [A, B, tile] removes A at i = 0, then B again at
                    // i = 0, and stops with [tile].
                    selectList.remove(i);
                    --i;
                    --len;
                }
            }
            if(null !=adapter){
                adapter.notifyDataSetChanged();
            }
        }


        // Resetting the session keeps earlier picks from being merged back on the next picker
        // launch.
        if(null !=pickSession){
            pickSession.reset();
        }
        // Fires even when selectList was null, so listeners may be notified without any change.
        if (null != listener ) {
            listener.onTriple(9102, null, null, null);
        }
    }
}
