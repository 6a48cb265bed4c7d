/*
 * Holds one chat user or contact and converts it to and from roster stanza items and an XML item
 * element. Identity is the jid alone: equals and hashCode compare only that field, so two entities
 * with different profile data but the same jid are treated as the same user. The two inner
 * AsyncTasks work on the shared localpath_photo and url_photo fields. The download task writes the
 * photo to a per-jid file and only then records that path in localpath_photo. The delete task
 * removes the file at that path.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.content.Context;
import android.os.AsyncTask;

import com.valrabex.chat.alpha.model.FileUpload;
import com.valrabex.chat.alpha.util.FileExternalStorageUtil;
import com.valrabex.chat.alpha.util.Logr;
import com.calmevio.qeon.packet.QeonRosterStanza;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

public class UserEntity extends UserEntityBase {

    public static enum Mode {
        chat, available, away, xa, dnd, invisible
    }

    /**
     * This enum is separate from QeonDaoUtil.RequestType, which is the type the stored
     * request_type integer decodes to in the base class.
     */
    public static enum RequestType {
        NONE,REQUEST_LINK,PENDING_LINK,REQUEST_UNLINK,FRIEND
    }

    /**
     * Exists only in memory. It is not passed through the constructors, so clone and entities
     * rebuilt by the DAO start with it null.
     */
    private FileUpload fileUpload;

    public UserEntity() {
    }

    public UserEntity(String jid) {
        super(jid);
    }

    public UserEntity(String fullname, String qeonid, Date birthdate, Integer gender, String url_photo, String localpath_photo,
                      String jid, Boolean isself, String user_id, String status, Integer request_type, Integer presence, String bio,
                      Boolean is_look, String city_id, String user_qash, String last_seen, String public_status, String lapak_user) {
        super(fullname, qeonid, birthdate, gender, url_photo, localpath_photo,
                jid, isself, user_id, status, request_type, presence, bio, is_look, city_id, user_qash,
                last_seen, public_status, lapak_user);
    }

    public FileUpload getFileUpload() {
        return fileUpload;
    }

    public void setFileUpload(FileUpload fileUpload) {
        this.fileUpload = fileUpload;
    }

    @Override
    public UserEntity clone() {
        // Copies every persisted field through the full constructor, passing the raw integer
        // request type and presence rather than the cached enums. The copy decodes those lazily on
        // first use, and its fileUpload is null.
        UserEntity c = new UserEntity(fullname, qeonid, birthdate, gender, url_photo, localpath_photo,
                jid, isself, user_id, status, __request_type, __presence, bio, is_look, city_id, user_qash,
                last_seen, public_status, lapak_user);
        return c;
    }


    @Override
    public boolean equals(Object o) {
        // The instanceof check also returns false for null. Two entities whose jids are both null
        // compare equal.
        if (!(o instanceof UserEntity)) return false;
        UserEntity u = (UserEntity) o;
        return jid == null ? u.getJid() == null : jid.equals(u.getJid());
    }

    @Override
    public int hashCode() {
        // Uses the same jid-only rule as equals, so a jid change moves an entity to a different
        // hash bucket while it sits in a hash-based collection.
        return jid == null ? 0 : jid.hashCode();
    }

    /**
     * The jid is passed to the Item constructor and also set explicitly. Fields that are null here
     * pass straight through to the item setters.
     */
    public static QeonRosterStanza.Item toRosterItem(UserEntity contact) {
        final QeonRosterStanza.Item entry = new QeonRosterStanza.Item(contact.getJid());
        entry.setJID(contact.getJid());
        entry.setFullName(contact.getFullname());
        entry.setQeonid(contact.getQeonid());
        entry.setPhoto(contact.getUrl_photo());
        entry.setBio(contact.getBio());
        entry.setCity(contact.getCity_id());
        entry.setQash(contact.getUser_qash());
        entry.setLapak(contact.getLapak_user());
        // Boolean.toString gives "true" or "false". fromRosterItem reads these back with
        // parseBoolean.
        if (contact.getIs_look() != null)
            entry.setIs_verified(contact.getIs_look().toString());
        // The stored gender is an ordinal of QeonDaoUtil.Gender. The MALE ordinal maps to "male"
        // and the FEMALE ordinal to "female", and any other number sets null.
        if (contact.getGender() != null)
            entry.setGender(contact.getGender() == QeonDaoUtil.Gender.MALE.ordinal() ? "male" :
                    (contact.getGender() == QeonDaoUtil.Gender.FEMALE.ordinal() ? "female" : null));

        return entry;
    }

    /**
     * Builds a fresh entity, so fields the item does not carry, such as request type, presence and
     * localpath_photo, stay null. updateNotNull can then merge it into a stored entity without
     * wiping those fields.
     */
    public static UserEntity fromRosterItem(QeonRosterStanza.Item item) {
        UserEntity user = new UserEntity();
        user.setJid(item.getJID());
        user.setFullname(item.getFullName());
        user.setQeonid(item.getQeonid());
        user.setUrl_photo(item.getPhoto());
        user.setBio(item.getBio());
        user.setCity_id(item.getCity());
        user.setUser_qash(item.getQash());
        user.setLapak_user(item.getLapak());
        if (item.getIs_verified() != null) {
            // parseBoolean returns true only for "true" in any letter case, so any other non-null
            // text stores false.
            user.setIs_look(Boolean.parseBoolean(item.getIs_verified()));
        }
        if (item.getGender() != null) {
            // Only the exact string "male" gives MALE. Any other non-null gender string is stored
            // as the FEMALE ordinal.
            user.setGender("male".equals(item.getGender()) ? QeonDaoUtil.Gender.MALE.ordinal() : QeonDaoUtil.Gender.FEMALE.ordinal());
        }
        return user;
    }

    /**
     * Emits a self-closing item element with one attribute for each non-null field among jid,
     * fullname, photo, qeonid, bio (written as "about"), city_id and lapak_user. For example, an
     * entity with only jid set yields an item element with just the jid attribute.
     */
    public String toXML() {

        StringBuilder buf = new StringBuilder();

        buf.append("<item");

        if (jid != null) {
            buf.append(" jid=\"").append(jid).append("\"");
        }
        if (fullname != null) {
            buf.append(" fullname=\"").append(StringUtils.escapeForXML(fullname)).append("\"");
        }
        if (url_photo != null) {
            buf.append(" photo=\"").append(StringUtils.escapeForXML(url_photo)).append("\"");
        }
        if (qeonid != null) {
            buf.append(" qeonid=\"").append(StringUtils.escapeForXML(qeonid)).append("\"");
        }

        if (bio != null) {
            buf.append(" about=\"").append(StringUtils.escapeForXML(bio)).append("\"");
        }
        if (city_id != null) {
            buf.append(" city_id=\"").append(StringUtils.escapeForXML(city_id)).append("\"");
        }
        if (lapak_user != null) {
            buf.append(" lapak=\"").append(StringUtils.escapeForXML(lapak_user)).append("\"");
        }

        buf.append("/>");
        return buf.toString();
    }

    private class DeleteProfilePictureTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Logr.d("delete prof pic"+localpath_photo);
                // When localpath_photo is null the File constructor throws, and the catch below
                // only logs the message.
                File file = new File(localpath_photo);
                file.delete();
            } catch (Exception e) {
                Logr.d("DeleteProfilePictureTask " + e.getMessage());
            }
            return null;
        }
    }

    private class DownloadProfilePictureTask extends AsyncTask<Context, Void, Void> {

        private final String prefixName = "profile_image_";

        private String getLocalPath(String url) {
            // Gives one file per jid, named with the prefix inside the profile picture folder, so
            // a later download for the same user targets the same path.
            return FileExternalStorageUtil.getExternalFolder(FileExternalStorageUtil.PROFILE_PICTURE_FOLDER) + prefixName + jid;
        }

        private void download(String url, String localpath, Context context) throws Exception {
            Logr.d("zxc","" + Thread.currentThread().getName());
            FileOutputStream fos = null;
            HttpURLConnection ucon = null;
            InputStream is = null;
            // The body is streamed into a sibling ".tmp" file and renamed only after it is
            // complete, so the final path never holds a partly written image.
            File tmp = new File(localpath + ".tmp");
            try {
                URL Url = new URL(url);
                ucon = (HttpURLConnection) Url.openConnection();
                ucon.setDoInput(true);
                ucon.connect();

                is = ucon.getInputStream();
                fos = new FileOutputStream(tmp);
                int n;
                byte[] byteBuff = new byte[4096];
                // Copies in 4096-byte chunks until read reports end of stream.
                while ((n = is.read(byteBuff)) > 0) {
                    fos.write(byteBuff, 0, n);
                }
                // The stream is closed and nulled before the rename so the bytes are flushed, and
                // so the finally block does not close it a second time.
                fos.close();
                fos = null;
                // A failed rename throws, so downloadPicture skips updating localpath_photo.
                if (!tmp.renameTo(new File(localpath))) {
                    throw new IOException("rename failed: " + localpath);
                }
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (IOException ignored) { }
                }
                if (ucon != null) {
                    ucon.disconnect();
                }
                // Runs on success and on failure. After a successful rename the ".tmp" file no
                // longer exists, and the delete has nothing to remove.
                tmp.delete();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {
            // Lowers the worker thread's priority so the image download competes less with other
            // work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            // With no Context argument nothing is downloaded.
            if (params.length > 0) {
                downloadPicture(params[0]);
            }
            return null;
        }

        public void downloadPicture(Context context) {

            try {

                // A null or empty photo URL leaves localpath_photo untouched.
                if (url_photo != null && !"".equals(url_photo)) {
                    String localpath = getLocalPath(prefixName);

                    download(url_photo, localpath, context);
                    // Set only when download returned normally. Any exception goes to the catch,
                    // and the previous path is kept.
                    localpath_photo = localpath;
                }

            } catch (Exception e) {
                Logr.w("ContactInfo.DownloadProfilePictureTask", "Error at getting profile : " + e.getMessage());
            }

        }

    }
}
