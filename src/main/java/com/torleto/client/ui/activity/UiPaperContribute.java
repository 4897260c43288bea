/*
 * Activity with an empty body that takes all behaviour from EntityActivity.
 */
package com.torleto.client.ui.activity;

import com.torleto.client.uiBase.activity.EntityActivity;

public class UiPaperContribute extends EntityActivity
{

}
