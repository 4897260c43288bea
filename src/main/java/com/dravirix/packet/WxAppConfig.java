/*
 * Fills the inherited WeChat payment fields with fixed values and sets payWay to 0.
 */
package com.dravirix.packet;

import com.torleto.client.AppConfig;

public class WxAppConfig extends AppConfig {

	public WxAppConfig() {
		wxAppId = "YOUR_WX_APP_ID";
		wxAppSecret = "";
		wxPartnerId = "YOUR_WX_PARTNER_ID";
		wxKey = "YOUR_WX_KEY";
		payWay = 0;
	}

}
