/*
 * Holds one chat message (its sender, text, media addresses, delivery state and timestamps) and
 * moves it between Android components and local storage. writeToParcel and the Parcel constructor
 * read and write the same fields in the same fixed order, because a Parcel is read back by
 * position. setState lets the delivery state only move forward, while update merges the non-null
 * fields of another copy into this one. The put*ToLocal methods fetch remote media into per-type
 * external folders under the names in localMediaURL and thumbLocalMediaURL and set the shared
 * downloaded flag on success; delMediaInLocal removes those files and clears the flag.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.MessageState;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Serves as its own Comparator: compare looks only at the two arguments' dates, never at this
 * instance's fields.
 */
public class ChatModel implements Serializable, Parcelable, Comparator<ChatModel> {
  private static final long serialVersionUID = 5438616965982777471L;

  private String messageID;
  private String groupID;
  private String roomJID;
  private ContactInfo user;
  private CharSequence message;
  private CharSequence title;
  private String mediaURL;
  private String thumbMediaURL;
  private String localMediaURL;
  private String thumbLocalMediaURL;
  private String linkURL;
  private String contactUsername;
  private String deviceName;

  private Stamp stamp;
  private boolean self;
  private boolean attention = false;
  private ChatRoom.Type type;
  private Date date;
  private Message.ContentType contentType = Message.ContentType.text;
  private boolean newMessage = false;
  /**
   * Written by the background threads that putImageToLocal and putVideoToLocal start and read
   * through isDownloaded from other threads; volatile makes the finished download's write visible
   * to those readers.
   */
  private volatile boolean downloaded = false;
  /**
   * A model built by getInstance or the (id, user) constructor starts as SENT and with text
   * content until set otherwise.
   */
  private MessageState state = MessageState.SENT;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here must match the Parcel constructor exactly: messageID, roomJID, user, message,
    // title, the five URL and name strings, deviceName, stamp, the two booleans, type,
    // contentType, date, newMessage, state, and groupID last. Adding a field means adding it at
    // the same position on both sides.
    dest.writeString(messageID);
    dest.writeString(roomJID);
    dest.writeParcelable(user, flags);
    String bufferMessage = null;
    String bufferTitle = null;
    // Only the plain text is kept: any spans on message or title, such as those built by
    // setMessage, are dropped when written.
    if (message != null) {
      bufferMessage = message.toString();
    }
    if (title != null) {
      bufferTitle = title.toString();
    }
    dest.writeString(bufferMessage);
    dest.writeString(bufferTitle);
    dest.writeString(mediaURL);
    dest.writeString(thumbMediaURL);
    dest.writeString(localMediaURL);
    dest.writeString(thumbLocalMediaURL);
    dest.writeString(linkURL);
    dest.writeString(contactUsername);
    dest.writeString(deviceName);

    dest.writeParcelable(stamp, flags);
    // Booleans go out as 1 or 0 and are read back by comparing with 1.
    dest.writeInt(self ? 1 : 0);
    dest.writeInt(attention ? 1 : 0);

    String bufferString = null;
    // Enums are written by name, with a null field written as a null string so the reader can tell
    // it apart.
    if (type != null) bufferString = type.toString();
    dest.writeString(bufferString);

    bufferString = null;
    if (contentType != null) bufferString = contentType.toString();
    dest.writeString(bufferString);

    dest.writeSerializable(date);

    dest.writeInt(newMessage ? 1 : 0);

    bufferString = null;
    if (state != null) bufferString = state.toString();
    dest.writeString(bufferString);

