package com.torleto.client.list.member;

public class UserInfo {
}
