package com.GardeLia.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.GardeLia.utils.ObjectContainer;

import java.io.ByteArrayOutputStream;

/**
 * Downloads the share image and keeps it in ObjectContainer as JPEG bytes of at most 32 KB.
 */
public class DownloadImageHandler extends AsyncTask<String, Void, byte[]> {

	private static final int MAX_BYTES = 32 * 1024;

	@Override
	protected void onPreExecute() {
		// Cleared first so a reader sees null, not the previous image, until this download ends; a
		// failed download also leaves null.
		ObjectContainer.getInstance().setObj(null);
	}

	@Override
	protected byte[] doInBackground(String... urls) {
		try {
			byte[] data = HttpHandler.download(urls[0]);
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp == null) {
				return null;
			}
			// Lower the quality down to 30, then halve the size, until the JPEG fits.
			int quality = 90;
			while (true) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				if (bos.size() <= MAX_BYTES) {
					return bos.toByteArray();
				}
				// Quality steps through 90, 70, 50 and 30. Only once it is 30 does each further
				// pass halve width and height instead.
				if (quality > 30) {
					quality -= 20;
				} else {
					bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 2),
							Math.max(1, bmp.getHeight() / 2), true);
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(byte[] result) {
		ObjectContainer.getInstance().setObj(result);
	}
}
