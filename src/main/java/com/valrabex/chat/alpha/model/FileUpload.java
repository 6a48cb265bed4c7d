/*
 * Holds one outgoing file as a Base64 string and hands it out in fixed 32 KB slices. It tracks the
 * slice index, the slice count, a cancel flag and the room and message the file belongs to. The
 * object can move between Android components as a Parcelable or be serialized, and the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Separate helpers
 * write either the decoded bytes or caller-supplied bytes to a named file in an external temp
 * folder, and delete that file again.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrabex.chat.alpha.util.Base64;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;

public class FileUpload implements Serializable, Parcelable {

    private static final long serialVersionUID = 1208046366292941845L;
    /**
     * Slice length counts Base64 characters, not raw bytes. It is declared long so the offset
     * products in getNextBatch are computed in long arithmetic.
     */
    public static final long sizePerBatch = 32 * 1024; //32 Kilo bytes

    private String sid;
    private int maxBatch = 1;
    private int batch = 0;
    private String fileBase64;
    private String fileLocalName;
    private long fileSize;

    private String roomID;
    private String messageID;

    private boolean cancel;

    private Uri uri;

    private Message.ContentType contentType = Message.ContentType.picture;

    public FileUpload(Parcel in) {
        this.sid = in.readString();
        this.maxBatch = in.readInt();
        this.batch = in.readInt();
        this.fileBase64 = in.readString();
        this.fileLocalName = in.readString();
        this.fileSize = in.readLong();
        this.roomID = in.readString();
        this.messageID = in.readString();
        // The boolean travels as an int: 1 reads as true and any other value as false, matching
        // writeToParcel.
        this.cancel = in.readInt() == 1;
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.contentType = Message.ContentType.fromString(in.readString());
    }

    public FileUpload(String sid) {
        this.sid = sid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sid);
        dest.writeInt(this.maxBatch);
        dest.writeInt(this.batch);
        dest.writeString(this.fileBase64);
        dest.writeString(this.fileLocalName);
        dest.writeLong(this.fileSize);
        dest.writeString(this.roomID);
        dest.writeString(this.messageID);
        dest.writeInt(this.cancel ? 1 : 0);
        dest.writeParcelable(this.uri, flags);
        // A null content type is still written, as a null string, so that the slot count stays the
        // same on the read side.
        dest.writeString(this.contentType != null ? this.contentType.toString() : null);
    }

    public static final Parcelable.Creator<FileUpload> CREATOR = new Parcelable.Creator<FileUpload>() {
        public FileUpload createFromParcel(Parcel in) {
            return new FileUpload(in);
        }

        public FileUpload[] newArray(int size) {
            return new FileUpload[size];
        }
    };

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getMaxBatch() {
        return maxBatch;
    }

    public void setMaxBatch(int maxBatch) {
        this.maxBatch = maxBatch;
    }

    public int getBatch() {
        return batch;
    }

    public void setBatch(int batch) {
        this.batch = batch;
    }

    public String getFileBase64() {
        return fileBase64;
    }

    public void setFileBase64(String fileBase64) {
        this.fileBase64 = fileBase64;
    }

    public String getFileLocalName() {
        return fileLocalName;
    }

    public void setFileLocalName(String fileLocalName) {
        this.fileLocalName = fileLocalName;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Returns slice number batch of fileBase64: a full sizePerBatch slice if it fits, otherwise
     * the rest of the string. With a 70000-character string, batch 0 gives 0..32768 and batch 1
     * gives 32768..65536. Batch 2 gives 65536..70000, a 4464-character tail, because 98304 exceeds
     * 70000. fileBase64 must be set and batch must start a slice inside the string, or substring
     * throws.
     */
    public String getNextBatch() {
        return (((batch + 1) * sizePerBatch) <= fileBase64.length()) ? fileBase64.substring((int) (batch * sizePerBatch), (int) ((batch + 1) * sizePerBatch)) : fileBase64.substring((int) (batch * sizePerBatch), fileBase64.length());
    }

    public void putFileToExternalLocal(Context context) {
        try {
            // The whole stored Base64 string is decoded at once, so the string and the full byte
            // array are held together.
            byte[] fileBytes = Base64.decode(this.fileBase64);
            // Creates or overwrites fileLocalName inside the folder that getExternalFolder returns
            // for ".Temp". The finally block closes the stream even when the write fails.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(FileExternalStorageUtil.getExternalFolder(".Temp"), fileLocalName)));
            try {
                bos.write(fileBytes);
            } finally {
                bos.close();
            }
        } catch (Exception e) {
            // Any failure, from decoding to writing, is only logged, so the caller gets no sign
            // that the file was not written.
            Logr.e("FileUpload.putFileToExternalLocal", "" + e.getMessage());
        }
    }

    /**
     * Same as the other overload, but writes the given bytes directly and skips the Base64 decode.
     */
    public void putFileToExternalLocal(Context context, byte[] fileBytes) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(FileExternalStorageUtil.getExternalFolder(".Temp"), fileLocalName)));
            try {
                bos.write(fileBytes);
            } finally {
                bos.close();
            }
        } catch (Exception e) {
            Logr.e("FileUpload.putFileToExternalLocal", "" + e.getMessage());
        }
    }

    public void delFileExternalLocal(Context context) {
        try {
            File dir = new File(FileExternalStorageUtil.getExternalFolder(".Temp"));
            File file = new File(dir, fileLocalName);
            // The boolean from delete is ignored, so a missing file ends quietly. The catch only
            // sees exceptions thrown while the path is built.
            file.delete();
        } catch (Exception e) {
            Logr.w("FileUpload.delFileExternalLocal", "File not Found");
        }
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public Message.ContentType getContentType() {
        return contentType;
    }

    public void setContentType(Message.ContentType contentType) {
        this.contentType = contentType;
    }
}
