/*
 * Hosts one of three content pages under a shared title bar, chosen by the Intent's "type" extra:
 * 1 a CpInfoFragment, 2 a NearbyUserPage, 3 a NearbyUserListPage with a tag header. For type 3 a
 * TaskQueue request rebuilds tagList, whose order drives both the header titles and the tag given
 * to the list page on a header tap. The add button opens a filter dialog for the current type, and
 * tagPickListener passes the picked UserProfile to that type's page. Event 172 notifications
 * reload tags or refresh the personality page.
 */
package com.torleto.client.ui.audiohome;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.list.UserProfile;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.storage.UserTagCache;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.feed.ActionMenuDialog;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.SelectTagHeaderLayout;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的个性标签
 */
public class PersonalityTagView extends ClientPage {

	private TextView titleText;
	private SelectTagHeaderLayout tagHeader;
	private RelativeLayout contentLayout;
	/**
	 * Holds the "type" extra read in setupTypeView; bindClickListeners and the add button compare
	 * against it.
	 */
	private int tagType = 0;
	private ImageView addButton;
	/**
	 * Only the page matching tagType is created; the other two stay null.
	 */
	CpInfoFragment personalityFragment;
	NearbyUserPage friendFragment;
	NearbyUserListPage thirdFragment;

	private ActionMenuDialog dialogTwo;
	private ActionMenuDialog dialogThree;
	private ActionMenuDialog dialogSix;

	/**
	 * Index positions here are the same as in the header's title list, so a header index can be
	 * used directly with tagList.get.
	 */
	private List<UserPersonalityTagInfo> tagList = new ArrayList<UserPersonalityTagInfo>();
	private TaskListener userTagCallback = new TaskListener() {
		@Override
		public void onTaskDone(final Task task) {
			// When fromHandler is false, the request result is handed to the queue and the queue
			// cancelled. When it is true, a true tag rebuilds tagList and a false tag shows the
			// key as an error message.
			if (!task.fromHandler) {
				Task newTask = UserRequests.getUserFriends("user");
				task.getOwnerQueue().addResult(newTask);
				task.getOwnerQueue().cancel();
			} else {
				if (task.getTag() != null) {
					if (task.getTag().equals(false)) {
						Dialogs.showTipDialog(getActivity(), task.getKey().toString());
					} else if (task.getTag().equals(true)) {
						// The first entry is always "全部" with id 0, followed by the DAO tags (if
						// any) and then the cached personality tags, so index 0 is always the
						// "all" entry.
						UserPersonalityTagInfo info = new UserPersonalityTagInfo();
						info.m_id = 0L;
						info.m_name = "全部";
						tagList.clear();
						tagList.add(info);
						List<UserPersonalityTagInfo> infos = UserTagDao.getTags();
						if (infos != null && infos.size() > 0) {
							tagList.addAll(infos);
						}
						infos = UserTagCache.getPersonalityTags();
						tagList.addAll(infos);
						updateTagHeader();
					}
				}
			}
		}
	};

	public PersonalityTagView(final BaseActivity activity) {
		super(activity);
	}

	/**
	 * Sets the header titles in tagList order and resets the list page to index 0 with false;
	 * header taps call the same method with true.
	 */
	private void updateTagHeader() {
		if (tagList != null && tagList.size() > 0) {
			List<String> tagTitleList = new ArrayList<String>();
			for (int i = 0; i < tagList.size(); i++) {
				tagTitleList.add(tagList.get(i).m_name);
			}
			tagHeader.setTagData(tagTitleList);
			if (thirdFragment != null) {
				thirdFragment.setUserTag(tagList.get(0), false);
			}
		}
	}

