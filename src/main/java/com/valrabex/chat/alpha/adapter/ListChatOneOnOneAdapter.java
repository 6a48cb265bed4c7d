/*
 * Backs a one-on-one chat list in which day-header rows are interleaved with message rows.
 * ChatDateIndexer maps list positions to sections and back. getView decides between a header row
 * and a message row with getItemViewType. For a message it chooses the own or the other party's
 * bubble by comparing the sender with the owner JID read at construction, then shows stamp,
 * picture or emoji text in a recycled ViewHolder. The filter stores the search text in sFilter and
 * the matching rows in positionSearch, and binding uses sFilter to highlight matches. The error
 * icon on own messages opens a menu to resend or delete the message.
 */
package com.valrabex.chat.alpha.adapter;

import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.ChatActivity;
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
import java.util.Date;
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
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SectionIndexer is implemented by delegating to aIndexer. The list has one header row per section
 * on top of one row per message, so a list position and an index into items differ by the number
 * of headers at or before that position.
 */
public class ListChatOneOnOneAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The messages behind the rows, held by reference. The constructor, setItem or the filter's
     * publishResults replace this list.
     */
    ArrayList<MessageEntity> items;
    /**
     * The hosting activity. Several calls cast it to ChatActivity, so at runtime it must be a
     * ChatActivity or those casts throw ClassCastException.
     */
    QeonChatActivity context;
    /**
     * Formats message times as 24-hour hours and minutes in the device locale, for example 14:05.
     * One instance is shared by every row; only the two message-binding methods use it.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Created lazily by getFilter and reused after that.
     */
    Filter mFilter;
    /**
     * Rebuilt from the list passed to the constructor or to setItem. publishResults assigns items
     * without rebuilding it, so the sections stay those of the last list given to setItem or the
     * constructor.
     */
    ChatDateIndexer aIndexer;
    /**
     * List positions, header rows included, of the messages whose text contains the search string.
     * publishResults clears and refills it each time it runs.
     */
    ArrayList<Integer> positionSearch = new ArrayList<Integer>();
    /**
     * Current search text; empty means no highlighting. The filter writes it when publishing
     * results on the UI thread and row binding reads it.
     */
    String sFilter = "";
    /**
     * JID of the owner profile. Each message's sender is compared with it to pick the self or the
     * other layout.
     */
    String ownJid;

    /**
     * Reads the owner profile synchronously and dereferences it at once, so the profile must exist
     * before the adapter is built.
     */
    public ListChatOneOnOneAdapter(ArrayList<MessageEntity> items, QeonChatActivity context) {
        this.items = items;
        this.context = context;
        aIndexer = new ChatDateIndexer(items, this.context);

        UserEntity myuser = UserEntityManager.get(context).getOwnerProfile();
        ownJid = myuser.getJid();
    }

    /**
     * Swaps the backing list and recomputes the sections. It does not call notifyDataSetChanged,
     * so the caller has to refresh the list.
     */
    public void setItem(ArrayList<MessageEntity> items) {
        this.items = items;
        aIndexer = new ChatDateIndexer(items, this.context);
    }

    /**
     * Returns the live list, not a copy. The next filter run clears and refills it.
     */
    public ArrayList<Integer> getPositionSearch() {
        return positionSearch;
    }

    @Override
    public int getCount() {
        // Messages plus header rows. For example, 10 messages spread over 3 days give 13 rows,
        // provided the indexer returns one section per day.
        return items.size() + aIndexer.getSections().length;
    }

    /**
     * getViewTypeCount is not overridden, so BaseAdapter reports a single type. Every row inflates
     * the same layout and getView switches between header and message by visibility alone.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_NORMAL = 1;

    @Override
    public Object getItem(int position) {
        // Removes the header offset to turn a list position into an items index. For example, if
        // getSectionOffset is 0 throughout the first day, row 0 is that day's header and row 1
        // maps to items.get(0). Header rows return null, and getView calls this only for normal
        // rows.
        if (getItemViewType(position) == TYPE_NORMAL)
            return items.get(position - aIndexer.getSectionOffset(position) - 1);
        else
            return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header exactly when it is the first position of its own section. With one
        // header at 0 and the next at 4, rows 0 and 4 are TYPE_SECTION and rows 1 to 3 are
        // TYPE_NORMAL.
        int sectionStart = getPositionForSection(getSectionForPosition(position));
        if (position == sectionStart) {
            return TYPE_SECTION;
        } else {
            return TYPE_NORMAL;
        }
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ListView has no stable ids to rely on.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Because all rows share one layout, any recycled view can be rebound as either a header
        // or a message. Each bind therefore has to set the visibility of every layout it uses.
        View rowView = convertView;
        final LayoutInflater inflater = context.getLayoutInflater();
        if (rowView == null) {
            ViewHolder viewHolder = new ViewHolder();

            // Inflating with a null parent means the root's XML layout parameters are not applied.
            rowView = inflater.inflate(R.layout.oneonone_chat_item, null);

            viewHolder.indexlayout = (RelativeLayout) rowView.findViewById(R.id.layout_section);
            viewHolder.selflayout = (RelativeLayout) rowView.findViewById(R.id.layout_self);
            viewHolder.otherlayout = (RelativeLayout) rowView.findViewById(R.id.layout_other);
            viewHolder.index = (TextView) rowView.findViewById(R.id.txtIndex);

            viewHolder.self_layout = (LinearLayout) rowView.findViewById(R.id.selflayout);
            viewHolder.selfmessage = (TextView) rowView.findViewById(R.id.selftxtMessage);
            viewHolder.selftime = (TextView) rowView.findViewById(R.id.selftxtTime);
            viewHolder.selfimage = (ImageView) rowView.findViewById(R.id.selfimgPhoto);
            viewHolder.selfstamp = (ImageView) rowView.findViewById(R.id.selfimgStamp);
            viewHolder.selfloading = (ProgressBar) rowView.findViewById(R.id.selfloading);
            viewHolder.selfprofpic = (ImageView) rowView.findViewById(R.id.selfimageProfile);
            viewHolder.selferror = (ImageView) rowView.findViewById(R.id.error);
            viewHolder.status = (ImageView) rowView.findViewById(R.id.selfimgStatus);

            viewHolder.othername = (TextView) rowView.findViewById(R.id.othertxtUser);
            viewHolder.other_layout = (LinearLayout) rowView.findViewById(R.id.otherlayout);
            viewHolder.othermessage = (TextView) rowView.findViewById(R.id.othertxtMessage);
            viewHolder.othertime = (TextView) rowView.findViewById(R.id.othertxtTime);
            viewHolder.otherimage = (ImageView) rowView.findViewById(R.id.otherimgPhoto);
            viewHolder.otherstamp = (ImageView) rowView.findViewById(R.id.otherimgStamp);
            viewHolder.otherloading = (ProgressBar) rowView.findViewById(R.id.otherloading);
            viewHolder.otherprofpic = (ImageView) rowView.findViewById(R.id.otherimageProfile);
            rowView.setClickable(false);
            // The holder is stored as the tag, so recycled rows reuse the looked-up views and skip
            // findViewById.
            rowView.setTag(viewHolder);
        }

        final int type = getItemViewType(position);
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        if (type == TYPE_SECTION) {
            // Header rows only switch layouts and set the day title; no message is read for them.
            rowView = showSectionView(rowView, position);

        } else {
            // Hides a header layout that a recycled row may still be showing from an earlier bind.
            holder.indexlayout.setVisibility(View.GONE);
            holder.isSection = false;
            final MessageEntity item = (MessageEntity) getItem(position);
            // Binding a NEW message hands it to the activity to be marked read. This runs every
            // time such a row is drawn, so scrolling a message into view is what marks it read.
            if (item.getStatus() == QeonDaoUtil.MessageState.NEW)
                ((ChatActivity) context).markAsMessageRead(item);

            // A null sender would throw here, because equals is called on getFrom_user rather than
            // on ownJid.
            boolean isSelf = item.getFrom_user().equals(ownJid);
            if (isSelf) {
                rowView = showSelfChatView(rowView, item, position);

            } else {
                rowView = showOtherChatView(rowView, item, position);
            }
        }
        return rowView;
    }

    /**
     * Shows only the header layout and sets its title from the indexer for the section holding
     * this position. Clearing isSelf keeps the holder flags in step with what the row now shows.
     */
    private View showSectionView(View rowView, int position) {
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.indexlayout.setVisibility(View.VISIBLE);
        holder.selflayout.setVisibility(View.GONE);
        holder.otherlayout.setVisibility(View.GONE);
        holder.isSection = true;
        holder.isSelf = false;
        holder.index.setText(aIndexer.getTitleSectionCalendar(getSectionForPosition(position)));
        return rowView;
    }

    /**
     * Fills the own-message bubble in three steps. It picks the background, then shows one content
     * kind (stamp, picture or text), then sets the delivery-status icon and the time.
     */
    private View showSelfChatView(final View rowView, final MessageEntity message, final int position) {

        final ViewHolder holder = (ViewHolder) rowView.getTag();
        String msgTime = "";
        // A message without a date shows an empty time label instead of throwing.
        if (message.getMessage_date() != null) {
            msgTime = timeFormat.format(message.getMessage_date());
        }

        holder.selflayout.setVisibility(View.VISIBLE);
        holder.otherlayout.setVisibility(View.GONE);
        // getBuzz returns a Boolean that can be null, so it is null-checked before comparing. A
        // buzz message gets its own bubble background.
        if (message.getBuzz() != null && message.getBuzz() == true) {
            holder.self_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_left));
        } else {
            holder.self_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_outgoing_new));
        }
        // Stamps are drawn without a bubble. The stamp record is looked up by id; if no record
        // exists, nothing is loaded and the stamp view stays empty.
        if (message.getMessage_type() == QeonDaoUtil.ContentType.stamp) {
            holder.self_layout.setBackgroundDrawable(null);
            final StampEntity stamp = StampEntityManager.get(context).getStampByStampId(message.getStamp_id());
            // The drawable is cleared first so a recycled row does not keep showing the previous
            // stamp while the new one loads.
            holder.selfstamp.setImageDrawable(null);
            holder.selfimage.setVisibility(View.GONE);
            holder.selfstamp.setVisibility(View.VISIBLE);
            holder.selfmessage.setVisibility(View.GONE);
            holder.selfloading.setVisibility(View.GONE);
            if (stamp != null) {
                ImageLoader.getInstance().displayImage(stamp.getUrl_image_stamp(), holder.selfstamp, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // The spinner stands in for the stamp while it loads. onLoadingFailed does
                        // nothing, so after a failure the spinner stays visible and the stamp
                        // stays invisible.
                        holder.selfstamp.setVisibility(View.INVISIBLE);
                        holder.selfloading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bit) {
                        holder.selfstamp.setVisibility(View.VISIBLE);
                        holder.selfloading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }
        } else if (message.getMessage_type() == QeonDaoUtil.ContentType.picture) {
            // A picture is shown from its thumbnail URL when one exists. Otherwise it is decoded
            // from the local file, and that row shows a spinner and has no tap action.
            holder.selfstamp.setVisibility(View.GONE);
            holder.selfmessage.setVisibility(View.GONE);
            if (message.getThumbnail() != null && !message.getThumbnail().equals("")) {

                // For SENT or DELIVERED the spinner is hidden up front. The loader's start
                // callback can still show it again while the thumbnail downloads.
                if (message.getStatus() == QeonDaoUtil.MessageState.SENT || message.getStatus() == QeonDaoUtil.MessageState.DELIVERED) {
                    holder.selfloading.setVisibility(View.GONE);
                }

                // A failed thumbnail load leaves the image invisible and the spinner showing, the
                // same state as while loading.
                ImageLoader.getInstance().displayImage(message.getThumbnail(), holder.selfimage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.selfimage.setVisibility(View.INVISIBLE);
                        holder.selfloading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.selfimage.setVisibility(View.INVISIBLE);
                        holder.selfloading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
                        holder.selfimage.setVisibility(View.VISIBLE);
                        holder.selfloading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

                // A tap opens the full-size image. If no saved copy exists yet, it also saves one
                // to the external image folder.
                holder.selfimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file name combines the sender JID and the message id, so each
                        // message maps to one file and the exists check stops it being saved
                        // twice.
                        final File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_"
                                + message.getFrom_user() + "_" + message.getMessage_id() + ".jpg");

                        if (!cacheDir.exists()) {
                            ImageView view = new ImageView(context);
                            // The full image is loaded into a throwaway ImageView only so the
                            // loader downloads it into its disc cache. The completion callback
                            // then copies that cached file out.
                            ImageLoader.getInstance().displayImage(message.getUrl_media(), view, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View loadedView) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View loadedView, Bitmap bit) {
                                    // Looks up the disc-cache file for the media URL, which the
                                    // loader has just filled.
                                    File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
                                    try {
                                        QeonUtils.copy(file, cacheDir);
                                        // The media-scan broadcast makes the copied file show up
                                        // for gallery and media apps.
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri contentUri = Uri.fromFile(cacheDir);
                                        mediaScanIntent.setData(contentUri);
                                        context.sendBroadcast(mediaScanIntent);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View loadedView) {
                                }
                            });
                        }

                        // The pop-up opens at once from the URL. It does not wait for the
                        // background save to finish.
                        QeonUtils.popUpImageView(context, message.getUrl_media(), null);
                    }
                });
            } else {
                // With no thumbnail, the local file is decoded on the UI thread and shown with a
                // visible spinner.
                if (message.getLocalpath_media() != null) {
                    File imgFile = new File(message.getLocalpath_media());

                    if (imgFile != null) {
                        holder.selfimage.setImageBitmap(QeonUtils.decodeFile(imgFile));
                    }
                }
                holder.selfimage.setVisibility(View.VISIBLE);
                holder.selfloading.setVisibility(View.VISIBLE);
                // Removes any tap listener left from an earlier bind of this recycled row.
                holder.selfimage.setOnClickListener(null);
            }

            // For a NEW picture, the cached media is copied to a file named with the current time
            // rather than the message id. displayImage only starts the fetch, so the copy uses the
            // disc-cache entry as it stands when this line runs. An IOException is only printed.
            if (message.getStatus() == QeonDaoUtil.MessageState.NEW) {
                File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_"
                        + message.getFrom_user() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

                ImageView view = new ImageView(context);
                ImageLoader.getInstance().displayImage(message.getUrl_media(), view);
                File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
                try {
                    QeonUtils.copy(file, cacheDir);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(cacheDir);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // The returned instance is discarded. This call is made before the static
            // getTextWithSmiley that follows.
            EmojiLibrary.get(context);
            Spannable messageSpan = EmojiLibrary.getTextWithSmiley(message.getMessage_content(), QeonChatApplication.getContext());
            BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor("#00ffe4"));   //select color for backgrund.
            // Case-insensitive, and only the first match is highlighted. For example, content
            // "Hello hello" with filter "HELLO" gives start 0 and end 5, so only the first word
            // gets the highlight span. An empty sFilter skips highlighting entirely.
            if (!sFilter.equalsIgnoreCase("") && message.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())) {
                int start = message.getMessage_content().toLowerCase().indexOf(sFilter.toLowerCase().toString());
                int end = start + sFilter.length();
                messageSpan.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            }
            holder.selfmessage.setText(messageSpan);
            holder.selfimage.setVisibility(View.GONE);
            holder.selfstamp.setVisibility(View.GONE);
            holder.selfloading.setVisibility(View.GONE);
            holder.selfmessage.setVisibility(View.VISIBLE);
        }

        // Each status picks one icon. SENDING and FAILED can also show the error icon, which is
        // the entry point to ErrorAction.
        if (message.getStatus() == QeonDaoUtil.MessageState.SENDING) {
            holder.selferror.setVisibility(View.GONE);
            holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_sending));

            // Local_time must be non-null here or getTime throws.
            long messagelocalTime = message.getLocal_time().getTime();
            long currentTime = new Date().getTime();

            // still sending after five minutes: offer resend
            if (Math.abs(messagelocalTime - currentTime) > (5 * 60 * 1000)) {
                holder.selferror.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(null);
                holder.selferror.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The resend menu opens only when an XMPP connection and a chat both
                        // exist. Otherwise the tap just keeps the error icon showing.
                        if (QeonXMPPConnection.getConnection() != null && ((ChatActivity) context).getChat() != null)
                            ErrorAction(holder, message);
                        else {
                            holder.selferror.setVisibility(View.VISIBLE);
                            holder.status.setImageDrawable(null);
                        }

                    }
                });
            }
        } else if (message.getStatus() == QeonDaoUtil.MessageState.SENT) {
            holder.selferror.setVisibility(View.GONE);
            holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_sent));

        } else if (message.getStatus() == QeonDaoUtil.MessageState.DELIVERED) {
            holder.selferror.setVisibility(View.GONE);
            holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_delivered));

        } else if (message.getStatus() == QeonDaoUtil.MessageState.READ) {
            holder.selferror.setVisibility(View.GONE);
            holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_msg_read));

        } else if (message.getStatus() == QeonDaoUtil.MessageState.FAILED) {
            // FAILED always shows the error icon and hides the status icon, with the same tap
            // handling as a stale SENDING message.
            holder.selferror.setVisibility(View.VISIBLE);
            holder.status.setImageDrawable(null);
            holder.selferror.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (QeonXMPPConnection.getConnection() != null && ((ChatActivity) context).getChat() != null)
                        ErrorAction(holder, message);
                    else {
                        holder.selferror.setVisibility(View.VISIBLE);
                        holder.status.setImageDrawable(null);
                    }

                }
            });
        }
        // The time is set last and applies to every content kind, including the empty string when
        // there is no date.
        holder.selftime.setText(msgTime);

        return rowView;
    }

    /**
     * Mirrors the own-message binding without status icons. The background gives buzz priority,
     * then NEW, then the plain incoming bubble.
     */
    private View showOtherChatView(final View rowView, final MessageEntity message, final int position) {

        final ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.selflayout.setVisibility(View.GONE);
        holder.otherlayout.setVisibility(View.VISIBLE);

        String msgTime = "";
        if (message.getMessage_date() != null) {
            msgTime = timeFormat.format(message.getMessage_date());
        }
        if (message.getBuzz() != null && message.getBuzz() == true)
            holder.other_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_buzz_right));
        else if (message.getStatus() == QeonDaoUtil.MessageState.NEW)
            holder.other_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming_new));
        else
            holder.other_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_incoming));

        // Same stamp handling as the own side: no bubble, the drawable is cleared before loading,
        // and nothing is loaded if the stamp record is missing.
        if (message.getMessage_type() == QeonDaoUtil.ContentType.stamp) {
            holder.other_layout.setBackgroundDrawable(null);
            final StampEntity stamp = StampEntityManager.get(context).getStampByStampId(message.getStamp_id());
            holder.otherstamp.setImageDrawable(null);
            holder.otherimage.setVisibility(View.GONE);
            holder.otherstamp.setVisibility(View.VISIBLE);
            holder.othermessage.setVisibility(View.GONE);
            holder.otherloading.setVisibility(View.GONE);
            if (stamp != null) {
                ImageLoader.getInstance().displayImage(stamp.getUrl_image_stamp(), holder.otherstamp, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        holder.otherstamp.setVisibility(View.INVISIBLE);
                        holder.otherloading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bit) {
                        holder.otherstamp.setVisibility(View.VISIBLE);
                        holder.otherloading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }
        } else if (message.getMessage_type() == QeonDaoUtil.ContentType.picture) {
            // Picture sources are tried in order: thumbnail URL, then the local file, then the
            // full media URL, and otherwise a spinner with no image.
            holder.otherstamp.setVisibility(View.GONE);
            holder.othermessage.setVisibility(View.GONE);
            if (message.getThumbnail() != null && !message.getThumbnail().equals("")) {
                ImageLoader.getInstance().displayImage(message.getThumbnail(), holder.otherimage, new ImageLoadingListener() {


                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.otherimage.setVisibility(View.INVISIBLE);
                        holder.otherloading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.otherimage.setVisibility(View.INVISIBLE);
                        holder.otherloading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
                        holder.otherimage.setVisibility(View.VISIBLE);
                        holder.otherloading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                if (message.getLocalpath_media() != null) {
                    File imgFile = new File(message.getLocalpath_media());

                    if (imgFile != null) {
                        holder.otherimage.setImageBitmap(QeonUtils.decodeFile(imgFile));
                    }
                } else if (message.getUrl_media() != null) {

                    // Loads the full media URL with QeonUtils.optNormal display options when no
                    // thumbnail or local file is available.
                    ImageLoader.getInstance().displayImage(message.getUrl_media(), holder.otherimage, QeonUtils.optNormal, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.otherimage.setVisibility(View.INVISIBLE);
                            holder.otherloading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.otherimage.setVisibility(View.INVISIBLE);
                            holder.otherloading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
                            holder.otherimage.setVisibility(View.VISIBLE);
                            holder.otherloading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

                } else {
                    // With no source at all, the image view and the spinner are both left visible.
                    holder.otherimage.setVisibility(View.VISIBLE);
                    holder.otherloading.setVisibility(View.VISIBLE);
                }

            }

            // Unlike the own side, the tap-to-open listener is attached whichever picture source
            // was used, including when the media URL is null.
            holder.otherimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_"
                            + message.getFrom_user() + "_" + message.getMessage_id() + ".jpg");

                    if (!cacheDir.exists()) {
                        ImageView view = new ImageView(context);
                        ImageLoader.getInstance().displayImage(message.getUrl_media(), view, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View loadedView) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View loadedView, Bitmap bit) {
                                File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
                                try {
                                    QeonUtils.copy(file, cacheDir);
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri contentUri = Uri.fromFile(cacheDir);
                                    mediaScanIntent.setData(contentUri);
                                    context.sendBroadcast(mediaScanIntent);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View loadedView) {
                            }
                        });
                    }
                    QeonUtils.popUpImageView(context, message.getUrl_media(), null);
                }
            });

            // Same NEW-picture copy as the own side: a file named with the current time, copied
            // from the disc-cache entry at this moment, and the media scan announced.
            if (message.getStatus() == QeonDaoUtil.MessageState.NEW) {
                File cacheDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), "Qpocket_"
                        + message.getFrom_user() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

                ImageView view = new ImageView(context);
                ImageLoader.getInstance().displayImage(message.getUrl_media(), view);
                File file = ImageLoader.getInstance().getDiscCache().get(message.getUrl_media());
                try {
                    QeonUtils.copy(file, cacheDir);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(cacheDir);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        else {
            // Same emoji conversion and first-match highlight as the own side.
            EmojiLibrary.get(context);
            Spannable messageSpan = EmojiLibrary.getTextWithSmiley(message.getMessage_content(), QeonChatApplication.getContext());
            BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor("#00ffe4"));   //select color for backgrund.
            if (!sFilter.equalsIgnoreCase("") && message.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())) {
                int start = message.getMessage_content().toLowerCase().indexOf(sFilter.toLowerCase().toString());
                int end = start + sFilter.length();
                messageSpan.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            }
            holder.othermessage.setText(messageSpan);
            holder.otherimage.setVisibility(View.GONE);
            holder.otherstamp.setVisibility(View.GONE);
            holder.otherloading.setVisibility(View.GONE);
            holder.othermessage.setVisibility(View.VISIBLE);
        }

        // The time label is set for every content kind and is empty when the message has no date.
        holder.othertime.setText(msgTime);
        return rowView;
    }

    @Override
    public int getPositionForSection(int section) {
        // The three SectionIndexer methods pass straight through to aIndexer, so the fast-scroll
        // sections always match the header rows that getView draws.
        return aIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return aIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return aIndexer.getSections();
    }

    /**
     * The same filter instance is reused, so its state lives in the adapter fields it writes.
     */
    public Filter getFilter() {
        if (mFilter == null) mFilter = new CustomFilter();
        return mFilter;
    }

    /**
     * Does not narrow the list. Worker-thread filtering returns the full list, and publishResults
     * on the UI thread records the matching rows and sets the highlight text instead of hiding
     * rows.
     */
    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Returns the current list reference unchanged as the result.
            results.values = items;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null or empty constraint clears the highlight text and the recorded matches.
            if (constraint != null && constraint.length() != 0) {
                positionSearch.clear();
                sFilter = constraint.toString();
                ArrayList<MessageEntity> iValues = new ArrayList<MessageEntity>();
                // Locks on the filter instance, not on items. The copy is then scanned for
                // matches.
                synchronized (this) {
                    iValues.addAll(items);
                }
                for (int i = 0; i < iValues.size(); i++) {
                    MessageEntity msg = iValues.get(i);
                    if (!sFilter.equalsIgnoreCase("") && msg.getMessage_content().toLowerCase().contains(sFilter.toLowerCase())) {
                        // indexOf returns the first element equal to msg; the stored position is
                        // that element's row, below the day headers that come before it.
                        int row = items.indexOf(msg) + 1;
                        while (row < getCount() - 1 && getItem(row) != msg) row++;
                        // Example: with day one holding items 0 to 2 at rows 1 to 3 and a header
                        // at row 4, item 4 starts the search at row 5, where getItem returns item
                        // 3. It moves to row 6, finds item 4 and stores 6. The loop stops at the
                        // last row at most.
                        positionSearch.add(row);
                    }
                }
            } else {
                sFilter = "";
                positionSearch.clear();
            }
            // Assigning the result reinstates the list reference returned by performFiltering.
            items = (ArrayList<MessageEntity>) results.values;
            if (items != null) {
                // The refresh redraws the rows so the new highlight text takes effect.
                notifyDataSetChanged();
            }
        }

    }

    /**
     * One holder per inflated row holds the views of all three layouts: header, self and other.
     * isSelf and isSection are written during binding.
     */
    static class ViewHolder {
        public RelativeLayout indexlayout;
        public RelativeLayout selflayout;
        public RelativeLayout otherlayout;

        public TextView index;

        public LinearLayout self_layout;
        public TextView selfmessage;
        public TextView selftime;
        public ImageView selfimage;
        public ImageView selfstamp;
        public ProgressBar selfloading;
        public ImageView selfprofpic;
        public ImageView selferror;
        public ImageView status;

        public TextView othername;
        public LinearLayout other_layout;
        public TextView othermessage;
        public TextView othertime;
        public ImageView otherimage;
        public ImageView otherstamp;
        public ProgressBar otherloading;
        public ImageView otherprofpic;

        public boolean isSelf;
        public boolean isSection;
    }

    /**
     * Decodes an image file in the background. The path comes from the ImageView's tag when the
     * task is created.
     */
    class SyncLoadImage extends AsyncTask<Object, Void, Bitmap> {
        private ImageView imv;
        private String path;

        public SyncLoadImage(ImageView imv) {
            this.imv = imv;
            // The view must already have a non-null tag when the task is constructed, or this line
            // throws.
            this.path = imv.getTag().toString();
        }


        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            File file = new File(path);
            // A missing file gives a null bitmap, and onPostExecute then hides the view.
            if (file.exists()) {
                bitmap = QeonUtils.decodeFile(file);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The result is applied only if the view's tag still equals the path, so a view
            // recycled for another path in the meantime is not overwritten.
            if (imv.getTag().toString().equals(path)) {
                if (result != null && imv != null) {
                    imv.setVisibility(View.VISIBLE);
                    imv.setImageBitmap(result);
                } else {
                    imv.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Shows a popup anchored to the error icon with resend and delete. Resend depends on the
     * content kind: a stamp or text is sent over the chat, and a picture is uploaded first.
     */
    public void ErrorAction(final ViewHolder holder, final MessageEntity message) {
        PopupMenu popup = new PopupMenu(context, holder.selferror);
        popup.getMenuInflater().inflate(R.menu.chat_error, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.resend) {
                    Message msg = new Message();
                    // A stamp is resent with its stamp id as the body and the stored message id as
                    // the packet ID. The row is marked SENT and saved only if sendMessage does not
                    // throw NotConnectedException.
                    if (message.getMessage_type() == QeonDaoUtil.ContentType.stamp) {
                        msg.setContentType(Message.ContentType.stamp);
                        msg.setBody(message.getStamp_id());
                        msg.setPacketID(message.getMessage_id());


                        if (QeonXMPPConnection.getConnection() != null && ((ChatActivity) context).getChat() != null) {
                            try {
                                ((ChatActivity) context).getChat().sendMessage(msg);
                                message.setStatus(QeonDaoUtil.MessageState.SENT);

                                MessageEntityManager.get(context).insertOrReplaceMessage(message);
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (message.getMessage_type() == QeonDaoUtil.ContentType.picture && message.getLocalpath_media() != null) {
                        // A picture with a local file is uploaded on a new thread. On success the
                        // returned URLs go to the activity's sendPicture with this packet, which
                        // reuses the message id.
                        msg.setPacketID(message.getMessage_id());
                        msg.setType(Message.Type.chat);
                        msg.setTimeStamp(message.getMessage_date().getTime());
                        msg.setContentType(Message.ContentType.picture);
                        final File file = new File(message.getLocalpath_media());
                        final Message mg = msg;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each attempt creates its own HttpClient, and the finally block
                                // shuts down its connection manager.
                                HttpClient httpClient = new DefaultHttpClient();
                                try {
                                    SharedPreferences sp = context.getApplication().getSharedPreferences("com.chat.hive.pref",
                                            Context.MODE_PRIVATE);
                                    // A missing preference counts as VERY_SLOW. A slow setting
                                    // only shows a toast on the UI thread; the upload still goes
                                    // ahead.
                                    String speed = sp.getString("pref_connection_speed", String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW));
                                    if (speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.VERY_SLOW)) || speed.equals(String.valueOf(QeonUtils.ConnectionSpeed.SLOW))) {
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "Your Connection Speed is too slow", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                    // QeonUtils.host builds the upload endpoint URL.
                                    HttpPost httpPost = new HttpPost(QeonUtils.host("https://upload.example/users/picture"));

                                    // Compresses from the file's own path first, so filePhoto has
                                    // a value even if the API 19 lookup below fails.
                                    ContentBody filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
                                    // On API 19 and above it tries to resolve the real path via
                                    // MediaStore from the part of the document id after the colon.
                                    // Any exception is swallowed, which keeps the body from the
                                    // first compression.
                                    if (Build.VERSION.SDK_INT >= 19) {
                                        try {
                                            String wholeID = DocumentsContract.getDocumentId(Uri.fromFile(file));
                                            // Split at colon, use second item in the array= id for image
                                            String id = wholeID.split(":")[1];
                                            String[] column = { MediaStore.Images.Media.DATA };
                                            // where id is equal to
                                            String sel = MediaStore.Images.Media._ID + "=?";
                                            Cursor cursor = context.getContentResolver().
                                                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                            column, sel, new String[] { id }, null);

                                            String filePath = "";
                                            int columnIndex = cursor.getColumnIndex(column[0]);
                                            if (cursor.moveToFirst()) {
                                                filePath = cursor.getString(columnIndex);
                                            }
                                            cursor.close();
                                            filePhoto = Utils.compressImageBeforeUpload(filePath, file.getName());
                                            if(filePhoto==null)
                                                filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        filePhoto = Utils.compressImageBeforeUpload(file.getPath(), file.getName());
                                    }
                                    MultipartEntity reqEntity = new MultipartEntity(
                                            HttpMultipartMode.BROWSER_COMPATIBLE);

                                    // If compression returned null, the request is sent without a
                                    // media part.
                                    if (filePhoto != null) {
                                        reqEntity.addPart("media", filePhoto);
                                    }

                                    // Each request carries the logged-in user's relog key and the
                                    // message's room id as form fields.
                                    reqEntity.addPart("relog_key", new StringBody(QeonChatApplication.getLoggedInUser().getRelogKey()));
                                    reqEntity.addPart("roomjid", new StringBody(message.getRoom_id()));

                                    httpPost.setEntity(reqEntity);
                                    HttpResponse httpResponse = httpClient.execute(httpPost);
                                    HttpEntity resEntity = httpResponse.getEntity();
                                    if (resEntity != null) {
                                        String responseStr = EntityUtils.toString(resEntity).trim();
                                        Logr.d(responseStr);
                                        JSONObject object = new JSONObject(responseStr);
                                        // Success is judged by the code field in the JSON body,
                                        // not by the HTTP status. Any other code reloads the
                                        // message by packet ID and saves it as FAILED; this thread
                                        // does not refresh the adapter.
                                        if (object.getInt("code") == 200) {
                                            JSONObject jsonData = object.getJSONObject("data");

                                            ((ChatActivity) context).sendPicture(mg, jsonData.getString("url_original"), jsonData.getString("url_thumb"));

                                        }
                                        else{
                                            MessageEntity m = MessageEntityManager.get(context).getMessageByMessageId(mg.getPacketID());
                                            m.setStatus(QeonDaoUtil.MessageState.FAILED);
                                            MessageEntityManager.get(context).insertOrReplaceMessage(m);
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
                                    httpClient.getConnectionManager().shutdown();
                                }
                            }
                        });
                        // The upload runs on its own, and notifyDataSetChanged below fires before
                        // it finishes.
                        thread.start();

                    } else {
                        // A text message is resent with the stored id as the packet ID. If a
                        // connection exists but no chat, a chat to the room id is created first.
                        msg.setContentType(Message.ContentType.text);
                        msg.setBody(message.getMessage_content());
                        msg.setPacketID(message.getMessage_id());

                        if (QeonXMPPConnection.getConnection() != null && ((ChatActivity) context).getChat() == null) {
                            ((ChatActivity) context).setChat(ChatManager.getInstanceFor(QeonChatActivity.getConnection()).createChat(message.getRoom_id(), null));

                        }
                        try {
                            // Sends only when a chat, the application connection and the network
                            // are all present. Otherwise the message is saved as FAILED without
                            // trying to send.
                            if (((ChatActivity) context).getChat() != null && QeonChatApplication.getConnection() != null && QeonUtils.isNetworkConnected(context)) {
                                ((ChatActivity) context).getChat().sendMessage(msg);
                                message.setStatus(QeonDaoUtil.MessageState.SENT);

                                MessageEntityManager.get(context).insertOrReplaceMessage(message);
                            } else {
                                message.setStatus(QeonDaoUtil.MessageState.FAILED);

                                MessageEntityManager.get(context).insertOrReplaceMessage(message);
                            }
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Redraws the rows so any status set above (SENT or FAILED) shows up. This
                    // runs for every resend branch.
                    notifyDataSetChanged();
                } else if (item.getItemId() == R.id.delete) {
                    // Deletes only the stored row. The adapter's list is not changed here and no
                    // refresh is triggered.
                    MessageEntityManager.get(context).deleteMessage(message);

                }

                // Returning true marks the menu click as handled.
                return true;
            }
        });
        popup.show();
    }
}