    dest.writeString(groupID);
  }

  /**
   * Android rebuilds instances from a Parcel through this creator, which hands the Parcel to the
   * reading constructor.
   */
  public static final Parcelable.Creator<ChatModel> CREATOR
          = new Parcelable.Creator<ChatModel>() {
    public ChatModel createFromParcel(Parcel in) {
      return new ChatModel(in);
    }

    public ChatModel[] newArray(int size) {
      return new ChatModel[size];
    }
  };

  /**
   * Gives callers an empty model through the private constructor, with every field at its declared
   * default.
   */
  public static ChatModel getInstance() {
    return new ChatModel();
  }

  /**
   * empty constructor
   *
   */
  private ChatModel() {
  }

  /**
   * A null message or title comes back as an empty string, not null, and the text is stored as
   * read, without passing through setMessage, so it carries no spans.
   */
  public ChatModel(Parcel in) {
    messageID = in.readString();
    roomJID = in.readString();
    user = in.readParcelable(ContactInfo.class.getClassLoader());
    String bufferMessage = in.readString();
    message = bufferMessage == null ? "" : bufferMessage;
    String bufferTitle = in.readString();
    title = bufferTitle == null ? "" : bufferTitle;
    mediaURL = in.readString();
    thumbMediaURL = in.readString();
    localMediaURL = in.readString();
    thumbLocalMediaURL = in.readString();
    linkURL = in.readString();
    contactUsername = in.readString();
    deviceName = in.readString();

    stamp = in.readParcelable(Stamp.class.getClassLoader());
    self = in.readInt() == 1;
    attention = in.readInt() == 1;
    // State must have been non-null when written, because valueOf of a null name throws. A null
    // type comes back as null.
    String bufferType = in.readString();
    type = bufferType == null ? null : ChatRoom.Type.valueOf(bufferType);
    contentType = Message.ContentType.fromString(in.readString());
    date = (java.util.Date) in.readSerializable();
    newMessage = in.readInt() == 1;
    state = MessageState.valueOf(in.readString());
    groupID = in.readString();
  }

  /**
   * Every field other than the ID and sender keeps its declared default.
   */
  public ChatModel(String id, ContactInfo user) {
    this.messageID = id;
    this.user = user;
  }

  public String getRoomJID() {
    return roomJID;
  }

  public void setRoomJID(String roomJID) {
    this.roomJID = roomJID;
  }

  public ContactInfo getUser() {
    return user;
  }

  public void setUser(ContactInfo user) {
    this.user = user;
  }

  public CharSequence getMessage() {
    return message;
  }

  /**
   * message must be non-null, since toString is called on it. EmojiLibrary.get runs first with the
   * application context, then getTextWithSmiley builds a Spannable. That Spannable, not the
   * argument, becomes what getMessage returns.
   */
  public void setMessage(CharSequence message) {
    EmojiLibrary.get(QeonChatApplication.getContext());
    Spannable messageSpan = EmojiLibrary.getTextWithSmiley(message.toString(), QeonChatApplication.getContext());
    this.message = messageSpan;
  }

  public boolean isSelf() {
    return self;
  }

  public void setSelf(boolean self) {
    this.self = self;
  }

  public MessageState getState() {
    return state;
  }

  /**
   * States only move forward. NEW and SENT are ignored once the message is DELIVERED or READ,
   * DELIVERED is ignored once it is READ, and READ and FAILED always apply. For example, a READ
   * message given DELIVERED stays READ, but a FAILED one given SENT becomes SENT. Any other value
   * leaves the state as is, and a null argument throws in the switch.
   */
  public void setState(MessageState state) {
    switch (state) {
      case NEW:
      case SENT:
        if (this.state != MessageState.DELIVERED && this.state != MessageState.READ) {
          this.state = state;
        }
        break;
      case DELIVERED:
        if (this.state != MessageState.READ) this.state = state;
        break;
      case READ:
      case FAILED:
        this.state = state;
        break;
      default:
        break;
    }
  }

  public String getMessageID() {
    return messageID;
  }

  public void setMessageID(String messageID) {
    this.messageID = messageID;
  }

  @Override
  public boolean equals(Object object) {
    boolean b = false;

    if (object instanceof ChatModel && object != null) {
      ChatModel obj = (ChatModel)object;
      // Messages are told apart by their IDs; the date matches only where one has no ID.
      if(obj.getMessageID() != null && messageID != null ? obj.getMessageID().equals(messageID)
              : (obj.getDate() != null && obj.getDate().equals(date)) ) {
        b = true;
      }
    }

    return b;
  }

  public ChatRoom.Type getType() {
    return type;
  }

  public void setType(ChatRoom.Type type) {
    this.type = type;
  }

  /**
   * With no group flag, a groupchat message maps to CONFERENCE, not GROUP.
   */
  public void setType(Message.Type type) {
    setType(type, false);
  }

  /**
   * chat maps to CHAT, groupchat to GROUP or CONFERENCE by isGroup, and favourite and
   * favourite_response to FAVOURITE. Any other type falls back to CHAT, and a null type throws in
   * the switch.
   */
  public void setType(Message.Type type, boolean isGroup) {
    switch (type) {
      case chat:
        this.type = ChatRoom.Type.CHAT;
        break;
      case groupchat:
        this.type = isGroup ? ChatRoom.Type.GROUP : ChatRoom.Type.CONFERENCE;
        break;
      case favourite:
      case favourite_response:
        this.type = ChatRoom.Type.FAVOURITE;
        break;
      default:
        this.type = ChatRoom.Type.CHAT;
        break;
    }
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  /**
   * Formats the time in the default locale's short style. A null date makes format throw, and the
   * empty catch then leaves the result as "".
   */
  public String getMsgTime() {
    String result = "";

    try {
      result = DateFormat.getTimeInstance(DateFormat.SHORT).format(this.date);
    } catch (Exception e) {
    }

    return result;
  }

  public boolean isNewMessage() {
    return newMessage;
  }

  public void setNewMessage(boolean newMessage) {
    this.newMessage = newMessage;
  }

  public Message.ContentType getContentType() {
    return contentType;
  }

  public void setContentType(Message.ContentType contentType) {
    this.contentType = contentType;
  }

  public String getMediaURL() {
    return mediaURL;
  }

  public void setMediaURL(String imageURL) {
    this.mediaURL = imageURL;
  }

  public CharSequence getTitle() {
    return title;
  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }

  public String getLinkURL() {
    return linkURL;
  }

  public void setLinkURL(String linkURL) {
    this.linkURL = linkURL;
  }

  public String getContactUsername() {
    return contactUsername;
  }

  public void setContactUsername(String contactUsername) {
    this.contactUsername = contactUsername;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public Stamp getStamp() {
    return stamp;
  }

  public void setStamp(Stamp stamp) {
    this.stamp = stamp;
  }

  public String getLocalMediaURL() {
    return localMediaURL;
  }

  public void setLocalMediaURL(String localImageURL) {
    this.localMediaURL = localImageURL;
  }

  public String getThumbMediaURL() {
    return thumbMediaURL;
  }

  public void setThumbMediaURL(String thumbImageURL) {
    this.thumbMediaURL = thumbImageURL;
  }

  public String getThumbLocalMediaURL() {
    return thumbLocalMediaURL;
  }

  public void setThumbLocalMediaURL(String thumbLocalImageURL) {
    this.thumbLocalMediaURL = thumbLocalImageURL;
  }

  /**
   * Returns at once and does the work on a new thread. First it downloads mediaURL, re-encodes it
   * and writes it into the image folder under localMediaURL. Then it does the same for the
   * thumbnail into the Thumbnail folder. Callers learn that the work has ended only through
   * isDownloaded.
   */
  public void putImageToLocal(Context context) {
    Thread mThread = new Thread(new Runnable() {

      @Override
      public void run() {
        boolean error = false;
        // A null or empty URL skips this step without counting as an error.
        if (mediaURL != null && !"".equals(mediaURL)) {
          try {
            Bitmap bi = QeonUtils.getImageFromUrl(mediaURL);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The image is stored as JPEG at quality 50, whatever format the server sent.
            bi.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            byte[] bitmapdata = bos.toByteArray();

            // localMediaURL is a name relative to the folder. A null name throws here, and
            // fileInFolder rejects one that resolves outside it; either case is caught below as an
            // error.
            File imageFile = fileInFolder(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER), localMediaURL);
            // The stream is opened without append, so any existing file of that name is replaced
            // by these bytes.
            FileOutputStream fos = new FileOutputStream(imageFile, false);
            try {
              fos.write(bitmapdata);
            } finally {
              fos.close();
            }
          } catch (Exception e) {
            error = true;
            Logr.e("ChatModel.putImageToLocal", "Image URL Error : " + e.getMessage());
          }
        }

        if (thumbMediaURL != null && !"".equals(thumbMediaURL)) {
          try {
            Bitmap bitmapThumb = QeonUtils.getImageFromUrl(thumbMediaURL);
            ByteArrayOutputStream bosThumb = new ByteArrayOutputStream();

            bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 50, bosThumb);
            byte[] bitmapdataThumb = bosThumb.toByteArray();

            File imageFile = fileInFolder(FileExternalStorageUtil.getExternalFolder("Thumbnail"), thumbLocalMediaURL);
            FileOutputStream fos = new FileOutputStream(imageFile, false);
            fos.write(bitmapdataThumb);
            fos.close();
          } catch (Exception ex) {
            error = true;
            Logr.e("ChatModel.putImageToLocal", "Thumb Image URL Error "+ex.getMessage());
          }
        }

        // Both steps share one error flag. If either fails, downloaded stays false, though the
        // other step's file may already be on disk. With both URLs empty, neither step runs and
        // downloaded becomes true.
        if (!error) downloaded = true;
      }
    });
    mThread.start();
  }

  /**
   * Both paths are made canonical, which resolves ".." and links, before the prefix test. Example:
   * folder /sd/Images with name ../x.jpg gives /sd/x.jpg, which does not start with /sd/Images/
   * and is rejected. The added separator also rejects a sibling such as /sd/Images2/a, and an
   * empty name or "." resolves to the folder itself and fails too.
   */
  private static File fileInFolder(String folder, String name) throws IOException {
    File base = new File(folder).getCanonicalFile();
    File file = new File(folder, name).getCanonicalFile();
    if (!file.getPath().startsWith(base.getPath() + File.separator)) {
      throw new IOException("Invalid file name: " + name);
    }
    return file;
  }

  /**
   * Like putImageToLocal, but the main file is copied byte for byte into the video folder rather
   * than decoded and re-encoded. The thumbnail is still handled as a JPEG image.
   */
  public void putVideoToLocal(Context context) {
    Thread mThread = new Thread(new Runnable() {

      @Override
      public void run() {
        boolean error = false;
        if (mediaURL != null && !"".equals(mediaURL)) {
          try {
            URL srcUrl = new URL(mediaURL);

            URLConnection urlConnection = srcUrl.openConnection();
            // Connecting here means an unreachable source throws before the destination file is
            // opened.
            urlConnection.connect();

            File dstDirVideo = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.VIDEO_FOLDER));
            File dstFile = fileInFolder(dstDirVideo.getPath(), localMediaURL);

            BufferedInputStream bufInstream = new BufferedInputStream(srcUrl.openStream());
            try {
              BufferedOutputStream bufOutStream = new BufferedOutputStream(
                      new FileOutputStream(dstFile));
              try {
                Logr.d("zxc", "putVideoToLocal : " + localMediaURL);

                byte[] bufByte = new byte[1024];
                int inByte;
                // Copies in 1 KB chunks until the stream reports its end.
                while ((inByte = bufInstream.read(bufByte)) > 0) {
                  bufOutStream.write(bufByte, 0, inByte);
                }
              } finally {
                // Closing in finally releases the file even when the copy fails midway, which can
                // leave a partial file under localMediaURL.
                bufOutStream.close();
              }
            } finally {
              bufInstream.close();
            }

            Logr.d("zxc", "putVideoToLocal : finish " + localMediaURL);
          } catch (Exception e) {
            error = true;
            Logr.e("ChatModel.putVideoToLocal", "Video URL Error : " + e.getMessage());
          }
        }

        if (thumbMediaURL != null && !"".equals(thumbMediaURL)) {
          try {
            Bitmap bitmapThumb = QeonUtils.getImageFromUrl(thumbMediaURL);
            ByteArrayOutputStream bosThumb = new ByteArrayOutputStream();

            bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 50, bosThumb);
            byte[] bitmapdataThumb = bosThumb.toByteArray();

            File imageFile = fileInFolder(FileExternalStorageUtil.getExternalFolder("Thumbnail"), thumbLocalMediaURL);
            FileOutputStream fos = new FileOutputStream(imageFile, false);
            fos.write(bitmapdataThumb);
            fos.close();
          } catch (Exception ex) {
            error = true;
            Logr.e("ChatModel.putImageToLocal", "Thumb Image URL Error "+ex.getMessage());
          }
        }

        if (!error) downloaded = true;
      }
    });
    mThread.start();
  }

  /**
   * Unlike the image and video methods, this runs on the calling thread and blocks it until the
   * download ends. It handles no thumbnail, and it sets downloaded only after the whole stream has
   * been copied. A failure is only logged and leaves the flag as it was.
   */
  public void putSoundToLocal(Context context) {
    if (mediaURL != null && !"".equals(mediaURL)) {
      try {
        URL srcUrl = new URL(mediaURL);

        URLConnection urlConnection = srcUrl.openConnection();
        urlConnection.connect();

        File dstDirVideo = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.VOICE_FOLDER));
        File dstFile = fileInFolder(dstDirVideo.getPath(), localMediaURL);

        BufferedInputStream bufInstream = new BufferedInputStream(srcUrl.openStream());
        try {
          BufferedOutputStream bufOutStream = new BufferedOutputStream(
                  new FileOutputStream(dstFile));
          try {
            byte[] bufByte = new byte[1024];
            int inByte;
            while ((inByte = bufInstream.read(bufByte)) > 0) {
              bufOutStream.write(bufByte, 0, inByte);
            }
          } finally {
            bufOutStream.close();
          }
        } finally {
          bufInstream.close();
        }

        downloaded = true;

      } catch (Exception e) {
        Logr.e("ChatModel.putVideoToLocal", "Sound URL Error : " + e.getMessage());
      }
    }
  }

  public void delMediaInLocal(Context context) {
    if (localMediaURL != null && !"".equals(localMediaURL)) {
      try {
        File dstDir = null;
        // The folder is chosen by contentType. For any type other than picture, video or voice,
        // dstDir stays null, the next line throws, and the catch logs it. The thumbnail step still
        // runs.
        if (contentType == Message.ContentType.picture) {
          dstDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.IMAGE_FOLDER));
        } else if (contentType == Message.ContentType.video) {
          dstDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.VIDEO_FOLDER));
        } else if (contentType == Message.ContentType.voice) {
          dstDir = new File(FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.VOICE_FOLDER));
        }
        File file = fileInFolder(dstDir.getAbsolutePath(), localMediaURL);
        file.delete();
      } catch (Exception e) {
        Logr.e("ChatModel.delImageInLocal", "Video URL Error : " + e.getMessage());
      }
    }

    if (thumbLocalMediaURL != null && !"".equals(thumbLocalMediaURL)) {
      try {
        File file = fileInFolder(FileExternalStorageUtil.getExternalFolder("Thumbnail"), thumbLocalMediaURL);
        file.delete();
      } catch (Exception ex) {
        Logr.e("ChatModel.delImageInLocal", "Thumb Image URL Error "+ex.getMessage());
      }
    }

    // The flag is cleared even when either delete failed or was skipped.
    downloaded = false;
  }

  /**
   * Each merged field takes the other copy's value unless that value is null. messageID, roomJID,
   * user, deviceName, type, contentType, self, attention, newMessage and downloaded are never
   * touched. state is assigned directly, bypassing setState's ordering, so a READ message can go
   * back to SENT here. message is taken as is, without setMessage's conversion.
   */
  public void update(ChatModel chatModel) {
    this.message = (chatModel.getMessage() != null) ? chatModel.getMessage() : this.message;
    this.title = (chatModel.getTitle() != null) ? chatModel.getTitle() : this.title;
    this.mediaURL = (chatModel.getMediaURL() != null) ? chatModel.getMediaURL() : this.mediaURL;
    this.thumbMediaURL = (chatModel.getThumbMediaURL() != null) ? chatModel.getThumbMediaURL() : this.thumbMediaURL;
    this.localMediaURL = (chatModel.getLocalMediaURL() != null)? chatModel.getLocalMediaURL() : this.localMediaURL;
    this.thumbLocalMediaURL = (chatModel.getThumbLocalMediaURL() != null) ? chatModel.getThumbLocalMediaURL() : this.thumbLocalMediaURL;
    this.linkURL = (chatModel.getLinkURL() != null) ? chatModel.getLinkURL() : this.linkURL;
    this.contactUsername = (chatModel.getContactUsername() != null) ? chatModel.getContactUsername() : this.contactUsername;
    this.stamp = (chatModel.getStamp() != null) ? chatModel.getStamp() : this.stamp;
    this.date = (chatModel.getDate() != null) ? chatModel.getDate() : this.date;
    this.state = (chatModel.getState() != null) ? chatModel.getState() : this.state;
    this.groupID = (chatModel.getGroupID() != null) ? chatModel.getGroupID() : this.groupID;
  }

  public boolean isAttention() {
    return attention;
  }

  public void setAttention(boolean attention) {
    this.attention = attention;
  }

  /**
   * Earlier dates sort first, and a null date sorts after any real one. Example: lhs null and rhs
   * set gives 1; lhs set and rhs null gives -1; both null gives 0.
   */
  @Override
  public int compare(ChatModel lhs, ChatModel rhs) {
    int result = -1;

    if (lhs.getDate() == null || rhs.getDate() == null) {
      result = (lhs.getDate() == null) ? (rhs.getDate() == null) ? 0 : 1 : -1;
    } else {
      result = (lhs.getDate().before(rhs.getDate())) ? -1 : (lhs.getDate().after(rhs.getDate())) ? 1 : 0;
    }

    return result;
  }

  public String getGroupID() {
    return groupID;
  }

  public void setGroupID(String groupID) {
    this.groupID = groupID;
  }

  public boolean isDownloaded() {
    return downloaded;
  }

  public void setDownloaded(boolean downloaded) {
    this.downloaded = downloaded;
  }

  /**
   * Builds "full name(dd-MM-yyyy HH:mm) : " followed by the message text, the title, the stamp's
   * name or a fixed bracketed label, depending on contentType. A content type not listed adds
   * nothing after the colon. user must be non-null, and so must stamp for stamp content. A null
   * text message is appended as the word null.
   */
  public String getExportedMessage() {
    String result = "";

    // A missing date leaves empty brackets rather than failing.
    String stringDate = (date == null) ? "" : new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
    result += user.getFullName();
    result += "(" + stringDate + ") : ";

    switch (contentType) {
      case text:
        result += message;
        break;
      case picture:
        result += "(Gambar)";
        break;
      case voice:
        result += "(Suara)";
        break;
      case video:
        result += "(Video)";
        break;
      case location:
        result += "(Lokasi)";
        break;
      case contact:
        result += "(Kontak)";
        break;
      case article:
        result += title;
        break;
      case stamp:
        result += stamp.getName();
        break;
    }

    return result;
  }
}
