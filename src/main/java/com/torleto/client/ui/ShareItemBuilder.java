package com.torleto.client.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.options.OptionLists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.json.StringUtils;

/**
 * Builds the rows of ActionMenuDialog's audience filter and reads back what the user chose. Values
 * follow the UserProfile that UserTagDao stores: sex -1 any, 1 male, 2 female; chat type 0 any,
 * else the 1-based entry of array_chat_type; age 0 for no bound; lbsAt 0 to 3 (3 anywhere); the
 * flags 1 when ticked. A row that was not created keeps the value set on it.
 */
public class ShareItemBuilder {
	private final Context context;

	private int sex = -1;
	private long chatNum;
	private int ageStart;
	private int ageEnd;
	private int chatType;
	private int vipFlag;
	private int authFlag;
	private int realAuthFlag;
	private int lbsAt = 3;
	private int locationFlag;
	private final List<Integer> selectedIds = new ArrayList<>();

	private RadioGroup sexGroup;
	private EditText chatNumEdit;
	private EditText ageStartEdit;
	private EditText ageEndEdit;
	private RadioGroup chatTypeGroup;
	private CheckBox vipBox;
	private CheckBox authBox;
	private CheckBox realAuthBox;
	private RadioGroup lbsGroup;
	private CheckBox locationBox;
	private final List<CheckBox> optionBoxes = new ArrayList<>();

	public ShareItemBuilder(Context context) {
		this.context = context;
	}

	/** One check box per option; the selected ids are the options' indexes. */
	public View createOptionsView(List<String> options) {
		LinearLayout row = newRow(0);
		optionBoxes.clear();
		for (int i = 0; i < options.size(); i++) {
			CheckBox box = new CheckBox(context);
			box.setText(options.get(i));
			box.setChecked(selectedIds.contains(i));
			optionBoxes.add(box);
			row.addView(box);
		}
		return row;
	}

	public View createSexView() {
		List<String> labels = new ArrayList<>();
		labels.add(context.getString(R.string.share_item_any));
		labels.addAll(new OptionLists().getSexOptions());
		sexGroup = newChoices(labels);
		check(sexGroup, sex < 0 ? 0 : sex);
		return wrap(R.string.share_item_sex, sexGroup);
	}

	public View createChatNumView() {
		chatNumEdit = newNumberEdit(chatNum > 0 ? String.valueOf(chatNum) : "");
		return wrap(R.string.share_item_chat_num, chatNumEdit);
	}

	public View createAgeView() {
		LinearLayout pair = new LinearLayout(context);
		ageStartEdit = newNumberEdit(ageStart > 0 ? String.valueOf(ageStart) : "");
		ageEndEdit = newNumberEdit(ageEnd > 0 ? String.valueOf(ageEnd) : "");
		pair.addView(ageStartEdit);
		pair.addView(ageEndEdit);
		return wrap(R.string.share_item_age, pair);
	}

	public View createChatTypeView() {
		List<String> labels = new ArrayList<>();
		labels.add(context.getString(R.string.share_item_any));
		labels.addAll(new OptionLists().getChatTypes());
		chatTypeGroup = newChoices(labels);
		check(chatTypeGroup, chatType);
		return wrap(R.string.share_item_chat_type, chatTypeGroup);
	}

	/** The VIP, verified and real-name flags. */
	public View createAuthView() {
		LinearLayout row = newRow(0);
		vipBox = newCheck(R.string.share_item_vip, vipFlag);
		authBox = newCheck(R.string.share_item_auth, authFlag);
		realAuthBox = newCheck(R.string.share_item_real_auth, realAuthFlag);
		row.addView(vipBox);
		row.addView(authBox);
		row.addView(realAuthBox);
		return row;
	}

	public View createLbsView() {
		lbsGroup = newChoices(Arrays.asList(context.getResources().getStringArray(R.array.share_item_lbs_options)));
		check(lbsGroup, lbsAt);
		return wrap(R.string.share_item_lbs, lbsGroup);
	}

	public View createLocationView() {
		locationBox = newCheck(R.string.share_item_location, locationFlag);
		return locationBox;
	}

	public int getSex() {
		if (sexGroup != null) {
			int checked = checkedIndex(sexGroup);
			sex = checked <= 0 ? -1 : checked;
		}
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
		if (sexGroup != null) {
			check(sexGroup, sex < 0 ? 0 : sex);
		}
	}

	public void setSexValue(int sex) {
		setSex(sex);
	}

	public long getChatNum() {
		if (chatNumEdit != null) {
			chatNum = StringUtils.parseLong(chatNumEdit.getText().toString().trim(), 0L);
		}
		return chatNum;
	}

