/*
 * Drives AboutUsActivity through three contact actions in order. A long press on the email row
 * shows a popup whose copy button puts the address on the clipboard. A tap on the website row
 * starts an ACTION_VIEW intent. A tap on the phone row shows a confirm dialog whose send button
 * starts an ACTION_CALL intent.
 */
package com.GardeLia.jobs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.AboutUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: long press copies a contact to the clipboard; the website opens in a browser; the phone is called after confirming. */
public class AboutUsTest extends JobTest {

	@Test
	public void copyBrowseAndCall() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.copyEmail).performLongClick();
		// The popup is read as the latest one the application shadow recorded, so it must be
		// fetched right after the long press.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.GardeLiaCopy).performClick();
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("service@site.example", clip.getPrimaryClip().getItemAt(0).getText().toString());

		about.findViewById(R.id.copyWeb).performClick();
		// getNextStartedActivity removes each intent it returns, so the web intent and then the
		// call intent are read in the order they started.
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.site.example", web.getDataString());

		about.findViewById(R.id.copyPhone).performClick();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("拨打 010-12345678", ((TextView) ask.findViewById(R.id.tip_email)).getText().toString());
		ask.findViewById(R.id.senddialog).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-12345678", call.getDataString());
	}
}
