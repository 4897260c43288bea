/*
 * A header row that shows string tags in a horizontal list with one selected at a time, plus an
 * edit icon that opens the personality tag screen. setTagData builds the adapter and selects the
 * first tag. Each click from the adapter updates the selected index and forwards the position,
 * with code 1, to the listener set by setItemListener. That listener must be set before any tag is
 * clicked.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.ui.adapter.widget.SelectTextViewAdapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.dravirix.packet.R;

import java.util.List;

public class SelectTagHeaderLayout extends LinearLayout {
    private Context context;
    private RecyclerView recyclerView;
    private SelectTextViewAdapter adapter;
    TripleCallback itemListener = null;
    /**
     * Stays -1 until setTagData runs; after that it holds the index of the highlighted tag.
     */
    private int selectedIndex = -1;

    TripleCallback itemClickListener = new TripleCallback() {
        @Override
        public void onTriple(int code, Object param1, Object param2, Object param3) {
            // param1 carries the clicked position as a boxed Integer. The adapter's code, param2
            // and param3 are ignored, and the listener receives only the position.
            selectedIndex = (int) param1;
            adapter.setSelectedPosition(selectedIndex);
            itemListener.onTriple(1, param1, null, null);
        }
    };

    public int getSelectItem() {
        return selectedIndex;
    }

    public void setItemListener(TripleCallback itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Replaces the adapter on every call and resets the selection to 0 whatever the size of datas,
     * so getSelectItem returns 0 even for an empty list.
     */
    public void setTagData(List<String> datas) {
        adapter = new SelectTextViewAdapter(context, datas);
        adapter.setCompactPadding(false);
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        selectedIndex = 0;
        adapter.setSelectedPosition(selectedIndex);
    }

    public SelectTagHeaderLayout(Context context) {
        super(context);
        initView(context);
    }

    public SelectTagHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectTagHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // View.inflate with this as the root attaches the layout's content to this layout.
        View rootView = View.inflate(context, R.layout.layout_select_tag, this);
        recyclerView = rootView.findViewById(R.id.select_layout_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        setupClickListener();
    }


    private void setupClickListener() {
        View.OnClickListener iconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.select_layout_edit) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPersonalityTag, context,
                            IntentFactory.intentModelTags(1, 15));

                }
            }
        };
        findViewById(R.id.select_layout_edit).setOnClickListener(iconClickListener);
    }
}
