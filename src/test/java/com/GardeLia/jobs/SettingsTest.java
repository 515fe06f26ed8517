/*
 * Walks SystemSettingActivity with a logged-in user. A 1.5 MB file in the external cache dir and
 * one saved search keyword are prepared, and confirming the clear dialog must empty both. The push
 * switches then load from /push/detail using the registerId saved in SharedPreUtils. Turning off
 * the news and event channels sends two update calls, unchecks the master switch and hides the
 * channel row. A later instance rereads that state, and confirming logout returns result 2 and
 * clears isLogin.
 */
package com.GardeLia.jobs;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.SystemSettingActivity;
import com.GardeLia.utils.DatabaseHandler;
import com.GardeLia.utils.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: cache size and clear (files and search history), push switches read and updated, logout returns result 2. */
public class SettingsTest extends JobTest {

	@Test
	public void cachePushAndLogout() throws Exception {
		login("18", "bob", false);
		// A unique token per run lets the test check that this exact value, not a leftover,
		// reaches the push calls.
		String token = "t3-settings-" + System.nanoTime();
		SharedPreUtils.getInstance(RuntimeEnvironment.getApplication()).put("registerId", token);
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "img.bin");
		try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
			// The file is 1024 × 1024 + 512 × 1024 = 1572864 bytes, shown as "1.5 M". setLength
			// sizes the file without writing any data.
			f.setLength(1024 * 1024 + 512 * 1024);
		}
		new DatabaseHandler(RuntimeEnvironment.getApplication()).saveSearchKeyword("品牌");

		SystemSettingActivity s = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		TextView size = (TextView) s.findViewById(R.id.tv_cache_size);
		assertEquals("1.5 M", size.getText().toString());
		s.findViewById(R.id.clear_cache).performClick();
		// senddialog is the confirm button of the latest dialog, and clearing happens only once it
		// is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.senddialog).performClick();
		// After clearing, the label reads "0M" with no space, a different format from the sized
		// label.
		assertEquals("0M", size.getText().toString());
		assertFalse(cached.exists());
		assertTrue(new DatabaseHandler(s).queryAllHistory().isEmpty());

		ToggleButton all = (ToggleButton) s.findViewById(R.id.tb_isPush);
		ToggleButton info = (ToggleButton) s.findViewById(R.id.push_info);
		// The switches are set from the /push/detail reply, so their checked state is awaited
		// rather than read at once.
		waitFor(() -> all.isChecked() && info.isChecked());
		assertEquals(token, BackendStub.lastParams("/push/detail").get("token"));
		View channels = s.findViewById(R.id.ll_push);
		assertEquals(View.VISIBLE, channels.getVisibility());
		info.performClick();
		s.findViewById(R.id.push_events).performClick();
		// Both update requests must arrive, each sending "2" for the channel just turned off.
		waitFor(() -> BackendStub.lastParams("/push/updatenewspush") != null && BackendStub.lastParams("/push/updateeventpush") != null
				&& "2".equals(BackendStub.lastParams("/push/updatenewspush").get("newsPush"))
				&& "2".equals(BackendStub.lastParams("/push/updateeventpush").get("eventPush")));
		assertEquals(token, BackendStub.lastParams("/push/updateeventpush").get("token"));
		// With neither channel on, the master switch unchecks and the channel row hides.
		assertFalse(all.isChecked());
		assertEquals(View.GONE, channels.getVisibility());

		View reread = Robolectric.buildActivity(SystemSettingActivity.class).setup().get().findViewById(R.id.ll_push);
		// A fresh screen reloads the switches, so GONE here shows the off state came back in its
		// own load rather than from this screen.
		waitFor(() -> reread.getVisibility() == View.GONE);
		s.findViewById(R.id.bt_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.senddialog).performClick();
		assertEquals(2, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
		assertFalse(SharedPreUtils.getInstance(s).getBoolean("isLogin"));
	}
}
