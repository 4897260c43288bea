/*
 * Shows the user's own invite code with actions to copy it, open a share page, send an invitation
 * as one of three share types (weixinFirnd, weixinCircle, sms), and enter another user's code.
 * Each constructor inflates the layout, fills in the code, loads the step gallery and attaches one
 * shared click listener. An entered code goes to dialogListener, which stores it in targetUserId
 * and starts a TaskQueue. That queue's consumer, requestListener, sends the id through
 * ClientConfigLoader.syncTime and then reports success or the returned message.
 */
package com.torleto.client.widget;

import com.torleto.client.R;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.core.AppContext;
import app.json.StringUtils;

import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.PairInfo;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.storage.ShareDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.widget.dialog.ConfirmDialog;
import com.torleto.client.widget.mygallery.TextGalleryView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;

import java.util.ArrayList;
import java.util.List;

public class ShareInvitationLayout extends LinearLayout {

    private Context context;

    private TextView openShareView;
    private TextView inviteCodeView;
    private TextView clipboardView;
    private TextView inputCodeItem;
    private LinearLayout weixinFriendLayout;
    private LinearLayout weixinCircleLayout;
    private LinearLayout shareMsgLayout;
    private TextGalleryView galleryView;

    /**
     * Stays -1 until a code is accepted. dialogListener writes it and requestListener reads it
     * when building the request, so it must be set before the queue starts.
     */
    private long targetUserId = -1;
    /**
     * Built on the first tap of the input-code item and reused after that, always with
     * dialogListener as its result listener.
     */
    private ConfirmDialog dialog;

