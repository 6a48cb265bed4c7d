/*
 * Shows board messages in rows of one layout, filling each row by message type. For an article
 * message, it looks up the ArticleEntity by article id and shows its title, summary, an optional
 * image and a read-more button that opens the article link in the activity's web view. For a text
 * message, it shows only the content and date. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.valrabex.chat.alpha.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.ArticleEntity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daomanager.ArticleEntityManager;

import java.util.ArrayList;

public class ListMessageBoardAdapter extends BaseAdapter{
	
	ArrayList<MessageEntity> items;
	QeonChatActivity context;
	
	public ListMessageBoardAdapter(ArrayList<MessageEntity> items,QeonChatActivity context){
		this.items = items;
		this.context = context;
	}
	
	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller has to trigger
	 * the refresh.
	 */
	public void setItems(ArrayList<MessageEntity> items) {
		this.items = items;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;
		
		rowView = convertView;
		
		// The holder is created only for a freshly inflated row; a recycled row already carries it
		// in its tag, which is read back below.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.boardrow_item, null);
			ViewHolder holder = new ViewHolder();
			holder.btnReadMore = (Button) convertView.findViewById(R.id.btnReadMore);
			holder.imageArticle = (ImageView) convertView.findViewById(R.id.imageArticle);
			holder.txtDateArticle = (TextView) convertView.findViewById(R.id.txtDateArticle);
			holder.txtSinopsisArticle = (TextView) convertView.findViewById(R.id.txtSinopsisArticle);
			holder.txtTitleArticle = (TextView) convertView.findViewById(R.id.txtTitleArticle);
			convertView.setTag(holder);
		}
		
		final MessageEntity item = items.get(position);
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		if(item.getMessage_type()==QeonDaoUtil.ContentType.article){
			// Looked up from the article store on every bind, using the message's article id.
			final ArticleEntity article = ArticleEntityManager.get(context).getArticleByArticleId(item.getArticle_id());
			
			// These views are made visible again because a recycled row may last have been a text
			// message, which hides them.
			viewHolder.btnReadMore.setVisibility(View.VISIBLE);
			viewHolder.imageArticle.setVisibility(View.VISIBLE);
			viewHolder.txtTitleArticle.setVisibility(View.VISIBLE);
			// An image is loaded only for a non-null, non-empty URL. resetViewBeforeLoading clears
			// the recycled ImageView so it does not show the previous row's picture while the new
			// one loads.
			if (article.getUrl_image()!= null && !article.getUrl_image().equals("")){
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.resetViewBeforeLoading(true)
						.build();
				imageLoader.displayImage(article.getUrl_image(), viewHolder.imageArticle, options);
				viewHolder.imageArticle.setVisibility(View.VISIBLE);
			
			}
			else{
				viewHolder.imageArticle.setVisibility(View.GONE);
			}
			
			viewHolder.txtTitleArticle.setText(article.getTitle());
			viewHolder.txtSinopsisArticle.setText(article.getSummary());
			// Date.toLocaleString formats the date according to the device's default locale.
			viewHolder.txtDateArticle.setText(item.getMessage_date().toLocaleString());
			
			viewHolder.btnReadMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Records an analytics event carrying the article title before opening the
					// article's link and title in the activity's web view.
					QeonChatApplication.getInstance().trackEvent("Load More Favorite", "Load More Article " + article.getTitle(), "Board Activity");
					context.toWebView(article.getLink(),article.getTitle());
					
				}
			});
		}
		else if(item.getMessage_type()==QeonDaoUtil.ContentType.text){
			viewHolder.txtSinopsisArticle.setText(item.getMessage_content());
			viewHolder.txtDateArticle.setText(item.getMessage_date().toLocaleString());
			// Hides the article-only views; they are made visible again when the row is rebound as
			// an article.
			viewHolder.btnReadMore.setVisibility(View.GONE);
			viewHolder.imageArticle.setVisibility(View.GONE);
			viewHolder.txtTitleArticle.setVisibility(View.GONE);
		}
			
	
		return convertView;
	}
	
	static class ViewHolder {
		
		public TextView txtSinopsisArticle;
		public Button btnReadMore;
		public ImageView imageArticle;
		public TextView txtDateArticle;
		public TextView txtTitleArticle;
		
	}

}
