/*
 * Backs a group chat list view by interleaving date header rows, whose positions come from
 * ChatDateIndexer, with message rows from a list of MessageEntity, so adapter positions count both
 * kinds of row. getView chooses a header or message row and an incoming or own-message layout,
 * then fills in emoji text with the search highlight, a stamp, or a picture loaded through
 * Universal Image Loader, and the sender's avatar. On an own message that failed, the error icon
 * opens a menu that either deletes the stored row or resends the message. Resending goes over the
 * joined multi-user chat room, or through an HTTP upload on a worker thread for pictures, and
 * opening the menu also starts doJoin to rejoin the room. The filter keeps every message but
 * records the query that getView highlights and the indices of matching messages. Several paths
 * cast the context to MUCRoomActivity, so the hosting activity must be one.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.MUCRoomActivity;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.MessageEntityManager;
import com.valrabex.chat.alpha.daomanager.StampEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.model.EmojiLibrary;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.Utils;
import com.calmevio.qeon.QeonXMPPConnection;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class ListGroupChatAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * View types returned by getItemViewType: 0 for date header rows and 1 for message rows;
     * getView picks the layout from them.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_NORMAL = 1;

    /**
     * Formats each message date as 24-hour hours and minutes in the device locale for the time
     * label; SimpleDateFormat keeps mutable state, and this shared instance is used only inside
     * getView.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Messages in display order; ListView positions differ from indexes here by the header rows
     * that aIndexer adds.
     */
    ArrayList<MessageEntity> items;
    /**
     * Built from items and must be rebuilt whenever items is replaced, because getCount, getItem
     * and getItemViewType all read section positions from it.
     */
    ChatDateIndexer aIndexer;
    /**
     * Owner profile, read once in the constructor; its id and jid decide which messages are drawn
     * as own messages, and its id is the nickname used when rejoining the room.
     */
    UserEntity myuser;
    String ownJid;

    QeonChatActivity context;
    String groupId;

    /**
     * Indices into items, not ListView positions (which also count headers), of messages whose
     * text contains the current query; publishResults refills it and getPositionSearch hands out
     * the same list object.
     */
    ArrayList<Integer> positionSearch = new ArrayList<Integer>();
    Filter mFilter;
    /**
     * Current search query; the empty string means getView draws no highlight.
     */
    String sFilter = "";

    /**
     * Builds the indexer over the initial list and loads the owner profile synchronously, so
     * construction reads the user database and needs an owner profile to exist.
     */
    public ListGroupChatAdapter(ArrayList<MessageEntity> items, QeonChatActivity context){
        this.items = items;
        this.context = context;
        aIndexer = new ChatDateIndexer(items);
        myuser = UserEntityManager.get(context).getOwnerProfile();
        ownJid = myuser.getJid();
    }

    /**
     * Replaces the list and rebuilds the indexer together so both describe the same messages; it
     * does not notify the list view, so callers must call notifyDataSetChanged afterwards.
     */
    public void setItem(ArrayList<MessageEntity> items){
        this.items = items;
        aIndexer = new ChatDateIndexer(items);
    }

    public ArrayList<Integer> getPositionSearch(){
        return positionSearch;
    }

    /**
     * One row per message plus one header per section; for example, 10 messages spread over 3
     * dates give 13 rows.
     */
    public int getCount(){
        return items.size() + aIndexer.getSections().length;
    }

    /**
     * Header rows have no item and return null. For a message row the index subtracts the offset
     * the indexer reports for that position and then one more, so with an offset of 0, position 1
     * maps to items index 0.
     */
    public Object getItem(int position){
        if (getItemViewType(position)==TYPE_NORMAL)
            return items.get(position - aIndexer.getSectionOffset(position)-1);
        else
            return null;
    }

    /**
     * A row is a header exactly when it is the first position of its own section; every other
     * position in that section is a message.
     */
    public int getItemViewType(int position){
        int sectionStart = getPositionForSection(getSectionForPosition(position));
        if (position==sectionStart)
            return TYPE_SECTION;
        else
            return TYPE_NORMAL;
    }

    /**
     * Every row reports id 0, so rows cannot be told apart by id.
     */
    public long getItemId(int position){
        return 0;
    }

    /**
     * groupId is written to the log when the error menu of a failed message opens.
     */
    public void setGroupId(String groupId){
        this.groupId = groupId;
    }

    public View getView(final int position, View view, ViewGroup parent){
        View rowView = view;
        LayoutInflater inflater = context.getLayoutInflater();
        int type = getItemViewType(position);

        // Header rows are always inflated fresh instead of reusing the convert view, and their
        // holder is flagged as a section so that a later message row never reuses them.
        if (type==TYPE_SECTION){
            rowView = inflater.inflate(R.layout.chat_index, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.index = (TextView)rowView.findViewById(R.id.txtIndex);
            viewHolder.isSection = true;
            viewHolder.isSelf = false;
            // The header text is derived from the calendar of the section this position belongs
            // to.
            Calendar cal = aIndexer.getSectionCalendar(getSectionForPosition(position));
            String archiveText = QeonUtils.getArchiveTextFromCalendarForChat(context, cal);
            viewHolder.index.setText(archiveText);
            rowView.setTag(viewHolder);

        } else {
            // Binding an unread message marks it read through the activity; the context must be a
            // MUCRoomActivity here or the cast throws ClassCastException.
            final MessageEntity item = (MessageEntity) getItem(position);
            if (item.getStatus() == QeonDaoUtil.MessageState.NEW) {
                ((MUCRoomActivity)context).markAsMessageRead(item);
            }

            // A message counts as the owner's when its sender equals the owner's id or jid,
            // ignoring case.
            boolean isSelf = false;
            if (item.getFrom_user().equalsIgnoreCase(myuser.getQeonid()) || item.getFrom_user().equalsIgnoreCase(ownJid))
                isSelf = true;

            // The recycled row is kept only if it exists, was built for the same side and is not a
            // header. The two message layouts hold different views, and only own rows carry the
            // error icon.
            if (rowView==null||((ViewHolder)rowView.getTag()).isSelf!=isSelf||((ViewHolder)rowView.getTag()).isSection) {
                ViewHolder viewHolder;
                viewHolder = new ViewHolder();

                if (!isSelf) {
                    rowView = inflater.inflate(R.layout.groupchat_item, null);
                    viewHolder.isSelf = false;
                } else {
                    rowView = inflater.inflate(R.layout.groupchat_item_self, null);
                    viewHolder.isSelf = true;
                    viewHolder.error = (ImageView) rowView.findViewById(R.id.error);
                }

                viewHolder.isSection = false;
                viewHolder.layout = (LinearLayout) rowView.findViewById(R.id.layout);
                viewHolder.message = (TextView) rowView.findViewById(R.id.txtMessage);
                viewHolder.time = (TextView) rowView.findViewById(R.id.txtTime);
                viewHolder.image = (ImageView) rowView.findViewById(R.id.imgPhoto);
                viewHolder.stamp = (ImageView) rowView.findViewById(R.id.imgStamp);
                viewHolder.loading = (ProgressBar) rowView.findViewById(R.id.loading);
                viewHolder.name = (TextView) rowView.findViewById(R.id.txtUser);
                viewHolder.profpic = (ImageView) rowView.findViewById(R.id.imageProfile);

                rowView.setClickable(false);
                rowView.setTag(viewHolder);

            }

            // Messages with no date show an empty time label.
            String msgTime = "";
            if (item.getMessage_date() != null)
                msgTime = timeFormat.format(item.getMessage_date());

            final ViewHolder holder = (ViewHolder) rowView.getTag();
           // getBuzz can return null, so it is null-checked before the unboxed comparison.
           // Incoming rows pick buzz, unread or plain bubbles and show the sender name; own rows
           // pick only between buzz and the outgoing bubble.
           if (!holder.isSelf) {
                if (item.getBuzz() != null && item.getBuzz() == true)
                    holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_right));
                else {
                    if (item.getStatus() == QeonDaoUtil.MessageState.NEW)
                        holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming_new));
                    else
                        holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming));
                }
                holder.name.setText(item.getFrom_user());
            } else {
                if (item.getBuzz() != null && item.getBuzz()==true) {
                    holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_left));
                } else {
                    holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_outgoing_new));
                }
            }

            // Stamp rows drop the bubble background and show only the stamp image; the drawable is
            // cleared first so a recycled row does not show the previous stamp while the new one
            // loads.
            if (item.getMessage_type() == QeonDaoUtil.ContentType.stamp) {
                holder.layout.setBackgroundDrawable(null);
                StampEntity stamp = StampEntityManager.get(context).getStampByStampId(item.getStamp_id());
                holder.stamp.setImageDrawable(null);
                holder.image.setVisibility(View.GONE);
                holder.stamp.setVisibility(View.VISIBLE);
                holder.message.setVisibility(View.GONE);
                holder.loading.setVisibility(View.GONE);
                // When the stamp id is not found locally nothing is loaded, and the stamp view
                // stays visible and empty.
                if (stamp != null) {
                    // The progress bar replaces the stamp while loading and is hidden on
                    // completion; failure and cancel leave the views as onLoadingStarted set them.
                    ImageLoader.getInstance().displayImage(stamp.getUrl_image_stamp(), holder.stamp, QeonUtils.opt, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            holder.stamp.setVisibility(View.INVISIBLE);
                            holder.loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            holder.stamp.setVisibility(View.VISIBLE);
                            holder.loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                }
            } else if (item.getMessage_type() == QeonDaoUtil.ContentType.picture) {
                // Picture rows hide the text and stamp views; the branches below set the image and
                // progress bar.
                holder.stamp.setVisibility(View.GONE);
                holder.message.setVisibility(View.GONE);

                // A non-empty thumbnail URL means the picture is on the server; without one the
                // row shows the local file while its upload is pending.
                if (item.getThumbnail() != null && !item.getThumbnail().equals("")) {
                    // Loading and failure both show the progress bar in place of the image; only
                    // completion shows the image and hides the bar.
                    ImageLoader.getInstance().displayImage(item.getThumbnail(), holder.image, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            holder.image.setVisibility(View.INVISIBLE);
                            holder.loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            holder.image.setVisibility(View.INVISIBLE);
                            holder.loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                    // Tapping the thumbnail opens the full image in a popup at once and, in
                    // parallel, saves a copy to the external image folder under a name built from
                    // sender and message id, so each message maps to one saved file.
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_" + item.getFrom_user() + "_" + item.getMessage_id() + ".jpg");
                            // The copy is made only when that file does not exist yet: loading the
                            // full URL into a throwaway ImageView puts the image into the loader's
                            // disc cache, and the cached file is then copied out.
                            if (!cacheDir.exists()) {
                                ImageView view = new ImageView(context);
                                ImageLoader.getInstance().displayImage(item.getUrl_media(), view, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View loadedView) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View loadedView, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View loadedView, Bitmap bitmap) {
                                        File file = ImageLoader.getInstance().getDiscCache().get(item.getUrl_media());
                                        try {
                                            QeonUtils.copy(file, cacheDir);
                                            // The media scanner broadcast makes the copied file
                                            // visible to gallery apps.
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            intent.setData(Uri.fromFile(cacheDir));
                                            context.sendBroadcast(intent);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View loadedView) {
                                    }
                                });
                            }
                            QeonUtils.popUpImageView(context, item.getUrl_media(), null);
                        }
                    });
                } else {
                    // The local file is decoded synchronously on the UI thread. The click listener
                    // is removed so a recycled row cannot open another message's picture, and the
                    // progress bar stays shown.
                    if (item.getLocalpath_media() != null) {
                        File file = new File(item.getLocalpath_media());
                        if (file != null)
                            holder.image.setImageBitmap(QeonUtils.decodeFile(file));
                    }
                    holder.image.setOnClickListener(null);
                    holder.image.setVisibility(View.VISIBLE);
                    holder.loading.setVisibility(View.VISIBLE);
                }

                // While the message is unread, getView also requests the full picture and copies
                // its disc cache file into the image folder under a name that includes the current
                // time in milliseconds; an IOException from the copy is only printed.
                if (item.getStatus() == QeonDaoUtil.MessageState.NEW) {
                    File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_" + item.getFrom_user() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    ImageView imgView = new ImageView(context);
                    ImageLoader.getInstance().displayImage(item.getUrl_media(), imgView);
                    File file = ImageLoader.getInstance().getDiscCache().get(item.getUrl_media());
                    try {
                        QeonUtils.copy(file, cacheDir);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(cacheDir));
                        context.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // get(context) prepares the emoji library before the static getTextWithSmiley call
                // turns the text into a Spannable with emoji images.
                EmojiLibrary.get(context);
                Spannable messageSpan = EmojiLibrary.getTextWithSmiley(item.getMessage_content(), QeonChatApplication.getContext());
                final BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor("#00ffe4"));
                // Only the first case-insensitive match is highlighted, with offsets taken from
                // the raw message text; for content "Hello World" and query "wor", start is 6 and
                // end is 9.
                if (!sFilter.equalsIgnoreCase("") && item.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())) {
                    int start = item.getMessage_content().toLowerCase().indexOf(sFilter.toLowerCase().toString());
                    int end = start + sFilter.length();
                    messageSpan.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.message.setText(messageSpan);

                // Text rows show only the message view.
                holder.image.setVisibility(View.GONE);
                holder.stamp.setVisibility(View.GONE);
                holder.loading.setVisibility(View.GONE);
                holder.message.setVisibility(View.VISIBLE);
            }

            // Own messages show the error icon only for FAILED; sending, sent, delivered and read
            // hide it, and any other state leaves the icon as the reused row had it.
            if (isSelf) {
                if (item.getStatus() == QeonDaoUtil.MessageState.SENDING)
                    holder.error.setVisibility(View.GONE);
                else if (item.getStatus() == QeonDaoUtil.MessageState.SENT)
                    holder.error.setVisibility(View.GONE);
                else if (item.getStatus() == QeonDaoUtil.MessageState.DELIVERED)
                    holder.error.setVisibility(View.GONE);
                else if (item.getStatus() == QeonDaoUtil.MessageState.READ)
                    holder.error.setVisibility(View.GONE);
                else if (item.getStatus() == QeonDaoUtil.MessageState.FAILED) {
                    holder.error.setVisibility(View.VISIBLE);
                    // The retry menu is built anew on each tap, anchored to the error icon.
                    holder.error.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(context, holder.error);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.chat_error, popup.getMenu());

                            Logr.d("**********GROUP ID", groupId);
                            // Opening the menu starts a background rejoin when a connection and
                            // network exist. Stamp and text resends below send only if the room
                            // reports itself joined at the moment the user picks the item, so a
                            // choice made before the rejoin finishes sends nothing.
                            if (QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(context)){
                                new doJoin().execute();
                            }

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item1) {
                                    if (item1.getItemId()==R.id.resend) {
                                        // The resent packet keeps the stored message id as its
                                        // packet id, and the picture path later uses that id to
                                        // find the stored row.
                                        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();

                                        // A stamp resend sends the stamp id as the body of a group
                                        // chat message to the original recipient. On success the
                                        // row is saved as SENT; it stays FAILED when the
                                        // connection is missing, the room is not joined, or
                                        // sending throws NotConnectedException.
                                        if (item.getMessage_type() == QeonDaoUtil.ContentType.stamp) {
                                            msg.setContentType(org.jivesoftware.smack.packet.Message.ContentType.stamp);
                                            msg.setBody(item.getStamp_id());
                                            msg.setTo(item.getTo_user());
                                            msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
                                            msg.setPacketID(item.getMessage_id());

                                            if (QeonXMPPConnection.getConnection()!=null) {
                                                if (((MUCRoomActivity)context).getMuc()!=null && ((MUCRoomActivity)context).getMuc().isJoined()) {
                                                    try {
                                                        ((MUCRoomActivity) context).getMuc().sendMessage(msg);
                                                        item.setStatus(QeonDaoUtil.MessageState.SENT);
                                                        MessageEntityManager.get(context).insertOrReplaceMessage(item);
                                                    } catch (SmackException.NotConnectedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                        } else if (item.getMessage_type() == QeonDaoUtil.ContentType.picture && item.getLocalpath_media()!=null) {

                                                // A picture resend needs the local file: it uploads
                                                // the file over HTTP first, and the chat message
                                                // goes out only after the server returns media URLs;
                                                // getMessage_date must be non-null here.
                                                msg.setPacketID(item.getMessage_id());
                                                msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
                                                msg.setTo(item.getTo_user());
                                                msg.setTimeStamp(item.getMessage_date().getTime());
                                                msg.setContentType(org.jivesoftware.smack.packet.Message.ContentType.picture);

                                                final File file = new File(item.getLocalpath_media());
                                                final org.jivesoftware.smack.packet.Message mg = msg;
                                                // The upload runs on its own thread because Android
                                                // does not allow network calls on the UI thread; the
                                                // final copy mg carries the packet into it.
                                                Thread thread = new Thread(new Runnable() {
                                                    public void run() {
                                                        HttpClient httpClient = new DefaultHttpClient();
                                                        try {

                                                            SharedPreferences sp = context.getApplication().getSharedPreferences("com.chat.hive.pref", QeonChatActivity.MODE_PRIVATE);
                                                            // The connection speed setting defaults to VERY_SLOW
                                                            // when unset; a very slow or slow setting only warns
                                                            // the user, and the upload still goes ahead.
                                                            String speed = sp.getString("pref_connection_speed", String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW));

                                                            if (speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW)) || speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.SLOW))) {
                                                                // Toasts must be shown from the UI thread
                                                                context.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        Toast.makeText(context, "Your Connection Speed is too slow", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }

                                                            HttpPost httpPost = new HttpPost(QeonUtils.host("https://media.example/upload/group/picture"));
                                                            // Compresses from the file's own path first, so
                                                            // filePhoto already has a value if the lookup below
                                                            // throws.
                                                            ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
                                                            // On KitKat and later the code tries to resolve a
                                                            // media store path from the second colon-separated
                                                            // part of the document id and compress that file. If
                                                            // that gives null it falls back to the file path,
                                                            // and any exception keeps the first result.
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                                try {
                                                                    String wholeID = DocumentsContract.getDocumentId(Uri.fromFile(file));
                                                                    String id = wholeID.split(":")[1];

                                                                    String[] column = {MediaStore.Images.Media.DATA};
                                                                    String sel = MediaStore.Images.Media._ID + "=?";

                                                                    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                            column, sel, new String[]{id}, null);

                                                                    // filePath stays empty when the query returns no
                                                                    // row.
                                                                    String filePath = "";
                                                                    int columnIndex = cursor.getColumnIndex(column[0]);
                                                                    if (cursor.moveToFirst()) {
                                                                        filePath = cursor.getString(columnIndex);
                                                                    }
                                                                    cursor.close();

                                                                    filePhoto = Utils.compressImageBeforeUpload(filePath, file.getName());
                                                                    if (filePhoto == null) {
                                                                        filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
                                                                    }
                                                                } catch (Exception ex) {

                                                                }
                                                            } else filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());

                                                            // The multipart body carries the image only when
                                                            // compression returned a body, plus the logged-in
                                                            // user's relog key, a fixed target id and the room
                                                            // id as group id.
                                                            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                                                            if (filePhoto != null) reqEntity.addPart("media", filePhoto);
                                                            reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
                                                            reqEntity.addPart("target_id", new StringBody("2"));
                                                            reqEntity.addPart("group_id", new StringBody(item.getRoom_id()));

                                                            httpPost.setEntity(reqEntity);
                                                            String responseStr;

                                                            Logr.v("NF", "start 1");
                                                            // Runs synchronously on this worker thread.
                                                            HttpResponse response = httpClient.execute(httpPost);
                                                            Logr.v("NF", "start 2");
                                                            HttpEntity resEntity = response.getEntity();
                                                            if (resEntity != null) {
                                                                responseStr = EntityUtils.toString(resEntity).trim();
                                                                Logr.d(responseStr);
                                                                Logr.v("NF", "start 3");
                                                                // When the JSON code is 200, the packet and the
                                                                // returned original and thumbnail URLs go to the
                                                                // activity's sendPicture. Any other code loads the
                                                                // stored message by packet id and saves it as
                                                                // FAILED, and a response with no entity does
                                                                // neither.
                                                                JSONObject object = new JSONObject(responseStr);

                                                                if (object.getInt("code") == 200) {
                                                                    JSONObject jsonData = object.getJSONObject("data");
                                                                    ((MUCRoomActivity) context).sendPicture(mg, jsonData.getString("url_original"), jsonData.getString("url_thumb"));
                                                                } else {
                                                                    Logr.v("Message", "Failed");
                                                                    MessageEntity m = MessageEntityManager.get(context).getMessageByMessageId(mg.getPacketID());
                                                                    m.setStatus(QeonDaoUtil.MessageState.FAILED);
                                                                    MessageEntityManager.get(context).insertOrReplaceMessage(m);
                                                                    Logr.d("Error when send picture");
                                                                }
                                                            }

                                                        } catch (UnsupportedEncodingException e) {
                                                            e.printStackTrace();
                                                            Logr.d(e.getMessage());
                                                        } catch (ClientProtocolException e) {
                                                            e.printStackTrace();
                                                            Logr.d(e.getMessage());
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            Logr.d(e.getMessage());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            // The connection manager is shut down whether the
                                                            // upload succeeded, failed or threw.
                                                            httpClient.getConnectionManager().shutdown();
                                                        }
                                                    }
                                                });
                                                thread.start();

                                        } else {
                                            // Any other type, including a picture with no local
                                            // path, is resent as text with the stored content,
                                            // under the same connection and joined-room checks as
                                            // stamps.
                                            msg.setContentType(org.jivesoftware.smack.packet.Message.ContentType.text);
                                            msg.setBody(item.getMessage_content());
                                            msg.setTo(item.getTo_user());
                                            msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
                                            msg.setPacketID(item.getMessage_id());

                                            if (QeonXMPPConnection.getConnection()!=null) {
                                                if (((MUCRoomActivity)context).getMuc()!=null && ((MUCRoomActivity)context).getMuc().isJoined()) {
                                                    try {
                                                        ((MUCRoomActivity) context).getMuc().sendMessage(msg);
                                                        item.setStatus(QeonDaoUtil.MessageState.SENT);
                                                        MessageEntityManager.get(context).insertOrReplaceMessage(item);
                                                    } catch (SmackException.NotConnectedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                        // The list redraws right after the send attempt; for
                                        // pictures this happens before the upload thread has
                                        // finished.
                                        notifyDataSetChanged();

                                    } else if (item1.getItemId() == R.id.delete){
                                        // Only the database row is deleted here; items and the
                                        // displayed rows are left unchanged.
                                        MessageEntityManager.get(context).deleteMessage(item);
                                    }
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
                }
            }
            // The time label is set for every message type.
            holder.time.setText(msgTime);

            if (isSelf) {
                // Own rows always show the owner's photo.
                ImageLoader.getInstance().displayImage(myuser.getUrl_photo(), holder.profpic);
            } else {
                // Sender id is the part before the first '['
                String[] separated = item.getFrom_user().split("\\[");
                String qeonid = "";
                if (separated.length==-1) {
                    qeonid = item.getFrom_user();

                } else {
                    qeonid = separated[0];
                }

                // The id looked up is separated[0]; for sender "abc[xyz]" that is "abc", and a
                // sender with no '[' is used whole.
                UserEntity user = UserEntityManager.get(context).getUserByQeonId(qeonid);
                // An avatar loads only for a known user with a non-empty photo URL. The default
                // picture is shown otherwise, and also while loading and on failure or cancel; a
                // loaded bitmap is drawn with rounded corners of radius 8.
                if (user != null && !user.getUrl_photo().equalsIgnoreCase("")) {
                    DisplayImageOptions option = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .resetViewBeforeLoading(true)
                            .showStubImage(R.drawable.default_list_male)
                            .build();

                    ImageLoader.getInstance().displayImage(user.getUrl_photo(), holder.profpic, option, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            holder.profpic.setImageResource(R.drawable.default_list_male);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            holder.profpic.setImageResource(R.drawable.default_list_male);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            holder.profpic.setImageBitmap(QeonUtils.getRoundedRectBitmap(bitmap, 8));
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            holder.profpic.setImageResource(R.drawable.default_list_male);
                        }

                    });
                } else {
                    holder.profpic.setImageResource(R.drawable.default_list_male);
                }
            }
        }
        return rowView;
    }

    /**
     * Decodes, in the background, the file whose path is the image view's tag; the view must have
     * a non-null tag when this is constructed. The result is applied only if the tag still equals
     * that path, so a view rebound meanwhile is not overwritten; a missing file or failed decode
     * hides the view.
     */
    class SyncLoadImage extends AsyncTask<Object, Void, Bitmap> {
        private String path;

        private ImageView imv;

        public SyncLoadImage(ImageView imv){
            this.imv = imv;
            this.path = imv.getTag().toString();
        }
        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            File file = new File(path);
            if (file.exists()) {
                bitmap = QeonUtils.decodeFile(file);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (imv.getTag().toString().equals(path)) {
                if (result != null && imv != null){
                    imv.setVisibility(View.VISIBLE);
                    imv.setImageBitmap(result);
                } else {
                    imv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Section lookups go to aIndexer, so they follow the list it was last built from.
     */
    public int getPositionForSection(int section){
        return aIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position){
        return aIndexer.getSectionForPosition(position);
    }

    public Object[] getSections(){
        return aIndexer.getSections();
    }

    /**
     * One filter is created lazily and reused for later queries.
     */
    public Filter getFilter(){
        if (mFilter==null){
            mFilter = new CustomFilter();
        }
        return mFilter;
    }

    private class CustomFilter extends Filter{
        /**
         * Returns the current list unchanged; searching removes no messages and only drives the
         * highlight in getView and the match indices.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint){

            FilterResults results = new FilterResults();
            results.values = items;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results){
            // results.values is always the full list, so this keeps the same data, records the
            // query and matches on the UI thread, and triggers a redraw with the new highlight.
            items = (ArrayList<MessageEntity>) results.values;
            positionSearch.clear();
            if ((constraint==null)||(constraint.length()==0)){
                sFilter = "";
            } else {
                sFilter = constraint.toString();
                if (items!=null) {
                    // For messages "hi", "Hello" and "bye" and the query "HE", positionSearch
                    // becomes [1].
                    for (int i=0; i<items.size(); i++) {
                        MessageEntity msg = items.get(i);
                        if (msg.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())){
                            positionSearch.add(items.indexOf(msg));
                        }
                    }
                }
            }
            // notifyDataSetChanged is skipped when items is null.
            if (items!=null){
                notifyDataSetChanged();
            }
        }
	}

    /**
     * Cached views for one row, stored as the row's tag. isSection and isSelf record which layout
     * the row came from, and getView checks them before reuse; error is set only on own-message
     * rows and index only on header rows.
     */
    static class ViewHolder {
        public TextView index;
        public boolean isSection;
        public boolean isSelf;
        public TextView message, time, name;
        public ImageView image, profpic, stamp, error;
        public ProgressBar loading;
        public LinearLayout layout;
	}

    /**
     * Rejoins the multi-user chat room in the background with the owner's id as nickname. It does
     * so only when the activity has a room object that is not joined and a connection and network
     * exist. XMPP and Smack connection or timeout errors are printed and ignored, and the task
     * returns null.
     */
    public class doJoin extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {

            try {
                if (((MUCRoomActivity)context).getMuc()!=null && !((MUCRoomActivity)context).getMuc().isJoined()) {
                    if (QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(context))
                        ((MUCRoomActivity) context).getMuc().join(myuser.getQeonid());
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
