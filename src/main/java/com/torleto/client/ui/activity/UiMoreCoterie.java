package com.torleto.client.ui.activity;

import com.torleto.client.uiBase.activity.EntityActivity;

/**
 * 圈子-更多
 */
public class UiMoreCoterie extends EntityActivity
{

}
