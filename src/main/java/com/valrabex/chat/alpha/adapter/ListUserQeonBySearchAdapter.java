/*
 * Shows contact search results, one row per user, with buttons driven by the user's request type.
 * NONE shows add, PENDING_LINK shows a tick and a "request sent" caption, REQUEST_LINK shows
 * accept and reject, and every other type shows none of them. Each click sends the matching
 * ContactHelper call, logs an analytics event, sets the row's new request type in memory and calls
 * notifyDataSetChanged. The row then redraws in its next state without reloading the list.
 */
package com.valrabex.chat.alpha.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil.RequestType;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;

public class ListUserQeonBySearchAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Loaded from assets once per adapter and reused by every row.
	 */
	Typeface light;
	ArrayList<UserEntity> items;
	QeonChatActivity context;
	UserEntity ownUser;

	public ListUserQeonBySearchAdapter(ArrayList<UserEntity> items, QeonChatActivity context) {
		inflater = LayoutInflater.from(context);
		light = Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf");
		this.items = items;
		this.context = context;

	}
	
	
	public ArrayList<UserEntity> getItems() {
		return items;
	}


	
	public void setItems(ArrayList<UserEntity> items) {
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
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.searchqeon_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.txtQeonid = (TextView) rowView.findViewById(R.id.txtQeonid);
			holder.txtFullname = (TextView) rowView.findViewById(R.id.txtFullname);
			holder.buttonAccept = (Button) rowView.findViewById(R.id.buttonAccept);
			holder.buttonAdd = (Button) rowView.findViewById(R.id.buttonAdd);
			holder.buttonReject = (Button) rowView.findViewById(R.id.buttonReject);
			holder.imageTick = (RelativeLayout) rowView.findViewById(R.id.imageTick);
			
			rowView.setTag(holder);
		} else {
			rowView = convertView;
		}

		final UserEntity user = items.get(position);
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		
		//Display Profil Picture
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Reloaded on every getView call; the click handlers read its qeonid to label analytics
		// events.
		ownUser = UserEntityManager.get(context).getOwnerProfile();
		// Cancels any pending image load still bound to this recycled view, so a previous user's
		// photo cannot land in this row.
		imageLoader.cancelDisplayTask(holder.image);
		if(user.getUrl_photo() == null || user.getUrl_photo().equals("")){
			// A null gender counts as male; any other non-male value gets the female placeholder.
			if(user.getGender() == null || user.getGender() == QeonDaoUtil.Gender.MALE.ordinal())
				holder.image.setImageResource(R.drawable.default_list_male);
			else
				holder.image.setImageResource(R.drawable.default_list_female);
		}else{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			// The photo is loaded with the shared QeonUtils.opt options.
			imageLoader.displayImage(user.getUrl_photo(), holder.image, QeonUtils.opt);
		}
		
		holder.txtQeonid.setText(user.getQeonid());
		// A pending request replaces the full name with the request-sent text in italics. The else
		// branch restores NORMAL because a recycled row may still be italic.
		if(user.getRequest_type() == RequestType.PENDING_LINK){
			holder.txtFullname.setText(context.getResources().getString(R.string.GlossSearchQeonRequestSent));
			holder.txtFullname.setTypeface(light, Typeface.ITALIC);
		}else{
			holder.txtFullname.setText(user.getFullname());
			holder.txtFullname.setTypeface(light, Typeface.NORMAL);
		}
		
		// Exactly one branch runs and it sets all four controls, so no visibility is left over
		// from a recycled row.
		if(user.getRequest_type() == RequestType.NONE){
			holder.buttonAccept.setVisibility(View.INVISIBLE);
			holder.buttonAdd.setVisibility(View.VISIBLE);
			holder.buttonReject.setVisibility(View.INVISIBLE);
			holder.imageTick.setVisibility(View.INVISIBLE);
		}else if(user.getRequest_type() == RequestType.PENDING_LINK){
			holder.buttonAccept.setVisibility(View.INVISIBLE);
			holder.buttonAdd.setVisibility(View.INVISIBLE);
			holder.buttonReject.setVisibility(View.INVISIBLE);
			holder.imageTick.setVisibility(View.VISIBLE);
		}else if(user.getRequest_type() == RequestType.REQUEST_LINK){
			holder.buttonAccept.setVisibility(View.VISIBLE);
			holder.buttonAdd.setVisibility(View.INVISIBLE);
			holder.buttonReject.setVisibility(View.VISIBLE);
			holder.imageTick.setVisibility(View.INVISIBLE);
		}else{
			// Covers FRIEND, REQUEST_UNLINK and any other type, hiding every action.
			holder.buttonAccept.setVisibility(View.INVISIBLE);
			holder.buttonAdd.setVisibility(View.INVISIBLE);
			holder.buttonReject.setVisibility(View.INVISIBLE);
			holder.imageTick.setVisibility(View.INVISIBLE);
		}
		
		// Accepting sets FRIEND, which the chain above renders with no buttons, so the row cannot
		// be accepted twice.
		holder.buttonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lakukan Service Approve Link, buat edit di local dan di remote
				Toast.makeText(context,context.getResources().getString(R.string.GlossToastApproveRequest), Toast.LENGTH_LONG).show();
				QeonChatApplication.getInstance().trackEvent("Search", "Search Request", ownUser.getQeonid()+" accepted "+user.getQeonid());
				ContactHelper.acceptRequestLinkContact(user.getJid());
				user.setRequest_type(RequestType.FRIEND);
				notifyDataSetChanged();
			}
		});
		
		// Adding moves the user to PENDING_LINK, so the redraw swaps the add button for the tick
		// and the italic caption.
		holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lakukan Service Req Link, buat edit di local dan di remote
				Toast.makeText(context,context.getResources().getString(R.string.GlossToastFriendRequest), Toast.LENGTH_LONG).show();
				QeonChatApplication.getInstance().trackEvent("Search", "Search Request", ownUser.getQeonid()+" added "+user.getQeonid());
				ContactHelper.requestLinkContact(user.getJid());
				user.setRequest_type(RequestType.PENDING_LINK);
				notifyDataSetChanged();
			}
		});
		
		// Rejecting sets REQUEST_UNLINK, which falls into the final branch and hides every
		// control.
		holder.buttonReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lakukan Service reject, buat edit di local dan di remote
				Toast.makeText(context,context.getResources().getString(R.string.GlossToastRejectRequest), Toast.LENGTH_LONG).show();
				QeonChatApplication.getInstance().trackEvent("Search", "Search Request", ownUser.getQeonid()+" rejected "+user.getQeonid());
				ContactHelper.rejectRequestLinkContact(user.getJid());
				user.setRequest_type(RequestType.REQUEST_UNLINK);
				notifyDataSetChanged();
			}
		});

		return rowView;
	}
	
	/**
	 * Caches a row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView image;
		TextView txtQeonid;
		TextView txtFullname;
		Button buttonAccept;
		Button buttonAdd;
		Button buttonReject;
		RelativeLayout imageTick;
	}
}
