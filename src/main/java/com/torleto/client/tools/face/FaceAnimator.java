/*
 * Animates face images inside TextViews from a single low-priority background loop. showFace turns
 * face markup into styled text, places a placeholder ImageSpan for each animated frame, and
 * registers the text's state: straight into cache when cache is empty, otherwise into pending.
 * Each pass of runLoop steps every ready frame, starts a background decode for frames that still
 * hold placeholders and invalidates each view. It then merges pending and removeKeys into cache
 * and sleeps for the rest of frameDelay. start must run before anything animates; pause, resume,
 * stop and invalidateEntry steer the loop through the shared state field and the stale flags.
 */
package com.torleto.client.tools.face;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import app.json.StoppableThread;

import com.torleto.client.tools.TextTagContext.HighlightLinkMovementMethod;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.platform.libs.Media.gif.FrameSequence;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FaceAnimator
{
    Context context = null;
    StoppableThread loopThread = null;
    Object lock = new Object();
    /**
     * Animated texts keyed by the caller's hash code. The loop iterates it; apart from showFace's
     * direct put when it is empty, new entries arrive through pending.
     */
    LinkedHashMap<Long, FaceTextState> cache = new LinkedHashMap<Long, FaceTextState>(10);
    /**
     * Keys to drop from cache, applied after a pass.
     */
    ArrayList<Long> removeKeys = new ArrayList<Long>(2);
    /**
     * Entries waiting to join cache once the current pass ends, so the loop's iteration is not
     * disturbed.
     */
    LinkedHashMap<Long, FaceTextState> pending = new LinkedHashMap<Long, FaceTextState>(5);

    /**
     * Target time of one animation step in milliseconds; a pass that takes longer starts the next
     * step at once.
     */
    public int frameDelay = 200;//0.2秒

    public FaceAnimator(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Checked by the loop on each pass: pause sets 2, resume sets 1, stop sets 0. -1 is handled
     * like pause, except that pending entries are not merged.
     */
    int state = 1;//1 running , 0 shut down, -1 stop, 2 pause

    void runLoop()
    {
        while (loopThread.running)
        {
            try
            {
                // Shutdown ends the loop even while the thread's running flag is still set.
                if (this.state == 0)
                    break;
                // A paused or stopped loop polls once a second instead of waiting on lock, so
                // resume takes effect within about a second without a notify.
                if (this.state == 2)
                {//pause
                    SystemClock.sleep(1000);
                    continue;
                }
                if (this.state == -1)
                {//stop
                    SystemClock.sleep(1000);
                    continue;
                }

                if (this.cache.size() > 0)
                {
                    long now = System.currentTimeMillis();
                    try
                    {
                        for(Map.Entry<Long,FaceTextState> entry : this.cache.entrySet())
                        {
                            // Stale entries keep their frames still and only redraw their view
                            // until showFace clears the flag.
                            if(entry.getValue().stale){
                                if(this.state == 2 || this.state ==-1) break;
                                entry.getValue().view.postInvalidate();
                                continue;
                            }

                            for (final FaceFrame frame : entry.getValue().frames)
                            {
                                if (frame.state == 2)
                                {
                                    // Frame 0 is the placeholder from createAnimation, and
                                    // buildAnimation appends the full sequence after it; wrapping
                                    // to 1 skips that placeholder. A 3-frame GIF gives 4 frames,
                                    // shown as 0,1,2,3,1,2,3 and so on.
                                    frame.drawable.selectDrawable(frame.frameIndex++);
                                    if (frame.frameIndex == frame.drawable.getNumberOfFrames())
                                    {
                                        frame.frameIndex = 1;
                                    }
                                }
                                else if (frame.state == 0 || frame.state ==3)
                                {
                                    // Marking the frame as loading (1) first keeps later passes
                                    // from starting a second decode while the background thread
                                    // runs.
                                    synchronized (frame.drawable)
                                    {
                                        frame.state = 1;
                                    }
                                    try
                                    {
                                        new Thread()
                                        {
                                            public void run()
                                            {
                                                synchronized (frame.drawable)
                                                {
                                                    // Decodes off the loop thread and appends frames to
                                                    // the same drawable the ImageSpan already holds, so
                                                    // the view starts animating without new spans.
                                                    buildAnimation(frame.drawable, frame.resId, frame.width);
                                                    frame.state = 2;
                                                }
                                            }
                                        }.start();
                                    }
                                    catch (Exception e)
                                    {
                                        //ingnore
                                    }
                                }
                            }
                            // A pause or stop that arrives mid-pass ends the pass early, and the
                            // remaining views are not invalidated.
                            if (this.state == 2 || this.state ==-1){
                                break;
                            }
                            entry.getValue().view.postInvalidate();
                        }
                    }
                    catch (Exception err)
                    {
                        //ingnore
                    }
                    // Entries are merged only here, between passes, because changing cache while
                    // it is being iterated can throw.
                    if(this.state != -1) {
                        //停止状态下,缓存没有修改,否则
                        //使用同步进行更新
                        synchronized (pending){
                            if(pending.size()>0){
                                this.cache.putAll(pending);
                            }
                            pending.clear();
                        }

                        synchronized (removeKeys){
                            if(removeKeys.size()>0){
                                for(Long key : this.removeKeys){
                                    this.cache.remove(key);
                                }
                            }
                            removeKeys.clear();
                        }
                    }
                    // Subtracts the time the pass took: with frameDelay 200, a pass that starts at
                    // 1000 and ends at 1050 sleeps 150 ms.
                    long delay = now + this.frameDelay - System.currentTimeMillis();
                    if (delay > 0)
                    {//如果小于0，本帧不等待
                        SystemClock.sleep(delay);
                    }
                }
                else
                {//如果缓存为空，则等待
                    // An empty cache parks the thread on lock until showFace or stop calls notify.
                    synchronized (lock)
                    {
                        lock.wait();
                    }
                }
            }
            catch (Exception err)
            {
                // Failures, including an interrupted wait, back off for 300 ms and loop again.
                SystemClock.sleep(300);
            }
        }

        //释放资源
        synchronized (pending){
            pending.clear();
        }
        synchronized (this.removeKeys){
            removeKeys.clear();
        }
        synchronized (cache){
            cache.clear();
        }
    }

    /**
     * 失效
     */
    public void invalidateEntry(long key){
        try{
            // Unknown keys are ignored; the flag lasts until showFace is called again with the
            // same key.
            if(cache.containsKey(key))
            {
                cache.get(key).stale = true;
            }
        }catch (Exception er){

        }

    }

    public void start()
    {
        // Each call creates a new thread. state is not reset here, so after stop the new loop
        // exits at once unless resume is called first.
        loopThread = new StoppableThread()
        {
            @Override
            public void run()
            {
                runLoop();
            }
        };
        loopThread.running = true;
        // Priority 2 is below Thread.NORM_PRIORITY (5).
        loopThread.setPriority(2);
        loopThread.start();
    }

    public void stop()
    {
        // state is set before notifying, so a loop woken from lock.wait sees the shutdown on its
        // next check.
        this.state = 0;
        if (loopThread != null)
        {
            loopThread.requestStop();
        }
        try
        {
            synchronized (lock)
            {
                // Wakes a loop parked on an empty cache; a loop that is sleeping stops once its
                // sleep ends.
                lock.notify();
            }
        }
        catch (Exception err)
        {
            //ignore
        }
    }

    public AnimationDrawable createAnimation(int drawableID, int size)
    {
        // Decodes only the first frame into a size-by-size placeholder; runLoop later appends the
        // remaining frames through buildAnimation.
        AnimationDrawable drawable = new AnimationDrawable();
        FrameSequence sequence = new FrameSequence();
        sequence.setResourceId(drawableID);
        sequence.firstFrameOnly = true;
        sequence.decode();
        drawable.addFrame(new BitmapDrawable(sequence.getFirstFrame()), sequence.getDelay(0));
        drawable.setBounds(0, 0, size, size);
        drawable.setOneShot(false);
        return drawable;
    }

    public void resume()
    {
        this.state = 1;
    }

    public AnimationDrawable buildAnimation(AnimationDrawable drawable, int drawableID, int size)
    {
        if (drawable == null)
            drawable = new AnimationDrawable();
        FrameSequence sequence = new FrameSequence();
        sequence.setResourceId(drawableID);
        sequence.decode();
        // Frames are appended, not replaced: on a placeholder from createAnimation, the drawable
        // ends up with the placeholder plus every decoded frame.
        drawable.addFrame(new BitmapDrawable(sequence.getFirstFrame()), sequence.getDelay(0));
        for (int i = 1; i < sequence.getFrameCount(); i++)
        {
            drawable.addFrame(new BitmapDrawable(sequence.nextFrame()), sequence.getDelay(i));
        }
        drawable.setBounds(0, 0, size, size);
        drawable.setOneShot(false);
        return drawable;
    }

    /**
     * 返回动画帧数
     *
     * @param hashcode id
     * @return frame counts
     */
    public int getFrameCount(long hashcode)
    {
        try
        {
            // Checks cache first and then pending, because a newly shown text may not have been
            // merged yet; unknown keys give 0.
            if (cache.containsKey(hashcode))
                return cache.get(hashcode).getFrameCount();
            else if (pending.containsKey(hashcode)){
                return pending.get(hashcode).getFrameCount();
            }
        }
        catch (Exception e)
        {
            //ingore
        }
        return 0;
    }

    public int showFace(long hashcode, TextView textView, String txt,
                        FaceImageGetter faceGetter, FaceImageGetter defaultItem, LinkTagHandler tagHandler)
    {
        // Returns 1 for a newly registered animated text, 0 for text with no animated frames, and
        // 2 when the key is already in cache. Keys that are only in pending are parsed again and
        // replace the pending entry.
        if (!this.cache.containsKey(hashcode))
        {
            FaceTextState textInfo = new FaceTextState();
            Spanned spanned = FaceHelper.fromFaceHtml(FaceHelper.getFaceKey(FaceType.DefaultFace, 0), txt,
                    true, faceGetter, textInfo,tagHandler);
            if(textInfo.spanCount >0){
                FaceHelper.checkGTags(spanned,textInfo);
            }
            if (textInfo.frames != null && textInfo.frames.size() > 0)
            {
                textInfo.view = textView;
                // The spanned text goes into the view first because buildLinkedText receives only
                // the view.
                textView.setText(spanned);//准备数据
                textInfo.text = TagNavigator.buildLinkedText(context,textView);
                textView.setMovementMethod(HighlightLinkMovementMethod.getInstance());

                try
                {
                    for (FaceFrame frame : textInfo.frames)
                    {
                        // Frames with no drawable get a placeholder at the default large size and
                        // state 0, which makes the loop decode the full animation; frames that
                        // already have a drawable are marked ready (2).
                        if (frame.drawable == null)
                        {
                            frame.drawable = createAnimation(frame.resId, defaultItem.largeSize.width);
                            frame.state = 0;//null
                            frame.width = defaultItem.largeSize.width;
                            frame.height = defaultItem.largeSize.height;
                        }
                        else
                        {
                            frame.state = 2;
                        }
                        // The span goes onto textInfo.text, which then replaces the view's text
                        // below.
                        ImageSpan imageSpan = new ImageSpan(frame.drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                        textInfo.text.setSpan(imageSpan, frame.spanStart, frame.spanEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                catch (Exception err)
                {
                    AppLogs.logException(err);
                }
                textView.setText(textInfo.text);
                // When cache is empty the loop is waiting on lock or about to, so the entry is
                // added directly and the notify below wakes the loop; otherwise it waits in
                // pending until the current pass ends.
                synchronized (cache)
                {
                    //缓存表情
                    if (this.cache.size() <=0)
                        this.cache.put(hashcode, textInfo);
                    else
                    {
                        synchronized(this.pending)
                        {
                            this.pending.put(hashcode,textInfo);
                        }

                    }
                }

                synchronized (lock)
                {//通知绘制线程
                    lock.notify();
                }
                return 1;
            }
            else
            {
                // Without animated frames, the text is shown with its links handled and nothing is
                // cached, so a later call with the same key parses it again.
                textView.setText(spanned);
                TagNavigator.handleLinkSpans(context,textView);
                textView.setMovementMethod(HighlightLinkMovementMethod.getInstance());
                return 0;
            }
        }
        else
        {//已经加载
            textView.setMovementMethod(HighlightLinkMovementMethod.getInstance());
            // Reattaches the cached text to the given view, which may differ from the view it was
            // first shown in.
            FaceTextState textState = cache.get(hashcode);
            textState.view = textView;
            textView.setText(this.cache.get(hashcode).text);
            textState.stale = false;//取消失效标记
            return 2;
        }
    }

    public void pause()
    {
        this.state = 2;//pause
    }
}
