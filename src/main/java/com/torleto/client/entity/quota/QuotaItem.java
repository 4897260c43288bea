package com.torleto.client.entity.quota;

import com.torleto.client.reward.Task;

/** One of the user's daily tasks as the task list request answers it (UserInfoParser.fillTaskInfo). */
public class QuotaItem extends Task {
}
