/*
 * Opens CollegeDetailActivity for collegeId 1 and checks the courselist request, the subject title
 * and summary, and a three-course grid. Clicking the second course starts PlayVideoActivity with
 * the course id under VIDEODETAILID and FROM set to college.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.CollegeDetailActivity;
import com.GardeLia.activity.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: a college subject shows its name, summary and courses; a course opens the player. */
public class CollegeSubjectTest extends JobTest {

	@Test
	public void subjectCoursesAndTap() throws Exception {
		CollegeDetailActivity activity = Robolectric.buildActivity(CollegeDetailActivity.class,
				new Intent().putExtra("collegeId", 1)).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.courseGrid);
		// A non-null adapter marks the course list as loaded; the title and summary asserts rely
		// on being set by then.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("1", BackendStub.lastParams("/MobService.aspx?action=courselist").get("id"));
		assertEquals("品牌战略", ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString());
		assertEquals("从定位到架构，系统讲解品牌战略。", ((TextView) activity.findViewById(R.id.subjectSummary)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		// getView builds row 1 straight from the adapter, so its title is checked without laying
		// out the grid.
		assertEquals("品牌架构设计", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.showVideoTitle)).getText().toString());

		// Position 1 is the same course whose title was just checked, and its id 902 must reach
		// the player intent.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(902, next.getIntExtra(PlayVideoActivity.VIDEODETAILID, 0));
		assertEquals("college", next.getStringExtra(PlayVideoActivity.FROM));
	}
}
