/*
 * A two-option picker where tapping the male or female row selects it and shows its check mark,
 * with sexType holding the choice as 0 none, 1 male or 2 female. Tapping the row that is already
 * selected clears it back to 0, unless canCancel is false, in which case the tap is ignored. Every
 * change, whether from a tap or from setSexType, goes through updateCheckState so the marks always
 * match sexType.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torleto.client.R;

public class UserSexChangeGroup extends LinearLayout
{
	ImageView femaleCheck = null;
	LinearLayout femaleOption = null;
	ImageView maleCheck = null;
	LinearLayout maleOption = null;
	int sexType = 0;
	boolean canCancel = true;

	public UserSexChangeGroup(Context paramContext)
	{
		super(paramContext);
		initView(paramContext);
	}

	public UserSexChangeGroup(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		initView(paramContext);
	}

	public UserSexChangeGroup(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		initView(paramContext);
	}

	private void initView(Context paramContext)
	{
		View localView = View.inflate(paramContext, R.layout.widget_user_sex_change_group, this);
		this.maleOption = ((LinearLayout)localView.findViewById(R.id.id_option_male));
		this.femaleOption = ((LinearLayout)localView.findViewById(R.id.id_option_female));
		this.maleCheck = ((ImageView)localView.findViewById(R.id.id_male_selected));
		this.femaleCheck = ((ImageView)localView.findViewById(R.id.id_female_selected));
		// Syncs the marks with the initial sexType of 0, which hides both checks.
		updateCheckState();
		// One listener serves both rows and tells them apart by view id.
		View.OnClickListener optionClickListener = new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				int id = paramView.getId();
				if (id == R.id.id_option_male)
				{
					if (sexType == 1)
					{
						if (!canCancel)
							return;
						sexType = 0;
					}
					else
					{
						sexType = 1;
					}
					updateCheckState();
				}
				else if (id == R.id.id_option_female)
				{
					if (sexType == 2)
					{
						if (!canCancel)
							return;
						sexType = 0;
					}
					else
					{
						sexType = 2;
					}
					updateCheckState();
				}
			}
		};
		this.maleOption.setOnClickListener(optionClickListener);
		this.femaleOption.setOnClickListener(optionClickListener);
	}

	/**
	 * INVISIBLE rather than GONE keeps each row the same size whether or not it is checked.
	 */
	private void updateCheckState()
	{
		if (this.sexType == 1)
			this.maleCheck.setVisibility(View.VISIBLE);
		else
			this.maleCheck.setVisibility(View.INVISIBLE);
		if (this.sexType == 2)
			this.femaleCheck.setVisibility(View.VISIBLE);
		else
			this.femaleCheck.setVisibility(View.INVISIBLE);
	}

	public int getSexType()
	{
		return this.sexType;
	}

	public void setCanCancel(boolean paramBoolean)
	{
		this.canCancel = paramBoolean;
	}

	/**
	 * There is no range check: a value other than 1 or 2 hides both marks and is returned
	 * unchanged by getSexType.
	 */
	public void setSexType(int paramInt)
	{
		this.sexType = paramInt;
		updateCheckState();
	}
}
