/*
 * Face picker panel that inflates its views on the first size change, then shows one face category
 * in a ViewPager with a row of page dots beneath. Tabs are kept in a SparseArray: key 0 is the
 * default-face category and key 1 is the setting tab, which selectTab never selects. Tab clicks
 * and page scrolls drive currentTab and setTabPageNumberIndex, and showTab builds a fresh
 * EmotionViewPagerAdapter for the chosen tab. Visibility flags set before inflation are stored and
 * applied once the views exist.
 */
package com.torleto.client.widget.face;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.uiBase.ScreenUtils;

public class EmojiFaceLayout extends LinearLayout implements View.OnClickListener {
    private ViewPager       viewPager      = null;
    private LinearLayout    tabContainer   = null;
    private LinearLayout    tabBar         = null;
    EmojiEditText    attachEditText = null;
    /**
     * Background of the selected tab; every other category tab gets
     * widget_emotion_category_tab_bg.
     */
    int  itemBackground   = R.drawable.widget_emotion_category_tab_bg2;
    private Context         context        = null;

    private RelativeLayout emotionAddLayout;
    private SparseArray<FaceCategoryTab> tabs = new SparseArray<>();

    /**
     * Key in tabs of the shown tab; read by setTabPageNumberIndex and reused by onSizeChanged.
     */
    private int currentTab = 0;
    private FaceSelectListener faceSelectListener;
    /**
     * Number of clickable category tabs, set in bindListeners to the tabBar child count minus one;
     * it stays 0 until then.
     */
    private int tabCount;

    private boolean emotionAddVisible   = false;
    private boolean emotionSettingVisible = false;
    private FaceCategoryTab settingTab;
    private boolean initialized = false;

    private int layoutWidth;
    private int layoutHeight;

    private FaceViewCallback operateListener;

    /**
     * Unless the height is exact, uses the stored keyboard height (default 270, scaled), limited
     * by the spec size under AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int keboardHeight = AppPreferences.getInt("SysKeyboardHeight", ScreenUtils.scale(270));
            if (specMode == MeasureSpec.AT_MOST)
                return Math.min(keboardHeight, specSize);
            else
                return keboardHeight;
        } else
            return specSize;
    }

    /**
     * Unless the width is exact, uses 200 scaled, limited by the spec size under AT_MOST.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            int size = ScreenUtils.scale(200);
            if (specMode == MeasureSpec.AT_MOST)
                return Math.min(size, specSize);
            else
                return size;
        } else {
            return specSize;
        }
    }

    private void selectTab(int pos) {
        // The last key is the setting tab, so selecting it is ignored. When initTabs calls this
        // before bindListeners, tabCount is still 0 and no backgrounds are reset.
        if (pos == tabs.size() - 1) {
            return;
        }

        for (int i = 0; i < tabCount; i++) {
            tabs.get(i).setBackgroundResource(R.drawable.widget_emotion_category_tab_bg);
        }

        tabs.get(pos).setBackgroundResource(itemBackground);
        showTab(pos);
    }

    public EmojiFaceLayout(Context context) {
        this(context, null);
    }

    public EmojiFaceLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiFaceLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void initViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_emotion_list, this);
        this.viewPager = (ViewPager) findViewById(R.id.emo_vp_emotion);
        this.tabContainer = (LinearLayout) findViewById(R.id.emo_vg_emotion_tab_container);
        this.tabBar = (LinearLayout) findViewById(R.id.emo_vg_emotion_tab);

        this.emotionAddLayout = findViewById(R.id.emo_rl_emotion_add);
        setEmotionAddVisiable(emotionAddVisible);

        initTabs();
    }

    private void bindListeners() {
        if (tabBar != null) {
            // The last child, which is settingTab because initTabs adds it last, is left out;
            // every other child gets its index as a tag, which onClick reads back.
            tabCount = tabBar.getChildCount() - 1;
            for (int i = 0; i < tabCount; i++) {
                View tab = tabBar.getChildAt(i);
                tab.setTag(i);
                tab.setOnClickListener(this);
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly while dragging; position is the page at the left edge.
                setTabPageNumberIndex(position);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The add area reports to onPageViewDetached and the setting tab to onPageViewAttached;
        // both do nothing until setEmotionExtClickListener supplies a callback.
        emotionAddLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operateListener != null) operateListener.onPageViewDetached(view);
            }
        });

        settingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operateListener != null) operateListener.onPageViewAttached(view);
            }
        });
    }

    private void initTabs() {
        FaceCategoryTab tab = new FaceCategoryTab(context, FaceHelper.findFaceGroup(FaceType.DefaultFace, 0));
        tabBar.addView(tab);
        tabs.put(0, tab);

        settingTab = new FaceCategoryTab(context, R.drawable.widget_emotion_add);
        settingTab.setBackgroundResource(R.drawable.widget_emotion_ic_settings_up);
        tabBar.addView(settingTab);
        // tabs.size() is 1 here, so the setting tab takes key 1, the last key.
        tabs.put(tabs.size(), settingTab);

        setEmotionSettingVisiable(emotionSettingVisible);

        selectTab(0);
    }

    private void showTab(int pos) {
        currentTab = pos;
        FaceCategoryTab tab = tabs.get(pos);
        if (tab != null) {
            // A new adapter is built each time a tab is shown, and the dot container is emptied so
            // setTabPageNumberIndex(0) rebuilds the dots with the first one selected.
            EmotionViewPagerAdapter adapter = new EmotionViewPagerAdapter(this);
            adapter.selectCategory(tab.getFaceCategoryKey());
            viewPager.setAdapter(adapter);
            tabContainer.removeAllViews();
            setTabPageNumberIndex(0);
        }
    }

    /**
     * Only default-face tabs get dots, one per page of getDefaultPerPage items: 45 faces give
     * ceil(45 / 20) = 3. Existing dots are reused, extra ones hidden and missing ones created, and
     * the dot at selectedId is marked selected. Other face types need 0 dots, so all dots are
     * hidden.
     */
    private void setTabPageNumberIndex(int selectedId) {
        FaceCategoryTab tab = tabs.get(currentTab);
        if (tab != null) {
            int need = 0;
            if (tab.getFaceType().equals(FaceType.DefaultFace))
                need = (int) Math.ceil((float) tab.getFaceItemCount() / getDefaultPerPage());
            final int count = tabContainer.getChildCount();
            int max = Math.max(count, need);
            ImageView index;
            for (int i = 0; i < max; i++) {
                if (need <= count) {
                    if (i >= need) {
                        tabContainer.getChildAt(i).setVisibility(GONE);
                        continue;
                    }
                    index = (ImageView) tabContainer.getChildAt(i);
                } else {
                    if (i < count) {
                        index = (ImageView) tabContainer.getChildAt(i);
                    } else {
                        index = new ImageView(context);
                        index.setBackgroundResource(R.drawable.index_dot_bg);
                        LinearLayout.LayoutParams params = new LayoutParams(ScreenUtils.scale(8),
                                ScreenUtils.scale(8));
                        index.setLayoutParams(params);
                        // The margins are set after setLayoutParams and still take effect, because
                        // the view keeps this same params object.
                        params.leftMargin = ScreenUtils.scale(3);
                        params.rightMargin = ScreenUtils.scale(3);
                        // 初始化引导图标数组
                        tabContainer.addView(index);
                    }
                }
                // Dot ids equal their index, so they restart at 0 for each tab.
                index.setId(i);
                index.setSelected(i == selectedId);
                index.setVisibility(VISIBLE);
            }
        }
    }

