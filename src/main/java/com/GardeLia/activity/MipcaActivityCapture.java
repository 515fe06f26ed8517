/*
 * The camera is opened in onResume and released in onPause. The preview starts once both the
 * camera and the surface exist, started by whichever of onResume or surfaceCreated comes second.
 * Each preview frame goes to a ZXing QR reader until one decodes; later frames are then ignored
 * and the screen finishes.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.GardeLia.R;
import com.GardeLia.views.TitleViews;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner: decodes camera preview frames. From the news tab (isInfo) it opens the URL in
 * WebSignActivity; from check-in it returns it as result 1 with the extra "url".
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * hasSurface follows the surface callbacks, so onResume knows whether the preview can start
	 * yet; decoded turns later frames into no-ops once a code has been read.
	 */
	private boolean hasSurface, isInfo, decoded;
	/**
	 * One reader is reused for every frame, which is why it is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		isInfo = getIntent().getBooleanExtra("isInfo", false);
		TitleViews titleViews = new TitleViews((RelativeLayout) findViewById(R.id.title_relative));
		titleViews.setTitle(R.drawable.back, getString(R.string.scan_title_text), -1, -1);
		titleViews.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onPause() {
		if (camera != null) {
			// The callback is cleared before release, so no frame reaches onPreviewFrame through a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** Frames are NV21; the Y plane alone is enough to find a QR code. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame and the image is not mirrored. For example, a 640 by 480
		// preview gives a luminance source over the first 307200 bytes, which is the Y plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// Most frames hold no readable code; such a failure is silent and the next frame is
			// tried.
			return;
		} finally {
			reader.reset();
		}
		// Set before any other screen starts, so frames that are still queued before finish takes
		// effect are dropped.
		decoded = true;
		String url = result.getText();
		if (isInfo) {
			Intent intent = new Intent(this, WebSignActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			setResult(1, intent);
		}
		finish();
	}
}
