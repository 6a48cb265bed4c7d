/*
 * Models a stamp known by ID, category, name and two server URLs, one for a full image and one for
 * a thumbnail, plus the local file names of downloaded copies. It converts to and from
 * QeonStampStanza.ItemDetail, which carries only the server-side fields, and it can move between
 * components as a Parcelable. update merges newer server data. When a local copy is missing, it
 * starts a background task that downloads both images into the app's files folder and records
 * their names in localURL and localURLThumb. Equality looks only at the ID.
 */
package com.valrabex.chat.alpha.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrabex.chat.alpha.util.Logr;
import com.calmevio.qeon.packet.QeonStampStanza;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class Stamp implements Parcelable, Serializable {

    private String id;
    private String categoryId;
    private String name;
    private String serverURL;
    private String serverURLThumb;
    private String localURL;
    private String localURLThumb;

    /**
     * Only the ID is set and every other field starts null; equals still works because it compares
     * IDs only.
     */
    public Stamp(String id) {
        this.id = id;
    }

    /**
     * The local file names stay null until a download succeeds.
     */
    public Stamp(QeonStampStanza.ItemDetail item) {
        this.id = item.getId();
        this.categoryId = item.getCategoryId();
        this.name = item.getName();
        this.serverURL = item.getServerURL();
        this.serverURLThumb = item.getServerURLThumb();
    }

    /**
     * Reads the seven strings in the same order that writeToParcel writes them.
     */
    public Stamp(Parcel in) {
        this.id = in.readString();
        this.categoryId = in.readString();
        this.name = in.readString();
        this.serverURL = in.readString();
        this.serverURLThumb = in.readString();
        this.localURL = in.readString();
        this.localURLThumb = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format, so adding a field means changing both this method
        // and the Parcel constructor together.
        dest.writeString(this.id);
        dest.writeString(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.serverURL);
        dest.writeString(this.serverURLThumb);
        dest.writeString(this.localURL);
        dest.writeString(this.localURLThumb);
    }

    public static final Parcelable.Creator<Stamp> CREATOR = new Parcelable.Creator<Stamp>() {
        public Stamp createFromParcel(Parcel in) {
            return new Stamp(in);
        }

        public Stamp[] newArray(int size) {
            return new Stamp[size];
        }
    };

    /**
     * Only the server-side fields are copied; localURL and localURLThumb stay on this side.
     */
    public QeonStampStanza.ItemDetail toItem() {
        QeonStampStanza.ItemDetail item = new QeonStampStanza.ItemDetail();
        item.setId(this.id);
        item.setCategoryId(this.categoryId);
        item.setName(this.name);
        item.setServerURL(this.serverURL);
        item.setServerURLThumb(this.serverURLThumb);
        return item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getLocalURL() {
        return localURL;
    }

    public void setLocalURL(String localURL) {
        this.localURL = localURL;
    }

    public String getServerURLThumb() {
        return serverURLThumb;
    }

    public void setServerURLThumb(String serverURLThumb) {
        this.serverURLThumb = serverURLThumb;
    }

    public String getLocalURLThumb() {
        return localURLThumb;
    }

    public void setLocalURLThumb(String localURLThumb) {
        this.localURLThumb = localURLThumb;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Stamp) {
            final Stamp stamp = (Stamp) o;
            // Two stamps with the same ID are equal regardless of name or URLs. this.id must not
            // be null.
            if (this.id.equals(stamp.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The target folder is the app's internal files directory plus a trailing separator, which
     * download needs because it joins the file name by plain concatenation. The task runs on a
     * background thread and sets the local names there, so they appear some time after this method
     * returns.
     */
    public void updateImage(final Context context) {
        final DownloadStampImageVoidTask task = new DownloadStampImageVoidTask();
        try {
            final String stampPath = context.getFilesDir() + File.separator;
            task.execute(stampPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DownloadStampImageTask extends AsyncTask<Context, Void, String> {

        private final String prefixName = "stamp_image_";
        private final String prefixThumb = "stamp_thumb_";

        @Override
        protected String doInBackground(Context... params) {
            if (params.length > 0) {
                this.downloadStampImage(params[0]);
            }
            return null;
        }


        private String getFilename(String prefix, String url) {
            String temp, filename;
            temp = url;
            filename = temp.substring(temp.indexOf("//") + 1, temp.length()).replace("/", "_");
            return (prefix + filename + Stamp.this.id + Stamp.this.name).replace("/", "_");
        }

        private void download(String url, String filename, Context context) throws Exception {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    byte[] byteBuff = new byte[4096];
                    int n;
                    while (true) {
                        n = is.read(byteBuff);
                        if (n > 0) {
                            fos.write(byteBuff, 0, n);
                        } else {
                            break;
                        }
                    }
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
        }

        public void downloadStampImage(Context context) {

            try {
                if (serverURL != null && !"".equals(serverURL)) {

                    String filename = getFilename(prefixName, serverURL);

                    download(serverURL, filename, context);

                    localURL = filename;
                }
            } catch (Exception e) {
                Logr.w("StampCategory.update", "Error at getting stamp : " + e.getMessage());
            }

            try {
                if (serverURLThumb != null && !"".equals(serverURLThumb)) {

                    String filename = getFilename(prefixThumb, serverURLThumb);

                    download(serverURLThumb, filename, context);

                    localURLThumb = filename;
                }
            } catch (Exception e) {
                Logr.w("StampCategory.update", "Error at getting stamp : " + e.getMessage());
            }
        }


    }

    /**
     * Background worker for updateImage. It takes the target folder as its only parameter and
     * writes into the enclosing stamp's fields.
     */
    private class DownloadStampImageVoidTask extends AsyncTask<String, Void, String> {

        private final String prefixName = "stamp_image_";
        private final String prefixThumb = "stamp_thumb_";

        @Override
        protected String doInBackground(String... params) {
            if (params.length > 0) {
                this.downloadStampImage(params[0]);
            }
            return null;
        }


        private String getFilename(String prefix, String url) {
            String temp, filename;
            temp = url;
            filename = temp.substring(temp.indexOf("//") + 1, temp.length()).replace("/", "_");
            return (prefix + filename + Stamp.this.id + Stamp.this.name).replace("/", "_");
        }

        /**
         * Streams the HTTP response in 4 KB chunks into filePath + filename, replacing any
         * existing file. Both streams are closed in finally blocks, and any network or file error
         * propagates to the caller.
         */
        private void download(String url, String filename, String filePath) throws Exception {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath + filename));
                try {
                    byte[] byteBuff = new byte[4096];
                    int n;
                    while (true) {
                        // read returns -1 at the end of the stream, and any count that is not
                        // positive ends the loop.
                        n = is.read(byteBuff);
                        if (n > 0) {
                            bos.write(byteBuff, 0, n);
                        } else {
                            break;
                        }
                    }
                } finally {
                    bos.close();
                }
            } finally {
                is.close();
            }
        }

        /**
         * The image and the thumbnail are fetched in separate try blocks, so a failure on one is
         * logged and the other is still tried. Each local name is set only after its download
         * finishes without an exception.
         */
        public void downloadStampImage(String filePath) {

            try {
                if (serverURL != null && !"".equals(serverURL)) {

                    String filename = getFilename(prefixName, serverURL);

                    download(serverURL, filename, filePath);

                    // localURL holds only the file name, not the full path; the folder is the one
                    // passed in.
                    localURL = filename;
                }
            } catch (Exception e) {
                Logr.w("StampCategory.update", "Error at getting stamp : " + e.getMessage());
            }

            try {
                if (serverURLThumb != null && !"".equals(serverURLThumb)) {

                    String filename = getFilename(prefixThumb, serverURLThumb);

                    download(serverURLThumb, filename, filePath);

                    localURLThumb = filename;
                }
            } catch (Exception e) {
                Logr.w("StampCategory.update", "Error at getting stamp : " + e.getMessage());
            }
        }


    }

    public void update(Stamp stamp) {
        // Takes a field from stamp only when it is neither null nor empty, and otherwise keeps the
        // current value. id, categoryId and the local names are never changed here.
        this.name = (!"".equals(stamp.getName()) && stamp.getName() != null) ? stamp.getName() : this.name;
        this.serverURL = (!"".equals(stamp.getServerURL()) && stamp.getServerURL() != null) ? stamp.getServerURL() : this.serverURL;
        this.serverURLThumb = (!"".equals(stamp.getServerURLThumb()) && stamp.getServerURLThumb() != null) ? stamp.getServerURLThumb() : this.serverURLThumb;
    }

    public void update(Stamp stamp, Context context) {

        this.update(stamp);

        // Re-downloads both images when either local name is missing. If both names are set, a
        // changed server URL alone triggers no download.
        if (this.localURL == null || this.localURL.equals("") ||
                this.localURLThumb == null || this.localURLThumb.equals("")) {

            this.updateImage(context);
        }
    }


}
