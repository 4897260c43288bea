/*
 * List parameters whose one setter fixes the category to "CotericePaper".
 */
package com.torleto.client.model.param;

public class PaperParams extends CommonParams {

    public void setCotericePaper(){
        setCategory("CotericePaper");
    }

}