    public ShareInvitationLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * requestListener also calls this to hide the item once a code has been accepted.
     */
    public void setInputCodeItemVisibility(boolean visibility) {
        inputCodeItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Can show the message row again even after initGallery hid it because the SMS text was
     * unusable.
     */
    public void setShareMsgLayout(boolean visibility) {
        shareMsgLayout.setVisibility(visibility ? VISIBLE : GONE);
    }

    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_open_share:
                        TagNavigator.openTag(getContext(),
                                ServerTag.open_share,
                                null);
                        break;
                    case R.id.bt_clipboard:
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(inviteCodeView.getText());
                        Dialogs.showMessage(context, R.string.S_share_code_copy);
                        break;
                    case R.id.share_invite_frd_weixin_layout:
                        // Each share action loads a fresh ShareInfo from ShareDao and only sets
                        // its share type before handing it to ShareHelper. When no share info is
                        // stored, the tap does nothing.
                        ShareInfo info = ShareDao.getShare();
                        if (info != null) {
                            info.setShareType(ShareTypeModel.weixinFirnd);
                            ShareHelper.shareInvite(context, info);
                        }
                        break;
                    case R.id.share_invite_weixin_layout:
                        info = ShareDao.getShare();
                        if (info != null) {
                            info.setShareType(ShareTypeModel.weixinCircle);
                            ShareHelper.shareInvite(context, info);
                        }
                        break;
                    case R.id.share_invite_msg_layout:
                        info = ShareDao.getShare();
                        if (info != null) {
                            info.setShareType(ShareTypeModel.sms);
                            ShareHelper.shareInvite(context, info);
                        }
                        break;
                    case R.id.bt_input_code:
                        // The dialog is created once. Later taps only reset its title and show the
                        // same instance.
                        if (dialog == null) {
                            dialog = new ConfirmDialog(context);
                            dialog.setCloseable(false);
                            dialog.setTitle(R.string.S_input_share_code);
                            dialog.setButtons(DialogType.ok, dialogListener);
                        } else {
                            dialog.setTitle(R.string.S_input_share_code);
                        }
                        dialog.show();
                        break;
                }

            }
        };
        openShareView.setOnClickListener(listener);
        inviteCodeView.setOnClickListener(listener);
        clipboardView.setOnClickListener(listener);
        inputCodeItem.setOnClickListener(listener);
        weixinFriendLayout.setOnClickListener(listener);
        weixinCircleLayout.setOnClickListener(listener);
        shareMsgLayout.setOnClickListener(listener);
    }

    private void initViews(Context context) {
        // The context is stored first because most listeners use this field rather than
        // getContext().
        this.context = context;
        View root = inflate(context, R.layout.item_share_invite, this);
        openShareView = (TextView) root.findViewById(R.id.bt_open_share);
        inviteCodeView = (TextView) root.findViewById(R.id.tv_invite_code);
        clipboardView = (TextView) root.findViewById(R.id.bt_clipboard);
        inputCodeItem = (TextView) root.findViewById(R.id.bt_input_code);
        weixinFriendLayout = (LinearLayout) root.findViewById(R.id.share_invite_frd_weixin_layout);
        weixinCircleLayout = (LinearLayout) root.findViewById(R.id.share_invite_weixin_layout);
        shareMsgLayout = (LinearLayout) root.findViewById(R.id.share_invite_msg_layout);
        galleryView = (TextGalleryView) root.findViewById(R.id.tgl_share_step);
        // The own invite code is the user's id, as in the shared invite text.
        inviteCodeView.setText(UserSession.getUserIdString());

        // Runs only after every view has been looked up, since it may hide shareMsgLayout.
        initGallery();
        bindClickListeners();
    }

    public ShareInvitationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShareInvitationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    //初始化文字画廊
    private void initGallery() {

        //是否显示分享信息
        String text = ShareDao.getSmsText();
        // The message share row is hidden when the stored SMS text is missing, empty, or longer
        // than 140 characters. A text of 141 characters hides it; one of 140 keeps it.
        if (text == null || text.isEmpty() || text.length() > 140) {
            shareMsgLayout.setVisibility(GONE);
        }

        //初始化文字画廊
        List<PairInfo> list = new ArrayList<PairInfo>();
        // Each string in the shareStep array becomes one gallery item with only its text set. The
        // gallery starts at index 0.
        String[] textlist = AppContext.getApplication().getResources().getStringArray(R.array.shareStep);
        for (String t : textlist) {
            PairInfo pairInfo = new PairInfo();
            pairInfo.text = t;
            list.add(pairInfo);
        }
        galleryView.setItems(list, 0);
    }

    ConfirmDialog.ResultListener dialogListener = new ConfirmDialog.ResultListener() {
        @Override
        public void onResult(DialogPick dialogPick, ConfirmDialog confirmDialog, Object type, Object object) {
            // type is treated as the entered text. A pick other than ok, or a null text, does
            // nothing.
            if (dialogPick == DialogPick.ok && type != null) {
                targetUserId = StringUtils.parseLong((String) type, 0L);
                long inviteCode = StringUtils.parseLong(inviteCodeView.getText().toString(), 0L);
                // Input that parses to 0 or less returns with no message. For example, with own
                // code 1024, entering 1024 passes this check but is caught by the next one.
                if (inviteCode == 0 || targetUserId <= 0) {
                    return;
                }
                // Entering one's own code shows S_wrong_share_code and sends no request.
                if (targetUserId == inviteCode) {
                    Dialogs.showMessage(context, R.string.S_wrong_share_code);
                    return;
                }

                // Each submission gets a new queue. requestListener is passed as both consumers,
                // and onTaskDone tells its two kinds of calls apart by task.fromHandler.
                TaskQueue queue = new TaskQueue();
                queue.setConsumers(requestListener, requestListener);
                queue.start();
            }
        }
    };
    private TaskListener requestListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Tasks with fromHandler set carry the outcome. A tag of false shows the task key as
            // the message, and a tag of true confirms the code and hides the input item. A null
            // tag or any other tag is ignored.
            if (task.fromHandler) {
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        Dialogs.showTipDialog(context, task.getKey().toString());
                    } else if (task.getTag().equals(true)) {
                        Dialogs.showMessage(context, R.string.S_share_code_write_ok);
                        setInputCodeItemVisibility(false);
                    }
                }
            } else {
                // Otherwise the request task is built from the stored targetUserId and added to
                // the owning queue as a result, and then the queue is cancelled.
                Task newT = ClientConfigLoader.syncTime(String.valueOf(targetUserId), true);
                task.getOwnerQueue().addResult(newT);
                task.getOwnerQueue().cancel();
            }
        }
    };
}
