/*
 * Copies payment details for a chat into a ChatExtra, both as chat keys through putChat and as
 * fields, and stores per-user payment state through ConversationSyncManager. applyPayment writes
 * the charge, order and sign whenever they are set. It writes the profit and replay fields only
 * when the replay order differs from the one stored for remoteUid, and then stores the new replay
 * order.
 */
package com.torleto.client.platform.im;

import app.json.StringUtils;

import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.model.overt.PaymentChatInfo;

public class PaymentChatHelper {
    public static void applyPayment(ChatExtra msg, PaymentChatInfo payment, long remoteUid) {
        if (payment != null) {
            if (payment.getChatChage() > 0) {
                msg.putChat("chat_charge", 1);
                msg.chatCharge = payment.getChatChage();

                // Runs after chatCharge is set, so its charge check passes and the ccge flag is
                // added as well.
                CallSignHelper.markChatCharge(msg);
            }
            if (payment.getOrdid() > 0) {
                msg.putChat("cc_ord", payment.getOrdid());
                msg.ccOrder = payment.getOrdid();
            }
            if (!StringUtils.isEmpty(payment.getOrdSign())) {
                msg.putChat("cc_sign", payment.getOrdSign());
                msg.ccSign = payment.getOrdSign();
            }

            long replayRef = ConversationSyncManager.getReplayOrder(remoteUid);
            // Example: stored 41 and replay order 42 writes the profit and replay fields and
            // stores 42; a second call with the same payment then matches and returns here.
            if (payment.getReplayOrdid() > 0 && payment.getReplayOrdid() == replayRef) { // replay order already recorded for this user
                return;
            }
            if (payment.getProfitValue() > 0) {
                msg.putChat("cc_profitValue", payment.getProfitValue());
                msg.profitValue = payment.getProfitValue();
            }
            if (payment.getReplayOrdid() > 0) {
                msg.putChat("cc_replay_ord", payment.getReplayOrdid());
                msg.sequence = payment.getReplayOrdid();

                ConversationSyncManager.saveReplayOrder(remoteUid, payment.getReplayOrdid());
            }
            if (!StringUtils.isEmpty(payment.getReplayOrdSign())) {
                msg.putChat("cc_replay_sign", payment.getReplayOrdSign());
                msg.tokenSign = payment.getReplayOrdSign();
            }
            if (payment.getReplayProfitValue() > 0) {
                msg.putChat("cc_replay_profitValue", payment.getReplayProfitValue());
                msg.replayProfit = payment.getReplayProfitValue();
            }
        }
    }

    public static void saveChatCharge(long remoteUid, PaymentChatInfo payment) {
        if (payment != null && payment.getChatChage() > 0) {
            ConversationSyncManager.savePaymentInfo(remoteUid, payment);
        }
    }
}
