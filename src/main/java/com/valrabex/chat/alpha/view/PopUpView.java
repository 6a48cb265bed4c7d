/*
 * Shows a dialog with a header image, a title, a description and a view that closes it. The
 * four-argument constructor stores the image URL and texts in the fragment's arguments.
 * onCreateView reads them back and fills the views. It then either loads the image with Universal
 * Image Loader or shows a placeholder.
 */
package com.valrabex.chat.alpha.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.calmevio.qeon.packet.QeonEventStanza;

public class PopUpView extends DialogFragment{
	
	QeonChatActivity activity;
	String imgUrl, sTitle, sDesc;
	ImageView headerImage;
	RobotoTextView title, desc;
	FrameLayout dismiss;
	QeonEventStanza.Item eventItem;
	/** Used by the framework to make the dialog again, as after a rotation; the text comes from the arguments. */
	public PopUpView() {
	}

	/**
	 * Only this constructor sets activity. The empty constructor leaves it unset, so onCreateView
	 * relies on arguments having been supplied through setArguments.
	 */
	public PopUpView(QeonChatActivity act, String image, String title, String desc){
		activity = act;
		Bundle args = new Bundle();
		args.putString("image", image);
		args.putString("title", title);
		args.putString("desc", desc);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(com.valrabex.chat.alpha.R.layout.popup_view, container, false);
		imgUrl = getArguments().getString("image");
		sTitle = getArguments().getString("title");
		sDesc = getArguments().getString("desc");
		// Removes the dialog's title bar, since the layout has its own title view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		headerImage = (ImageView) rootView.findViewById(com.valrabex.chat.alpha.R.id.header_image);
		title = (RobotoTextView) rootView.findViewById(com.valrabex.chat.alpha.R.id.title);
		desc = (RobotoTextView) rootView.findViewById(com.valrabex.chat.alpha.R.id.desc);
		dismiss = (FrameLayout) rootView.findViewById(com.valrabex.chat.alpha.R.id.layout_dismiss);
		title.setText(sTitle);
		desc.setText(sDesc);
		// A null or empty URL falls back to the ic_news_empty drawable; otherwise the loader fills
		// the header image in the background.
		if(imgUrl != null && !imgUrl.equals("")){
			ImageLoader.getInstance().displayImage(imgUrl, headerImage);
		}else{
			headerImage.setImageResource(R.drawable.ic_news_empty);
		}
		

		dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This dismiss() is the DialogFragment method, not the FrameLayout field of the
				// same name.
				dismiss();
				
			}
		});
		
		return rootView;
	}

}
