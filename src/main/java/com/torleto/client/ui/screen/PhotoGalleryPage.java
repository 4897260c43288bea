/*
 * Shows a swipeable gallery of media items with a position counter, and a tap on the gallery
 * toggles a fullscreen view that hides the bottom bar and info panel. Selecting an item updates
 * the counter. If the item has a tag but no subtitle, it is marked enabled, the adapter is
 * refreshed, and a background task queue is started for it, unless its hash is already flagged in
 * selectedState. When the task finishes, the listener disables the item, refreshes through the
 * Handler and clears its flag. init must run before anything else, because every view field is
 * bound there.
 */
package com.torleto.client.ui.screen;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaMeta;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.mygallery.ImageGalleryAdapter;
import com.torleto.client.widget.mygallery.MyGestureGallery;

import java.util.HashMap;

public class PhotoGalleryPage extends ClientPage {
    private int mode = 1;
    private String title;
    private boolean expanded = false;
    private RelativeLayout bottomBar;
    MyGestureGallery gallery;
    private TextView counter;
    Button backButton;
    LinearLayout leftPanel, rightPanel;
    View header;
    ImageGalleryAdapter galleryAdapter;
    private int total;


    /**
     * Maps an item's hashCode to an in-flight load flag. Items with equal hash codes share one
     * flag. create() sets this to null, and setLoaded rebuilds it.
     */
    HashMap<Integer, Boolean> selectedState = new HashMap<Integer, Boolean>();

    /**
     * Returns the stored flag and removes it in one step. It returns false when the map is null or
     * the hash is absent.
     */
    private boolean consumeLoadFlag(Integer hash) {
        if (selectedState != null && selectedState.containsKey(hash)) {
            return selectedState.remove(hash);
        }
        return false;
    }

    /**
     * Acts only on tasks whose fromHandler is false and whose tag is a MediaMeta. It runs when the
     * tag is non-empty or mode is 3.
     */
    TaskListener taskListener = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                MediaMeta media = (MediaMeta) task.getTag();
                if (media == null) return;
                if (mode == 3 || !StringUtils.isEmpty(media.tag)) {
                    media.enabled = false;
                    // The refresh goes through handler, so notifyDataSetChanged runs on the
                    // thread that created the page, not in this callback.
                    handler.sendEmptyMessage(1);
                    // Dropping the flag lets a later selection of the same item queue a new load.
                    consumeLoadFlag(media.hashCode());
                }
            }
        }

    };
    private LinearLayout infoPanel;
    private LinearLayout hintPanel;

    /**
     * Example: position 0 with total 5 shows "1/5". When total is 0 or less, the counter text is
     * left as it was.
     */
    private void loadItem(int position) {
        if (total > 0) {
            counter.setText((position + 1) + "/" + total);
        }
        MediaMeta media = null;
        title = null;
        if (galleryAdapter != null) {
            media = galleryAdapter.getItem(position);
        }
        if (media != null) {
            title = media.subtitle;

            // Loading starts only for an item that has a tag but no subtitle yet.
            if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(media.tag)) {
                media.enabled = true;
                handler.sendEmptyMessage(1);

                // Stops a second queue for an item whose load is still flagged. The flag is set
                // before the queue starts, so repeated selections of the same item start one task.
                if (isLoaded(media.hashCode())) {
                    return;
                }
                setLoaded(media.hashCode());

                // Each load gets its own queue, with taskListener as the consumer of the finished
                // task.
                TaskQueue taskQueue = new TaskQueue();
                taskQueue.setConsumer(taskListener);
                Task entry = new Task(media);
                taskQueue.addTask(entry);
                taskQueue.start();
            }
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.header) {
                getActivity().finish();
            }
        }
    };

    /**
     * Handles only message 1. It checks the adapter for null because create() can release it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (galleryAdapter != null) {
                    galleryAdapter.notifyDataSetChanged();
                }
            }
        }

    };

    private void bindViews() {
        header = findViewById(R.id.header);
        backButton = (Button) findViewById(R.id.back);
        counter = (TextView) findViewById(R.id.counter);
        leftPanel = (LinearLayout) findViewById(R.id.leftPanel);
        rightPanel = (LinearLayout) findViewById(R.id.rightPanel);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        infoPanel = (LinearLayout) findViewById(R.id.infoPanel);
        hintPanel = (LinearLayout) findViewById(R.id.hint);
        TextView title = (TextView) findViewById(R.id.title);
        TextView desc = (TextView) findViewById(R.id.desc);
        TextView org = (TextView) findViewById(R.id.org);
        ImageView up = (ImageView) findViewById(R.id.up);
        ImageView down = (ImageView) findViewById(R.id.down);
        // The hint panel starts hidden.
        hintPanel.setVisibility(View.GONE);
        gallery = (MyGestureGallery) findViewById(R.id.gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        galleryAdapter = new ImageGalleryAdapter(getActivity());
        galleryAdapter.setImageSize(200, 255);
    }

    private void initEmpty() {
    }

    /**
     * Every view registered here shares clickListener, which reacts only to the header id by
     * finishing the activity.
     */
    private void bindListeners() {
        bottomBar.setOnClickListener(clickListener);
        header.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        leftPanel.setOnClickListener(clickListener);
        rightPanel.setOnClickListener(clickListener);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                loadItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // Each tap flips expanded and reapplies the visibility of the bars.
        gallery.tapCallback = new CodeCallback() {

            @Override
            public void onCode(int code, Object tag) {
                expanded = !expanded;
                applyFullscreen(expanded);
            }
        };
    }


    public PhotoGalleryPage(EntityActivity activity) {
        super(activity);
    }

    @Override
    public void create() {
        // Releases the selection map, the adapter and the gallery reference. Later calls to
        // isLoaded and consumeLoadFlag accept the null map.
        if (selectedState != null) {
            selectedState.clear();
            selectedState = null;
        }
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        galleryAdapter = null;
        if (gallery != null) {
            gallery = null;
        }
        System.gc();
    }


    /**
     * Visibility follows the expanded field. The tap callback passes that same value as the
     * argument.
     */
    private void applyFullscreen(boolean fullscreen) {
        if (expanded) {
            bottomBar.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.VISIBLE);
        }
    }

    private void setLoaded(Integer value) {
        if (selectedState == null) {
            selectedState = new HashMap<Integer, Boolean>();
        }
        try {
            selectedState.put(value, true);
        } catch (Exception e) {
        }
    }

    /**
     * Order matters here: the layout must be set before bindViews looks up views, and
     * bindListeners attaches to the fields that bindViews fills.
     */
    @Override
    public void init(Object params) {
        setContentView(R.layout.photo_gallery_page);
        Intent intent = getIntent();
        long uid = intent.getLongExtra("uid", 0);
        int postion = intent.getIntExtra("postion", 0);
        bindViews();
        bindListeners();
        initEmpty();
    }

    /**
     * Treats an absent hash or a null map as not loaded.
     */
    boolean isLoaded(Integer hash) {
        if (selectedState != null && selectedState.containsKey(hash)) {
            return selectedState.get(hash);
        }
        return false;
    }

}
