/*
 * Attaches a new vertical DividerItemDecoration to a RecyclerView, passing the boolean flag on to
 * the decoration's setDividerOption.
 */
package com.torleto.client.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.widget.layout.DividerItemDecoration;

public class RecyclerViewDividers {
    /**
     * 添加分隔线
     */
    public static void addDivider(RecyclerView listView, boolean leftMargin) {
        DividerItemDecoration divider = new DividerItemDecoration(listView.getContext(), RecyclerView.VERTICAL);
        divider.setDividerOption(leftMargin);
        // Each call adds another decoration, so calling this twice on the same list draws two
        // dividers.
        listView.addItemDecoration(divider);
    }
}
