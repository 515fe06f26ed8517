/*
 * Checks that the scanner screen MipcaActivityCapture decodes a QR code from raw camera preview
 * frames and routes the URL by caller. When opened from the news tab's scanner button, it starts
 * WebSignActivity with the URL and finishes. When opened from RegistrationActivity, it instead
 * returns result code 1 with the URL and finishes. Frames are pushed through the camera shadow's
 * preview callback, and qrFrame paints a 640×480 NV21 image holding a real code.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.hardware.Camera;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.MainActivity;
import com.GardeLia.activity.MipcaActivityCapture;
import com.GardeLia.activity.RegistrationActivity;
import com.GardeLia.activity.WebSignActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a QR code in a preview frame opens WebSignActivity from 资讯 and comes back as result 1 to check-in. */
public class ScanTest extends JobTest {
	/**
	 * This is the payload encoded into every test frame, and both routes must hand back exactly
	 * this string.
	 */
	private static final String URL = "http://event.newsportal.example/sign?id=101";

	@Test
	public void scanFromNewsAndFromCheckIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.info_scanner).performClick();
		MipcaActivityCapture scan = scanner(shadowOf(main).getNextStartedActivity());
		// The activity's private camera field is read by reflection, since frames can only be
		// injected through that camera's shadow.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		// The frame is 640 × 480 × 3 / 2 = 460800 bytes: one luma byte per pixel plus half as many
		// chroma bytes, the NV21 layout.
		byte[] blank = new byte[640 * 480 * 3 / 2];
		// A uniform mid-grey frame holds no code, so decoding must fail and no activity may be
		// started.
		Arrays.fill(blank, (byte) 128);
		shadowOf(camera).invokePreviewCallback(blank);
		assertNull(shadowOf(scan).getNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(qrFrame());
		Intent web = shadowOf(scan).getNextStartedActivity();
		assertEquals(WebSignActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(URL, web.getStringExtra("url"));
		assertTrue(scan.isFinishing());

		RegistrationActivity checkIn = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		checkIn.findViewById(R.id.scanner_code).performClick();
		scan = scanner(shadowOf(checkIn).getNextStartedActivity());
		shadowOf((Camera) ReflectionHelpers.getField(scan, "camera")).invokePreviewCallback(qrFrame());
		// The check-in screen receives the scan as result code 1 with the URL extra, instead of
		// through a new activity.
		assertEquals(1, shadowOf(scan).getResultCode());
		assertEquals(URL, shadowOf(scan).getResultIntent().getStringExtra("url"));
		assertTrue(scan.isFinishing());
	}

	private static MipcaActivityCapture scanner(Intent intent) {
		assertEquals(MipcaActivityCapture.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
	}

	private static byte[] qrFrame() throws Exception {
		BitMatrix m = new QRCodeWriter().encode(URL, BarcodeFormat.QR_CODE, 300, 300);
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				// The 300×300 code is placed with its top-left corner at (170, 90), which centres
				// it: (640 − 300) / 2 = 170 and (480 − 300) / 2 = 90.
				int qx = x - 170, qy = y - 90;
				boolean dark = qx >= 0 && qx < 300 && qy >= 0 && qy < 300 && m.get(qx, qy);
				// Only the luma plane is written. Dark modules become 0 and everything else 255,
				// which leaves a white border around the code, while the chroma half keeps its
				// neutral 128.
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		return nv21;
	}
}
