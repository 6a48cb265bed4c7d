/*
 * Lists pending friend requests, one row per user, showing the user's qeonid and photo with Accept
 * and Reject buttons. Accept tells ContactHelper to accept the link, removes the user from the
 * list and stores it again with request type FRIEND. Reject tells ContactHelper to reject, removes
 * the user from the list and deletes it by jid. Both actions then call notifyDataSetChanged so the
 * list redraws without that row. The owner's profile is read once in the constructor and is used
 * only to label the tracked events.
 */
package com.valrabex.chat.alpha.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;

public class ListFriendRequestAdapter extends BaseAdapter{

	/**
	 * The caller's list object itself is kept, so removals made by the buttons also change the
	 * caller's list.
	 */
	ArrayList<UserEntity> items;
	QeonChatActivity context;
	UserEntity ownUser;

	public ListFriendRequestAdapter(ArrayList<UserEntity> items, QeonChatActivity context){
		this.items = items;
		this.context = context;
		this.ownUser = UserEntityManager.get(context).getOwnerProfile();
	}

	/**
	 * Only swaps the list reference; the view is not redrawn until notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList<UserEntity> items){
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {               
		//Return the item from your dataset at the index given by "i"
		return items.get(i);
	}       

	@Override
	public long getItemId(int i) {           
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		if (convertView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.friendrequest_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.txtName);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.image);
			viewHolder.btnAccept = (Button) rowView.findViewById(R.id.buttonAccept);
			viewHolder.btnReject = (Button) rowView.findViewById(R.id.buttonReject);

			rowView.setTag(viewHolder);
		}

		// fill data
		final UserEntity user = items.get(position);
		// Reads the holder from the tag for both new and recycled rows, since the branch above
		// only runs for new ones.
		viewHolder = (ViewHolder) rowView.getTag();

		viewHolder.name.setText(user.getQeonid());

		ImageLoader imageLoader = ImageLoader.getInstance();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		// Photos load through the shared ImageLoader instance with the options in QeonUtils.opt.
		imageLoader.displayImage(user.getUrl_photo(), viewHolder.image,QeonUtils.opt);

		// New listeners are set on every bind and capture this position's user, so a recycled
		// row's buttons act on the user it shows now.
		viewHolder.btnAccept.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QeonChatApplication.getInstance().trackEvent("Friend", "Friend Request", ownUser.getQeonid()+" accepted "+ user.getQeonid());
				Toast.makeText(context, context.getResources().getString(R.string.GlossToastApproveRequest), Toast.LENGTH_LONG).show();
				ContactHelper.acceptRequestLinkContact(user.getJid());

				// Removes the user by object equality and then saves it as a friend;
				// notifyDataSetChanged must come after the removal so the row disappears.
				items.remove(user);
				user.setRequest_type(QeonDaoUtil.RequestType.FRIEND);
				UserEntityManager.get(context).insertOrReplaceUser(user);
				notifyDataSetChanged();
			}
		});
		viewHolder.btnReject.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QeonChatApplication.getInstance().trackEvent("Friend", "Friend Request", ownUser.getQeonid()+" rejected "+ user.getQeonid());
				Toast.makeText(context, context.getResources().getString(R.string.GlossToastRejectRequest), Toast.LENGTH_LONG).show();
				ContactHelper.rejectRequestLinkContact(user.getJid());
				items.remove(user);
				user.setRequest_type(QeonDaoUtil.RequestType.REQUEST_UNLINK);
				// The user is deleted by jid, so the request type set on the line above is not
				// stored.
				UserEntityManager.get(context).deleteById(user.getJid());
				notifyDataSetChanged();
			}
		});

		return rowView;
	}

	static class ViewHolder{
		public TextView name;
		public ImageView image;
		public Button btnAccept;
		public Button btnReject;
	}

}
