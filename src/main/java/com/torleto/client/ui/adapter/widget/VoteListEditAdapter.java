/*
 * Shows vote options as editable rows and writes each edit straight back into the SortOption at
 * that row's index. The list written to is the one passed to the constructor, which is also the
 * list the base adapter displays. Rows are marked non-recyclable and keep their adapter position
 * in the text view's tag, which the TextWatcher reads on every change.
 */
package com.torleto.client.ui.adapter.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.list.SortOption;

import java.util.List;

public class VoteListEditAdapter extends BaseQuickAdapter<SortOption, BaseViewHolder> {
    private List<SortOption> items;

    public VoteListEditAdapter(@Nullable List<SortOption> data) {
        super(R.layout.item_checklist_edit, data);
        this.items = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SortOption item) {
        helper.setIsRecyclable(false);
        // Lets the base adapter deliver taps on the delete icon to its item-child click listener.
        helper.addOnClickListener(R.id.iv_deleteItem);
        helper.setText(R.id.text_editVote, item.text);
        final TextView editText = helper.getView(R.id.text_editVote);
        // The text is filled in before this bind adds its watcher, so setting it does not write
        // back through the new watcher.
        editText.setText(item.text);
        editText.setTag(helper.getAdapterPosition());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int position = (int) editText.getTag();
                items.get(position).text = s.toString();
            }
        });
    }
}
