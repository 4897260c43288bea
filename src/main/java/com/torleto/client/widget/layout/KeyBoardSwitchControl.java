/*
 * Toolbar of tappable items that switches between the soft keyboard (item 0) and panels inside a
 * bound KeyboardSwitchLayout. addItemWithCount builds each item once as an equally weighted
 * RelativeLayout holding an icon, or the center text for item 4, plus a hidden badge. It also
 * stores a per-item value that updateItemVisibility later reads as that item's panel view id. Taps
 * report the item to the KeyboardListener and then call updateSwitchState, which records the mode,
 * shows the matching panel, swaps icons to their selected image and shows or hides the keyboard,
 * the switch layout and this bar. Views are found by ids built from one base number plus the item
 * plus 100, 200, 300 or 400, for layout, icon, badge and text.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.R;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.callback.KeyboardSwitchCallback;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 键盘切换工具栏
 */
public class KeyBoardSwitchControl extends LinearLayout implements KeyboardSwitchCallback {

    /**
     * Read only when item 4's layout is built.
     */
    String centerText = "";
    int iconSize = ScreenUtils.scale(22);
    /**
     * The badge is a square of this side.
     */
    int badgeSize = ScreenUtils.scale(15);

    /**
     * Items already added, in insertion order; containsItem reads it so icons are only set for
     * items that exist.
     */
    ArrayList<Integer> addedItems = null;
    /**
     * Per-item value from addItemWithCount: a positive value is the id of that item's panel in the
     * switch layout, -1 marks an item with no panel, and 0 from addItem means nothing is toggled.
     * setBadgeCount does not change it.
     */
    HashMap<Integer, Integer> badgeCounts = null;

    KeyboardListener keyboardListener = null;
    KeyboardSwitchLayout switchLayout = null;

    /**
     * Starts at -1; 0 means keyboard mode and 1 to 5 the item whose panel was chosen.
     */
    private int currentState = -1;
    /**
     * When true, collapsing hides the keyboard and the switch layout but leaves this bar on
     * screen.
     */
    public boolean keepVisible = false;

    public KeyBoardSwitchControl(Context context) {
        this(context, null, 0);
    }

    public KeyBoardSwitchControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardSwitchControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindSwitchLayout(KeyboardSwitchLayout switchLayout) {
        this.switchLayout = switchLayout;
    }

