package com.torleto.client.entity.order;

public class OrderItem {
}
