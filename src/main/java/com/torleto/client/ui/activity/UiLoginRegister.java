package com.torleto.client.ui.activity;

import com.torleto.client.uiBase.activity.EntityActivity;

/**
 * 登录注册
 */
public class UiLoginRegister extends EntityActivity {
}
