/*
 * Shows a vertical list of payment methods, one inflated row per PayMethod, and tracks which
 * method is chosen. setItems builds the rows. Taps on a row or on its select icon toggle the
 * chosen type through setSelectModel, which also shows the card input area under the chosen card
 * method only. Card methods get a card number and PIN row whose text watchers write the typed
 * values back into the PayMethod, so checkInput and getSelectedItem can validate them later. Child
 * views and items share indexes, and selectType and selectIndex hold the selection state that the
 * click handlers and checks share.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.InputWatcher;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.entity.course.PayMethod;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class PayTypeSelectList extends LinearLayout{

    /**
     * Methods in display order. The child view at index i is built from items.get(i), and
     * setSelectModel and checkInput rely on that match.
     */
    ArrayList<PayMethod>  items = null;

    LayoutInflater inflater = null;

    public Context context ;
    CodeCallback callbackListener;

    public String tipText = null;

    /**
     * Type read from preferences in setItems; a row whose method type equals it shows the tips
     * flag. It is -1 when nothing is stored.
     */
    int payMark = -1 ;

    /**
     * selectType is the chosen method type, or -1 for none; selectIndex is the row holding that
     * type, or -1.
     */
    private int selectType = -1 ;
    private int selectIndex = -1 ;

    /**
     * Returns null for an empty list or an out-of-range position, so an index of -1 yields null.
     */
    public PayMethod getItem(int pos){
        if(getCount() > 0){
            if(pos >= 0 && pos < items.size()){
                return items.get(pos);
            }
        }
        return null;
    }

    public int getCount(){
        return items != null ? items.size() : 0;
    }

    public void setCallBackListener(CodeCallback listener){
        callbackListener = listener ;
    }

    /**
     * Makes type the selected type and sets selectIndex to the matching row. On card rows it shows
     * the input container when the row's type matches and hides it otherwise. With -1 no row
     * matches, so every card input is hidden and selectIndex stays -1; if two rows share a type,
     * the later row wins.
     */
    public void setSelectModel(int type) {

        selectType = type ;
        selectIndex = -1 ;

        int count =  getChildCount();

        if(count > 0){
            PayMethod method = null ;
            for(int i=0;i<count;i++){
                // Indexes items by child index, so this holds only while each child was built from
                // the item at the same position.
                method = (PayMethod) items.get(i);

                if(method.isCard()){
                    if(selectType == method.type) {
                        getChildAt(i).findViewById(R.id.pay_form_input_container).setVisibility(View.VISIBLE);
                    }else{
                        getChildAt(i).findViewById(R.id.pay_form_input_container).setVisibility(View.GONE);
                    }
                }

                if(selectType == method.type) {
                    selectIndex = i;
                }
            }
        }
    }

    /**
     * Rebuilds the rows from scratch and clears the selection. payMark is re-read before the rows
     * are added because addItemView uses it. A null list removes the rows but keeps the previous
     * items reference.
     */
    public void setItems(ArrayList<PayMethod> items) {

        selectType = -1 ;
        selectIndex = -1 ;

        payMark = AppPreferences.getInt("paymark",-1);

        removeAllViews() ;

        setOrientation(LinearLayout.VERTICAL);

        if(items != null){
            this.items = items;

            int count = getCount();
            for(int i=0;i<count;i++){
                addItemView(i);
            }
        }
    }


    public PayTypeSelectList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public PayTypeSelectList(Context ctx) {
        super(ctx);
        context = ctx ;
    }

    /**
     * With check set, the item is returned only when checkInput reports 1. A missing selection or
     * bad card input gives null, and a bad field is shaken.
     */
    public PayMethod getSelectedItem(boolean check ){

        if(check){
            int res = checkInput();
            if(res == 1){
                return getItem(selectIndex);
            }

            return null ;

        }else {
            return getItem(selectIndex);
        }
    }

    /**
     * -1 表示失败
     * 0 未选则支付方式
     * 1 检查通过
     */
    public int checkInput() {

        // Either no type is chosen, or the chosen type matched no row.
        if(selectType == -1 || selectIndex == -1){
            return 0 ;
        }

        PayMethod method = getItem(selectIndex);

        // Lengths are compared on the cleaned values against numberLength(false) and
        // pinLength(false), while bindInputRow caps the raw input with the true variants. The card
        // number is checked first, so only its field shakes when both values are wrong.
        if(method.isCard()) {
            View itemView = getChildAt(selectIndex);
            if (itemView != null) {
                EditText editText = (EditText) itemView.findViewById(R.id.pay_form_input_card);
                if (method.cleanNumber().length() != method.numberLength(false)) {
                    shakeEditText(editText);
                    return -1;
                }

                editText = (EditText) itemView.findViewById(R.id.pay_form_input_pin);
                if (method.cleanPin().length() != method.pinLength(false)) {
                    shakeEditText(editText);
                    return -1;
                }

                return 1;
            }
        }else{
            return 1 ;
        }

        // Reached only for a card method whose row view is missing.
        return -1;
    }

    /**
     * Inflates one row for items[index] and wires its two tap targets. For a card method it also
     * appends the input row into the row's input container. Each listener reads the index back
     * from the view tag rather than from the captured parameter.
     */
    void addItemView(final int index){

        final PayMethod method = (PayMethod)items.get(index);

        if(inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View itemView = inflater.inflate(R.layout.pay_form_item, null,false);

        LinearLayout pay = (LinearLayout) itemView.findViewById(R.id.pay_form_item_normal);

        TextView title = (TextView)pay.findViewById(R.id.pay_form_text);
        title.setText( method.payTypeName());

        ImageView image = (ImageView)pay.findViewById(R.id.pay_form_icon);
        image.setImageResource(method.iconRes());

        final ImageView select = (ImageView) pay.findViewById(R.id.pay_form_select);

                select.setTag(index);
                // The select icon toggles the selection like the row does, but it does not notify
                // callbackListener.
                select.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = (Integer)v.getTag();

                        PayMethod method = getItem(index);

                        if (method != null ){

                                selectIndex = index ;

                                // Tapping the type that is already chosen deselects it. For
                                // example, with selectType 3, tapping a type-3 row calls
                                // setSelectModel(-1), which hides the card inputs and leaves
                                // selectIndex at -1.
                                if(selectType != method.type){
                                    setSelectModel(method.type);
                                }else{
                                    setSelectModel(-1);
                                }
                        }
                    }
                });
        if(selectType == method.type){
            selectIndex = index ;
        }

        if(payMark == method.type){
            pay.findViewById(R.id.pay_form_tips_flag).setVisibility(View.VISIBLE);
        }

        pay.setTag(index);
        pay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer)v.getTag();

                final PayMethod method = getItem(index);

                if (method != null ){

                    // selectIndex is set here, but setSelectModel resets it and computes it again.
                    selectIndex = index ;

                    if(selectType != method.type){
                        setSelectModel(method.type);
                    }else{
                        setSelectModel(-1);
                    }

                    // Code 1 with the tapped method is sent after the selection changes, also when
                    // the tap deselected it.
                    if(callbackListener != null){
                        callbackListener.onCode(1, method);
                    }
                }
            }
        });


        addView(itemView, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        // Only card methods get an input row; setSelectModel then controls the visibility of its
        // container.
        if( method.isCard()){
            LinearLayout layout =  (LinearLayout) itemView.findViewById(R.id.pay_form_input_container);
            View inputView = createInputRow(index,method) ;

            if( inputView!= null){
                layout.addView(inputView,ScreenUtils.matchParams);
            }
        }
    }

    /**
     * Inflates the card number and PIN inputs for one card method. The refund tips line becomes
     * visible only when the method supports refunds, and tipText replaces the layout's text only
     * when it is non-empty.
     */
    View createInputRow(final int index,final PayMethod method) {

        if(inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View itemView = inflater.inflate(R.layout.pay_form_input, null,false);


        final ImageButton cardClear = (ImageButton)itemView.findViewById(R.id.pay_form_card_clear);
        final ImageButton pinClear =  (ImageButton)itemView.findViewById(R.id.pay_form_pin_clear);
        final TextView cardHint = (TextView)itemView.findViewById(R.id.pay_form_card_hint);
        final TextView pinHint = (TextView)itemView.findViewById(R.id.pay_form_pin_hint);

        final TextView tips = (TextView) itemView.findViewById(R.id.pay_form_tips);
        if ( method.supportsRefund()){
            if(StringUtils.isEmpty(tipText)){

            }else{
                tips.setText(tipText);
            }
            tips.setVisibility(View.VISIBLE);
        }

        final EditText cardEdit = (EditText)itemView.findViewById(R.id.pay_form_input_card);;
        final EditText pinEdit = (EditText)itemView.findViewById(R.id.pay_form_input_pin);;
        bindInputRow(index,cardEdit, cardHint , cardClear, false);
        bindInputRow(index,pinEdit, pinHint ,pinClear ,true);
        // One listener serves both clear buttons and branches on the clicked view id. setText
        // fires the text watchers added in bindInputRow.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId() ;
                switch (id){
                    case R.id.pay_form_card_clear:
                        cardEdit.setText("");
                        break;

                    case R.id.pay_form_pin_clear:
                        pinEdit.setText("");
                        break;
                }

            }
        };

        cardClear.setOnClickListener(listener);
        pinClear.setOnClickListener(listener);
        return itemView ;

    }


    /**
     * Plays the shake animation with CycleInterpolator(5), which repeats the animation curve five
     * times.
     */
    void shakeEditText(EditText target){
        Animation shake= AnimationUtils.loadAnimation(context, R.anim.shake);
        shake.setInterpolator(new CycleInterpolator(5));
        target.startAnimation(shake);
    }


    /**
     * Sets up one input: its hint text, the live count hint, a watcher that copies each new value
     * into the method's cardNumber or cardPin, and a length filter. The pin flag selects between
     * PIN and card number handling.
     */
    void bindInputRow(final int index,  final EditText edit,  final TextView hint , final ImageButton clear, final boolean pin){
        final PayMethod method = getItem(index);
        showCountHint(hint, method,pin);

        if(!pin) {
            edit.setHint(ResUtils.formatResString(R.string.hint_pay_gift_card,new Object[]{}));

        }else{
            edit.setHint(ResUtils.formatResString(R.string.hint_pay_gift_card_pwd,new Object[]{}));
        }

        // "pin" inside the watcher refers to the watcher's own field
        InputWatcher waterMark = new InputWatcher(edit,clear) {

            @Override
            public void onHintUpdate(InputWatcher rec) {
                showCountHint((TextView)rec.getHintView(), getItem(rec.index), pin);
            }

            @Override
            public void onValueChange(InputWatcher rec, String value) {
                if(!pin){
                    getItem(rec.index).cardNumber = value;
                }else {
                    getItem(rec.index).cardPin = value;
                }
            }

        } ;

        // The watcher's index and pin fields are set after construction. Its callbacks look the
        // method up by rec.index on each event instead of holding the captured method.
        waterMark.index = index ;
        waterMark.pin = pin ;
        waterMark.groupSize = 4;
        waterMark.setHintView(hint);

        edit.addTextChangedListener(waterMark);
        // The filter caps the raw typed length using the true variant of the length methods.
        if( pin){
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter( method.pinLength(true))});
        }else{
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter( method.numberLength(true))});
        }

    }


    /**
     * Returns the value the watcher last stored, either the PIN or the card number.
     */
    String getInputText(PayMethod method,boolean pin){
        if(pin){
            return method.cardPin ;
        }else{
            return method.cardNumber ;
        }
    }

    /**
     * Builds the text "hint(typed/max)". The typed count is taken with dashes removed, and max
     * comes from pinLength(false) or numberLength(false).
     */
    void showCountHint(final TextView hint,PayMethod method,boolean pin){
        String hintText = method.hintText(pin) + "(";
        String value = getInputText(method,pin).replace("-", "") ;
        String other = value.length() + "/" + (pin ? method.pinLength( false) : method.numberLength(false)) + ")";

        SpannableString str = new SpannableString(hintText + other);

        try {
            // The red span starts right after "(" and ends four characters before the end of the
            // text. With 12 typed and a max of 16 the tail is "12/16)", six characters, so the
            // span covers "12"; with 5 typed and a max of 16 it covers "5". A failure to apply the
            // span is logged and the text is still set.
            str.setSpan(new ForegroundColorSpan(Color.RED), hintText.length(), hintText.length() + other.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch(Exception e){
            AppLogs.logException(e);
        }

        hint.setText(str);
    }
}
