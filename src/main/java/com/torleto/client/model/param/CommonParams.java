package com.torleto.client.model.param;

public class CommonParams {
    public String category;
    public String subCategory;
    public int status;
    public int count;
    public int type;
    public long endTime = 0;
    public long timestamp;
    public long startTime = 0;
    public int level;

    /** A topic list's entry to start from (requestJoinTopicList); 0 sends none. */
    public long joinId;

    public void setCategory(String category){this.category = category;}

    /** The list's media kind (photo, sound, video), the "method" of the album user lists. */
    public String getMethod(){return subCategory;}

    public long getJoinId(){return joinId;}

    /** A plain list keeps no saved copy; a list that does overrides both (see ListParam). */
    public boolean isCacheable(){return false;}

    public String getCacheKey(){return null;}

    // no-op
    public void setStatus(int status){}

    public int getStatus(){return status;}

    public long getEndTime() {
        return endTime;
    }

    public long getTimestamp(){return timestamp;}

    /** The list's name (its category), as the list requests send it. */
    public String getModel(){return category;}

    /** The rows already shown: a page starts after them. */
    public int getOffset(){return count;}

    /** The last row's id, the cursor of the next page. */
    public long getDateTime(){return timestamp;}

    /** The owner of the list (the user whose photos or videos these are): the end time's slot. */
    public long getId(){return endTime;}

    public long getStartTime() {
        return startTime;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Writes subCategory, so it combines with any category already set.
     */
    public void setComm(){
        subCategory = "comm";
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * True only when type is 0 and timestamp is not positive. Category, count and the start and
     * end times are ignored. Example: type 0 with timestamp -5 still counts as empty.
     */
    public boolean isEmpty(){
        if(getType() != 0 || getTimestamp() > 0){
            return false;
        }
        return true;
    }
}
