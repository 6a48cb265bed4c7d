/*
 * Shows group participants as list rows, pairing each membership entry with the locally stored
 * user of the same jid when one is found. A known user gets "You" for the own account or the
 * stored id otherwise, the stored photo and no add button; an unknown participant shows the
 * entry's own id and image plus an add button. Pressing add sends a link request, stores a pending
 * user and redraws, so the row is bound again against the updated store. The admin label shows
 * only for entries flagged admin.
 */
package com.valrabex.chat.alpha.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;

public class ListParticipantsAdapter extends BaseAdapter {
	ArrayList<ParticipantGroupEntity> items;
	QeonChatActivity context;
     /**
      * Set to the shared ImageLoader instance when a row is first inflated and used by every later
      * bind.
      */
     ImageLoader imageLoader;
	public ListParticipantsAdapter(ArrayList<ParticipantGroupEntity> items, QeonChatActivity context) {
		super();
		this.items = items;
		this.context = context;
	}



	@Override
	public long getItemId(int position) {
		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
		  imageLoader = ImageLoader.getInstance();

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_participant_item, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.txtName);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.image);
			viewHolder.txtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
			viewHolder.buttonAdd = (Button) rowView.findViewById(R.id.buttonAdd);
			rowView.setTag(viewHolder);

		}
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		final ParticipantGroupEntity group = items.get(position);
		// Looked up on every bind rather than cached, so a user stored after the row was first
		// drawn, as by the add button, is found on the next redraw.
		UserEntity user = UserEntityManager.get(context).getUserById(group.getJid());
		if (user != null) {
			if(user.getIsself()){
				holder.name.setText("You");
			}else{
				holder.name.setText(user.getQeonid());
			}
			// The default picture is set when loading starts and again on failure, so a recycled
			// row does not keep the previous participant's photo while loading or after a failed
			// load.
			imageLoader.displayImage(user.getUrl_photo(), holder.image, QeonUtils.opt, new ImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
					holder.image.setImageResource(R.drawable.default_list_male);
				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.image.setImageResource(R.drawable.default_list_male);
				}

				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			holder.buttonAdd.setVisibility(View.GONE);
		} else {
			holder.name.setText(group.getQeon_id());
			imageLoader.displayImage(group.getImage(), holder.image, QeonUtils.opt, new ImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
					holder.image.setImageResource(R.drawable.default_list_male);
				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.image.setImageResource(R.drawable.default_list_male);
				}

				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			holder.buttonAdd.setVisibility(View.VISIBLE);
		}
		// is_admin is a nullable Boolean: null counts as not admin, and both branches set
		// visibility so recycled rows are reset.
		if (group.getIs_admin() != null && group.getIs_admin()) {
			holder.txtStatus.setVisibility(View.VISIBLE);
		} else {
			holder.txtStatus.setVisibility(View.GONE);
		}
		// Set on every bind because the button is reused across positions; the listener captures
		// this position's entry so a click acts on the participant now shown.
		holder.buttonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactHelper.requestLinkContact(group.getJid());
				UserEntity newuser = new UserEntity(group.getJid());
				newuser.setQeonid(group.getQeon_id());
				newuser.setUrl_photo(group.getImage());
				// Stored as PENDING_LINK with the entry's id and image, marking the request as
				// sent from this side.
				newuser.setRequest_type(QeonDaoUtil.RequestType.PENDING_LINK);
				newuser.setIsself(false);
				UserEntityManager.get(context).insertOrReplaceUser(newuser);
				notifyDataSetChanged();
			}
		});
		return rowView;
	}

	class ViewHolder {
		TextView name;
		ImageView image;
		TextView txtStatus;
		Button buttonAdd;
	}
}
