package com.torleto.client.model.param;

import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.entity.text.TextItem;

/**
 * Carries one parameter as an int, a text value and an optional PoiWrapper.
 */
public class ParamValue extends TextItem {

	public int intValue = 0;
	
	public String textValue = "";

	public PoiWrapper poiWrapper = null;

	/** The paper publish step (1 asks for an upload token, 2 with media, 3 text only), its text, resource list and address (ApiRequests.publishPaper). */
	public int publishType = 0;

	public String content = "";

	public String resources = "";

	public String address;

}
