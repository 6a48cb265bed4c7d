/*
 * A Button with the theme's pulsa images: pressed when pressed or focused, and normal in every
 * other state. All three constructors apply the background, which is looked up through the given
 * Activity.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemePulsaButton extends Button{

	public QPocketThemePulsaButton(Context context) {
		super(context);
		setThemeBackground(context);
	}
	
    public QPocketThemePulsaButton(Context context, AttributeSet _attr_set) {
        super(context, _attr_set);
        setThemeBackground(context);
    }
    
    public QPocketThemePulsaButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setThemeBackground(context);
    }
    
    /**
     * The empty state set must come last. Because it matches everything, an entry placed after it
     * would never be used.
     */
    public void setThemeBackground(Context context)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, 
        	QPocketThemeElementsList.get((Activity)context).getButton_pulsa_pressed());
        states.addState(new int[] { android.R.attr.state_focused }, 
        	QPocketThemeElementsList.get((Activity)context).getButton_pulsa_pressed());
        states.addState(new int[] { }, 
			QPocketThemeElementsList.get((Activity)context).getButton_pulsa_normal());
        // setBackground is API 16 and up; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
        	this.setBackgroundDrawable(states);
		}else{
			this.setBackground(states);
		}
    }
}
