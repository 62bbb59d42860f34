/*
 * Caps this LinearLayout's height at 80% of the default display height, replacing whatever height
 * spec the parent gives; a 2000-pixel display gives AT_MOST 1600. If the display cannot be read,
 * the parent's spec is used.
 */
package com.syrenor.spn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class LimitHeightLinearLayout extends LinearLayout
{

	public LimitHeightLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getScreenHeight(getContext()) * 0.8), MeasureSpec.AT_MOST);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressWarnings("deprecation")
	private int getScreenHeight(Context context)
	{
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
}
