/*
 * Supplies the cells of one emoticon grid page from a mixed list of Emoji and StampEntity items.
 * getView shows a bundled drawable for an Emoji or loads a stamp thumbnail asynchronously, and a
 * tap on any cell hands that cell's item back through KeyClickListener.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.model.Emoji;

import java.util.ArrayList;

/**
 * Grid adapter for emoticons and stamps
 */
public class EmoticonsGridAdapter extends BaseAdapter {

	Context mContext;

	KeyClickListener mListener;

	/**
	 * Receives the tapped item itself, an Emoji or a StampEntity, so the implementer must check
	 * its type.
	 */
	public interface KeyClickListener {
		public void keyClickedIndex(Object emot);
	}

	private ArrayList<Object> paths;

	public EmoticonsGridAdapter(Context c, ArrayList<Object> panels,
			KeyClickListener listener) {
		this.mContext = c;
		this.paths = panels;
		mListener = listener;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the grid to
	 * redraw.
	 */
	public void setItems(ArrayList<Object> obj) {
		paths = obj;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled view keeps the state of its previous item, so both branches below reset the
		// visibility of both image views.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.emoticons_item, null);
		}
		
		final ImageView image = (ImageView) v.findViewById(R.id.item);
		final ImageView stamp = (ImageView) v.findViewById(R.id.stamp);
		final ProgressBar loading = (ProgressBar) v.findViewById(R.id.loading);

		final Object path = paths.get(position);
		
		if (path instanceof Emoji){
			
			stamp.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			
			// getPicUrlLarge is passed as a drawable resource id, so emoji need no asynchronous
			// loading.
			image.setImageDrawable(mContext.getResources().getDrawable(
					((Emoji) path).getPicUrlLarge()));
			
		}
		else if(path instanceof StampEntity){
			
			stamp.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			
			// The thumbnail loads asynchronously. The spinner is shown when loading starts and
			// hidden on completion or failure.
			ImageLoader.getInstance()
			  .displayImage(((StampEntity) path).getUrl_image_thumb(), stamp, new ImageLoadingListener() {
			    @Override
			    public void onLoadingStarted(String imageUri, View view) {
			    	loading.setVisibility(View.VISIBLE);
			    }

			    @Override
			    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    	loading.setVisibility(View.GONE);
			    }

			    @Override
			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    	stamp.setVisibility(View.VISIBLE);
			    	loading.setVisibility(View.GONE);
			    }

			    @Override
			    public void onLoadingCancelled(String imageUri, View view) {
			    }
			  }); 

		}

		// Set on every bind because a recycled view still holds the listener of its previous item.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.keyClickedIndex(path); 
			}
		});

		return v;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);

	}

	@Override
	public long getItemId(int index) {

		// The position doubles as the id, so ids follow positions rather than items.
		return index;
	}

}
