/*
 * Checks that the college grid stops paging at the result count. The first page gives 22 items and
 * one more page gives 24. After that, each scroll to the end shows the no-more toast at most once
 * and sends no further list request.
 */
package com.GardeLia.rules;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.CollegeActivity;
import com.GardeLia.views.HeaderGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

import static com.GardeLia.jobs.CollegeListTest.LIST;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 17 rule: college paging stops at ResultCount with one "没有更多了" and no further request. */
public class CollegePagingEndTest extends JobTest {

	@Test
	public void stopsAtResultCount() throws Exception {
		CollegeActivity activity = Robolectric.buildActivity(CollegeActivity.class).setup().get();
		HeaderGridView grid = (HeaderGridView) activity.findViewById(R.id.collegeGrid);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 22 && grid.getNumColumns() == 2);
		scrollToEnd(grid);
		waitFor(() -> grid.getCount() == 24);
		int requests = BackendStub.count(LIST);
		scrollToEnd(grid);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// Scrolling back to the top and to the end again must not show a second toast.
		assertEquals(1, ShadowToast.shownToastCount());
		grid.setSelection(0);
		scrollToEnd(grid);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		// The pause gives any late paging request time to reach the stub before the request count
		// is compared.
		Thread.sleep(1000);
		assertEquals(requests, BackendStub.count(LIST));
	}
}
