/*
 * A chip-style container: a single-line phone number EditText plus item views laid out left to
 * right and wrapped into rows, with an optional ScrollView whose height follows the row count.
 * Input is reported through listener. Code 1 carries a new IdentifiedItem when a space, a newline
 * or a valid 11-digit number ends an entry, code 3 carries the raw text on other edits, and code 2
 * carries the item when a view is removed. The delete key on an empty input first selects the last
 * item view and removes it on a second press. Key handling, removal and the measure and layout
 * passes share itemMap, selectedItem and cachedWidth.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.json.CheckUtils;

import com.torleto.client.R;
import com.torleto.client.list.IdentifiedItem;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

import java.util.Collection;
import java.util.HashMap;

public class SelectInputContainer extends ViewGroup {

    public Context context;

    /**
     * maxLines is the row count at which the bound ScrollView stops growing; 0 turns that sizing
     * off. minHeight is a floor for the measured height and is taken once from the suggested
     * minimum height.
     */
    int maxLines = 0 ;
    int minHeight = 0 ;
    String hintText = "" ;


    int itemHeight = ScreenUtils.scale(32) ;
    int itemSpacing = ScreenUtils.scale(4) ;

    public EditText inputEdit = null ;

    /**
     * Items by key. Keys are looked up with child view tags and, in isSelected, compared against
     * the selected item's hashCode.
     */
    HashMap<Integer, IdentifiedItem> itemMap = new HashMap<Integer, IdentifiedItem>();
    /**
     * The one highlighted item; a second delete or tap on it removes it.
     */
    IdentifiedItem selectedItem   = null ;

    ScrollView scrollView;

    public CodeCallback listener = null ;

    public SelectInputContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx ;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initInputEdit();

        // A tap anywhere in the container focuses the input and opens the keyboard.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                focusInput();
            }
        });
    }

    /**
     * Creates the input with a phone keypad, at most 11 characters, one line and no background.
     */
    void initInputEdit() {
        inputEdit = new EditText(context);
        inputEdit.setBackgroundResource(0);

        inputEdit.setMaxLines(1);
        inputEdit.setInputType( InputType.TYPE_CLASS_PHONE);
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        inputEdit.setTextSize(15);
        inputEdit.setHintTextColor(ResUtils.getColor(R.color.text_light));
        inputEdit.setCursorVisible(true);

        addView(inputEdit);
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // On key down of delete, with empty text and at least one item, the child just
                // before the last child is toggled: the first press highlights it and the next
                // press removes it. Returning false lets the EditText still handle the key.
                if (KeyEvent.KEYCODE_DEL == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (itemMap.size() > 0 && inputEdit.getEditableText().length() <= 0) {
                            View view = getChildAt(getChildCount() - 2);
                            if (view != null) {
                                toggleItem(view);
                            }
                        }
                    }
                }

                return false;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only insertions are inspected: before > 0 means text was replaced or deleted,
                // and count <= 0 means nothing was added. The first inserted character decides the
                // branch.
                if(!(before > 0 || count<=0)) {

                    char ch = s.charAt(start);

                    // A space or newline ends an entry. Text of length 1 is only the separator
                    // itself, so it yields no item. The trimmed text becomes the item, and the
                    // input is cleared in either case.
                    if (ch == '\n' || ch == ' ') {

                        if (s.length() > 1) {

                            IdentifiedItem item = new IdentifiedItem(s.toString().trim()) ;

                                if(listener != null){
                                    listener.onCode(1,item);
                                }
                        }

                        // Calling setText inside onTextChanged runs this watcher again for the
                        // deletion, and that nested call reports code 3 with the empty text.
                        inputEdit.setText("");
                        return;
                    } else if (s.length() == 11) {
                        if (CheckUtils.isPhoneNumber(s.toString())) {

                            IdentifiedItem item = new IdentifiedItem(s.toString().trim()) ;

                                inputEdit.setText("");
                                if(listener != null){
                                    listener.onCode(1,item);
                                }

                            return;
                        }
                    }
                }

                // Every other change reports the current text with code 3.
                if(listener != null){
                    listener.onCode(3,s);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds the ScrollView that layoutItems resizes and scrolls, using lines as maxLines. The
     * ScrollView is given a minimum height of 36 scaled pixels.
     */
    public void bindScroll(ScrollView view, int lines){
        scrollView = view ;
        maxLines = lines ;
        view.setMinimumHeight(ScreenUtils.scale(36));

        if(minHeight <= 0){
            minHeight = getSuggestedMinimumHeight();
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    /**
     * Posted so that the scroll to the bottom runs on a later pass of the message loop, after the
     * current layout.
     */
    Runnable scrollToEnd = new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    /**
     * Drops the item with the given key and clears the selection if it was that item. It reports
     * code 2 with whatever was removed, which is null if the key was absent, and restores the hint
     * once no items are left.
     */
    void removeItem(Object id) {
        IdentifiedItem item ;

        item = itemMap.remove(id);

        if(isSelected(id)){
            selectedItem = null ;
        }

        if(listener != null){
            listener.onCode(2,item);
        }
        updateHint();
    }

    void focusInput(){
        if(inputEdit != null){

            if(scrollView != null){
                scrollView.post(scrollToEnd);
            }

            inputEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) AppContext.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(inputEdit, 0);
        }

    }

    public Collection<IdentifiedItem> getInfoItemList() {
        return itemMap.values();
    }

    public int getListSize() {
        return itemMap.size();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
                            int b) {

        layoutItems(true) ;
    }

    /**
     * Children are measured with a zero spec, which is UNSPECIFIED, so each takes its natural
     * size. The height comes from a dry run of layoutItems, which uses the width from the previous
     * pass; on the first pass that width is 0, so the height is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        View view = null ;
        for(int i=0;i<getChildCount();i++) {
            view = getChildAt(i);
            view.measure(0, 0);
        }


        int height = layoutItems(false) ;


        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // super measures the width only once and the result is cached. Later passes reuse
        // cachedWidth, which the dry run may raise to the widest row.
        if(cachedWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightSpec);
            cachedWidth = getMeasuredWidth() ;

            if(cachedWidth <= 0){
                cachedWidth = MeasureSpec.getSize(widthMeasureSpec) ;
            }
        }else{
            setMeasuredDimension(cachedWidth, heightSpec);
        }

    }

    /**
     * Removes every child except the last one and resets the items, the selection and the hint.
     */
    public void removeAllViews() {
        removeViews(0, getChildCount() - 1);
        itemMap.clear();
        clearSelection();
        selectedItem = null;
        updateHint();
    }


    public void setEditTextHintText(String hint) {
        hintText = hint;
        updateHint();
    }

    public void setMaxLine(int maxCount) {
        this.maxLines = maxCount;
    }

    public void setScroll(ScrollView scroll) {
        bindScroll(scroll, 0);
    }

    /**
     * The key must equal the selected item's hashCode; a boxed Integer tag compared with equals
     * matches an int hash.
     */
    boolean isSelected(Object id){
        return selectedItem != null && id.equals(selectedItem.hashCode());
    }

    /**
     * A first tap or delete on an unselected item view highlights it and makes it the only
     * selected item. Acting on the selected item removes it from itemMap and from the view tree.
     * Views whose tag has no item are ignored.
     */
    void toggleItem(View view){

        if (view == null) {
            return;
        }

        IdentifiedItem item = itemMap.get(view.getTag());

        if (item == null) {
            return;
        }

        if(!item.selected){

            // Selection is single, so the previous item's selected flag is cleared first.
            clearSelection();

            selectedItem = item;

            item.selected = true;
            view.findViewById(R.id.phone_list_select_flag).setVisibility(VISIBLE);
            view.setBackgroundResource(R.drawable.bg_phone_selected);
            TextView name = (TextView)view.findViewById(R.id.phone_list_select_name);

            name.setTextColor( ResUtils.getColor(R.color.theme_alpha));

        }else{
            removeItem(view.getTag());
            removeView(view);
        }
    }

    void clearSelection() {
        if(selectedItem != null) {
            selectedItem.selected = false;
        }
    }

    /**
     * The hint text shows only while no items exist.
     */
    void updateHint(){
        if(itemMap != null && itemMap.size() > 0 ){
            inputEdit.setHint("");
        }else{
            inputEdit.setHint(hintText);
        }
    }

    int cachedWidth = 0 ;
    /**
     * Flow layout used both by measure (layout false) and by onLayout (layout true). Children are
     * placed left to right; when a child plus itemSpacing would pass the measured width, a new row
     * starts and rowIndex grows. Returns the content height plus 2 × itemSpacing, never less than
     * minHeight.
     */
    private int layoutItems(boolean layout) {

        int screenWidth = getMeasuredWidth();
        if(screenWidth <= 0 ){
            return 0 ;
        }

        if(minHeight <= 0){
            minHeight = getSuggestedMinimumHeight();
        }

        int coumt = getChildCount() ;
        View child ;
        int childWidth;

        // The first row starts 2 × itemSpacing from the top.
        int nextTop = itemSpacing * 2;
        int height = 0 ;
        int nextLeft = 0;
        int width = 0;
        int rowIndex = 1;
        int rowHeight = 0;

        for(int i=0;i<coumt;i++){
            child = getChildAt(i);

            childWidth = child.getMeasuredWidth();

            // Row wrap. For the last child the new row adds rowHeight + itemSpacing to height, and
            // for any other child rowHeight + 2 × itemSpacing. width records the widest row for
            // cachedWidth.
            if(nextLeft + childWidth + itemSpacing > screenWidth){

                if(width < (nextLeft + itemSpacing)){
                    width = nextLeft + itemSpacing ;
                }

                rowIndex ++ ;
                rowHeight = child.getMeasuredHeight();
                if(i == coumt - 1){
                    nextTop += rowHeight - itemSpacing;
                    height += itemSpacing + rowHeight;
                }else{
                    rowHeight += itemSpacing * 2;
                    nextTop += rowHeight;
                    height += rowHeight;
                }
                nextLeft = 0;

            }else if(height <= 0 ){
                if(i == coumt - 1){
                    nextTop  = itemSpacing * 2 ;
                    rowHeight = itemHeight;
                }

                if( 0 == rowHeight){
                    rowHeight = child.getMeasuredHeight() + itemSpacing;
                }



                if(inputEdit.getMeasuredHeight() <= 0){
                    if(maxLines > 0 && rowIndex >= maxLines ){
                        height = rowHeight + (itemSpacing * 2);
                    }else{
                        height = rowHeight + itemSpacing;
                    }
                }else {

                    if(maxLines > 0 && rowIndex >= maxLines ){
                        height = inputEdit.getMeasuredHeight() + (itemSpacing * 2);
                    }else{
                        height = inputEdit.getMeasuredHeight() + itemSpacing;
                    }
                }
            }

            if( layout){
                // Each child gets its width plus itemSpacing. Its bottom is rowHeight below its
                // top minus itemSpacing, except the last child, which uses its own height.
                child.layout(nextLeft, nextTop, nextLeft + childWidth + itemSpacing, ( i == coumt - 1 ?  child.getMeasuredHeight() : rowHeight) + nextTop - itemSpacing);
            }

            nextLeft += childWidth + itemSpacing ;
        }



        int result =  height + itemSpacing * 2;

        if( minHeight > 0 ){
            result = Math.max(result,minHeight);
        }

        if(!layout){

            if(width > cachedWidth){
                cachedWidth = width ;
            }

            // The measure pass also sizes the bound ScrollView. With itemHeight 32, itemSpacing 4,
            // maxLines 2 and three rows, it gets 2 × 32 + 8 × 3 = 88 and the result grows by 4.
            // With one row it gets 32 + 8 × 2 = 48, raised to result if that is larger, and it is
            // scrolled to the top.
            if(maxLines > 0 && scrollView != null){
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();

                if(rowIndex >= maxLines ){

                    if(rowIndex > maxLines) {
                        result += itemSpacing;
                    }

                    params.height = ( ( maxLines  ) * itemHeight + (rowIndex > maxLines ? (itemSpacing * 2) : (itemSpacing) ) * ( (( maxLines + 1))));
                }else{
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    scrollView.scrollTo(0,0);
                    params.height = ( ( rowIndex  ) * itemHeight + ( 2 * (itemSpacing)  * ( (( rowIndex + 1 )) )));

                    if( params.height < result ){
                        params.height = result ;
                    }
                }


                scrollView.setLayoutParams(params);
                // The new ScrollView size is applied through a posted requestLayout, since this
                // code runs during measure.
                scrollView.post(relayout);
            }

        }

        return  result;
    }

    Runnable relayout = new Runnable() {
        @Override
        public void run() {
            scrollView.requestLayout();

        }
    };
}
