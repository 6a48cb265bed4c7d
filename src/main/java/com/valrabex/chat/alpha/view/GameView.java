/*
 * Inflates game_view into this RelativeLayout and caches its game image and nowplay container, so
 * callers can change them without looking them up again.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrabex.chat.alpha.R;

public class GameView extends RelativeLayout {
	private ImageView image;
	private RelativeLayout nowplay;

    public GameView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.game_view, this, true);
        image = (ImageView) findViewById(R.id.image_game);
        // findViewById returns null if the layout has no view with that id, so nowplay can be
        // null.
        setNowplay((RelativeLayout) findViewById(R.id.nowplay));

    }
	public ImageView getImage() {
		return image;
	}
	public void setImage(ImageView image) {
		this.image = image;
	}
	public RelativeLayout getNowplay() {
		return nowplay;
	}
	/**
	 * Both setters replace only the cached reference, not the view inside the layout.
	 */
	public void setNowplay(RelativeLayout nowplay) {
		this.nowplay = nowplay;
	}

}
