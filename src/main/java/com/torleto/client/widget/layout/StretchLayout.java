/*
 * A frame that holds a main content view and, optionally, a bottom bar, and hides the bar when the
 * window shrinks, such as when a soft keyboard opens. setContentViews inflates the content and
 * then either creates a MainBarMenu bar (-1000) or adds nothing (-1001). onMeasure compares each
 * new height with the current height and with heightThreshold, the expected full window height, to
 * set contentHidden. onLayout then pins the bar to the bottom and gives the content the space
 * above it, or hides the bar.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.MainBarMenu;

// 可拉伸输入框事件Layout
public class StretchLayout extends FrameLayout {
    // 子View ID
    int[] childViewIds = null;
    // 状态栏高度
    int screenHeight = 0;
    // 桌面底部框架
    MainBarMenu deskTopButtomBar = null;
    // 是否显示底部栏
    boolean buttomVisible = true;
    // 底部栏是否隐藏
    boolean contentHidden = false;
    // 最后一次屏幕方向
    int lastOrientation = -10;
    // 用于检测键盘输入显示
    int heightThreshold = -10;

    public StretchLayout(Context context) {
        super(context);
        initScreenHeight();
    }

    /**
     * 获取状态栏高度
     */
    private  void initScreenHeight() {
        // The value stored is the status bar height, which updateHeightThreshold subtracts from
        // screen heights.
        screenHeight = ScreenUtils.getStatusBarHeight();
    }

    // 设定视图的显示内容
    public void setContentViews(int views, int secondViewId) {
        // Ids are handled in order, so the content becomes child 0 and the bar child 1 when the
        // content layout adds one view.
        childViewIds = new int[2];
        childViewIds[0] = views;
        childViewIds[1] = secondViewId;
        if (childViewIds == null)
            return;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int v : childViewIds) {
            // 底部栏
            if (v == -1000) {
                deskTopButtomBar = new MainBarMenu(getContext());
                deskTopButtomBar.attach(getContext());
                addView(deskTopButtomBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            } else if (v == -1001) { //没有底部栏
            } else inflater.inflate(v, this, true);
        }
    }

    // 获取底部栏
    public MainBarMenu getDeskTopButtomBar() {
        return deskTopButtomBar;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Layout is adjusted only with exactly two children; with one child the frame's default
        // layout stands.
        if (getChildCount() == 2) {
            View buttom = getChildAt(1); //底部菜单
            int h = 0;
            if (contentHidden == false) {
                buttom.setVisibility(View.VISIBLE);
                // Uses the bar height found in onMeasure; the bar sits flush with the bottom and
                // the content fills the rest above it.
                h = buttom.getMeasuredHeight();
                buttom.layout(0, getMeasuredHeight() - h, getMeasuredWidth(),
                        getMeasuredHeight());
            } else {
                buttom.setVisibility(View.GONE);
            }
            View v = getChildAt(0); //主体
            // With the bar hidden h stays 0, so the content takes the full height.
            v.layout(0, 0, r - l, getMeasuredHeight() - h);
        } else if (getChildCount() > 2) {
            try {
                throw new Exception("view m_fileId list is Max threee layout");
            } catch (Exception ex) {
            }
        }

    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int newH = MeasureSpec.getSize(hSpec);
        // Window got shorter: hide the bar only when below a known positive threshold, e.g.
        // threshold 1800 and new height 1100 hides it, 1850 keeps it.
        if (buttomVisible) {
            if (newH < getHeight()) {
                if ((newH < heightThreshold) && (heightThreshold > 0)) {
                    contentHidden = true;
                } else {
                    contentHidden = false;
                }
            } else {
                // Same height or taller: refresh the threshold. The bar is judged again only when
                // the threshold did not change, and hidden if the height is more than 10 px below
                // it.
                int hdif = updateHeightThreshold();
                if (hdif == 0) {
                    if (heightThreshold - newH > 10) {
                        contentHidden = true;
                    } else {
                        contentHidden = false;
                    }
                }
            }
        } else {
            // With the bar turned off it always counts as hidden, so no space is reserved for it.
            contentHidden = true;
        }
        int hb = 0;
        if ((getChildCount() > 1) && (contentHidden == false)) {
            // Unspecified height lets the bar take its natural height, which is taken off the
            // content's exact height, e.g. 1920 minus 150 gives 1770.
            int hd = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            getChildAt(1).measure(wSpec, hd);
            hb = getChildAt(1).getMeasuredHeight();
        }
        int hh = MeasureSpec.makeMeasureSpec(newH - hb, MeasureSpec.EXACTLY);
        getChildAt(0).measure(wSpec, hh);
        // The frame itself takes the full width and height it is offered.
        setMeasuredDimension(MeasureSpec.getSize(wSpec), newH);
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setButtomVisible(boolean buttomVisible) {
        this.buttomVisible = buttomVisible;
    }

    // 设定内容视图
    public void setContentView(int views) {
        setContentViews(views, -1000);
    }

    public void setOnlyContextView(int views) {
        setContentViews(views, -1001);
    }

    // 更新键盘高度检测
    public int updateHeightThreshold() {
        int tHeightThreshold = heightThreshold;
        // -10 marks an unset threshold; the first call seeds it from ScreenUtils.screenHeight
        // minus the status bar height.
        if (heightThreshold == -10) {
            tHeightThreshold = ScreenUtils.screenHeight - screenHeight;
            heightThreshold = tHeightThreshold;
        }
        Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        // Any orientation other than portrait, with a hardware keyboard not reported hidden,
        // counts as landscape; everything else counts as portrait.
        if ((ori != Configuration.ORIENTATION_PORTRAIT)
                && (mConfiguration.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES)) {
            // The threshold changes only on a switch between the two, to the display height minus
            // the status bar height.
            if (lastOrientation == Configuration.ORIENTATION_PORTRAIT) {
                tHeightThreshold = getResources().getDisplayMetrics().heightPixels
                        - screenHeight;
            }
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                tHeightThreshold = getResources().getDisplayMetrics().heightPixels
                        - screenHeight;
            }
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Returns the change (0 when the orientation stayed the same) and stores the new
        // threshold. Example: threshold 1800, a switch to landscape with display height 1080 and
        // status bar 60 gives 1020 and returns -780.
        int r = tHeightThreshold - heightThreshold;
        heightThreshold = tHeightThreshold;
        return r;
    }

}
