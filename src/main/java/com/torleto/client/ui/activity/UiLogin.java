package com.torleto.client.ui.activity;

import com.torleto.client.uiBase.activity.EntityActivity;

/**
 * 登录页面
 */
public class UiLogin extends EntityActivity {
}
