/*
 * Lists coterie topics read from the local ListFileStore and highlights the one whose number
 * matches the intent's "id" extra. Tapping a row sets an OK result carrying that topic's number
 * and label, then closes the activity. init sets up the RecyclerView before loadTopics, because
 * loadTopics attaches the adapter to it.
 */
package com.torleto.client.ui.coterie.topic;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.entity.room.detail.Badge;
import com.torleto.client.storage.ListFileStore;
import com.torleto.client.ui.adapter.coterie.TopicItemListAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.layout.DividerItemDecoration;

import java.util.List;

/**
 * 话题列表
 *
 */

public class TopicSelectPage extends ClientPage {
	private List<Badge> topics;
	private TopicItemListAdapter adapter;
	private RecyclerView topicList;

	public TopicSelectPage(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void init(Object data) {
		inflateLayout(R.layout.activity_coterie_tag_list);
		initRecycler();
		loadTopics();

		bindBackButton();
	}

	private void loadTopics() {

		// -1 means no topic is preselected.
		long id = getIntent().getLongExtra("id", -1);
		topics = ListFileStore.loadCoterieList();
		adapter = new TopicItemListAdapter(getActivity(), topics);
		adapter.setOnItemClickListener(itemClickListener);
		topicList.setAdapter(adapter);
		if (id != -1) {
			// The loop does not stop at the first match, so if several topics share the number,
			// the last one stays selected.
			for (int i = 0; i < topics.size(); i++) {
				if (id == topics.get(i).number) {
					adapter.setSelectedPosition(i);
				}
			}
		}
	}

	private void bindBackButton() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_left:
					getActivity().finish();
					break;
				default:
					break;
				}
			}
		};
		findView(R.id.button_left).setOnClickListener(listener);
	}

	private void initRecycler() {
		topicList = (RecyclerView) findView(R.id.fl_adhesion_tag_list);
		topicList.setLayoutManager(new LinearLayoutManager(getActivity()));
		topicList.addItemDecoration(new DividerItemDecoration(getActivity(),
				1));
	}

	TripleCallback itemClickListener = new TripleCallback() {
		@Override
		public void onTriple(int type, Object param1, Object param2, Object param3) {
			// param1 is the tapped position. Example: tapping row 2 returns topics.get(2).number
			// and its label through IntentFactory.intentIdContent.
			int position = (Integer) param1;
			adapter.setSelectedPosition(position);
			getActivity().setResult(Activity.RESULT_OK,
					IntentFactory.intentIdContent(topics.get(position).number, topics.get(position).label));
			getActivity().finish();
		}
	};

}
