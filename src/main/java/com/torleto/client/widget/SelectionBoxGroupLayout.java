/*
 * A four-column grid of text options that works in either single-select or multi-select mode.
 * setIsCheckbox must be called before setAdapterData, since the mode picks the adapter constructor
 * and decides whether item 0 is preselected. Each click from the adapter goes through
 * itemSelectListener. In multi-select mode it flips the item's entry in the adapter's
 * checkedStates and adds the item to or removes it from selectedItems; in single-select mode it
 * moves the highlighted position. When setRestriction is enabled, every click first runs a
 * privilege check for the configured position, and a failing check opens a prompt through
 * NavRouter and drops the click.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.TripleCallback;

import com.torleto.client.app.UserSession;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.data.user.Options;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.adapter.widget.SelectTextViewAdapter;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;

import java.util.ArrayList;
import java.util.List;

public class SelectionBoxGroupLayout extends LinearLayout {
    private Context context;
    private RecyclerView recyclerView;
    private SelectTextViewAdapter adapter;
    /**
     * When false, the single selection is tracked in selectedIndex; when true, multiple selections
     * are tracked in selectedItems and in adapter.checkedStates.
     */
    private boolean checkMode = false;
    private int selectedIndex = -1;
    /**
     * Kept in the order items were checked: tapping 2 then 0 gives [2, 0], and tapping 2 again
     * leaves [0].
     */
    private List<Integer> selectedItems = new ArrayList<>();
    private boolean restrictEnabled = false;
    /**
     * Picks which privilege check validateSelection runs. 0, or any value other than 1 and 2,
     * passes without a check.
     */
    private int restrictPosition = 0;
    TripleCallback itemSelectListener = new TripleCallback() {
        @Override
        public void onTriple(int code, Object param1, Object param2, Object param3) {
            // The check depends on restrictPosition, not on the tapped item, so while it fails
            // every click is ignored.
            if (restrictEnabled && !validateSelection(restrictPosition)) {
                return;
            }
            if (checkMode) {
                int itemIndex = (int) param1;
                boolean currentChecked = adapter.checkedStates.get(itemIndex);
                if (!currentChecked) {
                    adapter.checkedStates.put(itemIndex, true);
                    adapter.notifyItemChanged(itemIndex);
                    selectedItems.add(itemIndex);
                } else {
                    adapter.checkedStates.put(itemIndex, false);
                    adapter.notifyItemChanged(itemIndex);
                    // param1 is a boxed Integer, so remove(Object) drops the matching value rather
                    // than the element at that index: with [5, 2], unchecking item 2 leaves [5].
                    selectedItems.remove(param1);
                }
            } else {
                selectedIndex = (int) param1;
                adapter.setSelectedPosition(selectedIndex);
            }
        }
    };

    public int getSelectItem() {
        return selectedIndex;
    }

    public List<Integer> getSelectItem_list() {
        return selectedItems;
    }

    public void setIsCheckbox(boolean isCheckbox) {
        this.checkMode = isCheckbox;
    }

    /**
     * A negative position becomes 0. A position at or past the adapter's item count is stored but
     * not shown, and with no adapter only the field changes.
     */
    public void setSelectItem(int position) {
        if (position < 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = position;
        }
        if (adapter != null && selectedIndex < adapter.getItemCount()) {
            adapter.setSelectedPosition(selectedIndex);
        }
    }

    /**
     * Requires setAdapterData to have run first. Positions are added on top of the existing
     * selections, so passing the same position twice adds it twice to selectedItems.
     */
    public void setSelectItem_list(List<Integer> positions) {
        for (int position : positions) {
            adapter.checkedStates.put(position, true);
            selectedItems.add(position);
        }
        adapter.notifyDataSetChanged();
    }

    public SelectionBoxGroupLayout(Context context) {
        this(context, null);
    }

    public SelectionBoxGroupLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectionBoxGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SelectionBoxGroupLayout, defStyleAttr, 0);
        // Reads styleable indexes 0 to 3 by position (background drawable, checked color, checked
        // drawable, unchecked color), each with its own fallback resource.
        backgroundDrawable = typedArray.getDrawable(0) != null ? typedArray.getDrawable(0) : getResources().getDrawable(R.color.selectionbox_gray);
        checkedColor = typedArray.getColor(1, getResources().getColor(R.color.white));
        checkedDrawable = typedArray.getDrawable(2) != null ? typedArray.getDrawable(2) : getResources().getDrawable(R.color.selectionbox_gray);
        uncheckedColor = typedArray.getColor(3, getResources().getColor(R.color.tab_no_selected));
        typedArray.recycle();
        initRecyclerView();
    }

    private void initRecyclerView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_select_tag_body, this);
        recyclerView = view.findViewById(R.id.select_layout_body_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        // Each item spans one of the four columns, so every full row holds exactly four items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }

        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private Drawable backgroundDrawable;
    private int checkedColor;
    private Drawable checkedDrawable;
    private int uncheckedColor;
    /**
     * Builds a new adapter with the styles read at construction. In single-select mode item 0 is
     * preselected.
     */
    public void setAdapterData(List<String> mDatas) {

        if (checkMode) {
            adapter = new SelectTextViewAdapter(context, mDatas, true);
        } else {
            adapter = new SelectTextViewAdapter(context, mDatas);
        }
        adapter.setItemStyle(backgroundDrawable, checkedColor, checkedDrawable, uncheckedColor);
        adapter.setClickListener(itemSelectListener);
        recyclerView.setAdapter(adapter);

        if (!checkMode) {
            selectedIndex = 0;
            adapter.setSelectedPosition(selectedIndex);
        }
    }

    public void setRestriction(boolean enabled, int position) {
        this.restrictEnabled = enabled;
        this.restrictPosition = position;
    }

    /**
     * Position 1 runs the tier-2 check and position 2 runs the tier-3 check, each with its own
     * title; other positions leave code at 0 and pass. A non-zero code sends a navigation context
     * carrying that code and title to NavRouter and returns false.
     */
    private boolean validateSelection(int position) {
        Options userDetail = UserSession.getUserDetail(true);
        int code = 0;
        String title = "";
        switch (position) {
            case 0:
                break;
            case 1:
                code = PrivilegeChecker.getTier2CodeFallback(userDetail);
                title = ResUtils.getString(R.string.privilege_match_serious);
                break;
            case 2:
                code = PrivilegeChecker.getTier3CodeCheck(userDetail);
                title = ResUtils.getString(R.string.privilege_match_marry);
                break;
            default:
                break;
        }
        if (0 != code) {
            NavRouter.NavContext navContext = NavRouter.obtain(true);
            navContext.context = context;
            navContext.type = code;
            navContext.pending = true;
            navContext.title = title;
            NavRouter.applyExtras(null, navContext);
            return false;
        }
        return true;
    }
}
