package com.torleto.client.ui.activity;

import com.torleto.client.uiBase.activity.EntityActivity;

/**
 * 财富充值
 */
public class UiMoneyRecharge extends EntityActivity
{

}
