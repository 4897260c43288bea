/*
 * An editor for a list of vote options, in which voteList supplies the rows of a RecyclerView
 * through VoteListEditAdapter. The add button appends blank options up to maxCount and then
 * focuses the new row, and each row's delete icon removes that row. Before the list is used,
 * getVoteInfoList checks that it has at least two options and no blank text, and reports problems
 * through dialogs. Edits made here to voteList are followed by notifyDataSetChanged so the rows
 * match the list.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.list.SortOption;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.adapter.widget.VoteListEditAdapter;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class VoteEditLayout extends LinearLayout
{
	/**
	 * Public and handed to the adapter at creation; addVote, clearVotes and row deletion edit it
	 * directly.
	 */
	public List<SortOption> voteList;
	private View rootView;
	private RecyclerView recyclerView;
	private VoteListEditAdapter adapter;
	private Context context;
	RelativeLayout addButton;
	private LinearLayoutManager layoutManager;
	/**
	 * Upper limit on the number of options, 6 by default; setMaxCount accepts only values above 1.
	 */
	private int maxCount = 6;

	public VoteEditLayout(Context paramContext)
	{
		this(paramContext, null);
	}

	public VoteEditLayout(Context paramContext, @Nullable AttributeSet paramAttributeSet)
	{
		this(paramContext, paramAttributeSet, 0);
	}

	/**
	 * Listeners are bound after initViews because they use addButton and adapter.
	 */
	public VoteEditLayout(Context paramContext, @Nullable AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		context = paramContext;
		initViews();
		bindListeners();
	}

	private void bindListeners()
	{
		View.OnClickListener addClickListener = new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				if (paramView.getId() == R.id.add_btn && addVote())
				{
					// Waits 200 ms so the new row can be laid out before its EditText is looked up
					// and focused.
					paramView.postDelayed(new Runnable()
					{
						public void run()
						{
							setPostionInputFoucs(voteList.size() - 1);
						}
					}, 200L);
				}
			}
		};
		addButton.setOnClickListener(addClickListener);
		adapter.setOnItemChildClickListener(itemChildClickListener);
	}

	private void initViews()
	{
		rootView = View.inflate(context, R.layout.view_vote_edit_layout, this);
		addButton = ((RelativeLayout) rootView.findViewById(R.id.add_btn));
		recyclerView = ((RecyclerView) rootView.findViewById(R.id.vote_recycleview));
		voteList = new ArrayList<>();
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new VoteListEditAdapter(voteList);
		adapter.openLoadAnimation();
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Stops without changing focus when the row's view or its EditText cannot be found.
	 */
	private void setPostionInputFoucs(int paramInt)
	{
		if (recyclerView.getChildViewHolder(recyclerView.getChildAt(paramInt)) == null)
			return;
		View localView = layoutManager.findViewByPosition(paramInt);
		if (localView == null)
			return;
		EditText localEditText = (EditText)localView.findViewById(R.id.text_editVote);
		if (localEditText == null)
			return;
		localEditText.requestFocus();
	}

	/**
	 * New options start with empty text and mode 0. At the limit, a tip dialog is shown and false
	 * is returned, which also keeps the add button from moving focus.
	 */
	public boolean addVote()
	{
		if (voteList.size() < maxCount)
		{
			SortOption localSortOption = new SortOption();
			localSortOption.text = "";
			localSortOption.mode = 0;
			voteList.add(localSortOption);
			adapter.notifyDataSetChanged();
			return true;
		}
		String str = ResUtils.formatResString(R.string.toast_vote_max, new Object[0]);
		Dialogs.showTipDialog(context, str);
		return false;
	}

	/**
	 * Notifies the adapter only when something was actually removed.
	 */
	public void clearVotes()
	{
		if ((voteList != null) && (voteList.size() > 0))
		{
			voteList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public int getVoteCount()
	{
		if (voteList == null)
			return 0;
		return voteList.size();
	}

	/**
	 * Zero options is allowed and returns the empty list, while a single option shows the
	 * minimum-count message and returns null. Otherwise the first option with empty text gets a
	 * tip and focus, and null is returned, so callers must treat null as a failed check. On
	 * success, voteList itself is returned.
	 */
	public List<SortOption> getVoteInfoList()
	{
		int i = voteList.size();
		if (i <= 0)
			return voteList;
		if (i < 2)
		{
			Dialogs.showMessage(context, R.string.toast_vote_min);
			return null;
		}
		for (int j = 0;j<i;j++)
		{
			if (!(StringUtils.isEmpty(voteList.get(j).text)))
				continue;
			Dialogs.showTipDialog(context, ResUtils.formatResString(R.string.vote_error, new Object[0]));
			setPostionInputFoucs(j);
			return null;
		}
		return voteList;
	}

	/**
	 * Adds at most the smaller of paramInt and maxCount blank options. If options are already
	 * present, addVote refuses once the cap is reached and shows its tip for each refused call.
	 */
	public void setDefaultVoteList(int paramInt)
	{
		for (int i = 0;i<paramInt && i<maxCount;i++)
			addVote();

	}

	/**
	 * Values of 1 or less are ignored, which keeps the previous limit.
	 */
	public void setMaxCount(int paramInt)
	{
		if (paramInt <= 1)
			return;
		this.maxCount = paramInt;
	}

	public void setVoteInfo(List<SortOption> paramList)
	{
		if (paramList == null)
			return;
		// Appends the options through the adapter's addData.
		adapter.addData(paramList);
	}

	/**
	 * Replaces the adapter's data in place and redraws it; a null argument or null adapter data
	 * leaves everything unchanged.
	 */
	public void setVoteNowData(List<SortOption> paramList)
	{
		if (paramList == null)
			return;
		List<SortOption> localList = adapter.getData();
		if (localList == null)
			return;
		localList.clear();
		if (paramList.size() > this.maxCount)
			localList.addAll(paramList.subList(0, this.maxCount - 1));
		else
			localList.addAll(paramList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Built in a field initializer, so it already exists when the constructor body calls
	 * bindListeners. The clicked position is used directly as an index into voteList.
	 */
	private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener()
	{
		public void onItemChildClick(BaseQuickAdapter paramBaseQuickAdapter, View paramView, int paramInt)
		{
			if (paramView.getId() == R.id.iv_deleteItem && voteList != null)
			{
				voteList.remove(paramInt);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
