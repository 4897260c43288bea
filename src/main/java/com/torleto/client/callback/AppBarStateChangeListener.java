/*
 * Turns app-bar offset callbacks into expanded, collapsed or in-between states, with a collapse
 * percentage from 0 to 100, for subclasses.
 */
package com.torleto.client.callback;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    private State state = State.IDLE;
    private int offsetPercent = 0;

    public int getOffsetPercent() {
        return offsetPercent;
    }

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    public State getState() {
        return state;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Expanded and collapsed are reported only on entering them, while the in-between state is
        // reported on every offset change.
        if (i == 0) {
            offsetPercent = 0;
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            offsetPercent = 100;
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            // 计算偏移百分比
            float totalRange = appBarLayout.getTotalScrollRange();
            // Offsets grow more negative as the bar collapses. For example, a range of 200 and an
            // offset of -50 give 100 - round(150/200*100) = 25.
            offsetPercent = 100 - Math.round((totalRange - Math.abs(i)) / totalRange * 100);
            onStateChanged(appBarLayout, State.IDLE);
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
