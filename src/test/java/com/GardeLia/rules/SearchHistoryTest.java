/*
 * Searches four keywords, two of them repeats and one padded with spaces, and waits until all four
 * search requests reach the stub. It then opens a new search screen to check that the history
 * holds each trimmed keyword once, in the order first searched.
 */
package com.GardeLia.rules;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;

/** Job 8: a keyword searched again (even with spaces around it) is kept once, in first-search order. */
public class SearchHistoryTest extends JobTest {

	@Test
	public void repeatedKeywordsKeptOnce() throws Exception {
		int sent = BackendStub.count("/a/key");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.et_search);
		for (String k : new String[] {"品牌", "创意", " 品牌 ", "创意"}) {
			box.setText(k);
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		waitFor(() -> BackendStub.count("/a/key") == sent + 4);
		// Each history tag is a group whose first child holds the keyword text.
		ViewGroup tags = (ViewGroup) Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.searchHistory);
		assertEquals(2, tags.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? "品牌" : "创意", ((TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(0)).getText().toString());
		}
	}
}
