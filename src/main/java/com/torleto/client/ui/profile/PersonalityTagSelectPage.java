/*
 * Lets the user choose personality tags, up to maxTagCount, from server-supplied categories or
 * from a search box, and then saves them. init reads the mode and the limit from the launching
 * intent. loadData fills selectedTags from the user cache, the local tag store or the profile
 * store, depending on the mode, and then starts a TaskQueue that fetches the public categories.
 * buildCategoryViews lays those categories out in rows. tagSelectLayout shows the chosen tags, and
 * selectedTags is re-read from it after each tap. Saving runs through a second TaskQueue and the
 * handler, except in mode 1, which writes to local storage and closes.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.cache.UserInfoManager;
import com.torleto.client.entity.user.UserInfo;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.model.overt.UserPublicTagInfo;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SearchLayout;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.personalityTag.PersonalityTagScrollView;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

import app.net.NetworkUtils;
import app.callback.CodeCallback;
import app.callback.TripleCallback;
import app.callback.TaskListener;
import app.callback.Task;
import app.callback.TaskQueue;
import app.json.StringUtils;

public class PersonalityTagSelectPage extends DialogBaseController {

	private TextView countText;
	private SearchLayout searchLayout;
	private PersonalityTagScrollView tagSelectLayout;
	private LinearLayout searchParentLayout;
	private TextView titleText;
	private TextView emptyText;
	private Button endButton;

	DialogToast loadingDialog;

	/**
	 * Categories from the load result: each has m_id, m_name and its own tag list m_list, and
	 * position i here matches the index tag on the i-th name view.
	 */
	private List<UserPublicTagInfo> publicTags = new ArrayList<>();
	/**
	 * Shared by the search path and the tap path. Taps replace it with
	 * tagSelectLayout.getDataList(), while a search pick adds to both this list and
	 * tagSelectLayout directly.
	 */
	List<UserPersonalityTagInfo> selectedTags = new ArrayList<>();
	/**
	 * -1 is the value passed when no category list should be open.
	 */
	private long selectedCategoryId = -1L;
	// 2 edits talk tags, 0 and 1 edit user tags (1 keeps them locally)
	private int mode = 0;
	/**
	 * Default limit; init overwrites it with the "maxTagCount" intent extra, which also defaults
	 * to 15.
	 */
	private int maxTagCount = 15;

	/**
	 * The same listener fills both consumer slots of the queue, so it runs twice: once with
	 * fromHandler false to build the request, and once with fromHandler true to deliver the
	 * result.
	 */
	private TaskListener loadTagsCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task queue) {
			if (!queue.fromHandler) {
				// Requests with "talk" in mode 2 and with "user" otherwise; the task is handed to
				// the owner queue as its result before the queue is cancelled.
				Task task = mode == 2 ? UserRequests.getUserFriends("talk") : UserRequests.getUserFriends("user");
				queue.getOwnerQueue().addResult(task);
				queue.getOwnerQueue().cancel();
			} else if (queue.getTag() != null) {
				// A false tag means failure, and the key then holds the message to show.
				if (queue.getTag().equals(false)) {
					Dialogs.showToast(getActivity(), queue.getKey().toString());
				} else if (queue.getTag().equals(true) && queue.getKey() != null) {
					// On success the key holds the category list; the search box and the category
					// rows are both built from it.
					publicTags = (List) queue.getKey();
					searchLayout.setData(publicTags);
					buildCategoryViews();
				}
			}
		}
	};

	/**
	 * Uses the same two-pass protocol as loadTagsCallback; the request sends the current
	 * selectedTags as talk tags in mode 2, otherwise as user tags.
	 */
	private TaskListener saveTagsCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task queue) {
			if (!queue.fromHandler) {
				Task task = mode == 2 ? UserRequests.saveTalkTags(selectedTags)
						: UserRequests.saveUserTags(selectedTags);
				queue.getOwnerQueue().addResult(task);
				queue.getOwnerQueue().cancel();
			} else {
				// Dismissed before the result is checked, so the loading dialog closes on success,
				// on failure and on a null tag.
				loadingDialog.dismiss();
				if (queue.getTag() != null) {
					if (queue.getTag().equals(false)) {
						Dialogs.showToast(getActivity(), queue.getKey().toString());
					} else if (queue.getTag().equals(true)) {
						// Success is passed on to the handler as message 0, carrying the server
						// text to show.
						handler.sendMessage(handler.obtainMessage(0, queue.getKey().toString()));
					}
				}
			}
		}
	};

	/**
	 * Attached to tagSelectLayout and to every category list. Action 1 passes a tag together with
	 * its new checked state; action 2 only triggers a resync with the chosen tags.
	 */
	TripleCallback tagChildClickListener = new TripleCallback() {
		@Override
		public void onTriple(int action, Object tag, Object checked, Object extra) {
			if (action == 1) {
				UserPersonalityTagInfo info = (UserPersonalityTagInfo) tag;
				if ((Boolean) checked) {
					tagSelectLayout.addTag(info);
				} else {
					tagSelectLayout.removeTag(info);
				}
				// Re-read from the view so the list matches exactly what tagSelectLayout now
				// holds.
				selectedTags = tagSelectLayout.getDataList();
				// Count text formatted with the current count and the limit, for example 3 of 15.
				countText.setText(ResUtils.getString(2131690649, Integer.valueOf(selectedTags.size()),
						Integer.valueOf(maxTagCount)));
				if (selectedTags.size() > 0) {
					emptyText.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
			} else if (action == 2) {
				selectedTags = tagSelectLayout.getDataList();
				countText.setText(ResUtils.getString(2131690649, Integer.valueOf(selectedTags.size()),
						Integer.valueOf(maxTagCount)));
				// Only the open category list, which is child 1 of its row, is refreshed: its
				// index limit and its checked marks are reset to the new selection.
				for (int i = 0; i < searchParentLayout.getChildCount(); i++) {
					if (searchParentLayout.getChildAt(i) instanceof LinearLayout) {
						LinearLayout row = (LinearLayout) searchParentLayout.getChildAt(i);
						if (row.getChildAt(1) instanceof PersonalityTagScrollView) {
							PersonalityTagScrollView tagView = (PersonalityTagScrollView) row.getChildAt(1);
							if (tagView.getVisibility() == View.VISIBLE) {
								tagView.setUserTagMaxCountIndex(selectedTags.size());
								tagView.resetAndSelectTags(selectedTags, true);
							}
						}
					}
				}
				// Closes every category list and redraws the markers on the names for the changed
				// selection.
				selectCategory(-1L);
				if (selectedTags.size() > 0) {
					emptyText.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int what = message.what;
			// Message 0 follows a successful save: it sends event 184 with "nofince" set to 185 in
			// mode 2 and to 182 otherwise, shows the server text, and closes the activity after
			// 1800 ms.
			if (what == 0) {
				Intent intent = new Intent();
				if (mode == 2) {
					intent.putExtra("nofince", 185);
					EventPipe.getInstance().send(184, intent);
				} else {
					intent.putExtra("nofince", 182);
					EventPipe.getInstance().send(184, intent);
				}
				Dialogs.showToast(getActivity(), message.obj.toString());
				getActivity().finishAfterDelay(1800L);
			} else if (what == 1) {
				Dialogs.showToast(getActivity(), getResources().getString(2131691500));
				getActivity().finish();
			}
		}
	};

	public PersonalityTagSelectPage(BaseActivity context) {
		super(context);
	}

	/**
	 * Must run after initViews, because it uses endButton and searchLayout.
	 */
	private void bindListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.back_button) {
					getActivity().finish();
				} else if (id == R.id.end_button) {
					// Modes 0 and 2 save over the network and mode 1 saves locally; any other mode
					// simply closes.
					switch (mode) {
						case 0:
						case 2:
							if (NetworkUtils.isNetworkAvailable()) {
								showLoading();
								TaskQueue task = new TaskQueue();
								// Both slots get the same listener, which is why saveTagsCallback
								// branches on fromHandler.
								task.setConsumers(saveTagsCallback, saveTagsCallback);
								task.start();
							} else {
								DialogUtils.showWirelessDialog(getActivity());
							}
							break;
						case 1: {
							// Mode 1 stores the list, announces it as event 172 with "nofince"
							// 168, and closes without waiting for any server round trip.
							UserTagDao.saveTags(selectedTags);
							Intent intent = new Intent();
							intent.putExtra("nofince", 168);
							EventPipe.getInstance().send(172, intent);
							getActivity().finish();
						}
						break;
						default:
							getActivity().finish();
							break;
					}
				}
			}
		};
		findView(R.id.back_button).setOnClickListener(listener);
		endButton.setOnClickListener(listener);
		searchLayout.setListener(new CodeCallback() {
			@Override
			public void onCode(int action, Object data) {
				// A search pick is ignored if it is already selected (contains uses equals).
				// Otherwise it is added only below the limit: with a limit of 15 and 15 chosen,
				// the 16th pick only shows a toast.
				if (action == 1 && data instanceof UserPersonalityTagInfo) {
					UserPersonalityTagInfo info = (UserPersonalityTagInfo) data;
					List<UserPersonalityTagInfo> tags = selectedTags;
					if (tags != null && !tags.contains(info)) {
						if (selectedTags.size() < maxTagCount) {
							selectedTags.add(info);
							tagSelectLayout.addTag(info);
							selectCategory(-1L);
							countText.setText(ResUtils.getString(2131690649, Integer.valueOf(selectedTags.size()),
									Integer.valueOf(maxTagCount)));
						} else {
							Dialogs.showToast(getContext(), ResUtils.getString(2131690651, new Object[]{}));
						}
					}
				}
			}
		});
	}

	/**
	 * Must follow inflateLayout. The count starts at 0 of maxTagCount, and the selected-tags view
	 * gets the limit and the shared click listener.
	 */
	private void initViews() {
		searchLayout = (SearchLayout) findView(2131297008);
		endButton = (Button) findView(R.id.end_button);
		countText = (TextView) findView(2131297708);
		countText.setText(ResUtils.getString(2131690649, Integer.valueOf(0), Integer.valueOf(maxTagCount)));
		tagSelectLayout = (PersonalityTagScrollView) findView(2131297041);
		tagSelectLayout.setUserTagMaxCount(maxTagCount);
		tagSelectLayout.setTagChildClickListener(tagChildClickListener);
		searchParentLayout = (LinearLayout) findView(2131297039);
		emptyText = (TextView) findView(2131297783);
		titleText = (TextView) findView(2131296394);
	}

	private void showLoading() {
		// The dialog is built once and reused on later saves.
		if (loadingDialog == null) {
			loadingDialog = new DialogToast(getActivity(), false);
			loadingDialog.setIcon(DialogsIco.LoadIng);
			loadingDialog.setText(getResources().getString(2131691122));
		}
		loadingDialog.showForSeconds(0);
	}

	// Each row shows up to 4 category names with the category's tag list below it
	private void buildCategoryViews() {
		// Four names per row, for example 9 categories give ceil(9 / 4.0) = 3 rows. Each row is a
		// vertical layout whose child 0 is a horizontal name row and whose child 1 is a hidden tag
		// list; selectCategory and tagChildClickListener depend on that order.
		double rowCount = Math.ceil(publicTags.size() / 4.0);
		for (int i = 0; i < rowCount; i++) {
			LinearLayout row = new LinearLayout(getActivity());
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParams.setMargins(10, 0, 10, 0);
			row.setLayoutParams(rowParams);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setTag(Integer.valueOf(i));
			LinearLayout nameRow = new LinearLayout(getActivity());
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.setMargins(0, 5, 0, 5);
			nameRow.setLayoutParams(nameParams);
			nameRow.setOrientation(LinearLayout.HORIZONTAL);
			PersonalityTagScrollView tagView = new PersonalityTagScrollView(getActivity());
			LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tagParams.setMargins(0, 0, 0, 20);
			tagView.setLayoutParams(tagParams);
			tagView.setUserTagMaxCount(maxTagCount);
			tagView.setTagChildClickListener(tagChildClickListener);
			tagView.setVisibility(View.GONE);
			row.addView(nameRow);
			row.addView(tagView);
			searchParentLayout.addView(row);
		}
		// column is the 1-based slot in the current row. After slot 4 the next name goes to the
		// next row, so indexes 0–3 land in row 0 and index 4 in row 1.
		int column = 1;
		int rowIndex = 0;
		for (int i = 0; i < publicTags.size(); i++) {
			TextView nameView = createCategoryView(publicTags.get(i), i);
			View child = searchParentLayout.getChildAt(rowIndex);
			if (child != null && child instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) child;
				if (row.getChildAt(0) instanceof LinearLayout) {
					((LinearLayout) row.getChildAt(0)).addView(nameView);
				}
			}
			if (column < 4) {
				column++;
			} else {
				rowIndex++;
				column = 1;
			}
		}
		// Fill the last row with disabled placeholders so the names keep equal widths
		if (column < 4) {
			// With 9 categories the loop ends at column 2 of row 2, so three placeholders are
			// added at columns 2, 3 and 4. When the count is a multiple of 4, rowIndex points past
			// the last row, getChildAt returns null, and nothing is added.
			boolean filled = false;
			while (!filled) {
				TextView placeholder = new TextView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 5, 10, 5);
				params.weight = 1.0F;
				placeholder.setLayoutParams(params);
				placeholder.setEnabled(false);
				View child = searchParentLayout.getChildAt(rowIndex);
				if (child != null && child instanceof LinearLayout) {
					LinearLayout row = (LinearLayout) child;
					if (row.getChildAt(0) instanceof LinearLayout) {
						((LinearLayout) row.getChildAt(0)).addView(placeholder);
					}
				}
				if (++column > 4) {
					filled = true;
				}
			}
		}
		// Starts with every list closed and marks the names of categories that already hold
		// selected tags.
		selectCategory(-1L);
	}

	/**
	 * Fills selectedTags before the category load starts, so the first selectCategory call can
	 * already mark categories. Mode 2 also swaps the title and reads talk tags instead of user
	 * tags.
	 */
	private void loadData() {
		switch (mode) {
			case 0: {
				emptyText.setText(ResUtils.getString(2131690646, new Object[]{}));
				UserInfo info = UserInfoManager.getInstance().getUserInfo(UserSession.userId);
				List<UserPersonalityTagInfo> userTags = info.userTags;
				if (userTags != null && userTags.size() > 0) {
					selectedTags.addAll(info.userTags);
					tagSelectLayout.addTags(selectedTags);
					countText.setText(ResUtils.getString(2131690649, Integer.valueOf(selectedTags.size()),
							Integer.valueOf(maxTagCount)));
					emptyText.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
			}
			break;
			case 1: {
				emptyText.setText(ResUtils.getString(2131690646, new Object[]{}));
				List<UserPersonalityTagInfo> list = UserTagDao.getTags();
				if (list != null && list.size() > 0) {
					selectedTags.addAll(list);
					tagSelectLayout.addTags(selectedTags);
					countText.setText(ResUtils.getString(2131690649, Integer.valueOf(selectedTags.size()),
							Integer.valueOf(maxTagCount)));
					emptyText.setVisibility(View.GONE);
				} else {
					// In mode 1, an empty local store replaces the empty-state text set just above
					// with another string.
					emptyText.setText(2131690648);
					emptyText.setVisibility(View.VISIBLE);
				}
			}
			break;
			case 2: {
				titleText.setText(2131691140);
				emptyText.setText(ResUtils.getString(2131690646, new Object[]{}));
				UserInfo info = UserProfileDao.getUserInfo(UserSession.userId.longValue(), false);
				List<UserPersonalityTagInfo> talkTags = info.talkTags;
				if (talkTags != null && talkTags.size() > 0) {
					selectedTags.addAll(info.talkTags);
					tagSelectLayout.addTags(selectedTags);
					countText.setText(ResUtils.getString(2131690649, Integer.valueOf(selectedTags.size()),
							Integer.valueOf(maxTagCount)));
					emptyText.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
			}
			break;
			// An unknown mode closes the activity and returns before any category request is made.
			default:
				getActivity().finish();
				return;
		}
		TaskQueue task = new TaskQueue();
		task.setConsumers(loadTagsCallback, loadTagsCallback);
		task.start();
	}

	@Override
	public void init(Object data) {
		if (!checkPermission(1)) {
			getActivity().finish();
			return;
		}
		inflateLayout(2131493247);
		mode = getActivity().getIntent().getIntExtra("model", 0);
		maxTagCount = getActivity().getIntent().getIntExtra("maxTagCount", 15);
		initViews();
		loadData();
		bindListeners();
	}

	/**
	 * Stores the category id and the index into publicTags as view tags under two keys.
	 * selectCategory reads both back; a click on the category that is already open does nothing.
	 */
	private TextView createCategoryView(UserPublicTagInfo info, int index) {
		TextView view = new TextView(getActivity());
		view.setTextSize(13.0F);
		view.setText(info.m_name);
		view.setPadding(0, 15, 0, 15);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 5, 10, 5);
		params.weight = 1.0F;
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(getResources().getColor(2131099731));
		view.setBackground(getResources().getDrawable(2131231079));
		view.setTag(2131297786, Long.valueOf(info.m_id));
		view.setTag(2131297784, Integer.valueOf(index));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag(2131297786) != null) {
					long categoryId = (Long) v.getTag(2131297786);
					if (selectedCategoryId != categoryId) {
						selectCategory(categoryId);
					}
				}
			}
		});
		return view;
	}

	// Shows the tag list of the given category and marks categories that hold selected tags
	private void selectCategory(long categoryId) {
		// Hides every row's list first. The matching name then opens its row's list with that
		// category's tags, scrolled to the top and checked against the selection. Every other name
		// is highlighted only if some selected tag's m_pid equals its id.
		this.selectedCategoryId = categoryId;
		for (int i = 0; i < searchParentLayout.getChildCount(); i++) {
			if (searchParentLayout.getChildAt(i) instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) searchParentLayout.getChildAt(i);
				PersonalityTagScrollView tagView = (PersonalityTagScrollView) row.getChildAt(1);
				if (tagView instanceof PersonalityTagScrollView) {
					tagView.setVisibility(View.GONE);
				}
				if (row.getChildAt(0) instanceof LinearLayout) {
					LinearLayout nameRow = (LinearLayout) row.getChildAt(0);
					for (int j = 0; j < nameRow.getChildCount(); j++) {
						if (nameRow.getChildAt(j) instanceof TextView) {
							TextView nameView = (TextView) nameRow.getChildAt(j);
							if (nameView.getTag(2131297786) != null && nameView.getTag(2131297784) != null) {
								// The stored Long is compared by converting it to a string and
								// parsing it back to a long.
								if (this.selectedCategoryId == StringUtils.toLong(nameView.getTag(2131297786).toString())) {
									if (row.getChildAt(1) instanceof PersonalityTagScrollView) {
										tagView.setVisibility(View.VISIBLE);
										tagView.setTags(publicTags.get(((Integer) nameView.getTag(2131297784)).intValue()).m_list,
												false);
										tagView.setUserTagMaxCountIndex(this.selectedTags.size());
										tagView.scrollTo(0, 0);
										tagView.selectTags(this.selectedTags);
									}
									nameView.setTextColor(getResources().getColor(2131099731));
									nameView.setBackground(getResources().getDrawable(2131231087));
								} else {
									List<UserPersonalityTagInfo> tags = this.selectedTags;
									if (tags != null && tags.size() > 0) {
										// Each selected tag that does not match rewrites the
										// default background; the first match sets the marked
										// background and breaks. So the final look is marked
										// exactly when any selected tag belongs to this category.
										for (int k = 0; k < this.selectedTags.size(); k++) {
											if (StringUtils.toLong(nameView.getTag(2131297786).toString()) == this.selectedTags.get(k).m_pid) {
												nameView.setTextColor(getResources().getColor(2131099731));
												nameView.setBackground(getResources().getDrawable(2131231081));
												break;
											}
											nameView.setTextColor(getResources().getColor(2131099731));
											nameView.setBackground(getResources().getDrawable(2131231079));
										}
									} else {
										nameView.setTextColor(getResources().getColor(2131099731));
										nameView.setBackground(getResources().getDrawable(2131231079));
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
