/*
 * A LinearLayout given the theme's red button background, with separate images for pressed or
 * focused, disabled and normal states. The images come from QPocketThemeElementsList during
 * construction, so the context must be an Activity.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemeLinearLayoutRedButton extends LinearLayout{

	public QPocketThemeLinearLayoutRedButton(Context context) {
		super(context);
		setThemeRedBackground(context);
	}
	
	public QPocketThemeLinearLayoutRedButton(Context context, AttributeSet _attr_set){
		super(context, _attr_set);
		setThemeRedBackground(context);
	}
	
	public QPocketThemeLinearLayoutRedButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setThemeRedBackground(context);
    }
	
	/**
	 * Entries are matched top to bottom. A pressed or focused layout takes the pressed image
	 * before the disabled check is reached, and the empty set catches every other case.
	 */
	public void setThemeRedBackground(Context context)
    {
		StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed},
        	QPocketThemeElementsList.get((Activity)context).getButton_red_pressed());
        states.addState(new int[] {android.R.attr.state_focused}, 
        	QPocketThemeElementsList.get((Activity)context).getButton_red_pressed());
        // The negated attribute matches only when the layout is not enabled.
        states.addState(new int[] {-android.R.attr.state_enabled}, 
        	QPocketThemeElementsList.get((Activity)context).getButton_red_disable());
        states.addState(new int[] { }, 
			QPocketThemeElementsList.get((Activity)context).getButton_red_normal());
        // Chooses setBackground on API 16 and up, and setBackgroundDrawable below that.
        if (Build.VERSION.SDK_INT < 16) {
        	this.setBackgroundDrawable(states);
		}else{
			this.setBackground(states);
		}
    }

}
