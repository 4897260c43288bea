package com.torleto.client.ui.activity;

import com.torleto.client.uiBase.activity.EntityActivity;

/**
 * 开通会员
 */
public class UiMemberRecharge extends EntityActivity
{

}
