package com.torleto.client.ui.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torleto.client.audio.AudioRecordManager;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayCallback;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStats;
import com.torleto.client.entity.location.Location;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.platform.im.ImMessageManager;
import com.torleto.client.platform.im.PaymentChatHelper;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.Dialogs;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.tools.filter.WordFilter;

import java.util.ArrayList;

/**
 * The send and receive side of PrivateChatView: text, picture, voice and location messages go out
 * through ImMessageHelper2/ImMessageManager and are stored by MessageDao; messages of this
 * conversation that the app's receive path (MessageProcessor) stores are added to the list.
 */
public class ChatController {
    static final int PAGE_SIZE = 20;

    final PrivateChatView view;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 28 && msg.obj instanceof MediaAttachment) {
                sendImage((MediaAttachment) msg.obj);
            }
        }
    };

    /** The recorder's callbacks: a finished recording is sent as a voice message. */
    public final SoundPlayCallback playCallback = new SoundPlayCallback() {
        public void onStart(AudioRecordManager recorder) {
        }

        public void onSeek(AudioRecordManager recorder, long seekMs, boolean rewinded) {
        }

        public void onLoading(boolean b) {
        }

        public void onRelease(AudioRecordManager recorder) {
            if (!view.isCancelRecord) {
                sendVoice(recorder.getFilePath(), recorder.getDuration());
            }
        }
    };

    /** Playback of a voice message: its end clears the view's playing flag, and a clip played to its end shows its play icon again. */
    public final SoundEventListener playListener = new SoundEventListener() {
        public void onStateChanged(SoundPlayer sender, int playState) {
            if (playState == -1 || playState == 2 || playState == 3) {
                view.isPlaying = false;
            }
            if (playState == 2) {
                view.chatAdapter.resetLoading();
            }
        }

        public void onProgress(SoundPlayer sender, long rate) {
        }

        public void onStatusChanged(SoundPlayer sender, int status) {
        }
    };

    public ChatController(PrivateChatView view) {
        this.view = view;
    }

    /** Loads the newest page of the conversation and starts listening for its messages. */
    public void start() {
        if (view.messages == null) {
            view.messages = new ArrayList<ChatExtra>();
        }
        view.messages.addAll(MessageDao.loadChatMessages(view.targetUid, PAGE_SIZE));
        if (!view.messages.isEmpty()) {
            view.firstLoadTime = view.messages.get(0).serverId;
        }
        view.registerPipeListener(new EventRegistry().register(179, sentElsewhere));
        markRead();
    }

    /**
     * A message that another part of the app stored into this conversation (event 179, 168: a received message,
     * a paid order) shows at once; a paid unlock (179, 188: OrderActions.requestAuth) lets the conversation send.
     */
    final EventListener sentElsewhere = new EventListener() {
        @Override
        public void onEvent(Integer code, Object data, Object extra) {
            Intent intent = (Intent) data;
            if (intent.getIntExtra("nofince", -1) == 188) {
                view.applyPartnerRules();
                return;
            }
            if (intent.getIntExtra("nofince", -1) != 168 || intent.getLongExtra("uid", 0L) != view.targetUid) {
                return;
            }
            long id = intent.getLongExtra("localID", 0L);
            for (ChatExtra shown : view.messages) {
                if (shown.serverId == id) {
                    return;
                }
            }
            ChatExtra msg = MessageDao.findMessageById(id, true);
            if (msg != null) {
                show(msg);
            }
        }
    };

    /** Opening the conversation reads its received messages: they are marked read and the chat lists clear its count. */
    void markRead() {
        int unread = MessageDao.countPendingByChat(view.targetUid);
        if (unread > 0 && MessageDao.updateSessionState(view.targetUid, true)) {
            Intent intent = new Intent();
            intent.putExtra("nofince", 175);
            intent.putExtra("uid", view.targetUid);
            intent.putExtra("count", unread);
            EventBus.getInstance().post(178, intent);
            // the folded conversations' page (ConversationListPage) hears it as 172 on event 180
            Intent folded = new Intent(intent).putExtra("nofince", 172);
            EventBus.getInstance().post(180, folded);
            CallStats.subtractAudioCount(unread);
        }
    }

    public void sendText() {
        String text = view.messageEdit.getFaceText();
        if (text.trim().length() == 0) {
            return;
        }
        if (WordFilter.getInstance().containsSensitive(text)) {
            Dialogs.showTipDialog(view.getActivity(), ResUtils.getString(com.torleto.jtycore.R.string.ui_sensitive_detect_here_is_sensitive_word));
            return;
        }
        if (!allowSend()) {
            return;
        }
        ChatExtra msg = ImMessageHelper2.createMessage(view.targetUid, view.groupId, 0, text);
        if (send(msg)) {
            view.messageEdit.setText("");
        }
    }

    /** true starts recording, false ends it; the recording arrives in playCallback.onRelease. */
    public void record(boolean start) {
        if (start) {
            view.playerController.play(60);
        } else {
            view.playerController.pause();
        }
    }

    void sendImage(MediaAttachment media) {
        if (!allowSend()) {
            return;
        }
        media.setImageType();
        ChatExtra msg = ImMessageHelper2.createMessage(view.targetUid, view.groupId, 0, "");
        msg.type = 1;
        msg.attachment = media;
        send(msg);
    }

    void sendVoice(String path, long duration) {
        if (path == null || !allowSend()) {
            return;
        }
        MediaAttachment media = new MediaAttachment();
        media.setFilePath(path);
        media.duration = duration;
        media.setSoundType();
        ChatExtra msg = ImMessageHelper2.createMessage(view.targetUid, view.groupId, 0, "");
        msg.type = 3;
        msg.category = 3;
        msg.attachment = media;
        send(msg);
    }

    public void sendLocation(Location location, boolean silent) {
        if (!allowSend()) {
            return;
        }
        ChatExtra msg = ImMessageHelper2.createMessage(view.targetUid, view.groupId, 0, location.poiName);
        msg.type = 5;
        msg.rawData = location;
        send(msg);
    }

    /** Pages back: the page before the oldest message shown goes on top of the list. */
    public void loadMoreMessages() {
        ArrayList<ChatExtra> older = MessageDao.loadNextPage(view.targetUid, view.firstLoadTime, PAGE_SIZE);
        if (older != null && !older.isEmpty()) {
            view.messages.addAll(0, older);
            view.firstLoadTime = older.get(0).serverId;
            view.refreshList();
        }
        view.isLoading = false;
        if (view.refreshLayout != null) {
            view.refreshLayout.finishRefresh();
        }
    }

    /** The chat price rules: a conversation that is not open yet, or whose free quota is used up, sends nothing. */
    boolean allowSend() {
        if (!view.sendAllowed || (view.loveLimitReached && !view.continuitySend)) {
            view.showUnlockDialog();
            return false;
        }
        return true;
    }

    boolean send(ChatExtra msg) {
        PaymentChatHelper.applyPayment(msg, view.paymentInfo, view.targetUid);
        msg.status = 1;
        // a conversation the user writes in is listed on its own (int3 > 0), as the app's other sent records are
        msg.retry = 1;
        if (!ImMessageHelper.buildIMMessage(msg)) {
            return false;
        }
        // as OrderActions.sendTextMessage: the whole conversation leaves the greetings, and both lists hear it
        CallDataHolder.getInstance().setChatState(view.targetUid, 1);
        MessageDao.setStatusByChatId(view.targetUid, 1);
        MessageDao.saveMessage(msg);
        EventBus.getInstance().post(178, new Intent().putExtra("nofince", 173).putExtra("localID", msg.serverId).putExtra("uid", view.targetUid));
        EventBus.getInstance().post(180, new Intent().putExtra("nofince", 173).putExtra("uid", view.targetUid));
        show(msg);
        if (!ImMessageManager.getInstance().send(msg)) {
            msg.status = 4;
            MessageDao.updateState(msg.serverId, 4);
        }
        if (view.chatLevel > 0) {
            view.updateLoveLimit(true);
        }
        return true;
    }

    void show(ChatExtra msg) {
        view.messages.add(msg);
        if (view.messages.size() == 1) {
            // the first row of a conversation that opened empty: paging back goes below it
            view.firstLoadTime = msg.serverId;
        }
        view.refreshList();
        if (view.recyclerView != null && view.chatAdapter != null) {
            view.recyclerView.scrollToPosition(view.chatAdapter.getItemCount() - 1);
        }
    }
}
