/*
 * Builds a beauty and filter control panel from the beauty_layout resource and turns user actions
 * into numeric codes sent to one CodeCallback. initView inflates the layout, looks up the views,
 * fills filterList with one tagged item per video filter and attaches listeners. Every handler
 * checks the callback at event time, so setListener may come after construction. The codes are 1
 * and 4 for the filter and face tabs, 5 with the chosen FilterType, and 2, 3 and 6 for the three
 * seek bars. User clicks and the public setters share the highlight of the selected filter and the
 * switch between the seek bars and the empty panel.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.platform.tools.ResUtils;
import com.netease.vcloud.video.effect.VideoEffect;

public class BeautyLayout extends LinearLayout {
    /**
     * Receives every code this panel emits; while it is null, taps and seek bar moves do nothing.
     */
    CodeCallback listener;
    private LinearLayout filterList;
    private LinearLayout bgLayout, seekBarLayout, emptyLayout;
    private SeekBar smoothSeekBar, whitenSeekBar, ruddySeekBar;
    private TextView tabFace, tabFilter;

    public BeautyLayout(Context context) {
        super(context);
        initView();
    }

    public BeautyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BeautyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The views are looked up before addFilters and bindListeners run, because both of them use
     * these views.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.beauty_layout, this, true);

        bgLayout = findViewById(R.id.bgLayout);
        filterList = findViewById(R.id.filterList);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        smoothSeekBar = findViewById(R.id.smoothSeekBar);
        whitenSeekBar = findViewById(R.id.whitenSeekBar);
        ruddySeekBar = findViewById(R.id.ruddySeekBar);
        tabFace = findViewById(R.id.tabFace);
        tabFilter = findViewById(R.id.tabFilter);
        addFilters();
        bindListeners();
    }

    /**
     * Type 1 picks the anchor background colour; every other value picks the user colour.
     */
    public void setBg(int type){
        if (type == 1){
            bgLayout.setBackgroundColor(ResUtils.getColor(R.color.bk_filter_layout_anchor));
        }else{
            bgLayout.setBackgroundColor(ResUtils.getColor(R.color.bk_filter_layout_user));
        }
    }

    private void addFilters() {
        // The array order is the order in which items are appended to filterList.
        VideoEffect.FilterType[] filters = new VideoEffect.FilterType[]{
                VideoEffect.FilterType.none,
                VideoEffect.FilterType.nature,
                VideoEffect.FilterType.whiten,
                VideoEffect.FilterType.healthy,
                VideoEffect.FilterType.tender,
                VideoEffect.FilterType.clean,
                VideoEffect.FilterType.calm,
                VideoEffect.FilterType.pixar,
                VideoEffect.FilterType.brooklyn,
                VideoEffect.FilterType.fairytale
        };
        for (VideoEffect.FilterType filterType : filters) {
            addFilterItem(filterType);
        }
    }

    private void bindFilterItem(VideoEffect.FilterType filterType, TextView name, ImageView icon) {
        // Sets the label and icon for each of the ten filters that addFilters adds; any other
        // FilterType leaves both views untouched.
        switch (filterType) {
            case none:
                name.setText(ResUtils.getString(R.string.video_filter_none));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_tuzi));
                break;
            case clean:
                name.setText(ResUtils.getString(R.string.video_filter_shaoni));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_shaoni));
                break;
            case nature:
                name.setText(ResUtils.getString(R.string.video_filter_nature));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_nature));
                break;
            case fairytale:
                name.setText(ResUtils.getString(R.string.video_filter_yiqing));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_yiqing));
                break;
            case healthy:
                name.setText(ResUtils.getString(R.string.video_filter_rixi));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_oxygen));
                break;
            case tender:
                name.setText(ResUtils.getString(R.string.video_filter_vihuai));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_tender));
                break;
            case brooklyn:
                name.setText(ResUtils.getString(R.string.video_filter_jianchu));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_jianchu));
                break;
            case calm:
                name.setText(ResUtils.getString(R.string.video_filter_qingliang));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_qingliang));
                break;
            case pixar:
                name.setText(ResUtils.getString(R.string.video_filter_weimei));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_weimei));
                break;
            case whiten:
                name.setText(ResUtils.getString(R.string.video_filter_baiyanhuibi));
                icon.setImageDrawable(ResUtils.getDrawable(R.mipmap.video_filter_baiyanhuibi));
                break;
        }
    }

    private void addFilterItem(final VideoEffect.FilterType filterType) {
        // Inflated with no parent, so layout_ attributes on the item root are not applied; the
        // later addView gives it the parent's default params.
        RelativeLayout filterView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.filter_item, null);
        TextView filterName = filterView.findViewById(R.id.filterName);
        ImageView filterIcon = filterView.findViewById(R.id.filterIcon);
        bindFilterItem(filterType, filterName, filterIcon);

        // setViewSelected compares against this tag, so each item must carry its FilterType.
        filterView.setTag(filterType);
        filterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap changes nothing, not even the highlight. With one, the
                // enum name decides the panel: none hides the seek bars and shows the empty
                // layout, while any other filter shows the bars. Code 5 is then sent with the
                // FilterType.
                if (listener != null) {
                    setSeekBarLayout(filterType.name());
                    setViewSelected(filterType);
                    listener.onCode(5, filterType);
                }
            }
        });

        filterList.addView(filterView);
    }

    /**
     * Only moves the highlight; it neither switches the seek bar panel nor notifies the listener.
     */
    public void setFilterType(VideoEffect.FilterType filterType) {
        setViewSelected(filterType);
    }

    /**
     * Takes the enum name as a string, so only exactly "none" selects the empty panel.
     */
    public void setSeekBarLayout(String type) {
        if ("none".equals(type)) {
            seekBarLayout.setVisibility(GONE);
            emptyLayout.setVisibility(VISIBLE);
        } else {
            seekBarLayout.setVisibility(VISIBLE);
            emptyLayout.setVisibility(GONE);
        }
    }

    public void setListener(CodeCallback listener){
        this.listener = listener;
    }

    private void bindListeners() {
        // One handler serves both tabs and tells them apart by view id: the filter tab sends 1 and
        // the face tab sends 4, both with no payload.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BeautyLayout.this.listener == null) {
                    return;
                }
                switch (v.getId()){
                    case R.id.tabFilter:
                        BeautyLayout.this.listener.onCode(1, null);
                        break;
                    case R.id.tabFace:
                        BeautyLayout.this.listener.onCode(4, null);
                        break;
                }
            }
        };
        tabFilter.setOnClickListener(listener);
        tabFace.setOnClickListener(listener);

        // SeekBar also reports programmatic setProgress calls, so setSmoothProgress,
        // setWhitenProgress and setRuddyProgress reach the listener as well.
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BeautyLayout.this.listener != null) {
                    // Smoothing progress is sent unchanged, but boxed as a float.
                    BeautyLayout.this.listener.onCode(2, (float) progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        whitenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BeautyLayout.this.listener != null) {
                    // Whitening is sent as an int shifted up by one, so progress 0 arrives as 1
                    // and 50 arrives as 51.
                    BeautyLayout.this.listener.onCode(3, progress + 1);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ruddySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BeautyLayout.this.listener != null) {
                    // Ruddy progress is sent as a float, like smoothing, under code 6.
                    BeautyLayout.this.listener.onCode(6, (float) progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setViewSelected(VideoEffect.FilterType filterType) {
        // Gives the selected drawable to the child whose tag equals the given type and clears the
        // background of every other child. getTag().equals needs each child to have a non-null
        // tag.
        for (int i = 0; i < filterList.getChildCount(); i++) {
            if (filterList.getChildAt(i).getTag().equals(filterType)) {
                filterList.getChildAt(i).setBackground(ResUtils.getDrawable(R.mipmap.video_filter_select));
            } else {
                filterList.getChildAt(i).setBackground(null);
            }
        }
    }

    /**
     * SeekBar clamps setProgress to its own range, so the listener reports the clamped value, not
     * necessarily the one passed here.
     */
    public void setSmoothProgress(int progress) {
        if (null != smoothSeekBar) {
            smoothSeekBar.setProgress(progress);
        }
    }

    public void setWhitenProgress(int progress) {
        if (null != whitenSeekBar) {
            whitenSeekBar.setProgress(progress);
        }
    }

    public void setRuddyProgress(int progress) {
        if (null != ruddySeekBar) {
            ruddySeekBar.setProgress(progress);
        }
    }

}
