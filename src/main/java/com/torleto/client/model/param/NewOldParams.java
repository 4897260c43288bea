package com.torleto.client.model.param;

public class NewOldParams extends CommonParams {

    public long id;

    /**
     * Calls equals on category, so it throws NullPointerException until setNew or setOld has run.
     */
    public boolean isNew(){
        return category.equals("new");
    }

    public void setOld(){
        category = "old";
    }

    public void setNew(){
        category = "new";
    }

    public void setId(long id){
        this.id = id;
    }
    public long getId(){return id;}

    /** The author whose comments alone are listed; 0 lists everyone's (the comment list requests' owner uid). */
    public long ownerUid;

    public void setUserId(long uid){ownerUid = uid;}
    public void setAuthorFilter(long uid){ownerUid = uid;}
    public long getOwnerUid(){return ownerUid;}
}
