/*
 * Reports whether a server tag is one of the six ad-wall tags; any other tag yields false.
 */
package com.torleto.client.widget;

import com.torleto.client.tools.TextTagContext.ServerTag;

public class AdWallTags {
	public static boolean isAdWall(ServerTag serverTag) {
		switch (serverTag) {
			case adwall_baidu:
			case adwall_limei:
			case adwall_dianjin:
			case adwall_wanpu:
			case adwall_youmi:
			case adwall_yijifeng:
				return true;
		}
		return false;
	}
}
