/*
 * An ImageView whose background is the theme's chat background, fetched from
 * QPocketThemeElementsList for the given Activity by every constructor.
 */
package com.valrabex.chat.alpha.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class QPocketThemeChatBackgroundImage extends ImageView{

	public QPocketThemeChatBackgroundImage(Context context) {
		super(context);
		setThemeBackground(context);
	}
	
    public QPocketThemeChatBackgroundImage(Context context, AttributeSet _attr_set) {
        super(context, _attr_set);
        setThemeBackground(context);
    }
    
    public QPocketThemeChatBackgroundImage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setThemeBackground(context);
    }
    
    /**
     * Uses setBackground from API 16 and setBackgroundDrawable on older versions. The context must
     * be an Activity, or the cast throws.
     */
    public void setThemeBackground(Context context)
    {
    	if (Build.VERSION.SDK_INT < 16) {
    		this.setBackgroundDrawable(QPocketThemeElementsList.get((Activity)context).getBackground_chat());
		}else{
			this.setBackground(QPocketThemeElementsList.get((Activity)context).getBackground_chat());
		}
		
    }
}
