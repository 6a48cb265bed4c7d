/*
 * Decodes the picture of the "uri" extra at reduced size, passes it through prepare so a subclass
 * can reshape it, and shows it. Send writes that same bitmap to a new file in the cache directory.
 * onCreate finishes with RESULT_CANCELED when no picture comes out, so onClick only runs once a
 * bitmap is held.
 */
package com.valrabex.chat.alpha.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.chat.alpha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture of the "uri" extra before it is sent to the "to" extra. Send saves it as a
 * JPEG file (at most MAX_SIDE pixels a side) and returns RESULT_OK with that java.io.File as the
 * "file" extra; Cancel returns RESULT_CANCELED.
 */
public class PreviewActivity extends QeonChatActivity implements View.OnClickListener {

	/**
	 * Longest side, in pixels, that decode lets through; the sample size doubles until both sides
	 * fit.
	 */
	static final int MAX_SIDE = 1024;

	Bitmap bitmap;
	Button btnSend, btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = "PreviewActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_preview);

		ImageView image = (ImageView) findViewById(R.id.app_preview_image);
		TextView txtTo = (TextView) findViewById(R.id.app_preview_to);
		btnSend = (Button) findViewById(R.id.app_preview_send);
		btnCancel = (Button) findViewById(R.id.app_preview_cancel);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		String to = getIntent().getStringExtra("to");
		if (to != null)
			txtTo.setText(to);
		else
			txtTo.setVisibility(View.GONE);

		try {
			// A missing "uri" extra makes decode return null, which the base prepare passes on, so
			// it ends in the cancel branch below.
			bitmap = prepare(decode((Uri) getIntent().getParcelableExtra("uri")));
		} catch (IOException e) {
			bitmap = null;
		}
		if (bitmap == null) {
			Toast.makeText(this, "The picture can't be opened", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		image.setImageBitmap(bitmap);
	}

	/**
	 * The picture as it will be saved; CropActivity cuts it square.
	 */
	protected Bitmap prepare(Bitmap picture) {
		return picture;
	}

	Bitmap decode(Uri uri) throws IOException {
		if (uri == null)
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels; it uses up the stream, so
		// the stream is opened again for the real decode.
		bounds.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, bounds);
		in.close();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// E.g. 4000x3000: 4000 is over 1024 at 1 and 2000 at 2, then 1000 and 750 fit at 4, so the
		// picture decodes at about 1000x750.
		while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE)
			options.inSampleSize *= 2;
		in = getContentResolver().openInputStream(uri);
		Bitmap picture = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return picture;
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The time in milliseconds keeps the file names of separate sends apart.
		File file = new File(getCacheDir(), "qeon_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "The picture can't be saved", Toast.LENGTH_LONG).show();
			// No result is set, so the screen stays open for another try or for Cancel.
			return;
		}
		Intent result = new Intent();
		result.putExtra("file", file);
		setResult(RESULT_OK, result);
		finish();
	}
}
