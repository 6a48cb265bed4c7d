/*
 * A Button whose background and text colour follow the current theme. One StateListDrawable and
 * one ColorStateList are built from QPocketThemeElementsList, covering the pressed, focused,
 * disabled and default states. Each of the three constructors applies them, and the context passed
 * in must be an Activity or the cast throws.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemeBlackButton extends Button{

	public QPocketThemeBlackButton(Context context) {
		super(context);
		setThemeBlackBackground(context);
	}
	
	public QPocketThemeBlackButton(Context context, AttributeSet _attr_set){
		super(context, _attr_set);
		setThemeBlackBackground(context);
	}
	
	public QPocketThemeBlackButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setThemeBlackBackground(context);
    }
	
	/**
	 * Holds the background built by the most recent call to setThemeBlackBackground.
	 */
	private StateListDrawable states;
	
	/**
	 * Calling this again rebuilds both the background and the text colours from the theme as it is
	 * then.
	 */
	public void setThemeBlackBackground(Context context)
    {
		states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so order matters. An
        // enabled, pressed button gets the pressed image. The empty set matches anything and must
        // stay last, or it would hide the entries after it.
        states.addState(new int[] {android.R.attr.state_pressed},
        	QPocketThemeElementsList.get((Activity)context).getButton_black_pressed());
        states.addState(new int[] {android.R.attr.state_focused},
        	QPocketThemeElementsList.get((Activity)context).getButton_black_pressed());
        // The minus sign makes this entry match when state_enabled is absent, that is, when the
        // button is disabled.
        states.addState(new int[] {-android.R.attr.state_enabled},
        	QPocketThemeElementsList.get((Activity)context).getButton_black_disable());
        states.addState(new int[] { }, 
			QPocketThemeElementsList.get((Activity)context).getButton_black_normal());
        // setBackground exists from API 16 onward; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
        	this.setBackgroundDrawable(states);
        }else{
        	this.setBackground(states);
        }
		
		// Each row lines up with colors by index and is checked first to last, like the drawable,
		// so pressed and focused share the press colour.
		int[][] textStates = new int[][] {
			    new int[] { android.R.attr.state_pressed }, // pressed
			    new int[] { android.R.attr.state_focused },
			    new int[] {-android.R.attr.state_enabled},
			    new int[] { }
		};

		int[] colors = new int[] {
			    QPocketThemeElementsList.get((Activity)context).getColor_second_button_text_press(),
			    QPocketThemeElementsList.get((Activity)context).getColor_second_button_text_press(),
		        QPocketThemeElementsList.get((Activity)context).getColor_second_button_text_disable(),
			    QPocketThemeElementsList.get((Activity)context).getColor_second_button_text_normal()
		};
		
		ColorStateList stateText = new ColorStateList(textStates, colors);
		this.setTextColor(stateText);
		
    }

}
