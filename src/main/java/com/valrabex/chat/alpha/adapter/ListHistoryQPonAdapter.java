/*
 * Binds QPon history items to rows of one layout, plus one extra trailing row that works as a
 * load-more control. For the trailing position, getView shows either the load-more button or a
 * progress bar, depending on isLoading. For every other position, it shows the item's name,
 * description and dates, and a coloured status. That status is decided in three passes that
 * overwrite each other: the redeem date, then the expiry time checked against the adapter's
 * creation time, then the item's status id. Clicking load more requests the next page from
 * QPonHelper using last_history_qpon_id. Clicking redeem empties the list and hands the QPon code
 * to QPonHelper and the activity.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.helper.QPonHelper;
import com.valrabex.chat.alpha.view.ExpandAnimation;
import com.calmevio.qeon.packet.QeonQPonStanza;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListHistoryQPonAdapter extends BaseAdapter{
	
	/**
	 * The same list object the caller passed in, or set through setItems. updateData and the
	 * redeem click change it in place, so any other holder of this reference sees the changes too.
	 */
	ArrayList<QeonQPonStanza.Item> items;
	QeonChatActivity context;
	/**
	 * Shared by the start, redeem and expiry dates, so all three render as day/month/two-digit
	 * year in the device's default locale.
	 */
	SimpleDateFormat format ;
	/**
	 * Compared case-insensitively with item.getStatus_id() in getView, which decides the final
	 * status colour, text and redeem button.
	 */
	private static final String UNAVAILABLE = "7";
	private static final String AVAILABLE = "6";
	private static final String REDEEMED = "3";
	private static final String EXPIRED = "5";
	/**
	 * Captured once when the adapter is built, and every expiry check compares against it, so
	 * items only count as expired relative to that moment until a new adapter is created.
	 */
	long currentTime = System.currentTimeMillis();
	/**
	 * Paging cursor sent to QPonHelper.GetQponHistory by the load-more click; when it is null, an
	 * empty string is sent instead.
	 */
	String last_history_qpon_id;
	/**
	 * Set to true by the load-more click and only reset through setLoading(false); while it is
	 * true, the footer row keeps showing the progress bar instead of the button.
	 */
	boolean isLoading = false;
	
	public ListHistoryQPonAdapter(ArrayList<QeonQPonStanza.Item> items, QeonChatActivity context){
		this.items = items;
		this.context = context;
		this.format = new SimpleDateFormat("dd/MM/yy",Locale.getDefault());
	}
	
	
	public void setLast_history_qpon_id(String last_history_qpon_id){
		this.last_history_qpon_id = last_history_qpon_id;
	}
	
	public String getLast_history_qpon_id(){
		return this.last_history_qpon_id;
	}
	
	public boolean isLoading(){
		return isLoading;
	}
	
	public void setLoading(boolean isLoading){
		this.isLoading = isLoading;
	}
	
	public ArrayList<QeonQPonStanza.Item> getItems() {
		return items;
	}



	public void setItems(ArrayList<QeonQPonStanza.Item> items) {
		this.items = items;
	}



	@Override
	public int getCount() {
		// One row more than there are items, for the load-more footer; with 10 items the count is
		// 11 and position 10 is the footer.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Only item positions map to an entry; the footer position equals items.size() and has no
		// backing item.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Copies the new entries into the existing list object instead of replacing the reference,
	 * then refreshes the list view.
	 */
	public void updateData(ArrayList<QeonQPonStanza.Item> newItems ){
		items.clear();
		items.addAll(newItems);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;
		final ViewHolder holder;
		
		rowView = convertView;
		
		// A holder is built only when a fresh row is inflated, and it is stored in the tag so
		// recycled rows skip the findViewById lookups.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_history_qpon_item, null);
			holder = new ViewHolder();
			holder.rarity = (TextView) convertView.findViewById(R.id.parent_rarity);
			holder.parent_get_date = (TextView) convertView.findViewById(R.id.parent_get_date);
			holder.status = (TextView) convertView.findViewById(R.id.txtStatus);
			
			
			holder.get_date_item = (TextView) convertView.findViewById(R.id.detail_get_date);
			// Keeps the layout's original colours so each bind can restore them after the
			// UNAVAILABLE case has painted this date red on a recycled row.
			holder.getDateColors = holder.get_date_item.getTextColors();
			holder.expired_date_item = (TextView) convertView.findViewById(R.id.detail_expired_date);
			holder.redeemed_date_item = (TextView) convertView.findViewById(R.id.detail_redeemed_date);
			holder.prize_detail = (TextView) convertView.findViewById(R.id.txtDetailPrize);
			holder.viewCircle = convertView.findViewById(R.id.viewCircle);
			holder.imgArrow = (ImageView)convertView.findViewById(R.id.imageArrow);
			holder.btnRedeem = (Button)convertView.findViewById(R.id.btnRedeem);
			holder.listView = convertView.findViewById(R.id.layoutList);
			holder.detailView = convertView.findViewById(R.id.layout_detail);
			
			holder.btnLoadMore = (Button) convertView.findViewById(R.id.btnLoadMore);
			holder.progressLoadMore = (ProgressBar) convertView.findViewById(R.id.progressLoading);
			holder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layoutItem);
			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset on every bind so a recycled row always starts from the drop-down drawable.
		holder.imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_drop_down));
		

		
		// The footer position: the item views are hidden and only the load-more controls are
		// shown.
		if(position == items.size()){
			holder.layoutItem.setVisibility(View.GONE);
			holder.detailView.setVisibility(View.GONE);
			//tampilkan button load more/ load progressbar
			if(this.isLoading){
				holder.progressLoadMore.setVisibility(View.VISIBLE);
				holder.btnLoadMore.setVisibility(View.GONE);
			}else{
				holder.progressLoadMore.setVisibility(View.GONE);
				holder.btnLoadMore.setVisibility(View.VISIBLE);
			}
			//set load more click
			holder.btnLoadMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					holder.btnLoadMore.setVisibility(View.GONE);
					holder.progressLoadMore.setVisibility(View.VISIBLE);
					QPonHelper.GetQponHistory(last_history_qpon_id == null ? "" : last_history_qpon_id );
					// The flag is set after the request call and stays true until
					// setLoading(false), so any rebind of the footer keeps showing the progress
					// bar.
					isLoading = true;
				}
			});
		}else{
			holder.layoutItem.setVisibility(View.VISIBLE);
			holder.detailView.setVisibility(View.VISIBLE);
			holder.btnLoadMore.setVisibility(View.GONE);
			holder.progressLoadMore.setVisibility(View.GONE);
			//Hidden detail container
			LinearLayout detail_layout = (LinearLayout) convertView.findViewById(R.id.layout_detail);		
			LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)detail_layout.getLayoutParams();
			params.bottomMargin  = -50;
			detail_layout.setVisibility(View.GONE);
			
			
			
			
			holder.listView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		
					// A new 250 ms ExpandAnimation is built on each click for this row's detail
					// view and arrow.
					ExpandAnimation expand = new ExpandAnimation(holder.detailView,holder.imgArrow, 250, context);
					holder.detailView.startAnimation(expand);
					
				}
			});
			
			// data binding & isi konten
			final QeonQPonStanza.Item item = items.get(position);
			holder.rarity.setText(item.getName());
			holder.prize_detail.setText(item.getDescription());
			
			// Dates arrive as strings of seconds and are multiplied by 1000 for Date; "1500000000"
			// becomes 1500000000000 ms. Long.valueOf throws NumberFormatException on any
			// non-numeric text.
			long start_dv = Long.valueOf(item.getStart_date())*1000;// its need to be in milisecond
			Date start_df = new java.util.Date(start_dv);
			String start_date = format.format(start_df);
			holder.parent_get_date.setText(start_date);
			holder.get_date_item.setText(start_date);
			holder.get_date_item.setTextColor(holder.getDateColors);
			
			// A redeem date of "0" is treated as never redeemed: green, available text and a
			// visible redeem button. Any other value is formatted and shown as redeemed, in
			// orange.
			if(item.getRedeem_date().equalsIgnoreCase("0")){ // Belom Pernah di Redeem
				holder.redeemed_date_item.setText("-");
				holder.viewCircle.setBackgroundResource(R.drawable.circle_green);
				holder.status.setText(context.getResources().getString(R.string.GlossStatusQponAvailable));
				holder.status.setTextColor(Color.parseColor("#91C21B"));//green
				holder.btnRedeem.setVisibility(View.VISIBLE);
			}else{
				long redeem_dv = Long.valueOf(item.getRedeem_date())*1000;// its need to be in milisecond
				java.util.Date redeem_df = new java.util.Date(redeem_dv);
				String redeem_date = format.format(redeem_df);
				holder.redeemed_date_item.setText(redeem_date);			
					holder.viewCircle.setBackgroundResource(R.drawable.circle_orange);
					holder.status.setText(context.getResources().getString(R.string.GlossStatusQponRedeemed));
					holder.status.setTextColor(Color.parseColor("#F9C323")); //orange
					holder.btnRedeem.setVisibility(View.GONE);
				 
			}

			// The expiry pass overrides the redeem-date pass, and the status-id chain below
			// overrides both. For example, a redeem date of "0", an expiry in the past and status
			// AVAILABLE ends green with the button visible. A status id matching no constant
			// leaves the earlier result.
			long exp_dv = Long.valueOf(item.getExpire_date())*1000;// its need to be in milisecond
			  // Jika sudah melewati tgl exp dari sisi app
				if(exp_dv < currentTime){
					holder.viewCircle.setBackgroundResource(R.drawable.circle_grey);
					holder.status.setText(context.getResources().getString(R.string.GlossStatusQponExpired));
					holder.status.setTextColor(Color.parseColor("#9D9D9D")); //grey
					holder.btnRedeem.setVisibility(View.GONE);
					  
				  }
					if(item.getStatus_id().equalsIgnoreCase(REDEEMED)){
						holder.viewCircle.setBackgroundResource(R.drawable.circle_orange);
						holder.status.setText(context.getResources().getString(R.string.GlossStatusQponRedeemed));
						holder.status.setTextColor(Color.parseColor("#F9C323")); //orange
						holder.btnRedeem.setVisibility(View.GONE);
						  
					 }
					else if(item.getStatus_id().equalsIgnoreCase(AVAILABLE)){
						holder.viewCircle.setBackgroundResource(R.drawable.circle_green);
						holder.status.setText(context.getResources().getString(R.string.GlossStatusQponAvailable));
						holder.status.setTextColor(Color.parseColor("#91C21B"));//green
					    holder.btnRedeem.setVisibility(View.VISIBLE);
						
					 }else if(item.getStatus_id().equalsIgnoreCase(EXPIRED)){
						 holder.viewCircle.setBackgroundResource(R.drawable.circle_grey);
						 holder.status.setText(context.getResources().getString(R.string.GlossStatusQponExpired));
						 holder.status.setTextColor(Color.parseColor("#9D9D9D")); //grey
						 holder.btnRedeem.setVisibility(View.GONE);
						
					 }else if(item.getStatus_id().equalsIgnoreCase(UNAVAILABLE)){
						 holder.viewCircle.setBackgroundResource(R.drawable.circle_green);
						 holder.status.setText(context.getResources().getString(R.string.GlossStatusQponAvailable));
						 holder.status.setTextColor(Color.parseColor("#91C21B"));//green
						 holder.btnRedeem.setVisibility(View.GONE);
						 holder.get_date_item.setTextColor(Color.parseColor("#bf2025"));
					 }

				
					// The expiry date text is set no matter which status branch ran.
					Date exp_df = new java.util.Date(exp_dv);
					String expire_date = format.format(exp_df);
					holder.expired_date_item.setText(expire_date);

			  
			  
			
			
			// The click empties the shared items list in place and refreshes, which leaves only
			// the footer row. It then passes the QPon code to QPonHelper.qponValidate and to the
			// activity's toQPonRedeemList.
			holder.btnRedeem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					items.clear();
					notifyDataSetChanged();
					QPonHelper.qponValidate(item.getQpon_code());
					context.toQPonRedeemList(item.getQpon_code());
				}
			});
	
			

		}
		
		return convertView;
	}

	
	/**
	 * Holds the views of both row kinds, because item rows and the footer share one layout and are
	 * shown or hidden per position.
	 */
	static class ViewHolder {
		
		//LAYOUT LIST Prize
		public TextView rarity;
		public TextView parent_get_date;
		public TextView get_date_item;
		public ColorStateList getDateColors;
		public TextView expired_date_item;
		public TextView redeemed_date_item;
		public TextView prize_detail;
		public TextView status;
		public View viewCircle;
		public View listView;
		public View detailView;
		public ImageView imgArrow;
		public Button btnRedeem;
		//LAYOUT LOAD MORE
		public Button btnLoadMore;
		public ProgressBar progressLoadMore;
		public LinearLayout layoutItem;
		
	}
}
