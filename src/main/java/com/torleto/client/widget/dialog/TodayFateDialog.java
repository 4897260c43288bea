/*
 * A dialog that lets the logged-in user pick users from a three-column grid and send them a
 * greeting text, a recorded voice message or an invite order. The mode value decides which
 * controls are visible. The constructor inflates the layout, applies the mode, then initData picks
 * the button texts and a random greeting, and bindListeners routes every button through one click
 * listener. Tapping the avatar runs loadMore, whose queue fetches a page in the background and
 * hands the users to setItems; setItems makes all of them the selection, and grid taps toggle
 * entries through itemListener. Closing always goes through cancel, which also stops the bobbing
 * arrow animation.
 */
package com.torleto.client.widget.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.api.RecordApi;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.dialog.DialogTodayFateItemAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.OrderActions;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.layout.SpacesItemDecoration;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

import app.core.AppContext;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TodayFateDialog extends BaseDialog {

    private RelativeLayout              rootView                = null;
    private TextView                    titleText               = null;
    private TextView                    inviteButton            = null;
    private TextView                    refreshButton           = null;
    private TextView                    actionButton            = null;
    private TextView                    hintText                = null;
    private ImageView                   closeButton            = null;
    private ImageView                   avatarView              = null;
    private RelativeLayout              toggleLayout            = null;
    private ImageView                   toggleIcon              = null;
    private EditText                    inputEdit               = null;
    private RecyclerView                listView                = null;
    private boolean                     selected                = false;
    private DialogTodayFateItemAdapter  fateAdapter             = null;
    /**
     * The next page to request; it grows only after a load whose tag is true, so each avatar tap
     * asks for the following page.
     */
    private int                         page                    = 1;
    private Context ownerContext                                = null;
    List<String>                        texts                   = null;
    /**
     * The users that text, voice and invite actions are sent to; setItems replaces the whole list,
     * and itemListener adds or removes single users.
     */
    List<UserDetail>                    selectedItems           = new ArrayList<>();
    /**
     * With 0, the text toggle and invite button show; with 1, only the refresh button shows; with
     * 2, the call-accept texts are used, and the avatar and hint are hidden.
     */
    private int mode = 0;
    private UserDetail currentFate = null;
    private ObjectAnimator animator = null;
    /**
     * When true, cancel also wakes TalkDispatcher.
     */
    private boolean autoClose = true;
    /**
     * These three defaults hold unless a role-2 user's server setting has at least three fields.
     */
    private boolean showOption = false;
    private boolean requireAuth = true;
    private int minLevel = 6;

    public TodayFateDialog(Context context, int mode2) {
        super(context);
        mode = mode2;
        // rootView was just initialised to null, so this block always runs; initData and
        // bindListeners dereference the views found here.
        if (rootView == null) {
            if (context != null) {
                ownerContext = context;
                rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_today_fate, null);
                titleText = rootView.findViewById(R.id.title_text);
                avatarView = rootView.findViewById(R.id.img_view);
                inviteButton = rootView.findViewById(R.id.btn_invite);
                refreshButton = rootView.findViewById(R.id.btn_refresh);
                actionButton = rootView.findViewById(R.id.btn_act);
                closeButton = rootView.findViewById(R.id.close_btn);
                hintText = rootView.findViewById(R.id.hint_text);
                toggleLayout = rootView.findViewById(R.id.toggle_layout);
                toggleIcon = rootView.findViewById(R.id.toggle_icon);
                inputEdit = rootView.findViewById(R.id.input_edit);
                listView = rootView.findViewById(R.id.recycle_list);
                // The grid has three columns, with 10 scaled pixels of bottom spacing on each
                // item.
                listView.addItemDecoration(new SpacesItemDecoration(0, 0, 0, ScreenUtils.scale(10)));
                listView.setNestedScrollingEnabled(false);
                GridLayoutManager layoutManager = new GridLayoutManager(ownerContext, 3);
                listView.setLayoutManager(layoutManager);
                updateViewsByMode();
            }
            initData();
            bindListeners();
        }
    }

    @Override
    public void cancel() {
        // Runs on every close path before the parent cancel; the animator must be stopped here
        // because it repeats without end.
        TipsPreferences.setFateSayHello();
        if (autoClose) {
            TalkDispatcher.getInstance().wakeUp();
        }
        if (animator != null) {
            animator.cancel();
        }
        super.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is attached here with a width of four fifths of the screen and a height that
        // wraps its content.
        super.setContentView(rootView, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // Touching outside the dialog never closes it; the close button and the send actions do.
        setCanceledOnTouchOutside(false);
        super.show();
    }

    DialogToast loadingDialog;

    /**
     * The offset is read from the logged-in user. For example, offset 1 places an order with the
     * ids of every listed user, and offset 2 shows the top-up prompt. ownerContext must be an
     * Activity for the cast.
     */
    private void inviteUsers(final List<UserDetail> item) {
        UserDetail user = CallDataHolder.getInstance().getUser(UserSession.userId, true);
        // States 0, 2, 3 and 4 get the top-up prompt instead of an order.
        if (user.offset != 0 && user.offset != 2 && user.offset != 3 && user.offset != 4) {
            List<Long> keys = new ArrayList<>();
            for (UserDetail target : item) {
                keys.add(Long.valueOf(target.userId));
            }
            OrderActions.placeOrder(keys, (Activity)ownerContext);
            return;
        }
        openChat();
    }

    @SuppressLint("WrongConstant")
    private void startAnimation(){
        // The icon moves from -10 to 10 and back over 450 ms; a repeat count of -1 is
        // ValueAnimator.INFINITE, so only cancel ends it.
        animator = ObjectAnimator.ofFloat(toggleIcon, "translationY", -10F, 10F, -10F);
        animator.setDuration(450);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(-1);
        animator.start();
    }

    private void showLoading(){
        // The loading toast is built once and reused on later invite taps.
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getContext(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(ResUtils.getString(R.string.msg_loading));
        }
        loadingDialog.showShort();
    }
    private void initData() {
        // currentFate is the logged-in user's own detail, not a picked user; its role, level and
        // authentication gate the voice button.
        currentFate = CallDataHolder.getInstance().getUser(UserSession.userId, true);
        if (currentFate.role == 2) {
            // Server setting "showOption|requireAuth|minLevel"
            String[] arr = SettingsDao.getData8().split("\\|");
            // For example, "1|0|8" gives showOption true, requireAuth false and minLevel 8. "1|0"
            // has only two fields, so the defaults of false, true and 6 stay.
            if (arr.length > 2) {
                showOption = StringUtils.parseInt(arr[0], 0) == 1;
                requireAuth = StringUtils.parseInt(arr[1], 0) == 1;
                minLevel = StringUtils.parseInt(arr[2], 6);
            }
            if (showOption) {
                 if (mode == 0) {
                    inviteButton.setText(R.string.title_invite_noti2);
                    actionButton.setText(R.string.title_in_dialog_voice_order);
                }
                if (mode == 2) {
                    inviteButton.setText(R.string.title_accept_call_invite);
                }
                actionButton.setVisibility(View.VISIBLE);
            }else{
                actionButton.setVisibility(View.GONE);
            }
        }else{
            actionButton.setVisibility(View.GONE);
        }
        // The greeting can be edited only when the tier code extra is 0.
        if (PrivilegeChecker.getTier3CodeExtra(UserSession.getUserDetail(true)) == 0) {
            inputEdit.setEnabled(true);
        }else{
            inputEdit.setEnabled(false);
        }
        if (mode == 0) {
            // An ordinary user (role 0) greets with the texts of a new advisor (role 1).
            if (currentFate.role == 0 || currentFate.role == 1) {
                texts = Arrays.asList(ResUtils.getStringArray(R.array.array_today_fate_new_advisor));
                hintText.setText(R.string.memo_today_fate);
            }else{
                texts = Arrays.asList(ResUtils.getStringArray(R.array.array_today_fate_advisor));
                hintText.setText(R.string.memo_today_fate_advisor);
            }
            // The index is size times a value in [0, 1), truncated. For example, with 5 texts and
            // 0.97 the result is 4.85, which truncates to index 4, so it stays within 0 to size-1
            // for a non-empty array.
            int idx = (int)(texts.size() * Math.random());
            inputEdit.setText(texts.get(idx));
        }else{
            // In mode 1, texts stays null, but that mode hides the toggle, so showTextPicker
            // cannot be reached.
            if (mode == 2) {
                texts = Arrays.asList(ResUtils.getStringArray(R.array.array_delay_order));
                int idx = (int)(texts.size() * Math.random());
                inputEdit.setText(texts.get(idx));
            }
        }
        startAnimation();
    }

    private void bindListeners() {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button shares this listener, and the view id chooses the action.
                switch (v.getId()) {
                    case R.id.close_btn:
                        cancel();
                        break;
                    case R.id.img_view:
                        loadMore();
                        break;
                    // Opening turns the arrow up and shows the picker; the picker's callback turns
                    // it back down, so selected tracks whether the picker is open.
                    case R.id.toggle_layout: {
                        if (selected) {
                            toggleIcon.setImageResource(R.drawable.icon_arrow_down);
                            selected = false;
                        } else {
                            toggleIcon.setImageResource(R.drawable.icon_arrow_up);
                            selected = true;
                            showTextPicker();
                        }
                    }
                        break;
                    case R.id.btn_act:
                        // Checks run in order. First comes authentication, when the server
                        // requires it, with a prompt that opens the real-name auth tag. Next comes
                        // the level check: with minLevel 6, level 5 gets the apply prompt. Only a
                        // user who passes both reaches the recorder.
                        if (requireAuth && !currentFate.isAuthenticated()) {
                            SelectDialog2 dialog = new SelectDialog2(getContext());
                            dialog.setCloseable(false);
                            dialog.setTitle(R.string.title_warning);
                            dialog.setBodyTextRes(R.string.msg_oder_without_authorization);
                            dialog.setCancelable(true);
                            dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                                @Override
                                public void onPick(DialogPick dialogPick, SelectDialog2 dialogiOS, Object extra, Object arg) {
                                    if (dialogPick == DialogPick.ok) {
                                        TagNavigator.openTag(getContext(), ServerTag.open_auth_real, null);
                                    }
                                }
                            });
                            dialog.setButtonTextsRes(R.string.title_confirm_auth, R.string.title_cancel);
                            dialog.show();
                            return;
                        }
                        if (currentFate.level < minLevel) {
                            SelectDialog2 dialog = new SelectDialog2(getContext());
                            dialog.setCloseable(false);
                            dialog.setTitle(R.string.title_warning);
                            dialog.setBodyTextRes(R.string.msg_oder_without_authorization2);
                            dialog.setCancelable(true);
                            dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                                @Override
                                public void onPick(DialogPick dialogPick, SelectDialog2 dialogiOS, Object extra, Object arg) {
                                    if (dialogPick == DialogPick.ok) {
                                        TagNavigator.openTag(getContext(), ServerTag.open_applyAnchor, null);
                                    }
                                }
                            });
                            dialog.setButtonTextsRes(R.string.title_confirm_auth, R.string.title_cancel);
                            dialog.show();
                        }else {
                            // The recorder reports with idx 1, a String path and a Long duration;
                            // other reports are ignored.
                            PlayerDialog dialog = new PlayerDialog(getContext());
                            dialog.setCallback(new TripleCallback() {
                                @Override
                                public void onTriple(int idx, Object arg0, Object arg1, Object data) {
                                    if (idx == 1) {
                                        if (arg0 != null && arg1 != null) {
                                            String path = (String)arg0;
                                            long duration = (Long)arg1;
                                            if (selectedItems.size() > 0) {
                                                // In mode 2, event 180 is posted with code 174
                                                // before the batch and 175 after it, bracketing the
                                                // voice sends.
                                                if (mode == 2) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("nofince", 174);
                                                    EventBus.getInstance().post(180, intent);
                                                }
                                                for (UserDetail target : selectedItems) {
                                                    // A chat with pending messages has its session state
                                                    // set before the voice message is sent.
                                                    if (MessageDao.countPendingByChat(target.userId) > 0) {
                                                        MessageDao.updateSessionState(target.userId, true);
                                                    }
                                                    OrderActions.sendVoiceMessage(target.userId, path, duration);
                                                }
                                                if (mode == 2) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("nofince", 175);
                                                    EventBus.getInstance().post(180, intent);
                                                }
                                            }
                                            // Closes after a recording even when no user is
                                            // selected.
                                            cancel();
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        }
                        break;
                    case R.id.btn_invite: {
                        // Two consumers are given to the queue. The one that sends texts records
                        // its task as the queue's result and cancels the queue; the other hides
                        // the loading toast, shows the confirmation and closes the dialog.
                        showLoading();
                        TaskQueue taskQueue = new TaskQueue();
                        taskQueue.setConsumers(new TaskListener() {
                            @Override
                            public void onTaskDone(Task task) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                Dialogs.showMessage(getContext(), R.string.msg_invite_order);
                                cancel();
                            }
                        }, new TaskListener() {
                            @Override
                            public void onTaskDone(Task task) {
                                // Sends the greeting text to every selected user.
                                if (selectedItems.size() > 0) {
                                    for (UserDetail target : selectedItems) {
                                        if (MessageDao.countPendingByChat(target.userId) > 0) {
                                            MessageDao.updateSessionState(target.userId, true);
                                        }
                                        // The text is read from the field when the message is
                                        // sent, so edits or picks made before tapping are what get
                                        // sent.
                                        OrderActions.sendTextMessage(target.userId, inputEdit.getText().toString());
                                    }
                                }
                                task.getOwnerQueue().addResult(task);
                                task.getOwnerQueue().cancel();
                            }
                        });
                        taskQueue.start();
                    }
                    break;
                    case R.id.btn_refresh: {
                        // If a profile exists and its score is below the number of selected users,
                        // the user is routed elsewhere with mode 1 and the dialog stays open. For
                        // example, a score of 2 with 3 users selected does this. Otherwise the
                        // invite runs and the dialog closes; it also closes when nothing is
                        // selected.
                        if (selectedItems.size() > 0) {
                            Stats profile = UserSession.getProfile(true);
                            if (profile != null) {
                                if (profile.score < selectedItems.size()) {
                                    NavRouter.NavContext navContext = NavRouter.newContext(true);
                                    navContext.context = ownerContext;
                                    navContext.mode = 1;
                                    NavRouter.startTarget(null, navContext);
                                    return;
                                }
                            }
                            inviteUsers(selectedItems);
                        }
                        cancel();
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        closeButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        toggleLayout.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    private void showTextPicker() {
        // Each text is wrapped with its own index, so the picked index maps straight back into the
        // list.
        final List<String> list = texts;
        ArrayList<TipDialogInfo> data = new ArrayList<>(4);
        for (int i = 0; i < texts.size(); i++) {
            TipDialogInfo info = new TipDialogInfo(i, texts.get(i));
            data.add(info);
        }
        PickDialog pickDialog = new PickDialog(ownerContext);
        pickDialog.setAnimated(false);
        pickDialog.setItems(data);
        pickDialog.setOnPickListener(new PickDialog.OnPickListener() {
            @Override
            public void onPick(DialogPick dialogType, int idx, PickDialog pickDialog, Object arg2) {
                // A negative index leaves the text unchanged, but the arrow is still reset.
                if (idx >= 0) {
                    inputEdit.setText(list.get(idx));
                }
                selected = false;
                toggleIcon.setImageResource(R.drawable.icon_arrow_down);
            }
        });
        pickDialog.showBelow(toggleLayout);
    }

    /**
     * The same listener serves both sides of the queue. Off the handler, it fetches the current
     * page and stores the result. On the handler, a tag of true advances page and shows the users
     * from the task key, while a null or false tag leaves page unchanged, so the next tap retries
     * that page.
     */
    private TaskListener loadListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task result = RecordApi.loadListByType(page);
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else {
                if (task.getTag() != null && !task.getTag().equals(false)) {
                    if (task.getTag().equals(true)) {
                        page++;
                        List<UserDetail> items = (List<UserDetail>) task.getKey();
                        setItems(items);
                        if (fateAdapter != null) {
                            fateAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    private void loadMore() {
        // Each tap builds a new queue, and page carries progress across queues.
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(loadListener, loadListener);
        taskQueue.start();
    }

    // Four fifths of the screen width.
    int getDialogWidth() {
        // For example, 1080 gives 1080 - 216 = 864; with integer division, 1081 gives 1081 - 216 =
        // 865.
        int dimen = ScreenUtils.screenWidth;
        return dimen - dimen/5;
    }

    public void updateViewsByMode() {
        // Modes other than 0, 1 and 2 keep the visibility set in the layout.
        if (mode == 0) {
            toggleLayout.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
        }else if (mode == 1) {
            toggleLayout.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }else if (mode == 2) {
            toggleLayout.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            avatarView.setVisibility(View.INVISIBLE);
            titleText.setText(ResUtils.getString(R.string.title_accept_call));
            inviteButton.setText(ResUtils.getString(R.string.title_accept_call));
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Shown on this dialog's context when an application context exists. Confirming opens the chat
     * tag with id 70 and closes this dialog.
     */
    public void openChat() {
        // Without an application, only a plain tip with the same message is shown, and the dialog
        // stays open.
        if (AppContext.getApplication() != null) {
            SelectDialog2 dialog = new SelectDialog2(getContext());
            dialog.setTitle(R.string.title_warning);
            dialog.setBodyTextRes(R.string.msg_no_enough_diamonds_to_invite);
            dialog.setCancelable(true);
            dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                @Override
                public void onPick(DialogPick dialogPick, SelectDialog2 dialogiOS, Object extra, Object arg) {
                    if (dialogPick == DialogPick.ok) {
                        TagNavigator.openTag(AppContext.getApplication(), ServerTag.open_chat, IntentFactory.intentForId(70L));
                        cancel();
                    }
                }
            });
            dialog.setButtonTextsRes(R.string.title_top_up, R.string.title_cancel);
            dialog.show();
        }else{
            Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.msg_no_enough_diamonds_to_invite));
        }
    }

    public void setItems(List<UserDetail> items) {
        // Every loaded user starts out selected, and the user list is rebuilt from scratch on each
        // load.
        selectedItems.clear();
        selectedItems.addAll(items);
        // A new adapter is built for each load and bound to the shared item listener.
        fateAdapter = new DialogTodayFateItemAdapter(getContext(), items);
        fateAdapter.setListener(itemListener);
        if (mode == 2) {
            // In mode 2, more than 9 users means more than three rows of three, so the list is
            // given a fixed height of 320 scaled pixels.
            if (items.size() > 9) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(320));
                listView.setLayoutParams(layoutParams);
            }
        }
        listView.setAdapter(fateAdapter);
    }

    TripleCallback itemListener = new TripleCallback() {
        @Override
        public void onTriple(int idx, Object arg0, Object arg1, Object data) {
            // arg0 is the grid position and arg1 the user. An unchecked position becomes checked
            // and its user is added; a checked one is cleared and its user removed. Each change
            // redraws only that item.
            int pos = (int)arg0;
            UserDetail item = (UserDetail)arg1;
            if (fateAdapter.checkedMap.get(pos) == false) {
                fateAdapter.checkedMap.put(pos, true);
                fateAdapter.notifyItemChanged(pos);
                if (item != null) {
                    selectedItems.add(item);
                }
            }else{
                fateAdapter.checkedMap.put(pos, false);
                fateAdapter.notifyItemChanged(pos);
                if (item != null && selectedItems.contains(item)) {
                    selectedItems.remove(item);
                }
            }
        }
    };

    /**
     * Setting false stops cancel from waking TalkDispatcher.
     */
    public void setAutoClose(boolean autoClose2) {
        autoClose = autoClose2;
    }
}
