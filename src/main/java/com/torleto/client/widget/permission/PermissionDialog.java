/*
 * Shows a dialog that lists PermissionInfo entries in a RecyclerView and reports its closing to a
 * TripleCallback. The constructor inflates the layout once and wires up the list and the cancel
 * text. Callers then pass items with setItems and a listener with setListener, and only after that
 * call show. show builds a fresh adapter from the current items, or cancels at once when there are
 * none. Each path through cancel sends code 1 to the listener before the dialog closes.
 */
package com.torleto.client.widget.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.list.PermissionInfo;
import com.torleto.client.widget.dialog.BaseDialog;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.dravirix.packet.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private TextView cancelView;
    private PermissionItemAdapter adapter;
    private List<PermissionInfo> items;
    private RelativeLayout rootView = null;
    private TripleCallback listener;
    private Context dialogContext;

    /**
     * The root view is inflated here rather than in onCreate, so onCreate only has to attach it as
     * content.
     */
    public PermissionDialog(Context context) {
        super(context);
        this.items = new ArrayList<>();
        this.dialogContext = context;
        if (this.rootView == null) {
            this.rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.seat_list20, null);
            this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.dialogContext);
            // Dividers are drawn only between rows, because the first and last ones are switched
            // off below.
            DividerItemDecoration decoration = new DividerItemDecoration( this.dialogContext, 1);
            decoration.setDrawFirstDivider(false);
            decoration.setDrawLastDivider(false);
            this.recyclerView.addItemDecoration(decoration);
            this.recyclerView.setLayoutManager(layoutManager);

            this.cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
            setupListeners();
        }
    }

    private void setupListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        cancel();
                        break;
                    default:
                        break;
                }
            }
        };
        cancelView.setOnClickListener(clickListener);
    }

    /**
     * A null or empty list cancels the dialog instead of showing an empty one. Otherwise a new
     * adapter replaces any earlier one, so items set after a previous show appear.
     */
    private void updateAdapter() {
        if(items != null && items.size() > 0) {
            adapter = new PermissionItemAdapter(items);
            recyclerView.setAdapter(adapter);
        }else{
            cancel();
        }
    }

    /**
     * Stores the caller's list itself; it is read only when show runs.
     */
    public void setItems(List<PermissionInfo> items) {
        this.items = items;
    }

    public void setListener(TripleCallback l) {
        this.listener = l;
    }

    @Override
    public void cancel() {
        this.listener.onTriple(1,null,null,null);
        super.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(this.rootView);
    }

    @Override
    public void show() {
        updateAdapter();
        // Tapping outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