	public void setChatNum(long chatNum) {
		this.chatNum = chatNum;
		if (chatNumEdit != null) {
			chatNumEdit.setText(chatNum > 0 ? String.valueOf(chatNum) : "");
		}
	}

	public int getAgeStart() {
		if (ageStartEdit != null) {
			ageStart = StringUtils.parseInt(ageStartEdit.getText().toString().trim(), 0);
		}
		return ageStart;
	}

	public int getAgeEnd() {
		if (ageEndEdit != null) {
			ageEnd = StringUtils.parseInt(ageEndEdit.getText().toString().trim(), 0);
		}
		return ageEnd;
	}

	public void setAgeRange(int start, int end) {
		ageStart = start;
		ageEnd = end;
		if (ageStartEdit != null) {
			ageStartEdit.setText(start > 0 ? String.valueOf(start) : "");
			ageEndEdit.setText(end > 0 ? String.valueOf(end) : "");
		}
	}

	public int getChatType() {
		if (chatTypeGroup != null) {
			chatType = Math.max(0, checkedIndex(chatTypeGroup));
		}
		return chatType;
	}

	public int getVipFlag() {
		return vipBox != null ? (vipBox.isChecked() ? 1 : 0) : vipFlag;
	}

	public void setVipFlag(int flag) {
		vipFlag = flag;
		if (vipBox != null) {
			vipBox.setChecked(flag == 1);
		}
	}

	public int getAuthFlag() {
		return authBox != null ? (authBox.isChecked() ? 1 : 0) : authFlag;
	}

	public void setAuthFlag(int flag) {
		authFlag = flag;
		if (authBox != null) {
			authBox.setChecked(flag == 1);
		}
	}

	public int getRealAuthFlag() {
		return realAuthBox != null ? (realAuthBox.isChecked() ? 1 : 0) : realAuthFlag;
	}

	public void setRealAuthFlag(int flag) {
		realAuthFlag = flag;
		if (realAuthBox != null) {
			realAuthBox.setChecked(flag == 1);
		}
	}

	public int getLbsAt() {
		if (lbsGroup != null) {
			lbsAt = checkedIndex(lbsGroup) < 0 ? 3 : checkedIndex(lbsGroup);
		}
		return lbsAt;
	}

	public void setLbsAt(int lbsAt) {
		this.lbsAt = lbsAt;
		if (lbsGroup != null) {
			check(lbsGroup, lbsAt);
		}
	}

	public int getLocationFlag() {
		return locationBox != null ? (locationBox.isChecked() ? 1 : 0) : locationFlag;
	}

	public List<Integer> getSelectedIds() {
		if (!optionBoxes.isEmpty()) {
			selectedIds.clear();
			for (int i = 0; i < optionBoxes.size(); i++) {
				if (optionBoxes.get(i).isChecked()) {
					selectedIds.add(i);
				}
			}
		}
		return new ArrayList<>(selectedIds);
	}

	public void setSelectedIds(List<Integer> ids) {
		selectedIds.clear();
		if (ids != null) {
			selectedIds.addAll(ids);
		}
		for (int i = 0; i < optionBoxes.size(); i++) {
			optionBoxes.get(i).setChecked(selectedIds.contains(i));
		}
	}

	private LinearLayout newRow(int orientation) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(orientation == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		return row;
	}

	private View wrap(int titleRes, View content) {
		LinearLayout row = newRow(0);
		TextView title = new TextView(context);
		title.setText(titleRes);
		row.addView(title);
		row.addView(content);
		return row;
	}

	/** Each button's id is its option index plus one. */
	private RadioGroup newChoices(List<String> labels) {
		RadioGroup group = new RadioGroup(context);
		group.setOrientation(RadioGroup.VERTICAL);
		group.setBaselineAligned(false);
		for (int i = 0; i < labels.size(); i++) {
			RadioButton button = new RadioButton(context);
			button.setId(i + 1);
			button.setText(labels.get(i));
			// One choice to a line, so each label reads whole.
			group.addView(button);
		}
		return group;
	}

	private static void check(RadioGroup group, int index) {
		group.check(index + 1);
	}

	/** The checked option's index, or -1 when none is checked. */
	private static int checkedIndex(RadioGroup group) {
		int id = group.getCheckedRadioButtonId();
		return id < 0 ? -1 : id - 1;
	}

	private EditText newNumberEdit(String text) {
		EditText edit = new EditText(context);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setMinEms(4);
		edit.setText(text);
		return edit;
	}

	private CheckBox newCheck(int labelRes, int flag) {
		CheckBox box = new CheckBox(context);
		box.setText(labelRes);
		box.setChecked(flag == 1);
		return box;
	}
}
