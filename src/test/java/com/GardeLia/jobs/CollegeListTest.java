/*
 * Tests the paging of the CollegeActivity grid against the list action of BackendStub. The first
 * request asks for pageIndex 1 with pageSize 20, and scrolling to the end asks for page 2. Tapping
 * an item then starts CollegeDetailActivity with that item's collegeId.
 */
package com.GardeLia.jobs;

import android.content.Intent;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.CollegeActivity;
import com.GardeLia.activity.CollegeDetailActivity;
import com.GardeLia.views.HeaderGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the college grid under its header, 20 a page, loads more, a tap opens the subject. */
public class CollegeListTest extends JobTest {
	public static final String LIST = "/MobService.aspx?action=list";

	@Test
	public void pagesAndOpensSubject() throws Exception {
		CollegeActivity activity = Robolectric.buildActivity(CollegeActivity.class).setup().get();
		HeaderGridView grid = (HeaderGridView) activity.findViewById(R.id.collegeGrid);
		// The wait also needs two columns, and the count must reach 22 before scrollToEnd's idle
		// scroll state can start the second request.
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 22 && grid.getNumColumns() == 2);
		assertEquals("1", BackendStub.lastParams(LIST).get("pageIndex"));
		assertEquals("20", BackendStub.lastParams(LIST).get("pageSize"));
		scrollToEnd(grid);
		waitFor(() -> grid.getCount() == 24);
		assertEquals("2", BackendStub.lastParams(LIST).get("pageIndex"));

		// Position 3 with id 3 is clicked, and the started intent must carry collegeId 2 from that
		// entry's data.
		grid.performItemClick(null, 3, 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CollegeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("collegeId", 0));
	}
}
