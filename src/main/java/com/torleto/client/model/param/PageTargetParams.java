/*
 * Names a page target by a string id and a name, with a count, all set and read through plain
 * accessors.
 */
package com.torleto.client.model.param;

public class PageTargetParams extends ParamsBase {

    public String targetId;
    public String targetName;
    public int count;

    public void setCount(int count){this.count = count;}

    public void setTargetId(String id){
        targetId = id;
    }

    public void setTargetName(String name){
        targetName = name;
    }

    public String getTargetId(){
        return targetId;
    }
    public String getTargetName(){return targetName;}
    public int getCount(){return count;}
}
