/*
 * A Button styled with the theme's history images. Any of the constructors builds a
 * pressed/focused/default StateListDrawable from QPocketThemeElementsList, which requires the
 * context to be an Activity.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemeHistoryButton extends Button{

	public QPocketThemeHistoryButton(Context context) {
		super(context);
		setThemeHistoryBackground(context);
	}

	public QPocketThemeHistoryButton(Context context, AttributeSet _attr_set) {
		super(context, _attr_set);
		setThemeHistoryBackground(context);
	}

	public QPocketThemeHistoryButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setThemeHistoryBackground(context);
	}

	/**
	 * The first matching entry wins: pressed, then focused, then the catch-all normal image. A
	 * disabled button therefore looks like a normal one.
	 */
	public void setThemeHistoryBackground(Context context)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, 
        	QPocketThemeElementsList.get((Activity)context).getButton_history_pressed());
        states.addState(new int[] { android.R.attr.state_focused }, 
        	QPocketThemeElementsList.get((Activity)context).getButton_history_pressed());
        states.addState(new int[] { }, 
			QPocketThemeElementsList.get((Activity)context).getButton_history_normal());
        // Below API 16 only setBackgroundDrawable is available.
        if (Build.VERSION.SDK_INT < 16) {
        	this.setBackgroundDrawable(states);
		}else{
			this.setBackground(states);
		}
		
    }
}
