/*
 * Scales each child's layout parameters once, on the first measure pass, by the screen factors
 * from ScreenUtils, then measures again so that pass uses the scaled values. Widths and horizontal
 * margins take the horizontal factor; heights and vertical margins take the vertical factor.
 */
package com.beldano.umgrit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldano.umgrit.utils.ScreenUtils;

public class UIRelativeLayout extends RelativeLayout {
	
	/**
	 * Cleared on the first measure so children are scaled only once. Later measures would
	 * otherwise multiply their sizes again, and children added after that pass keep their unscaled
	 * values.
	 */
	private boolean flag = true;
	
	public UIRelativeLayout(Context context) {
		super(context);
	}

	public UIRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UIRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(flag)
		{
			flag = false;
			float scaleX = ScreenUtils.getInstance(getContext()).getHorizontalScaleValue();
			float scaleY = ScreenUtils.getInstance(getContext()).getVerticalScaleValue();
			
			int childCount = this.getChildCount();
			
			for(int i=0; i<childCount; i++)
			{
				View view = this.getChildAt(i);
				System.out.println("---------------------->scaleX = " + scaleX + " , scaleY = " + scaleY);
				
				// Throws ClassCastException if a child's params are not
				// RelativeLayout.LayoutParams.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
			    
			    System.out.println("before--------------------------->width = "+lp.width + ", height = "+lp.height+", leftMargin = "+lp.leftMargin+", rightMargin = "+lp.rightMargin+", topMargin = "+lp.topMargin + " , bottomMargin = "+lp.bottomMargin);
			    
			    // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not sizes and stay as they are.
			    if (lp.width > 0) lp.width  = (int) (lp.width * scaleX);
			    if (lp.height > 0) lp.height = (int) (lp.height * scaleY);
			    // The int cast truncates: a margin of 7 with a factor of 1.5 gives 10.5 and
			    // becomes 10, while a width of 100 becomes 150.
			    lp.leftMargin = (int) (lp.leftMargin * scaleX);
			    lp.rightMargin = (int) (lp.rightMargin * scaleX);
			    lp.topMargin = (int) (lp.topMargin * scaleY);
			    lp.bottomMargin = (int) (lp.bottomMargin * scaleY);
			    
			    System.out.println("after--------------------------->width = "+lp.width + ", height = "+lp.height+", leftMargin = "+lp.leftMargin+", rightMargin = "+lp.rightMargin+", topMargin = "+lp.topMargin + " , bottomMargin = "+lp.bottomMargin);
			}
			// Measured again so that this first pass already uses the scaled sizes.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
