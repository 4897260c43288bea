package com.torleto.client.model.param;

import com.torleto.client.l.location.PoiWrapper;
import com.torleto.client.l.text.TextItem;

/**
 * Carries one parameter as an int, a text value and an optional PoiWrapper.
 */
public class ParamValue extends TextItem {

	public int intValue = 0;
	
	public String textValue = "";

	public PoiWrapper poiWrapper = null;

}
