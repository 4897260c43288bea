/*
 * A click listener that ignores every click, because its onClick body is empty.
 */
package com.torleto.client.widget;

import android.view.View;

class EmptyClickListener implements View.OnClickListener
{

	@Override
	public void onClick(View v)
	{

	}

}
