package com.torleto.client.entity.quota;

public class QuotaItem {
}
