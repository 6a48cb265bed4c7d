/*
 * Resolves folders under an app root on primary external storage and creates them on demand. Every
 * folder constant is a path relative to that root, and some hold a nested subfolder joined with
 * File.separator. Both getters return null when storage is not mounted.
 */
package com.valrabex.chat.alpha.util;

import android.os.Environment;

import java.io.File;

public class FileExternalStorageUtil {

    public static final String APP_ROOT_FOLDER = "Qpocket";
    public static final String IMAGE_FOLDER = "Media" + File.separator + "Qpocket Image";
    public static final String PROFILE_PICTURE_FOLDER = "Contact" + File.separator + "Profile Picture";
    public static final String COVER_FOLDER = "Contact" + File.separator + "Cover";
    public static final String VIDEO_FOLDER = "Media" + File.separator + "Video";
    public static final String VOICE_FOLDER = "Media" + File.separator + "Voice";
    public static final String FAVORITE_FOLDER = "Favorite";
    public static final String QR_CODE_FOLDER = "QRCODE";
    public static final String TEMP_FOLDER = ".Temp";
    public static final String THUMB_FOLDER = "Thumbnail";
    public static final String BACKGROUND_FOLDER = "Background";


    /**
     * Only the mounted state counts as writable; a read-only mount returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * The result of mkdirs is not checked, so the path is returned even if the folder could not be
     * created.
     */
    public static String getExternalRootFolder() {
        if (FileExternalStorageUtil.isExternalStorageWritable()) {
            File root = null;
            root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_ROOT_FOLDER);
            if (!root.exists()) {
                root.mkdirs();
            }
            return root.getAbsolutePath();
        }

        return null;
    }


    /**
     * Calls getExternalRootFolder, which creates the root first. For example, IMAGE_FOLDER
     * resolves to <external>/Qpocket/Media/Qpocket Image, and mkdirs also creates the Media folder
     * between them.
     */
    public static String getExternalFolder(String folderName) {
        if (FileExternalStorageUtil.isExternalStorageWritable()) {
            File folder = null;
            folder = new File(getExternalRootFolder()
                    + File.separator + folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return folder.getAbsolutePath();
        }

        return null;
    }


}
