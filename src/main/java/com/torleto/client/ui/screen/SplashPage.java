/*
 * Shows a pager of intro pages with a skip button and records through AppPreferences that the
 * preview has been shown. Skip finishes the activity. When the launch extra "appGoTo" is "main",
 * skip first asks the main tab to reload or log in, and the back key is swallowed. init builds the
 * views and an adapter over a new empty list before it binds the listener and reads the target.
 */
package com.torleto.client.ui.screen;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.data.notice.Counter;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.ui.adapter.SplashPagerAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashPage extends ClientPage {
    /**
     * getStringExtra can replace this with null. Every check compares with "main".equals, so a
     * null target acts like any value other than "main".
     */
    private String gotoTarget = "";
    private TextView closeButton;
    private ViewPager pager;
    private SplashPagerAdapter adapter;
    private List<Counter> pageList;

    public SplashPage(BaseActivity activity) {
        super(activity);
    }

    private void notifyPages() {
        adapter.notifyDataSetChanged();
    }

    private void exitSplash() {
        if ("main".equals(gotoTarget)) {
            // Runs only when the splash was opened on the way to the main screen.
            AppManager.mainTab.reloadOrLogin();
        }
        getActivity().finish();
    }

    private void refreshPages() {
        notifyPages();
    }

    private void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.skip) {
                    exitSplash();
                }
            }
        };
        closeButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.splash_page);
        closeButton = (TextView) findViewById(R.id.skip);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter holds this same list object, so notifyPages tells it that the list has
        // changed.
        pageList = new ArrayList<Counter>();
        adapter = new SplashPagerAdapter(getActivity(), pageList);
        pager.setAdapter(adapter);
    }

    @Override
    public void init(Object params) {
        initViews();
        refreshPages();
        bindListeners();

        AppPreferences.markPreviewShown();
        Intent intent = getIntent();
        gotoTarget = intent.getStringExtra("appGoTo");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the splash leads on to the main screen
        if (KeyEvent.KEYCODE_BACK == keyCode && "main".equals(gotoTarget)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
