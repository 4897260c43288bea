/*
 * Presents a fixed list of eight amounts (1 to 500) as one grid page, takes a multiplier count
 * from the input field, checks the balance and level, and sends a purchase request. loadPaperData
 * builds the list in a TaskQueue consumer and reports progress to the UI through handler messages
 * 3 and 5. A grid tap stores selectedGift and selectedIndex, and the pay button runs
 * submitPurchase behind the shared submitting flag. Once the checks pass, purchaseCallback runs
 * the request. On success it deducts the cost from the cached account and posts message 2, which
 * handleDialogMessage turns into a listener call and a close.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torleto.client.R;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.cache.AccountCache;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.Section;
import com.torleto.client.entity.course.SectionList;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.ui.adapter.dialog.OptionListAdapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

public class AmountPickDialog extends GiftPurchaseDialog
{
    
    /**
     * Hides the tab strip because only one section is ever built, and sets the payInfo title that
     * is later handed to NavRouter when the balance or level check fails.
     */
    public AmountPickDialog(Context context)
    {
        super(context);
        tabLayout.setVisibility(View.GONE);
        payButton.setText(R.string.action_exchange);
        payInfo.title = ResUtils.getString(R.string.notice_session_item_title_3);
    }
    
    @Override
    void loadPaperData()
    {
        // The list is built inside the queue consumer, and its results reach the views only
        // through handler messages.
        TaskQueue taskQueue = new TaskQueue();
        
        taskQueue.setConsumer(new TaskListener()
        {
            @Override
            public void onTaskDone(Task output)
            {
                ClientConfigLoader.loadProfile();
                
                // The data is rebuilt on each load: one section holding the eight amount items, in
                // ascending order.
                paperData = new SectionList();
                paperData.sections = new ArrayList<>();
                Section section = new Section();
                section.lessons = new ArrayList<>(10);
                section.lessons.add(createAmountItem(1));
                section.lessons.add(createAmountItem(5));
                section.lessons.add(createAmountItem(10));
                section.lessons.add(createAmountItem(20));
                section.lessons.add(createAmountItem(50));
                section.lessons.add(createAmountItem(100));
                section.lessons.add(createAmountItem(200));
                section.lessons.add(createAmountItem(500));
                paperData.sections.add(section);
                // Posted only after paperData holds its complete section, because buildPages walks
                // paperData.sections.
                handler.sendEmptyMessage(3);
                
                // Either lookup may return null; submitPurchase retries both before its checks,
                // and a null account also registers a listener here.
                account = AccountCache.getProfile(true);
                voucher = AccountCache.getUserDetail(true);
                handler.sendEmptyMessage(5);
                
                if (account == null)
                {
                    registerListener();
                }
            }
        });
        
        taskQueue.start();
    }
    
    /**
     * Builds a synthetic item whose stock carries the amount, so the cost is stock times count.
     * sold of 1 sends the balance check and the deduction to the score branch, and level 0 skips
     * the voucher check. For example, createAmountItem(50) gives stock 50 and remark "50" followed
     * by the group_chat_amount string.
     */
    private CourseItem createAmountItem(int amount)
    {
        CourseItem courseItem = new CourseItem();
        courseItem.id = 0;
        courseItem.rank = 1;
        courseItem.updatedAt = 0;
        courseItem.remark = amount + ResUtils.getString(R.string.group_chat_amount);
        courseItem.stock = amount;
        courseItem.sold = 1;
        courseItem.level = 0;
        return courseItem;
    }
    
    @Override
    void bindListeners()
    {
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.img_dropdown:
                        showCountMenu();
                        break;
                    case R.id.btn_purchase:
                        // Ignores taps while a submission is in flight. The flag is cleared below
                        // when submitPurchase rejects, or at the end of purchaseCallback once the
                        // request has run.
                        synchronized (submitting)
                        {
                            if ((Boolean) submitting)
                            {
                                return;
                            }
                            submitting = true;
                        }
                        if (!submitPurchase())
                        {
                            submitting = false;
                        }
                        break;
                    // Opens the recharge screen and closes this dialog, so the user returns to a
                    // fresh dialog.
                    case R.id.layout_currency:
                        ActivityNavigator activityNavigator = ActivityNavigator.getInstance();
                        activityNavigator.open(ViewType.AMoneyRecharge, context, new Intent());
                        cancel();
                        break;
                }
            }
        };
        
        dropdownIcon.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        rechargeLayout.setOnClickListener(clickListener);
        
        // The cursor is shown only while the count field has focus.
        countInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    countInput.setCursorVisible(true);
                }
                else
                {
                    countInput.setCursorVisible(false);
                }
            }
        });
        
        countInput.clearFocus();
    }
    
    @Override
    public Context getAppContext()
    {
        return context;
    }
    
    @Override
    protected boolean submitPurchase()
    {
        countInput.clearFocus();
        if (selectedGift == null)
        {
            Dialogs.showMessage(getContext(), R.string.gift_not_selected_toast);
            return false;
        }
        
        String countStr = countInput.getText().toString().trim();
        // Empty or non-numeric text becomes 0 and is rejected with the same message as a missing
        // selection.
        int count = StringUtils.parseIntOrDefault(countStr, 0);
        if (count <= 0)
        {
            Dialogs.showMessage(getContext(), R.string.gift_not_selected_toast);
            countInput.requestFocus();
            return false;
        }
        
        // Retries the cache in case the load in loadPaperData found nothing, and posts 5 so the
        // shown balance can refresh.
        if (account == null)
        {
            account = AccountCache.getProfile(false);
            handler.sendEmptyMessage(5);
        }
        
        if (voucher == null)
        {
            voucher = AccountCache.getUserDetail(false);
        }
        
        // If account is still null, the balance check is skipped and the purchase proceeds. Cost
        // is stock times count: amount 50 with count 3 needs 150, checked against count when sold
        // is 2 and against score otherwise. A shortfall routes through payInfo and cancels the
        // submission.
        if (account != null)
        {
            payInfo.mode = selectedGift.sold;
            if (selectedGift.sold == 2)
            {
                if (account.count < selectedGift.stock * count)
                {
                    NavRouter.startTarget(null, payInfo);
                    return false;
                }
            }
            else
            {
                if (account.score < selectedGift.stock * count)
                {
                    NavRouter.startTarget(null, payInfo);
                    return false;
                }
            }
        }
        // Only items with a positive level are checked, and only when a voucher was found; items
        // from createAmountItem have level 0.
        if (selectedGift.level > 0)
        {
            if (voucher == null)
            {
                voucher = AccountCache.getUserDetail(false);
            }
            if (voucher != null)
            {
                payInfo.pending = true;
                payInfo.type = selectedGift.level;
                if (voucher.type < payInfo.type)
                {
                    NavRouter.applyExtras(null, payInfo);
                    return false;
                }
            }
        }
        
        // The request itself runs in purchaseCallback on a new queue.
        loadingDialog.showForSeconds(0);
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(purchaseCallback);
        taskQueue.start();
        return true;
    }
    
    @Override
    protected void buildPages()
    {
        // Column count is the screen width divided by a scaled 90-unit cell, raised to 4 when the
        // quotient is 3 or less. For example, a 720 px screen with a 270 px cell gives 2, so 4
        // columns are used.
        pageViews = new ArrayList<>();
        int width = ScreenUtils.scale(90);
        int columns = ScreenUtils.screenWidth / width;
        int i = 0;
        for (Section section : paperData.sections)
        {
            GridView gridView = new GridView(context);
            // The plain tag holds the page index, which itemClickListener reads back to find the
            // section.
            gridView.setTag(i);
            gridView.setTag(R.id.tag_key1, section.id);
            gridView.setTag(R.id.tag_key2, section.title);
            gridView.setFadingEdgeLength(0);
            gridView.setFastScrollEnabled(false);
            gridView.setNumColumns(columns > 3 ? columns : 4);
            gridView.setColumnWidth(width);
            gridView.setSmoothScrollbarEnabled(true);
            gridView.setSoundEffectsEnabled(true);
            gridView.setVelocityScale(ScreenUtils.scale(6));
            gridView.setOnItemClickListener(itemClickListener);
            
            OptionListAdapter adapter = new OptionListAdapter(context, section.lessons);
            adapter.mode = 2;
            gridView.setAdapter(adapter);
            
            pageViews.add(gridView);
            i++;
        }
        
        tabLayout.setVisibility(View.GONE);
        paperAdapter.setPages(pageViews);
        viewPager.setCurrentItem(0);
        viewPager.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    
    @Override
    public void setPayMethod(int pm, long voucherId)
    {
        // Maps pm 1, 2, 3 to 51, 52, 53. Any other pm leaves payMethod unchanged, but payArg is
        // still set.
        switch (pm)
        {
            case 1:
                payParam.payMethod = 51;
                break;
            case 2:
                payParam.payMethod = 52;
                break;
            case 3:
                payParam.payMethod = 53;
                break;
        }
        payParam.payArg = voucherId;
    }
    
    @Override
    protected boolean handleDialogMessage(Message msg)
    {
        // Message 2 comes from purchaseCallback on success, with the gift in obj and the total
        // amount (count times stock) in arg1. It notifies the listener, closes the dialog and
        // shows a confirmation. Other codes go to the parent.
        if (msg.what == 2)
        {
            CourseItem chosenItem = (CourseItem) msg.obj;
            if (null != listener)
            {
                listener.onSelected(this, chosenItem, msg.arg1);
            }
            cancel();
            Dialogs.showMessage(context, R.string.gift_add_user_packet);
            return true;
        }
        
        return super.handleDialogMessage(msg);
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int positionInView, long l)
        {
            try
            {
                // Keeps a single selection across pages by clearing the old grid's highlight when
                // the tap lands on a different page. Any exception is logged, and the rest of the
                // click is skipped.
                int pageIndex = (Integer) adapterView.getTag();
                Section section = paperData.getSection(pageIndex);
                if (section != null)
                {
                    if (selectedIndex > -1 && pageIndex != selectedIndex)
                    {
                        OptionListAdapter adapterOld = (OptionListAdapter) pageViews.get(selectedIndex).getAdapter();
                        adapterOld.setSelectedIndex(-1, true);
                    }
                    
                    OptionListAdapter adapterNew = (OptionListAdapter) (((GridView) adapterView).getAdapter());
                    adapterNew.setSelectedIndex(positionInView, true);
                    
                    selectedGift = section.getLesson(positionInView);
                    selectedIndex = (Integer) adapterView.getTag();
                }
            }
            catch (Exception ex)
            {
                AppLogs.logException(ex);
            }
            
        }
    };
    
    TaskListener purchaseCallback = new TaskListener()
    {
        @Override
        public void onTaskDone(Task output)
        {
            // submitPurchase already rejected a count that is not a positive integer before
            // starting this task. The total sent is count times stock, for example 3 times 20
            // gives 60.
            int count = Integer.parseInt(countInput.getText().toString().trim());
            payParam.giftId = selectedGift.id;
            payParam.count = count * selectedGift.stock;
            
            Task task = ClientConfigLoader.queryWithParam(payParam);
            handler.sendEmptyMessage(0);
            
            // This branch is handled as success. The cost is deducted from the cached account,
            // written through StatsDao to the field matching sold, message 5 is posted, timed task
            // 2 is scheduled once, and message 2 is posted to close the dialog.
            if (task.isExpired())
            {
                if (account == null)
                {
                    account = AccountCache.getProfile(false);
                }
                if (account != null)
                {
                    if (selectedGift.sold == 2)
                    {
                        account.count -= selectedGift.stock * count;
                        StatsDao.setData3(account.count);
                    }
                    else
                    {
                        account.score -= selectedGift.stock * count;
                        StatsDao.setData2(account.score);
                    }
                    
                    handler.sendEmptyMessage(5);
                }
                
                TimedTaskHandler.scheduleTaskOnce(2, true, false);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = selectedGift;
                msg.arg1 = payParam.count;
                handler.sendMessage(msg);
            }
            else
            {
                // On failure, the error info goes into payInfo for NavRouter. If it cannot route
                // by the text, message 1 carries the task key string instead.
                payInfo.model = task.getErrorInfo();
                payInfo.mode = selectedGift.sold;
                if (!NavRouter.routeByText(payInfo))
                {
                    handler.sendMessage(handler.obtainMessage(1, task.getKey().toString()));
                }
                else
                {
                    handler.sendEmptyMessage(0);
                }
            }
            
            // Reached in both branches, so the pay button works again after any completed request.
            submitting = false;
        }
    };
}
