package com.torleto.client.list;

/**
 * Paging state for one list: page index, page size, cursor, token, total count and an id, each
 * behind a getter and setter.
 */
public class PageState {
    /**
     * Starts at 0, and the class never advances it; callers set it explicitly.
     */
    private int pageIndex = 0;
    private String cursor;
    private String token;
    private int count;
    /**
     * Defaults to 200 until setPageSize; no range check is applied, so 0 or a negative size passes
     * through.
     */
    private int pageSize = 200;
    private String id;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }
    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getCount() {
        return count;
    }
    public String getCursor() {
        return cursor;
    }

    public int getPageIndex() {
        return pageIndex;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    public String getToken() {
        return token;
    }
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
    public void setCount(int count) {
        this.count = count;
    }


}
