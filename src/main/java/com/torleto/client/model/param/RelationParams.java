/*
 * Relation settings keyed by typeName: each setter writes one fixed name (black, dynamic,
 * dynamicMe, follow, invisible, disturb), and each is-test compares typeName with one of them.
 */
package com.torleto.client.model.param;

public class RelationParams extends RecordParams {

    public String blackTag = null;
    public String dynamicTag = null;
    public String invisibleTag = null;

    public boolean isBlack(){
        // equals is called on typeName, so running any of these tests before a setter has run
        // throws NullPointerException.
        return typeName.equals("black");
    }

    public boolean isDynamic(){
        return typeName.equals("dynamic");
    }

    public boolean isDynamicMe(){
        return typeName.equals("dynamicMe");
    }

    public boolean isInvisible(){
        return typeName.equals("invisible");
    }

    public boolean isDisturb() {
        return typeName.equals("disturb");
    }

    public void setBlack(){
        typeName = "black";
    }

    public void setDynamic(){
        typeName = "dynamic";
    }

    public void setDynamicMe(){
        typeName = "dynamicMe";
    }

    public void setFollow(){
        typeName = "follow";
    }

    public void setInvisible(){
        typeName = "invisible";
    }

    public void setDisturb() {
        typeName = "disturb";
    }
}
