package com.torleto.client.entity.status;

public class StatusInfo {
}
