package com.torleto.client.list.reward;

/** The same record as com.torleto.client.reward.Task, under the name its callers import. */
public class Task extends com.torleto.client.reward.Task {
}
