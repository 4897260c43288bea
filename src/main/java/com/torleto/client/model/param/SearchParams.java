/*
 * Search paging: page size and index, keyword, a time-sort switch and an id. The constructor sets
 * the same zero, null and false values Java would give anyway.
 */
package com.torleto.client.model.param;

public class SearchParams extends ParamsBase{
    public int pageSize;
    public int pageIndex;
    public String keyword;
    public boolean sortByTime;
    public long id;

    public SearchParams(){
        pageSize = 0;
        keyword = null;
        sortByTime = false;
        pageIndex = 0;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
