/*
 * Plain record pairing one user detail with a price.
 */
package com.torleto.client.entity.order;

import com.torleto.client.data.user.UserDetail;

public class PricedItem {
	public UserDetail item;
	public double price;
}
