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

    /** Only this author's comments (0: everyone's). */
    public long authorId;

    public void setAuthorFilter(long uid){
        this.authorId = uid;
    }
}
