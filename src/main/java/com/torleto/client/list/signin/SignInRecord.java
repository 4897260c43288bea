package com.torleto.client.list.signin;

public class SignInRecord {
}
