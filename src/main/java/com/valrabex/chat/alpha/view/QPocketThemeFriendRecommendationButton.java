/*
 * A Button showing the theme's friend-recommendation images: the pressed image when pressed or
 * focused, and the normal image otherwise. Each constructor builds the state list from
 * QPocketThemeElementsList, so the context must be an Activity.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemeFriendRecommendationButton extends Button{

	public QPocketThemeFriendRecommendationButton(Context context) {
		super(context);
		setThemeFriendRecommendationBackground(context);
	}

	public QPocketThemeFriendRecommendationButton(Context context, AttributeSet _attr_set) {
		super(context, _attr_set);
		setThemeFriendRecommendationBackground(context);
	}

	public QPocketThemeFriendRecommendationButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setThemeFriendRecommendationBackground(context);
	}

	/**
	 * Builds a new StateListDrawable on every call; the entries are matched in the order they are
	 * added.
	 */
	public void setThemeFriendRecommendationBackground(Context context)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, 
        	QPocketThemeElementsList.get((Activity)context).getButton_friendrecommendation_pressed());
        states.addState(new int[] { android.R.attr.state_focused }, 
        	QPocketThemeElementsList.get((Activity)context).getButton_friendrecommendation_pressed());
		// The empty state set matches every state, so it goes last as the fallback. There is no
		// separate disabled image, so a disabled button shows the normal image.
		states.addState(new int[] { }, 
			QPocketThemeElementsList.get((Activity)context).getButton_friendrecommendation_normal());
		// setBackground needs API 16, so older versions take setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			this.setBackgroundDrawable(states);
		}else{
			this.setBackground(states);
		}
		
    }
}
