/*
 * A Button using the theme's voucher images: pressed for the pressed or focused states, and normal
 * for everything else. The images are built from QPocketThemeElementsList in each constructor, so
 * the context must be an Activity.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemeVoucherButton extends Button{

	public QPocketThemeVoucherButton(Context context) {
		super(context);
		setThemeBackground(context);
	}
	
    public QPocketThemeVoucherButton(Context context, AttributeSet _attr_set) {
        super(context, _attr_set);
        setThemeBackground(context);
    }
    
    public QPocketThemeVoucherButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setThemeBackground(context);
    }
    
    /**
     * States are matched in the order they are added. The empty set matches anything, so it is
     * added last as the fallback, and no disabled image is set.
     */
    public void setThemeBackground(Context context)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, 
        		QPocketThemeElementsList.get((Activity)context).getButton_voucher_pressed());
        states.addState(new int[] { android.R.attr.state_focused }, 
        		QPocketThemeElementsList.get((Activity)context).getButton_voucher_pressed());
        states.addState(new int[] { }, 
        		QPocketThemeElementsList.get((Activity)context).getButton_voucher_normal());
        // setBackground appeared in API 16, so older versions call setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
        	this.setBackgroundDrawable(states);
		}else{
			this.setBackground(states);
		}
    }
}