	private void setupTypeView() {
		// Defaults to 0 when the extra is missing, which falls to the else branch and closes the
		// activity.
		tagType = getIntent().getIntExtra("type", 0);
		if (tagType == 1) {    // 综合个性标签
			titleText.setText(R.string.personality);
			personalityFragment = new CpInfoFragment(getActivity());
			personalityFragment.refreshList();
			contentLayout.addView(personalityFragment.getContainer(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else if (tagType == 2) { // 2查找好友
			titleText.setText(R.string.find_friend);
			friendFragment = new NearbyUserPage(getActivity());
			friendFragment.onVisible();
			contentLayout.addView(friendFragment.getContainer(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else if (tagType == 3) {
			titleText.setText(R.string.group_chat);
			thirdFragment = new NearbyUserListPage(getActivity());
			thirdFragment.loadOnShow();
			// Only code 1 is handled, with arg0 as the tapped position in tagList.
			tagHeader.setItemListener(new TripleCallback() {
				@Override
				public void onTriple(final int code, final Object arg0, final Object arg1, final Object arg2) {
					if (code == 1) {
						int index = (Integer)arg0;
						thirdFragment.setUserTag(tagList.get(index), true);
					}
				}
			});
			tagHeader.setVisibility(View.VISIBLE);
			contentLayout.addView(thirdFragment.getContainer(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Tags are requested only for type 3, because only this type shows the header.
			loadTags();
		} else {
			this.getActivity().finish();
		}
	}

	private void bindClickListeners() {
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int id = v.getId();
				switch (id) {
					case R.id.iv_back:
						getActivity().finish();
						break;
					case R.id.fcp_add: // 添加按钮
						if (tagType == 3) { // 组聊
							// Each dialog is created once with the search preferences for its type
							// and then reused, so later opens keep its earlier state rather than
							// rereading the preferences.
							if (dialogThree == null) {
								dialogThree = new ActionMenuDialog(getActivity(), 3);
								dialogThree.bindShareDataBasic(UserTagDao.getSearchPrefs(3));
								dialogThree.setCallback(tagPickListener);
								dialogThree.show();
							} else {
								dialogThree.show();
							}
						} else if (tagType == 1) { // 个性
							if (dialogSix == null) {
								dialogSix = new ActionMenuDialog(getActivity(), 6);
								dialogSix.bindShareData(UserTagDao.getSearchPrefs(6));
								dialogSix.setCallback(tagPickListener);
								dialogSix.show();
							} else {
								dialogSix.show();
							}
						} else if (tagType == 2) { // 查找
							if (dialogTwo == null) {
								dialogTwo = new ActionMenuDialog(getActivity(), 2);
								dialogTwo.bindShareDataFull(UserTagDao.getSearchPrefs(2));
								dialogTwo.setCallback(tagPickListener);
								dialogTwo.show();
							} else {
								dialogTwo.show();
							}
						}
						break;
				}
			}
		};
		findView(R.id.iv_back).setOnClickListener(listener);
		addButton.setOnClickListener(listener);
	}

	/**
	 * Code 6 goes to personalityFragment, 2 to friendFragment and 3 to thirdFragment; each of
	 * these fields is set only for its matching type (1, 2 and 3).
	 */
	TripleCallback tagPickListener = new TripleCallback() {
		@Override
		public void onTriple(final int code, final Object object1, final Object object2, final Object object3) {
			switch (code) {
				case 6: // 6个性搜索
					UserProfile up = (UserProfile)object1;
					personalityFragment.mergeCpInfo(up);
					break;
				case 2: // 2查找好友
					UserProfile up2 = (UserProfile)object1;
					friendFragment.onFilterChanged(up2, true);
					break;
				case 3: // 组聊
					UserProfile up3 = (UserProfile)object1;
					thirdFragment.setFilter(up3, true);
					break;
				default:
					break;
			}
		}
	};

	private void findViews() {
		titleText = (TextView)findView(R.id.tv_title);
		contentLayout = (RelativeLayout)findView(R.id.fcp_content_layout);
		tagHeader = (SelectTagHeaderLayout)findView(R.id.str_tag_headerlayout);
		addButton = (ImageView)findView(R.id.fcp_add);
	}

	private void loadTags() {
		final TaskQueue queue = new TaskQueue();
		queue.setConsumers(userTagCallback, userTagCallback);
		queue.start();
	}

	/**
	 * Handles event 172 by its "nofince" extra: 168 reloads the tags, 174 refreshes the
	 * personality page with saved type 6 preferences and hides the header, 175 refreshes that
	 * page's header; other codes are ignored.
	 */
	private void registerPipeListener() {
		EventRegistry cb = new EventRegistry();
		cb.register(172, new EventListener() {
			@Override
			public void onEvent(final Integer notification, final Object arg1, final Object arg2) {
				if (arg1 instanceof Intent) {
					Intent intent = (Intent)arg1;
					int code = intent.getIntExtra("nofince", -1);
					switch (code) {
						case 168: // 个人标签更新
							loadTags();
							break;
						case 174: // 选择筛选更新
							if (personalityFragment != null) {
								personalityFragment.refreshList();
								personalityFragment.mergeCpInfo(UserTagDao.getSearchPrefs(6));
								if (tagHeader != null) {
									tagHeader.setVisibility(View.GONE);
								}
							}
							break;
						case 175: // 个性标签更新
							if (personalityFragment != null) {
								personalityFragment.refreshHeader();
							}
							break;
					}
				}
			}
		});
		super.registerPipeListener(cb);
	}

	@Override
	public void init(final Object arg0) {
		// findViews must run before setupTypeView and bindClickListeners, since both use the
		// title, content layout, tag header and add button found there.
		inflateLayout(R.layout.c_aps_content);
		findViews();
		setupTypeView();
		bindClickListeners();
		registerPipeListener();
	}
}