    // item layouts use the id base + 100 + item
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View itemLayout) {
            // Each case value is base plus 100 plus item 0 to 5, so every tap maps back to its
            // item.
            switch (itemLayout.getId()) {
                case 2131296438: {
                    if (null != keyboardListener)
                        keyboardListener.onItemClick(0);
                    // Item 0 asks for the keyboard; the other items ask for their panel.
                    if (null != switchLayout)
                        updateSwitchState(true, 0);
                }
                break;
                case 2131296439:
                    if (null != keyboardListener) {
                        keyboardListener.onItemClick(1);
                    }
                    if (null != switchLayout)
                        updateSwitchState(true, 1);
                    break;
                case 2131296440: {
                    if (null != keyboardListener)
                        keyboardListener.onItemClick(2);
                    if (null != switchLayout)
                        updateSwitchState(true, 2);
                }
                break;
                case 2131296441: {
                    if (null != keyboardListener)
                        keyboardListener.onItemClick(3);
                    if (null != switchLayout)
                        updateSwitchState(true, 3);
                }
                break;
                case 2131296442: {
                    if (null != keyboardListener)
                        keyboardListener.onItemClick(4);
                    if (null != switchLayout)
                        updateSwitchState(true, 4);
                }
                break;
                case 2131296443: {
                    if (null != keyboardListener)
                        keyboardListener.onItemClick(5);
                    if (null != switchLayout)
                        updateSwitchState(true, 5);
                }
                break;
            }
        }
    };

    private TextView getBadgeView(int id) {
        // A missing item gives null, which setBadgeCount skips.
        View badgeView  = findViewById(id + 2131296338 + 300);
        return (TextView)badgeView;
    }

    private boolean updateItemVisibility(int state) {
        // An item stored with -1 opens no panel and returns false, so icons stay as they were.
        // Otherwise each positive stored id is looked up in the switch layout and shown only for
        // the requested item, and state 0 hides them all; with item 2 stored as panel id P, state
        // 2 shows P and hides every other panel.
        Integer value = badgeCounts.get(state);
        if (null != value && value == -1)
            return false;
        for (Map.Entry<Integer, Integer> entry : badgeCounts.entrySet()) {
            if (entry.getValue() > 0) {
                View viewPanel = switchLayout.findViewById(entry.getValue());
                if (null != viewPanel) {
                    if (state > 0 && state == entry.getKey())
                        viewPanel.setVisibility(VISIBLE);
                    else
                        viewPanel.setVisibility(GONE);
                }
            }
        }
        return true;
    }

    private TextView getBlockText() {
        View badgeView  = findViewById(R.id.group_divider);
        return (TextView)badgeView;
    }

    /**
     * Stores value 0, so the item has no panel for updateItemVisibility to toggle.
     */
    public boolean addItem(int item) {
        return addItemWithCount(item, 0);
    }

    public boolean containsItem(int item) {
        if (null != addedItems)
            return addedItems.contains(item);
        return false;
    }

    private boolean switching = false;

    /**
     * Repeat calls are ignored until switching is cleared; the first collapses through
     * updateSwitchState(false, 0).
     */
    public void onKeyboardShown() {
        if (switching)
            return;
        switching = true;
        if (null != switchLayout)
            updateSwitchState(false, 0);
    }

    /**
     * Each added icon item shows its selected image only when it matches state, so -1 resets them
     * all; item 4 shows text and has no icon.
     */
    public void updateSwitchIcons(int state) {
        if (containsItem(0))
            setItemIcon(0, 0 == state);
        if (containsItem(1))
            setItemIcon(1, 1 == state);
        if (containsItem(2))
            setItemIcon(2, 2 == state);
        if (containsItem(3))
            setItemIcon(3, 3 == state);
        if (containsItem(5))
            setItemIcon(5, 5 == state);
        containsItem(4);

    }

    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * Adds item 4 with value -1, so tapping it opens no panel. Once item 4 exists a later call
     * returns false and the shown text keeps its earlier value.
     */
    public boolean setCenterText(String text) {
        centerText = text;
        return addItemWithCount(4, -1);
    }

    public void setBadgeCount(int itemIndex, int badgeCount) {
        TextView textView = getBadgeView(itemIndex);
        if (null != textView) {
            // Counts above 99, such as 150, show as 99+; 0 or below hides the badge.
            String text = String.valueOf(badgeCount > 99 ? "99+" : badgeCount);
            textView.setText(text);
            textView.setVisibility(badgeCount <= 0 ? GONE : VISIBLE);
        }
    }

    /**
     * The value is stored even when the item already exists, replacing the old one; a view is
     * added only the first time and only if createItemLayout returns one. Returns true only when a
     * new item view was added, so an item with no icon, such as 6, gives false.
     */
    public boolean addItemWithCount(int item, int badgeCount) {
        if (null == addedItems)
            addedItems = new ArrayList<>(5);
        if (null == badgeCounts)
            badgeCounts = new HashMap<>(5);
        badgeCounts.put(item, badgeCount);
        if (!addedItems.contains(item)) {
            RelativeLayout itemView = createItemLayout(item);
            if (null != itemView) {
                addedItems.add(item);
                this.addView(itemView);
                return true;
            }
        }
        return false;
    }

    // item 4 shows the center text, the others an icon
    public RelativeLayout createItemLayout(int item) {
        // Items without an icon resource, other than item 4, produce no layout.
        int drawableRes = 0;
        if (4 != item) {
            // addItemWithCount stores this item's value before calling here, so the item-2 lookup
            // in getItemIconRes finds it.
            drawableRes = getItemIconRes(item, false);
            if (drawableRes <= 0)
                return null;
        }
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setId(2131296338 + item + 100);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 on every item shares the bar's width equally among them.
        layoutParams.weight = 1;
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setOnClickListener(itemClickListener);

        int itemId = 0;
        if (4 != item) {
            itemId = 2131296338 + item + 200;
            ImageView imageView = new ImageView(getContext());
            imageView.setId(itemId);
            // Lets the icon follow the pressed and selected state of its item layout.
            imageView.setDuplicateParentStateEnabled(true);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setImageResource(drawableRes);
            relativeLayout.addView(imageView);
        } else {
            itemId = 2131296338 + item + 400;
            TextView textView = new TextView(getContext());
            textView.setId(itemId);
            textView.setDuplicateParentStateEnabled(true);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ResUtils.getColor(2131099750));
            textView.setVisibility(VISIBLE);
            textView.setTextSize(15);
            textView.setText(centerText);
            relativeLayout.addView(textView);
        }

        TextView textView = new TextView(getContext());
        textView.setId(2131296338 + item + 300);
        RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
        // The badge anchors to itemId, so it follows the icon or the text.
        badgeLayoutParams.addRule(RelativeLayout.RIGHT_OF, itemId);
        // The negative margin pulls the badge back over the right edge of the icon or text.
        badgeLayoutParams.leftMargin = -ScreenUtils.scale(5);
        textView.setLayoutParams(badgeLayoutParams);
        textView.setBackgroundResource(2131231359);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // Hidden until setBadgeCount gives a positive count.
        textView.setVisibility(GONE);
        textView.setTextSize(9);
        relativeLayout.addView(textView);
        return relativeLayout;
    }

    private void setItemIcon(int item, boolean isUp) {
        // isUp picks the selected image; items without an icon view are skipped.
        View view  = findViewById(2131296338 + item + 200);
        if (null != view) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(getItemIconRes(item, isUp));
        }
    }

    @Override
    public void onFailure() {
        switching = false;
        // If the keyboard stayed up, settles into keyboard mode; otherwise sets the mode to -1 so
        // case 0 requests the keyboard rather than collapsing.
        if (null != switchLayout) {
            if (switchLayout.isKeyboardShown()) {
                updateSwitchState(true, -1);
            } else {
                currentState = -1;
                updateSwitchState(true, 0);
            }
        }
    }

    @Override
    public void onSuccess() {
        switching = false;
        // Collapses unless an item panel is the current mode.
        if (null != switchLayout)
            updateSwitchState(false, -1);
    }

    private int getItemIconRes(int item, boolean isUp) {
        switch (item) {
            case 0:
                return isUp ? 2131231297 : 2131231296;
            case 1:
                return isUp ? 2131231284 : 2131231283;
            case 2: {
                // Item 2 stored with -1 gets one fixed image whatever isUp is.
                if (null != badgeCounts && badgeCounts.get(2) == -1)
                    return 2131231006;
                return isUp ? 2131231365 : 2131231364;
            }
            case 3:
                return isUp ? 2131231418 : 2131231417;
            case 5: {
                return isUp ? 2131231391 : 2131231390;
            }
            case 4:
                break;
        }
        // Item 4 and unknown items have no icon and return 0.
        return 0;
    }

    // state: -1 none, 0 keyboard, 1-5 the item's panel
    public void updateSwitchState(boolean hideOthers, int state) {
        if (hideOthers) {
            switching = false;
            switch (state) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                    // Modes 1 to 5 close the keyboard and show the item's panel; the icons change
                    // only if updateItemVisibility returns true.
                    currentState = state;
                    if (null != switchLayout && switchLayout.isKeyboardShown())
                        switchLayout.hideKeyboard();
                    if (updateItemVisibility(state))
                        updateSwitchIcons(state);
                }
                break;
                case -1:
                    // State 0 hides every panel; keyboard mode is recorded without opening the
                    // keyboard.
                    updateItemVisibility(0);
                    currentState = 0;
                    updateSwitchIcons(0);
                    break;
                case 0: {
                    // Asking for the keyboard while already in keyboard mode collapses instead.
                    if (currentState == 0) {
                        updateSwitchState(false, 0);
                        return;
                    }
                    updateSwitchIcons(state);
                    if (null != switchLayout)
                        switchLayout.setAdjustResize(true);
                    // Panels are hidden and the mode set to 0 before showKeyboard runs; this call
                    // also shows the switch layout and this bar.
                    updateSwitchState(true, -1);
                    if (null != switchLayout)
                        switchLayout.showKeyboard();
                    return;
                }
                default:
                    break;
            }
            // Reached for modes 1 to 5, -1 and unlisted values; case 0 returns first.
            if (null != switchLayout) {
                switchLayout.setVisibility(VISIBLE);
                switchLayout.ensureKeyboardHeight();
            }
            setVisibility(VISIBLE);
        } else {
            // Collapse hides the keyboard, resets icons and the mode, and hides the switch layout
            // and, unless keepVisible, this bar.
            if (state == 0) {
                if (null != switchLayout && switchLayout.isKeyboardShown())
                    switchLayout.hideKeyboard();
                updateSwitchIcons(-1);
                if (!keepVisible) {
                    setVisibility(GONE);
                }
                if (null != switchLayout)
                    switchLayout.setVisibility(GONE);
                currentState = -1;
            } else if (state == -1) {
                // Everything stays shown while an item panel is the current mode.
                if (currentState != 1 && currentState != 2
                        && currentState != 3
                        && currentState != 4
                        && currentState != 5) {
                    updateSwitchIcons(-1);
                    if (!keepVisible) {
                        setVisibility(GONE);
                    }
                    if (null != switchLayout)
                        switchLayout.setVisibility(GONE);
                }
            }
        }
    }
}
