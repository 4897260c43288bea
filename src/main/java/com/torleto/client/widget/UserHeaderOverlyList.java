/*
 * Shows user avatars as a row of overlapping circles inside a frame. headerCache keeps the users
 * in display order keyed by userId, and viewMap holds each user's image view. addUser fills both
 * maps, and layoutViews rebuilds the children from them. The most recently added user goes first
 * and sits leftmost; each later child is added after it and draws over the right edge of the one
 * before. Taps on an avatar report that user, taps on the bare frame report code 0, and maxCount
 * is recomputed from the width on each layout.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.callback.CodeCallback;
import app.json.OrderedMap;

import com.torleto.client.R;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public class UserHeaderOverlyList extends FrameLayout {
    Context context;
    private com.torleto.platform.libs.Media.ImageSize imageSize = null;
    private int spacing = ScreenUtils.scale(5);
    private int maxCount = 8;
    HashMap<Long, View> viewMap = null;
    OrderedMap<Long, UserInfo2> headerCache = null;
    CodeCallback itemClickListener = null;

    public UserHeaderOverlyList(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        viewMap = new HashMap<>(maxCount);
        headerCache = new OrderedMap<>(maxCount);
        imageSize = new com.torleto.platform.libs.Media.ImageSize(ScreenUtils.scale(25), ScreenUtils.scale(25));
        // clickListener is typed as OnClickListener, so this resolves to View's
        // setOnClickListener, not the CodeCallback overload declared below.
        setOnClickListener(clickListener);
    }

    public UserHeaderOverlyList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public UserHeaderOverlyList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void clearViews() {
        // Calls the superclass directly because the public removeAllViews also empties both
        // caches.
        super.removeAllViews();
    }

    private CircleImageView createHeaderView() {
        FrameLayout.LayoutParams params = new LayoutParams(imageSize.width, imageSize.height);
        CircleImageView view = new CircleImageView(context);
        view.setLayoutParams(params);
        view.setOnClickListener(clickListener);
        return view;
    }

    // Re-adds the cached avatar views, each overlapping the previous one by the spacing.
    private synchronized void layoutViews() {
        try {
            clearViews();
            int count = headerCache.size();
            int offset = 0;
            // Margins grow by the avatar width minus the spacing; width 50 and spacing 10 give
            // margins 0, 40, 80. A user without a view in viewMap is skipped and takes no slot.
            // Any exception leaves the children as far as the loop got.
            for (int i = 0; i < count; i++) {
                View view = findView(headerCache.valueAt(i).userId);
                if (null == view)
                    continue;
                addView(view);
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.leftMargin = offset;
                offset += imageSize.width - spacing;
            }
        } catch (Exception ex) {
        }
    }

    public void setUsers(List<EntryItem> users, boolean refresh) {
        if (null == users || users.size() <= 0)
            return;
        // Reads at most maxCount entries and only their detail. Each entry goes through addUser
        // with refresh off, so at most one layout pass follows, at the end.
        int count = users.size() > getMaxCount() ? getMaxCount() : users.size();
        for (int i = 0; i < count; i++) {
            addUser(users.get(i).detail, false);
        }
        if (refresh) {
            refresh();
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Capacity is the number of avatar steps that fit in the width; a width of 200 with avatar
        // 50 and spacing 10 gives 5. A positive result replaces any value set through setMaxCount.
        int count = getWidth() / (imageSize.width - spacing);
        if (count > 0 && count != maxCount) {
            maxCount = count;
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        headerCache.clear();
        viewMap.clear();
    }

    public void setMaxCount(int count) {
        // Values below 1 become 1.
        maxCount = count > 1 ? count : 1;
    }

    public void setOnClickListener(CodeCallback listener) {
        itemClickListener = listener;
    }

    public void setPhysicSpace(int space) {
        this.spacing = ScreenUtils.scale(space);
    }

    public void setPhysicsImageSize(int size) {
        // Views already created keep their old layout params; only later offsets and new views use
        // the new size.
        this.imageSize.width = ScreenUtils.scale(size);
        this.imageSize.height = this.imageSize.width;
    }

    private View findView(long id) {
        try {
            if (viewMap.containsKey(id)) {
                return viewMap.get(id);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public void refresh() {
        layoutViews();
    }

    public void removeUser(long userId) {
        // The user leaves the cache even without a view, but the children are laid out again only
        // when a view was removed too.
        if (headerCache.containsKey(userId)) {
            headerCache.removeKey(userId);
            if (viewMap.containsKey(userId)) {
                viewMap.remove(userId);
                layoutViews();
            }
        }
    }

    public boolean hasUser(long userId) {
        // Returns false whenever the cache holds more than maxCount entries, even for a user it
        // contains.
        if (headerCache.size() > maxCount)
            return false;
        if (headerCache.containsKey(userId)) {
            return true;
        }
        return false;
    }

    public void addUsers(List<UserInfo2> objs, boolean refresh) {
        if (null == objs || objs.size() <= 0)
            return;
        int count = objs.size() > getMaxCount() ? getMaxCount() : objs.size();
        for (int i = 0; i < count; i++) {
            addUser(objs.get(i), false);
        }
        if (refresh) {
            refresh();
        }
    }

    public void addUser(UserInfo2 user, boolean refresh) {
        // A user is accepted while the cache holds no more than maxCount entries; a userId already
        // present is ignored.
        if (this.headerCache.size() > maxCount)
            return;
        if (this.headerCache.containsKey(user.userId))
            return;
        // Inserting at index 0 puts the newest user first, so layoutViews gives it margin 0.
        headerCache.insertAt(0, user.userId, user);
        ImageView view = createHeaderView();
        // The userId tag is how the click listener finds the user in headerCache.
        view.setTag(R.id.tag_Object, user.userId);
        viewMap.put(user.userId, view);
        if (refresh) {
            layoutViews();
        }
        // The avatar load starts even when refresh is off and the view is not yet a child.
        ImageLoadHelper.loadObject(context, 0, view, (Object) user.avatar);
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only avatar views carry this tag, so a click on the frame itself reaches onCode(0,
            // null).
            if (null != v.getTag(R.id.tag_Object)) {
                if (null != itemClickListener)
                    itemClickListener.onCode(1, headerCache.get((Long) v.getTag(R.id.tag_Object)));
            } else {
                if (null != itemClickListener)
                    itemClickListener.onCode(0, null);
            }
        }
    };

    public void clear() {
        // Goes through the override, so headerCache and viewMap are emptied too.
        removeAllViews();
    }

}
