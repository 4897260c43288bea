/*
 * Describes one payment method by its numeric type and maps that type to an icon and a display
 * name. Card number and PIN lengths and hints apply only to type 8. Every other type yields 0 or
 * an empty string from those methods. Card text may hold dashes, which cleanNumber and cleanPin
 * strip before use.
 */
package com.torleto.client.entity.course;

import app.core.AppContext;

import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

public class PayMethod {
	public int type;
	public String cardNumber = "";
	public String cardPin = "";

	// length including one separator per group of four characters
	int spacedLength(int rawLength, boolean withSpace) {
		if (!withSpace) return rawLength;
		
		// For 18 characters, 18 % 4 is 2, so 18 / 4 gives 4 separators and 22 in all; for 12, 12 %
		// 4 is 0, so (12 - 1) / 4 gives 2 and 14 in all, with no separator after the last full
		// group.
		return rawLength + (rawLength % 4 == 0 ? (rawLength - 1) / 4 : rawLength / 4);
	}

	public int numberLength(boolean withSpace) {
		if (type != 8) return 0;
		
		return spacedLength(18, withSpace); 
	}
	
	public int pinLength(boolean withSpace) {
		if (type != 8) return 0;

		return spacedLength(12, withSpace);
	}
	
	public String cleanNumber() {
		return cardNumber.replace("-", "");
	}
	
	public String cleanPin() {
		return cardPin.replace("-", "");
	}
	
	public boolean isCard() {
		return type == 8;
	}
	
	public String hintText(boolean isPin) {
		if (type != 8) return "";

		if (isPin) {
			return ResUtils.getString(R.string.pay_type_card_pin);
		} else {
			return ResUtils.getString(R.string.pay_type_card_num);
		}
	}
	/**
	 * Any type not listed below returns 0.
	 */
	public int iconRes() {
		switch (type) {
		case 3:
			return R.drawable.btn_sale_gateway_wc;
		case 2:
			return R.drawable.btn_sale_gateway_alisale;
		case 7:
			return R.drawable.btn_sale_gateway_andpy;
		case 5:
			return R.drawable.btn_sale_gateway_balance;
		case 8:
			return R.drawable.btn_sale_gateway_sys_card;
		case 4:
			return R.drawable.btn_sale_gateway_blank;
		case 6:
			return R.drawable.btn_sale_gateway_glod;
		}

		return 0;
	}
	
	public String payTypeName() {
		switch (type)
		{
		case 3:
			return ResUtils.getString(R.string.money_paytype_weixin);
		case 2:
			return ResUtils.getString(R.string.money_paytype_alipay);
		case 7:
			return ResUtils.getString(R.string.money_paytype_google);
		case 4:
			return ResUtils.getString(R.string.money_paytype_blandcom);
		case 5:
			return ResUtils.getString(R.string.money_paytype_account_money);
		case 6:
			// Type 6 takes its name from the current channel instead of a string resource.
			return AppContext.getInstance().channel.goldName;
		case 8:
			return ResUtils.getString(R.string.money_paytype_system);
		}
		
		return "";
	}

	public boolean supportsRefund() {
		return false;
	}
}
