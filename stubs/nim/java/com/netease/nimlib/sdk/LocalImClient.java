// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.LocalMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One IM client (one device) on the in-memory IM server shared by the whole process. local() is
 * the app's own client; newPeer() gives another device, so a second account can log in and talk
 * to the app's account. A sent P2P message goes to every client logged in as its receiver, or
 * waits on the server until that account logs in. Each client keeps its account's conversations
 * (most recent last), their unread counts, and reports events to its observers on the main thread.
 * Received messages come in an ArrayList, which the app casts them to.
 */
public class LocalImClient implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {

    /** Code of a refused login (no account or no token). */
    public static final int CODE_LOGIN_REFUSED = 302;

    private static final List<LocalImClient> clients = new CopyOnWriteArrayList<>();
    private static final Map<String, List<LocalMessage>> waiting = new HashMap<>();
    private static LocalImClient local;

    public static synchronized LocalImClient local() {
        if (local == null) {
            local = newPeer();
        }
        return local;
    }

    public static LocalImClient newPeer() {
        LocalImClient client = new LocalImClient();
        clients.add(client);
        return client;
    }

    SDKOptions options;
    private String account;
    private String lastAccount;
    private StatusCode status = StatusCode.UNLOGIN;
    private MsgAttachmentParser parser;
    private final Map<String, List<LocalMessage>> conversations = new LinkedHashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<OnlineClient>>> clientObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AttachmentProgress>> progressObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<RevokeMsgNotification>> revokeObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<BroadcastMessage>> broadcastObservers = new CopyOnWriteArrayList<>();
    private Handler handler;

    private LocalImClient() {
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    public synchronized String getAccount() {
        return account;
    }

    private synchronized boolean isOnline() {
        return account != null && status == StatusCode.LOGINED;
    }

    // ---- AuthService

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final boolean accepted = info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
        if (accepted) {
            synchronized (this) {
                if (!info.getAccount().equals(lastAccount)) {
                    // Another account's conversations are not shown to this one.
                    conversations.clear();
                    unread.clear();
                }
                account = info.getAccount();
                lastAccount = account;
                status = StatusCode.LOGINED;
            }
            dispatch(statusObservers, StatusCode.LOGINING);
            dispatch(statusObservers, StatusCode.LOGINED);
        }
        return new AbortableFuture<LoginInfo>() {
            @Override
            public void setCallback(final RequestCallback<LoginInfo> callback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (accepted) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFailed(CODE_LOGIN_REFUSED);
                        }
                    }
                });
                if (accepted) {
                    // After the callback, which registers the observers that get them.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            deliverWaiting();
                        }
                    });
                }
            }
        };
    }

    @Override
    public void logout() {
        synchronized (this) {
            account = null;
            status = StatusCode.UNLOGIN;
        }
        dispatch(statusObservers, StatusCode.UNLOGIN);
    }

    // ---- MsgService

    @Override
    public void sendMessage(IMMessage message, boolean resend) {
        final LocalMessage sent = (LocalMessage) message;
        String from;
        synchronized (this) {
            from = account;
            sent.setFromAccount(from);
            sent.setStatus(MsgStatusEnum.sending);
            store(sent);
        }
        if (!isOnline()) {
            sent.setStatus(MsgStatusEnum.fail);
            dispatch(msgStatusObservers, sent);
            return;
        }
        if (sent.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) sent.getAttachment();
            if (!file.upload()) {
                sent.setStatus(MsgStatusEnum.fail);
                dispatch(msgStatusObservers, sent);
                return;
            }
            dispatch(progressObservers, new AttachmentProgress(sent.getUuid(), file.getSize(), file.getSize()));
        }
        if (sent.getSessionType() == SessionTypeEnum.P2P) {
            deliver(from, sent);
        }
        sent.setStatus(MsgStatusEnum.success);
        dispatch(msgStatusObservers, sent);
    }

    private static void deliver(String from, LocalMessage sent) {
        String to = sent.getSessionId();
        boolean delivered = false;
        for (LocalImClient client : clients) {
            if (to.equals(client.getAccount())) {
                client.receive(from, sent);
                delivered = true;
            }
        }
        if (!delivered) {
            synchronized (waiting) {
                List<LocalMessage> box = waiting.get(to);
                if (box == null) {
                    box = new ArrayList<>();
                    waiting.put(to, box);
                }
                box.add(sent);
            }
        }
    }

    private void deliverWaiting() {
        String me = getAccount();
        List<LocalMessage> box;
        synchronized (waiting) {
            box = me == null ? null : waiting.remove(me);
        }
        if (box != null) {
            for (LocalMessage message : box) {
                receive(message.getFromAccount(), message);
            }
        }
    }

    private void receive(String from, LocalMessage sent) {
        MsgAttachment attachment = sent.getAttachment();
        if (attachment != null && !(attachment instanceof FileAttachment) && !(attachment instanceof LocationAttachment) && parser != null) {
            // Custom bodies travel as JSON and are read back with the receiver's own parser.
            attachment = parser.parse(attachment.toJson(true));
        }
        LocalMessage received = sent.copyForReceiver(from, attachment);
        synchronized (this) {
            store(received);
            Integer count = unread.get(received.getSessionId());
            unread.put(received.getSessionId(), count == null ? 1 : count + 1);
        }
        dispatch(receiveObservers, new ArrayList<IMMessage>(Collections.singletonList(received)));
    }

    /** Adds the message to its conversation (once) and makes that conversation the most recent. */
    private void store(LocalMessage message) {
        List<LocalMessage> list = conversations.remove(message.getSessionId());
        if (list == null) {
            list = new ArrayList<>();
        }
        conversations.put(message.getSessionId(), list);
        for (LocalMessage m : list) {
            if (m.getUuid().equals(message.getUuid()) && m.getDirect() == message.getDirect()) {
                return;
            }
        }
        list.add(message);
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (List<LocalMessage> list : conversations.values()) {
            for (LocalMessage m : list) {
                if (uuids.contains(m.getUuid())) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    @Override
    public void saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        LocalMessage saved = (LocalMessage) message;
        synchronized (this) {
            saved.setTime(time);
            if (saved.getDirect() == MsgDirectionEnum.Out && saved.getFromAccount() == null) {
                saved.setFromAccount(account);
            }
            store(saved);
        }
        if (notify) {
            dispatch(receiveObservers, new ArrayList<IMMessage>(Collections.singletonList(saved)));
        }
    }

    @Override
    public synchronized void deleteChattingHistory(IMMessage message) {
        List<LocalMessage> list = conversations.get(message.getSessionId());
        if (list != null) {
            for (Iterator<LocalMessage> it = list.iterator(); it.hasNext(); ) {
                if (it.next().getUuid().equals(message.getUuid())) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public synchronized void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        unread.remove(sessionId);
    }

    // ---- observers

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        change(statusObservers, observer, register);
    }

    @Override
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        change(clientObservers, observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        change(receiveObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        change(msgStatusObservers, observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        change(progressObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        change(revokeObservers, observer, register);
    }

    @Override
    public void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register) {
        change(broadcastObservers, observer, register);
    }

    private static <T> void change(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private <T> void dispatch(final List<Observer<T>> list, final T event) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> observer : list) {
                    observer.onEvent(event);
                }
            }
        });
    }

    private synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
