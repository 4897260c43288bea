/*
 * Extends the AppCompat edit text so that faces (emoji) can be inserted, pasted, copied and
 * length-limited by their face-text form rather than by their displayed length. insertFace,
 * insertFromEditText and pasteText share one path: convert to face text, check against maxLength,
 * rebuild the content through Html.toHtml and FaceHelper.fromFaceHtml, install a narrowed length
 * filter, then call setText. maxLength, filterMaxLength and cachedLength are shared state. The
 * internal TextWatcher from setupListeners lowers cachedLength and widens the filter on deletions.
 * Only one external TextWatcher is kept, and the internal watcher forwards every event to it.
 */
package com.torleto.client.widget.face;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import app.json.AttributeReader;
import app.json.StringUtils;

import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.Dialogs;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.lang.reflect.Field;

public class EmojiEditText extends AppCompatEditText {
    boolean textChangedFlag;
    private Context context;
    /**
     * When true, limits apply only to the displayed character count and the face-text bookkeeping
     * is skipped; insertFace and pasteText then refuse input only when the selection end has
     * reached maxLength, and show no tip.
     */
    private boolean defaultMaxLengthMode = false;
    /**
     * Limit counted in face-text characters; a value of zero or below disables the face-text
     * checks.
     */
    private int maxLength = -1;
    /**
     * Limit handed to the installed LengthFilter, measured on the displayed text; applyMaxLength
     * with useFilter true keeps it at or below maxLength.
     */
    private int filterMaxLength = -1;
    /**
     * Face-text length recorded after the last insert and lowered on deletions; while it is 0,
     * getCurrentLength falls back to the displayed length.
     */
    private int cachedLength = 0;
    FaceImageGetter faceImageGetter = null;
    TextWatcher externalWatcher = null; // 监听输入框的内容变化

    String defaultFaceText = null; // 默认表情的基础文本

    String maxLengthHitMessage = null; // 当输入内容达到最大长度时的提示内容

    /**
     * Set in beforeTextChanged for a pure deletion and consumed in afterTextChanged, where the
     * removed characters are charged back to cachedLength.
     */
    boolean isDeleting = false;
    CharSequence deletedText = null;

    public EmojiEditText(final Context context) {
        super(context);
        this.context = context;
        initMaxLength(null);
    }

