/*
 * Exercises SearchActivity. Submitting a keyword through the IME search action fetches /a/key page
 * 1 into the UpLoadMoreView. Scrolling to the end fetches page 2, and tapping a row opens
 * NewsDetailActivity. The keyword is saved as history and appears as a tag in any new
 * SearchActivity until clear_history removes it from the screen and from storage. A separate run
 * under ldpi checks the loading dialog's layout heights.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.activity.SearchActivity;
import com.GardeLia.views.UpLoadMoreView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: /a/key results, load more, tap opens the article; the keyword shows as a history tag until 清除历史. */
public class SearchTest extends JobTest {

	/**
	 * Shared helper. Reaching the list end must grow the adapter to 21 entries, ten more than
	 * after the first page, and the latest request must ask for page 2.
	 */
	static void loadMore(UpLoadMoreView list) throws Exception {
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals("2", BackendStub.lastParams("/a/key").get("page"));
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void loadingDialogKeepsItsSizeOnLowDensity() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.et_search);
		box.setText("的");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The child of the dialog's content frame is the dialog's own root, and its child at index
		// 1 is the message text.
		ViewGroup main = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("正在搜索...", ((TextView) main.getChildAt(1)).getText().toString());
		assertEquals(37, main.getChildAt(1).getLayoutParams().height);
		assertEquals(45, main.getLayoutParams().height);
		// The test ends only after the search completes and the dialog is dismissed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchLoadMoreOpenAndHistory() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.et_search);
		box.setText("的");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		UpLoadMoreView list = (UpLoadMoreView) search.findViewById(R.id.search_list);
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("1", BackendStub.lastParams("/a/key").get("page"));
		loadMore(list);
		// A new search starts the page count again: its load-more asks for page 2.
		int searches = BackendStub.count("/a/key");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The user drags the old rows while the new search runs: after the next frame the list holds no stale rows.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (list.isLayoutRequested()) main.runOneTask();
		list.scrollListBy(-200);
		waitFor(() -> BackendStub.count("/a/key") > searches && list.getAdapter().getCount() == 11);
		loadMore(list);

		// Row 0 of the fresh results opens the article with id "1", passed as the articleId string
		// extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("articleId"));

		// A new activity reads history from storage. The same keyword was searched twice, so a
		// single tag shows it was stored once.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup tags = (ViewGroup) again.findViewById(R.id.searchHistory);
		assertEquals(1, tags.getChildCount());
		// Each tag is a group whose first child holds the keyword text.
		assertEquals("的", ((TextView) ((ViewGroup) tags.getChildAt(0)).getChildAt(0)).getText().toString());
		again.findViewById(R.id.clear_history).performClick();
		assertEquals(0, tags.getChildCount());
		// A third instance confirms that clearing also deleted the stored history, not just the
		// tags on screen.
		ViewGroup after = (ViewGroup) Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.searchHistory);
		assertEquals(0, after.getChildCount());
	}
}
