package com.torleto.client.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.json.JsonUtils;

import com.torleto.client.R;
import com.torleto.client.list.SortOption;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.widget.VoteEditLayout;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;

import java.util.List;

/**
 * Edits a list of vote options and returns them to the caller as JSON. The maximum count comes
 * from the "max" extra (6 by default). The starting options come from the "list" extra. The add
 * view submits the options, the delete view asks before clearing them, and the header finishes
 * without setting a result.
 */
public class VoteEditPage extends DialogBaseController {
    private TextView addButton;
    private TextView confirmButton;
    private VoteEditLayout voteLayout;

    /**
     * Default maximum, kept when the intent has no "max" extra.
     */
    int maxCount = 6;

    private void loadInitialData() {
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("max", maxCount);
        voteLayout.setMaxCount(maxCount);

        String list = getActivity().getIntent().getStringExtra("list");
        // A missing or empty string falls back to two default option rows.
        if (list == null || list.isEmpty()) {
            voteLayout.setDefaultVoteList(2);
            return;
        }
        List<SortOption> voteInfos = JsonUtils.parseList(list, SortOption.class);
        // A parse that gives null or an empty list also falls back to two default rows.
        if (voteInfos == null || voteInfos.size() <= 0) {
            voteLayout.setDefaultVoteList(2);
            return;
        }

        voteLayout.setVoteNowData(voteInfos);
    }

    /**
     * Sets RESULT_OK with the options as JSON under "list" and finishes. When the layout returns a
     * null list, nothing happens and the page stays open.
     */
    private void submitResult() {
        List<SortOption> voteInfoList = voteLayout.getVoteInfoList();
        if (voteInfoList != null) {
            Intent intent = new Intent();
            String json = voteInfoList == null ? "" : JsonUtils.toJson(voteInfoList);
            intent.putExtra("list", json);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add:
                        submitResult();
                        break;
                    case R.id.delete:
                        // The confirmation dialog appears only when at least one vote exists. With
                        // zero votes the tap does nothing.
                        if (voteLayout.getVoteCount() > 0) {
                            getProgressDialog().setBodyTextRes(R.string.simple_vote_delete_all_vote_items);
                            getProgressDialog().setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                                @Override
                                public void onPick(DialogPick pick, SelectDialog2 dialog, Object code, Object extra) {
                                    if (pick.equals(DialogPick.ok)) {
                                        resetVotes();
                                    }
                                }
                            });
                            getProgressDialog().show();
                        }
                        break;
                    case R.id.header:
                        // Finishes without setResult, so the caller gets no "list" extra.
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        };
        // confirmButton is the delete view, so it reaches the delete branch, while addButton
        // submits.
        addButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        findViewById(R.id.header).setOnClickListener(clickListener);
    }

    private void initViews() {
        addButton = (TextView) findViewById(R.id.add);
        voteLayout = (VoteEditLayout) findViewById(R.id.vote_edit);
        confirmButton = (TextView) findViewById(R.id.delete);
    }

    public VoteEditPage(BaseActivity activity) {
        super(activity);
    }

    public void resetVotes() {
        voteLayout.clearVotes();
    }

    @Override
    public void init(Object params) {
        setContentView(R.layout.vote_edit_page);
        initViews();
        loadInitialData();
        bindClicks();
    }

}
