/*
 * Picks which feed to request: each setter writes one fixed typeName, and getType returns it, null
 * until a setter runs.
 */
package com.torleto.client.model.param;

public class FeedTypeParams extends RecordParams {

    public void setUserDynamic(){
        typeName = "UserDynamic";
    }

    public void setPaperFinePush(){
        typeName = "PaperFinePush";
    }

    public void setCotericePaper(){
        typeName = "CotericePaper";
    }

    public String getType(){
        return typeName;
    }
}
