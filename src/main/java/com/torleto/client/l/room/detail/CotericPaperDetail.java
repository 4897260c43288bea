package com.torleto.client.l.room.detail;

public class CotericPaperDetail {
    public int secondTag;
    public int thirdTag;
    public int firstTag;
    public String title;
    public String cursorTime;
    public String id;
    public String defaultValue;
}