    public EmojiEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initMaxLength(attrs);
    }

    public EmojiEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initMaxLength(attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Without focus, the whole text counts as the selection; with focus, the two ends are
        // ordered and clamped at zero, because the start may exceed the end or be -1.
        int selectionStart = 0;
        int selectionEnd = getText().length();
        if (isFocused()) {
            int selStart = getSelectionStart();
            int selEnd = getSelectionEnd();

            selectionStart = Math.max(0, Math.min(selStart, selEnd));
            selectionEnd = Math.max(0, Math.max(selStart, selEnd));
        }
        // Taken before super, which removes the range on a cut.
        CharSequence selected = getEditableText().subSequence(selectionStart, selectionEnd);
        // The framework performs the cut, copy or paste first; the cases below then overwrite or
        // rework its result, which is why the range was captured beforehand.
        super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
            case android.R.id.copy:
                // Replaces what the framework put on the clipboard with the face-text form of the
                // captured range, so faces keep their text form when pasted elsewhere. An empty
                // range at position 0 skips this step.
                if (selectionStart >= 0 && selectionEnd > 0) {
                    try {
                        String str = FaceHelper.toFaceText(new SpannableStringBuilder(selected));
                        StringUtils.setClipboardText(str);
                    } catch (Exception e) {
                        AppLogs.logException(e);
                    }
                }
                break;
            case android.R.id.paste:
                // The framework has already pasted by this point; pasteText then runs the length
                // check and re-renders the content.
                CharSequence paste = StringUtils.getClipboardText();
                if (paste != null && !"".equals(paste)) {
                    pasteText(paste);
                }
                break;
            default:
                // Other ids still reach super above, but report false to the caller.
                return false;
        }
        return true;
    }

    /**
     * Returns cachedLength only while face-text bookkeeping is active and the value is positive;
     * for example, maxLength -1 always yields getText().length().
     */
    public int getCurrentLength() {
        if (defaultMaxLengthMode || maxLength <= 0 || cachedLength <= 0) {
            return getText().length();
        } else {
            return cachedLength;
        }
    }

    public String getFaceText() {
        return FaceHelper.toFaceText(getText());
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Created lazily unless one was supplied through setFaceImageGetter; used to render faces in
     * every fromFaceHtml call.
     */
    private FaceImageGetter getGetter() {
        if (faceImageGetter == null)
            faceImageGetter = new FaceImageGetter();
        return faceImageGetter;
    }

    /**
     * Appends the whole content of another EditText, in face-text form, to the end of this one.
     * With face-text limiting and maxLength 40, current face text of 30 plus 8 incoming passes (38
     * < 40), while 32 plus 8 reaches 40 and is refused with the optional tip.
     */
    public void insertFromEditText(EditText editText) {
        if (editText != null) {
            Editable editable = getText();

            SpannableStringBuilder orignal = new SpannableStringBuilder(editable);
            String faceText = FaceHelper.toFaceText(editText.getText());
            int lenToFilter = maxLength;
            if (!defaultMaxLengthMode && lenToFilter > 0) {
                String text = FaceHelper.toFaceText(getText());
                int len = text.length();
                if (len + faceText.length() >= maxLength) {
                    if (!TextUtils.isEmpty(maxLengthHitMessage)) {
                        Dialogs.showTipDialog(context, maxLengthHitMessage);
                    }
                    return;
                }

                cachedLength = len + faceText.length();
                // Converts the remaining face-text budget into a limit on the displayed length.
                // Example: displayed length 20, face text 30, incoming 8 and maxLength 100 give 20
                // + 62 = 82, which then becomes filterMaxLength.
                lenToFilter = editable.length() + (maxLength - len - faceText.length());
            }
            SpannableStringBuilder inserted = new SpannableStringBuilder(faceText);
            orignal.append(inserted);

            String html = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.toHtml(orignal) : Html.toHtml(orignal);
            // Line breaks in the generated HTML are removed before it is parsed back, and
            // StringUtils.trimChar is then applied with '\n' to the rebuilt text.
            html = html.replace("\n", "");
            Spanned spanned = FaceHelper.fromFaceHtml(defaultFaceText, html, true, getGetter(), null, null);
            SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
            StringUtils.trimChar(builder, '\n');
            if (!defaultMaxLengthMode && maxLength > 0) {
                // The filter is installed before setText because setText runs the input filters,
                // so the rebuilt text is cut to the new limit.
                applyMaxLength(lenToFilter, true);
            }
            setText(builder);
        }
    }

    /**
     * Replaces the current selection (clamped at 0) with the tag for the given face, re-renders
     * the whole content and moves the cursor past the insertion start.
     */
    public void insertFace(FaceType faceType, String code) {
        Editable editable = getText();

        SpannableStringBuilder orignal = new SpannableStringBuilder(editable);
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if(start < 0){
            start = 0;
        }
        if(end < 0 ){
            end = 0;
        }

        String faceText = FaceHelper.toFaceTag(faceType, code);
        int lenToFilter = maxLength;
        if(defaultMaxLengthMode){
            if(lenToFilter > 0 && end >= lenToFilter){
                return;
            }
        }
        else if (lenToFilter > 0) {
            String text = FaceHelper.toFaceText(getText());
            int len = text.length();
            if (len + faceText.length() >= maxLength) {
                if (!TextUtils.isEmpty(maxLengthHitMessage)) {
                    Dialogs.showTipDialog(context, maxLengthHitMessage);
                }
                return;
            }

            cachedLength = len + faceText.length();
            lenToFilter = editable.length() + (maxLength - len - faceText.length());
        }

        // The tag is spliced into the copy at the selection before rendering, so the face appears
        // where the cursor was.
        orignal.replace(start, end, faceText);

        String html = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.toHtml(orignal) : Html.toHtml(orignal);
        html = html.replace("\n", "");
        Spanned spanned = FaceHelper.fromFaceHtml(defaultFaceText, html, true, getGetter(), null, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        StringUtils.trimChar(builder, '\n');
        if(!defaultMaxLengthMode && maxLength > 0) {
            applyMaxLength(lenToFilter, true);
        }
        setText(builder);
        // The cursor moves to start + 1 only while start lies inside the new text, because
        // setSelection beyond the length throws.
        if (start < getText().length()) {
            setSelection(start + 1);
        }
    }

    public void refreshFaces() {
        FaceHelper.sendBackspace(this);
    }

    /**
     * Applies the same limit check as insertFace to the face-text form of src, then re-renders the
     * current content and puts the cursor back at the selection start read on entry.
     */
    private void pasteText(CharSequence src) {
        if (src != null) {
            String faceText = FaceHelper.toFaceText(new SpannableStringBuilder(src));
            Editable editable = getText();
            SpannableStringBuilder orignal = new SpannableStringBuilder(editable);

            int start = getSelectionStart();
            int end = getSelectionEnd();
            if(start < 0){
                start = 0;
            }
            if(end < 0 ){
                end = 0;
            }

            int lenToFilter = maxLength;
            if(defaultMaxLengthMode){
                if(lenToFilter > 0 && end >= lenToFilter){
                    return;
                }
            }
            else if (lenToFilter > 0) {
                String text = FaceHelper.toFaceText(getText());
                int len = text.length();
                if (len + faceText.length() >= maxLength) {
                    if (!TextUtils.isEmpty(maxLengthHitMessage)) {
                        Dialogs.showTipDialog(context, maxLengthHitMessage);
                    }
                    return;
                }

                cachedLength = len + faceText.length();
                lenToFilter = editable.length() + (maxLength - len - faceText.length());
            }

            String html = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.toHtml(orignal) : Html.toHtml(orignal);
            html = html.replace("\n", "");
            Spanned spanned = FaceHelper.fromFaceHtml(defaultFaceText, html, true, getGetter(), null, null);
            SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
            StringUtils.trimChar(builder, '\n');
            if (!defaultMaxLengthMode && maxLength > 0) {
                applyMaxLength(lenToFilter, true);
            }
            setText(builder);
            if(start <= getText().length())
                setSelection(start);
        }
    }

    /**
     * Stores the key of the first default face, which is passed to every fromFaceHtml call; false
     * clears it.
     */
    public void setDefaultBaseFace(boolean isDefalutBase) {
        if (isDefalutBase) {
            defaultFaceText = FaceHelper.getFaceKey(FaceType.DefaultFace, 0);
        } else {
            defaultFaceText = null;
        }
    }

    public void setDefaultMaxLength(boolean isDefaultMaxLength){
        this.defaultMaxLengthMode = isDefaultMaxLength;
    }

    public void setFaceImageGetter(FaceImageGetter imageGetter) {
        this.faceImageGetter = imageGetter;
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Clears the single stored watcher, whichever watcher is passed; the internal watcher
        // added in setupListeners stays registered on the superclass.
        externalWatcher = null;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Keeps one external watcher only, so a second call replaces the first; it is invoked from
        // the internal watcher rather than registered on the view.
        this.externalWatcher = watcher;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // After the filters are installed, maxLength is refreshed from them: on API 21+ through
        // checkLengthFilter, below that by reflectively reading the LengthFilter field.
        // filterMaxLength is left unchanged here.
        super.setFilters(filters);
        if (!checkLengthFilter(filters)) {
            maxLength = getReflexMaxLength();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A negative selection means there is no cursor, so it is placed at the end before the
        // touch is handled; a touch-down while a range is selected re-sets the text before the
        // framework sees the touch.
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0 || end < 0) {
            Selection.setSelection(getText(), getText().length());
        } else if (start != end) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Editable text = getText();
                setText(null);
                setText(text);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Replaces all filters with one LengthFilter and sets both limits to length.
     */
    public void setMaxLength(int length) {
        applyMaxLength(length, false);
    }

    /**
     * A non-positive id stores an empty message, which turns the tip off because every check uses
     * TextUtils.isEmpty.
     */
    public void setMaxLengthHit(int messageId){
        if(messageId > 0) {
            maxLengthHitMessage = ResUtils.getString(messageId);
        }
        else {
            maxLengthHitMessage = "";
        }
    }

    public void setMaxLengthHit(String message){
        maxLengthHitMessage = message;
    }

    @TargetApi(21)
    private boolean checkLengthFilter(InputFilter[] filters) {
        // On API 21+, copies the first LengthFilter's max into maxLength and returns true; it also
        // returns true when no such filter exists, leaving maxLength unchanged. Below API 21 it
        // returns false, so setFilters falls back to reflection.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            if (filters != null) {
                for (InputFilter filter :
                        filters) {
                    if (filter instanceof InputFilter.LengthFilter) {
                        maxLength = ((InputFilter.LengthFilter) filter).getMax();
                        return true;
                    }
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * The returned filter shows the tip when source plus dest length reaches filterMaxLength or
     * maxLength, then lets LengthFilter cut the input to max. Both fields are read at filter time,
     * so later changes affect the tip check but not the cut.
     */
    private InputFilter.LengthFilter createLengthFilter(int max) {
        return new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (maxLength > 0 && (source.length() + dest.length() >= filterMaxLength || source.length() + dest.length() >= maxLength)
                        && !TextUtils.isEmpty(maxLengthHitMessage)) {
                    Dialogs.showTipDialog(context, maxLengthHitMessage);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
    }

    /**
     * Charges each deleted character its face-text length; a character whose face text is empty,
     * or a single char rejected by isValidXmlChar, counts as 1. Deleting a face whose text is 6
     * long plus one letter gives 7, so cachedLength drops by 7 and the displayed limit rises by 7,
     * capped at maxLength.
     */
    private void updateDeletedLength(CharSequence sequence){
        if(maxLength > 0 && sequence != null){
            int len = 0;
            for(int i = 0; i < sequence.length(); i ++){
                String str = FaceHelper.toFaceText(new SpannableString(sequence.subSequence(i, i + 1)));
                if(str.equals("") || (str.length() == 1 && !isValidXmlChar(str.charAt(0)))) {
                    len ++;
                }
                else
                    len += str.length();
            }

            cachedLength -= len;
            applyMaxLength(filterMaxLength + len, true);
        }
    }

    private boolean isValidXmlChar(char c) {
        // Accepts 0, tab, line feed, carriage return and the listed character ranges.
        if (c == 0x0 ||
                c == 0x9 || c == 0xA || c == 0xD ||
                (c >= 0x20 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF))
            return true;
        return false;
    }

    /**
     * Reads the maxLength attribute; when it is positive, the value is replaced by the max of an
     * installed LengthFilter, or -1 if none is found. filterMaxLength starts equal to maxLength,
     * and the listeners are attached last.
     */
    private void initMaxLength(AttributeSet attrs) {
        if (attrs != null) {
            AttributeReader attributeSet = new AttributeReader(context, attrs);
            maxLength = attributeSet.getIntAttribute("maxLength", -1);
        }
        if (maxLength > 0) {
            this.maxLength = getReflexMaxLength();
        }
        this.filterMaxLength = this.maxLength;
        setupListeners();
    }

    /**
     * Matches filters by exact class name, so the anonymous subclasses from createLengthFilter are
     * not matched; the last matching field wins, and on failure the exception is logged and the
     * value found so far, or -1, is returned.
     */
    private int getReflexMaxLength() {
        int max = -1;
        try {
            InputFilter[] inputFilters = getFilters();
            for(final InputFilter filter : inputFilters) {
                Class<?> clazz = filter.getClass();
                if(clazz.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] fields = clazz.getDeclaredFields();
                    for(Field f : fields) {
                        if(f.getName().equals("mMax")) { // 通过反射把mMax的值读出来，即可获得过滤的长度
                            f.setAccessible(true);
                            max = (Integer) f.get(filter);
                        }
                    }
                }
            }
        } catch(Exception e) {
            AppLogs.logException(e);
        }
        return max;
    }

    /**
     * With useFilter false, both limits become max. With true, only filterMaxLength changes,
     * capped at maxLength: max 120 against maxLength 100 gives 100. In both cases all existing
     * filters are replaced by a single LengthFilter.
     */
    private void applyMaxLength(int max, boolean useFilter) {
        if (!useFilter) {
            maxLength = max;
            filterMaxLength = max;
            super.setFilters(new InputFilter[]{createLengthFilter(max)});
        }
        else {
            if(max > maxLength){
                filterMaxLength = maxLength;
            }
            else
                filterMaxLength = max;
            super.setFilters(new InputFilter[]{createLengthFilter(filterMaxLength)});
        }
    }

    private void setupListeners() {
        // onCreateActionMode returns false, so the selection action mode does not start.
        ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        };
        setCustomSelectionActionModeCallback(actionModeCallback);

        // Registered through super, because the overridden addTextChangedListener only stores the
        // external watcher.
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only a removal with nothing inserted counts as a deletion; the removed range is
                // copied now because it is gone by afterTextChanged.
                isDeleting = count > 0 && after == 0;
                if(isDeleting){
                    textChangedFlag = false;
                    deletedText = getText().subSequence(start, start + count);
                }
                if (externalWatcher != null) {
                    externalWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (externalWatcher != null) {
                    externalWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The deletion is charged once the change is complete, and the state is reset
                // before the external watcher runs.
                if(isDeleting && deletedText != null){
                    updateDeletedLength(deletedText);
                }
                isDeleting = false;
                deletedText = null;
                textChangedFlag = false;
                if (externalWatcher != null) {
                    externalWatcher.afterTextChanged(s);
                }
                getCurrentLength();
            }
        });
    }
}
