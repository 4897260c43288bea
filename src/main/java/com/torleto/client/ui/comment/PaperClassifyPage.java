/*
 * Shows the stored categories in a vertical list and returns the tapped one to the calling
 * activity. init builds the views first, then reads the currently chosen id from the intent, then
 * loads the list. That order matters because the adapter is created with that id and is attached
 * to the RecyclerView found during view setup. A tap sends the chosen entry's startTime and title
 * back as an OK result and closes the activity.
 */
package com.torleto.client.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.storage.ListFileStore;
import com.torleto.client.entity.timing.TimeRange;
import com.torleto.client.ui.adapter.paper.PaperClassifySelectAdapter;
import com.torleto.client.ui.RecyclerViewDividers;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;

import java.util.ArrayList;

public class PaperClassifyPage extends ClientPage {

	//RCV view
	private RecyclerView recyclerView;
	//adapter
	private PaperClassifySelectAdapter adapter;

	/**
	 * Replaced as a whole by loadClassifies; adapter positions index straight into this list.
	 */
	private ArrayList<TimeRange> classifies = new ArrayList<>();

	private long classifyId = 0;

	/***
	 * 构造方法
	 */
	public PaperClassifyPage(BaseActivity activity) {
		super(activity);

	}

	/**
	 * 加载分类
	 */
	private void loadClassifies()
	{
		// The adapter and the click handler both read this.classifies, so a tapped position always
		// refers to the entry shown at that row.
		this.classifies = ListFileStore.loadFinePushCategories();

		this.adapter = new PaperClassifySelectAdapter(this.classifies, this.classifyId);
		recyclerView.setAdapter(this.adapter);
		//绑定监听器
		this.adapter.setOnItemClickListener(itemClickListener);


	}


	//初始化界面
	private void initViews() {

		this.inflateLayout(R.layout.page_paper_classify_select);

		recyclerView = (RecyclerView)findView(R.id.recycle_screens);
		//标题
		TextView title2 = (TextView) findView(R.id.txt_title);
		title2.setText(R.string.paper_classify_select);

		LinearLayoutManager layout = new LinearLayoutManager(getActivity());
		//设置
		this.recyclerView.setLayoutManager(layout);
		//分割
		RecyclerViewDividers.addDivider(this.recyclerView, true);

	}

	@Override
	public void init(Object args) {
		this.initViews();
		//加载数据
		this.classifyId = getIntent().getLongExtra("", 0);

		this.loadClassifies();

	}


	/**
	 *  条目点击事件
	 */
	private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			// Only a position inside the list returns a result; any other position leaves the page
			// open.
			for (int index = 0; index < PaperClassifyPage.this.classifies.size(); index++) {
                if (position == index) {
                	PaperClassifyPage.this.returnSelected(classifies.get(index));
                	return;
                }
            }

		}
	};

	/**
	 * 设置返回值
	 */
	private void returnSelected(TimeRange info)
	{
		Intent intent = new Intent();
		// The category id travels as the entry's startTime under the same key init reads, and the
		// publish page reads it back under that key for request code 177.
		intent.putExtra("", info.startTime);
		intent.putExtra("name", info.title);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}





}
