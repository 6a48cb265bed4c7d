/*
 * Inflates the faved_view layout directly into this RelativeLayout and keeps its image view for
 * callers.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrabex.chat.alpha.R;

public class FavedView extends RelativeLayout {
	private ImageView image;
    public FavedView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.faved_view, this, true);
        image = (ImageView) findViewById(R.id.image);
    }
	public ImageView getImage() {
		return image;
	}
	/**
	 * Replaces only the stored reference; the inflated view stays in the layout.
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}

}
