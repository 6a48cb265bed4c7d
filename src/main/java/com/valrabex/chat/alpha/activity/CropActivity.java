package com.valrabex.chat.alpha.activity;

import android.graphics.Bitmap;

/**
 * Profile and group pictures: the picture of the "uri" extra cut to the centred square, returned
 * like PreviewActivity's as the java.io.File extra "file".
 */
public class CropActivity extends PreviewActivity {

	@Override
	protected Bitmap prepare(Bitmap picture) {
		if (picture == null)
			return null;
		int side = Math.min(picture.getWidth(), picture.getHeight());
		return Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
	}
}
