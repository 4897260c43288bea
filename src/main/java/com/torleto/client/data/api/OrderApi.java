package com.torleto.client.data.api;

/** Order pages, loaded through DataService (loadOrderPage). */
public class OrderApi extends com.torleto.client.api.DataService {
}
