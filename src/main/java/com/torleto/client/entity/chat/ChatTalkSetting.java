package com.torleto.client.entity.chat;

public class ChatTalkSetting {
    public String name;
    public int voiceOnline;
    public int voiceMoney;
    public int videoOnline;
    public int videoMoney;
    public int chatCharge;
}
