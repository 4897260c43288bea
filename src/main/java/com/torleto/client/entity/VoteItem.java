package com.torleto.client.entity;

public class VoteItem {
}
