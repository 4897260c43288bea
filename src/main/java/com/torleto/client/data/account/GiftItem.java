package com.torleto.client.data.account;

public class GiftItem {
}
