/*
 * Holds one gift event for the barrage: sender, gift, count, avatar and optional gift id, plus the
 * shown flag and display timestamp that GiftBarrageManager reads. The count can change after
 * construction because repeated gifts from the same sender are merged into it.
 */
package com.torleto.client.ui.gift;

public class GiftInfo {
    private String senderName;
    /**
     * Read by GiftBarrageManager; while false, a merged gift updates the count but not the visible
     * text.
     */
    private boolean shown;
    /**
     * Zero until setTimestamp is called; GiftBarrageManager removes a notice 6000 ms after this
     * value.
     */
    private long timestamp;
    private String giftName;
    private int count;
    private String senderId;
    private String avatarUrl;
    /**
     * Stays 0 when the five-argument constructor is used.
     */
    private long giftId = 0;

    public GiftInfo(String senderName, String giftName, int count, String senderId, String avatarUrl) {
        this.senderName = senderName;
        this.giftName = giftName;
        this.count = count;
        this.senderId = senderId;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Overwrites the count; merging adds the incoming count first.
     */
    public void setCount(int v){
        this.count = v;
    }

    public String getSenderId() {
        return senderId;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getGiftName() {
        return giftName;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getSenderName() {
        return senderName;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean v) {
        this.shown = v;
    }

    public void setTimestamp(long value){
        timestamp = value;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Same as the five-argument constructor, but also sets giftId.
     */
    public GiftInfo(long giftId, String senderName, String giftName, int count, String senderId, String avatarUrl) {
        this.giftId = giftId;
        this.senderName = senderName;
        this.giftName = giftName;
        this.count = count;
        this.senderId = senderId;
        this.avatarUrl = avatarUrl;
    }
}
