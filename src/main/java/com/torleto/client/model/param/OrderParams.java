/*
 * Order query or payment parameters: a type ("consume" or "order"), a time range, count, amount, a
 * list of ids, a note and a course item.
 */
package com.torleto.client.model.param;

import com.torleto.client.entity.course.CourseItem;

import java.util.ArrayList;
import java.util.List;

public class OrderParams {
    private String type;
    private long startTime;
    private long endTime;
    private int count;
    private float amount;
    private List<Long> ids;
    private String note;
    private CourseItem payInfo;

    public OrderParams(){
        // ids is created here, so addId and getIds never meet a null list.
        ids = new ArrayList<>();
    }
    public void addId(long id){
        // Appends in order and keeps duplicates: adding 5 twice gives [5, 5].
        ids.add(id);
    }
    public void setNote(String note){this.note = note;}
    public String getType() {
        return type;
    }

    public List<Long> getIds() {
        // Returns the held list itself, so any change the caller makes shows up here.
        return ids;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getNote() {
        return note;
    }

    public boolean isConsume(){
        // Constant-first: a null type makes both isConsume and isOrder false.
        return "consume".equals(type);
    }

    public boolean isOrder(){
        return "order".equals(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCount(int count){this.count = count;}

    public CourseItem getPayInfo() {
        return payInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setPayInfo(CourseItem payInfo) {
        this.payInfo = payInfo;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
