/*
 * A Button using the theme's red images for the pressed or focused, disabled and default states.
 * The images are read from QPocketThemeElementsList when the button is constructed, so the context
 * must be an Activity.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemeRedButton extends Button{

	public QPocketThemeRedButton(Context context) {
		super(context);
		setThemeRedBackground(context);
	}
	
    public QPocketThemeRedButton(Context context, AttributeSet _attr_set) {
        super(context, _attr_set);
        setThemeRedBackground(context);
    }
    
    public QPocketThemeRedButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setThemeRedBackground(context);
    }
    
    /**
     * Each call builds a new state list. Matching is first to last, so pressed and focused beat
     * disabled, and the empty set is the fallback.
     */
    public void setThemeRedBackground(Context context)
    {
		StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed},
        	QPocketThemeElementsList.get((Activity)context).getButton_red_pressed());
        states.addState(new int[] {android.R.attr.state_focused}, 
        	QPocketThemeElementsList.get((Activity)context).getButton_red_pressed());
        // The leading minus sign selects the state where the button is not enabled.
        states.addState(new int[] {-android.R.attr.state_enabled}, 
        	QPocketThemeElementsList.get((Activity)context).getButton_red_disable());
        states.addState(new int[] { }, 
			QPocketThemeElementsList.get((Activity)context).getButton_red_normal());
        // setBackground requires API 16; setBackgroundDrawable covers older versions.
        if (Build.VERSION.SDK_INT < 16) {
        	this.setBackgroundDrawable(states);
		}else{
			this.setBackground(states);
		}
    }
    
}
