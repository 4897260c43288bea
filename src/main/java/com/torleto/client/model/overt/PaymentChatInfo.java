/*
 * Holds the paid-chat state of one message in two halves: what this user spent (order id, sign,
 * profit) and what the other side earns (the replay fields), plus a shared charge and a link.
 * setPaymentChat fills the earning half from a ChatExtra, setSpendChat copies the spending half
 * from another instance, and clearPayment or clearSpend zero one half. toString serialises the
 * whole object as JSON.
 */
package com.torleto.client.model.overt;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.torleto.client.message.call.ChatExtra;

//付费聊天记录分成信息
public class PaymentChatInfo {
    /**
     * The charge belongs to both halves, and neither clear method resets it.
     */
    private int m_chatChage; // 聊天扣费点数，<=0 为免费
    private float m_profitValue; //我的收益
    private long m_ordid; //ordid 本人花费的标记
    private String m_ordSign; //ordSign 本人花费的标记

    private long m_replay_ordid; //ordid 本人收入的标记
    private String m_replay_ordSign; //ordSign 本人收入的标记
    private float m_replay_profitValue; //对方的收益

    private String m_link; //链接


    public PaymentChatInfo() {
    }

    /**
     * Also copies the charge, overwriting any value setSpendChat put there; extraInfo must not be
     * null.
     */
    public void setPaymentChat(ChatExtra extraInfo) {
        m_chatChage = extraInfo.chatCharge;
        m_replay_profitValue = extraInfo.profitValue;
        m_replay_ordid = extraInfo.ccOrder;
        m_replay_ordSign = extraInfo.ccSign;
    }

    public void setSpendChat(PaymentChatInfo info) {
        m_chatChage = info.getChatChage();
        m_profitValue = info.getProfitValue();
        m_ordid = info.getOrdid();
        m_ordSign = info.getOrdSign();
    }

    /**
     * True when either spend marker is present: a non-empty sign or a positive order id, so ordid
     * 0 with sign "x" still counts.
     */
    public boolean isContinuitySend(){
        if(!StringUtils.isEmpty(m_ordSign) || m_ordid > 0){
            return true;
        }
        return false;
    }
    /**
     * 判断消息是否免费
     */
    public boolean isFreeUser() {
        // Free when there is no spend order or no charge: ordid 7 with charge 0 is free, and so is
        // ordid 0 with charge 5.
        if (m_ordid <= 0 || m_chatChage <= 0) {
            return true;
        }
        return false;
    }

    public void setLink(String m_link) {
        this.m_link = m_link;
    }

    public int getChatChage() {
        return m_chatChage;
    }

    public float getProfitValue() {
        return m_profitValue;
    }

    public long getOrdid() {
        return m_ordid;
    }

    public String getOrdSign() {
        return m_ordSign;
    }

    public String getLink() {
        return m_link;
    }

    public long getReplayOrdid() {
        return m_replay_ordid;
    }

    public String getReplayOrdSign() {
        return m_replay_ordSign;
    }

    public float getReplayProfitValue() {
        return m_replay_profitValue;
    }

    public void clearPayment(){
        m_replay_ordid = 0;
        m_replay_ordSign = null;
        m_replay_profitValue = 0;
    }

    public void clearSpend(){
        m_ordid = 0;
        m_ordSign = null;
        m_profitValue = 0;
    }

    @Override
    public String toString() {
        String str = JsonUtils.toJsonString(this);
        // A null result from the serialiser becomes "", so toString never returns null.
        if (str == null){
            str = "";
        }
        return str;
    }

    public void setChatChage(int m_chatChage) {
        this.m_chatChage = m_chatChage;
    }

    public void setProfitValue(float m_profitValue) {
        this.m_profitValue = m_profitValue;
    }

    public void setOrdid(long m_ordid) {
        this.m_ordid = m_ordid;
    }

    public void setOrdSign(String m_ordSign) {
        this.m_ordSign = m_ordSign;
    }

    public void setReplayOrdid(long m_replay_ordid) {
        this.m_replay_ordid = m_replay_ordid;
    }

    public void setReplayOrdSign(String m_replay_ordSign) {
        this.m_replay_ordSign = m_replay_ordSign;
    }

    public void setReplayProfitValue(float m_replay_profitValue) {
        this.m_replay_profitValue = m_replay_profitValue;
    }
}