    public void setEmotionAddVisiable(boolean isAddVisiable) {
        // The flag is stored even before inflation, and initViews applies it.
        this.emotionAddVisible = isAddVisiable;
        if (emotionAddLayout != null)
            emotionAddLayout.setVisibility(emotionAddVisible ? VISIBLE : GONE);
    }

    public void setEmotionSettingVisiable(boolean isSettingVisiable) {
        this.emotionSettingVisible = isSettingVisiable;
        if (settingTab != null)
            settingTab.setVisibility(emotionSettingVisible ? VISIBLE : GONE);
    }

    public EmojiEditText getAttachEditText() {
        return attachEditText;
    }
    public FaceSelectListener getFaceSelectListener() {
        return faceSelectListener;
    }

    public void setAttachEditText(EmojiEditText input) {
        this.attachEditText = input;
    }
    public int getLayoutHeight() {
        return layoutHeight;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * Sticker pages hold 2 × 4 = 8 faces.
     */
    public static int getStickerFaceRows() {
        return 2;
    }

    public static int getStickerFaceColums() {
        return 4;
    }

    public static int getDefaultFaceRows() {
        return 3;
    }

    public static int getDefaultFaceColums() {
        return 7;
    }

    public static int getDefaultPerPage() {//一页3行7列, 少一格
        // 3 × 7 − 1 = 20 faces per page, the figure setTabPageNumberIndex uses to count pages.
        return getDefaultFaceColums() * getDefaultFaceRows() - 1;
    }

    public static int getStickerPerPage() {
        return getStickerFaceColums() * getStickerFaceRows();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super measures the children first; the panel's own size is then replaced with the
        // measureWidth and measureHeight results, which getLayoutWidth and getLayoutHeight return.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutWidth = measureWidth(widthMeasureSpec);
        layoutHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Views are built only on the first size change, once a measured size exists; later size
        // changes rebuild the current tab's pager.
        if (!initialized) {
            initialized = true;
            initViews();
            bindListeners();
        } else {
            showTab(currentTab);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag holds the tab index set in bindListeners.
        int position = (Integer) view.getTag();
        currentTab = position;
        selectTab(position);
    }

    public void setEmotionSelectedListener(FaceSelectListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if (listener != null) {
            faceSelectListener = listener;
        }
    }

    public void setItemBg(int bgResId) {
        itemBackground = bgResId;
    }

    public FaceViewCallback getOperateListener() {
        return operateListener;
    }

    public void setEmotionExtClickListener(FaceViewCallback listener) {
        // A null callback is ignored, so the current one stays in place.
        if (listener != null) {
            this.operateListener = listener;
        }
    }
}
