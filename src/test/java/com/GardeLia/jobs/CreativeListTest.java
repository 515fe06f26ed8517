/*
 * Opens the creative video grid and waits for its first page of ten items, requested with page
 * "1". It then checks one tile's VIP badge and title. A tap on a tile must start PlayVideoActivity
 * with that video's id and the origin "creative".
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.CreativeActivity;
import com.GardeLia.activity.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the creative list shows the creative videos; a tap opens the player. */
public class CreativeListTest extends JobTest {

	@Test
	public void listAndTap() throws Exception {
		CreativeActivity activity = Robolectric.buildActivity(CreativeActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.creativeGrid);
		// Exactly 10 items must arrive before anything is read, so the adapter's views reflect
		// loaded data.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals("1", BackendStub.lastParams("/c/list").get("page"));
		TextView vip = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.showVideoIsVIP);
		assertEquals("VIP", vip.getText().toString());
		assertEquals("晨光", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.showVideoTitle)).getText().toString());

		// The tap at position 3 (id 3) must map to video 504 with FROM set to "creative", the pair
		// the player reads.
		grid.performItemClick(null, 3, 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(504, next.getIntExtra(PlayVideoActivity.VIDEODETAILID, 0));
		assertEquals("creative", next.getStringExtra(PlayVideoActivity.FROM));
	}
}
