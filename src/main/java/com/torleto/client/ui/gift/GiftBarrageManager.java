/*
 * Shows gift notices in a vertical LinearLayout, taking them from a static queue. enqueue adds a
 * gift and starts a Timer that fires every 100 ms and switches to the Activity's UI thread. Each
 * tick either removes the first notice older than 6 seconds, or moves one queued gift into the
 * layout when fewer than 3 are shown. A gift from a sender who already has a notice adds to that
 * notice's count instead of creating a new view. The timer stops once the queue and the layout are
 * both empty. init (with an Activity) and setContainer must run before enqueue can start the
 * timer.
 */
package com.torleto.client.ui.gift;

import android.app.Activity;
import android.content.Context;

import com.torleto.client.R;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.torleto.client.widget.giftAnim.ChangeTextView;
import com.torleto.client.widget.giftAnim.GiftBarrageLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GiftBarrageManager {
    /**
     * Cast to Activity on every tick and removal, so it must be an Activity.
     */
    private static Context context;
    private static LinearLayout container;
    private static Timer timer;
    /**
     * FIFO queue of gifts not yet shown; touched by enqueue and by runnables on the UI thread.
     */
    private static ArrayList<GiftInfo> pendingGifts = new ArrayList<>();

    public static void init(Context context){
        // The context must be an Activity, because the timer casts it to run code on the UI
        // thread.
        GiftBarrageManager.context = context;
        AnimationUtils.loadAnimation(context, R.anim.gift_barrage_enter);
    }

    /**
     * Null is ignored. Without a container or context, the gift waits in the queue until a later
     * enqueue starts the timer.
     */
    public static void enqueue(GiftInfo info){
        if(info == null)
            return ;
        pendingGifts.add(info);
        if(timer == null) {
            if(container != null && context != null) {
                startTimer();
            }
        }
    }

    /**
     * Matches by sender name and id. Example: a shown notice with count 3 and an incoming gift
     * with count 2 leave count 5 in the tag. If that notice is not shown yet, only the count
     * changes. The timestamp is not touched here, so the merged notice still expires on its
     * original schedule.
     */
    private static void addOrUpdateGift(GiftInfo gift) {
        View view = findExistingView(gift);
        if(view == null) {
            view = createGiftView(gift);
            container.addView(view);
            container.invalidate();
        } else {
            GiftInfo info = (GiftInfo) view.getTag();
            info.setCount(info.getCount() + gift.getCount());
            view.setTag(info);
            if(!info.isShown())
                return ;
            final ChangeTextView textView = view.findViewById(2131297573);
            textView.setText("x" + textView.getTag());
            ((GiftBarrageLayout) view).animateCount(textView);
        }
    }
    /**
     * Checks the index twice: once now, and again when the posted removal runs, because children
     * may change in between.
     */
    private static void removeGiftAt(final int index) {
        if(container == null || index >= container.getChildCount())
            return ;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler uiHandler = new Handler();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(container != null && index < container.getChildCount())
                            container.removeViewAt(index);
                    }
                });

                // Stops the ticks when nothing is queued and no notices remain; the next enqueue
                // then starts a new timer.
                if (container != null && pendingGifts.size() == 0 && container.getChildCount() == 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        });
    }

    /**
     * The first run is immediate. The tick reads context into a local so a release between ticks
     * returns early instead of casting null.
     */
    private static void startTimer() {
        timer = new Timer();
        // every 100 ms: drop one gift shown for 6 seconds, otherwise fill up to 3 visible slots
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Context ctx = context;
                if (ctx == null)
                    return;
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null)
                            return;
                int index = 0;
                int count = container.getChildCount();
                while (index < count) {
                    View view = container.getChildAt(index);
                    GiftInfo info = (GiftInfo) view.getTag();

                    if (System.currentTimeMillis() - info.getTimestamp() >= 6000) {
                        // Returns after the first expired notice, so a tick removes at most one
                        // and adds nothing.
                        removeGiftAt(index);
                        return;
                    }
                    index++;
                }

                // Example: 2 shown and 3 queued gives one added this tick; with 3 shown, the queue
                // waits for an expiry.
                if (count < 3 && pendingGifts.size() > 0) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(pendingGifts != null && pendingGifts.size()> 0) {
                                addOrUpdateGift(pendingGifts.get(0));
                                pendingGifts.remove(0);
                            }
                        }
                    });

                }
                    }
                });
            }
        }, 0, 100);
    }

    private static View createGiftView(GiftInfo gift) {
        View view = new GiftBarrageLayout(context, gift);
        return view;
    }

    /**
     * First match wins; a notice whose sender name is null throws when compared.
     */
    private static View findExistingView(GiftInfo gift) {
        int index = 0;
        int count = container.getChildCount();
        while (index < count) {
            View view = container.getChildAt(index);
            GiftInfo info = (GiftInfo) view.getTag();

            if(info.getSenderName().equals(gift.getSenderName()) && info.getSenderId().equals(gift.getSenderId())) {
                return container.getChildAt(index);
            }

            index++;
        }

        return null;
    }

    /**
     * Rejects null and horizontal layouts and keeps the previous container in that case.
     */
    public static boolean setContainer(LinearLayout layout) {
        if(layout != null && layout.getOrientation() != LinearLayout.HORIZONTAL) {
            container = layout;
            return true;
        }

        return false;
    }

    /**
     * Leaves container set but clears context, so init must run again before enqueue can restart
     * the timer.
     */
    public static void release(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        pendingGifts.clear();
        if(container != null)
            container.removeAllViews();
        context = null;
    }
}
