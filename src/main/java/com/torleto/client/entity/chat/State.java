package com.torleto.client.entity.chat;

public class State {
}
