package com.valrabex.chat.alpha.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.ByteArrayOutputStream;

/**
 * Upload, layout and keyboard helpers.
 */
public class Utils {

	public static ContentBody compressImageBeforeUpload(String path, String name) {
		return compressImageBeforeUpload(path, name, 1024, 1024);
	}

	/**
	 * Reads the picture at path, shrinks it to fit maxWidth x maxHeight (either orientation) and
	 * returns it as a JPEG part named name; null if the file is not a readable picture.
	 */
	public static ContentBody compressImageBeforeUpload(String path, String name, int maxWidth, int maxHeight) {
		if (path == null || path.length() == 0)
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		int longSide = Math.max(maxWidth, maxHeight);
		int shortSide = Math.min(maxWidth, maxHeight);
		int w = bounds.outWidth, h = bounds.outHeight;
		int maxW = w >= h ? longSide : shortSide;
		int maxH = w >= h ? shortSide : longSide;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (w / (opts.inSampleSize * 2) >= maxW && h / (opts.inSampleSize * 2) >= maxH)
			opts.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			return null;
		float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bitmap.recycle();
		return new ByteArrayBody(bos.toByteArray(), "image/jpeg", name);
	}

	/**
	 * Pixels for the given dp: dp times the screen density.
	 */
	public static float convertDpToPixels(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * True when the text is empty or does not start with a letter.
	 */
	public static boolean isFirstCharacterNotACharacter(String text) {
		return text == null || text.length() == 0 || !Character.isLetter(text.charAt(0));
	}
}
