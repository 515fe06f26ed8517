/*
 * Covers five personal screens: my events, my favourites, my comments, member centre and feedback.
 * The helpers drive the lists like a user. row finds an on-screen row by text, rows counts data
 * rows, scrollTo and pull move and drag the list, and loadMore asks for the next page. Most tests
 * make a fresh user so earlier data cannot leak in; the events test logs in as "17". The last
 * lines of the events test call EventsAdapter directly to check that a reused row view is
 * relabelled.
 */
package com.GardeLia.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.GardeLia.Adapter.EventsAdapter;
import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.activity.FeedbackActivity;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.MemberCentreActivity;
import com.GardeLia.activity.MyCommentActivity;
import com.GardeLia.activity.MyEventsActivity;
import com.GardeLia.activity.MyFavoriteActivity;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.activity.PlayVideoActivity;
import com.GardeLia.activity.UpdateVipActivity;
import com.GardeLia.entitys.MyEventEntity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.views.PullRefreshUpLoadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26–29 and 31: my events, my favourites, my comments, member centre, feedback. */
public class MyPagesTest extends JobTest {

	/** Registers a fresh user; returns {id, email}. */
	private static String[] newUser() throws Exception {
		// System.nanoTime keeps the email unique on each call.
		String email = "t8u" + System.nanoTime() + "@mail.example";
		return new String[] {register("http://api.example/u/register", "email", email), email};
	}

	/**
	 * Only attached children are scanned, so a row scrolled off screen is not found and null is
	 * returned.
	 */
	private static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}

	private static int rows(ListView list) {
		// The tests count data rows as adapter count minus two; a list with no adapter yet counts
		// 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static void scrollTo(ListView list, int dy, int pos) throws Exception {
		// At most 100 steps of dy pixels. Positive dy scrolls until the last visible position
		// reaches pos; negative dy scrolls until the first visible position is at or above pos.
		for (int i = 0; i < 100 && (dy > 0 ? list.getLastVisiblePosition() < pos : list.getFirstVisiblePosition() > pos); i++) {
			list.scrollListBy(dy);
			waitFor(() -> true);
		}
	}

	private static void pull(ListView list) throws Exception {
		// Scrolling to the top first puts the refresh header at list child 0 before the drag.
		scrollTo(list, -40, 0);
		long t = SystemClock.uptimeMillis();
		// Down at y 5, move to y 250 after 50 ms and up at 100 ms: a 245-pixel downward drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 250, 0));
		// Child 0 of the first list child is read as the header text; it must show 正在刷新… right
		// after release and become GONE when the refresh ends.
		View head = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		assertEquals("正在刷新…", ((TextView) head).getText().toString());
		waitFor(() -> head.getVisibility() == View.GONE);
	}

	private static void loadMore(ListView list) throws Exception {
		// After the last item is visible, the idle scroll state is reported directly to the list,
		// which starts its load-more.
		scrollTo(list, 40, list.getCount() - 1);
		((PullRefreshUpLoadView) list).onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myEventsLabelsPagingAndDetail() throws Exception {
		// User "17" is logged in with VIP set; /u/e must be asked with that uid.
		login("17", "alice", true);
		MyEventsActivity a = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.eventsList);
		waitFor(() -> row(list, R.id.event_title, "开放日第11期") != null);
		assertEquals("17", BackendStub.lastParams("/u/e").get("uid"));
		// A past event must be labelled 已结束 and a confirmed one 已确认.
		assertEquals("已结束", ((TextView) row(list, R.id.event_title, "开放日第11期").findViewById(R.id.event_status)).getText().toString());
		View open = row(list, R.id.event_title, "品牌创新开放日");
		assertEquals("已确认", ((TextView) open.findViewById(R.id.event_status)).getText().toString());
		int n = rows(list);

		// Page 2 must be requested and the reload view shown while the row count stays n; a later
		// pull must query /u/e again and keep n rows.
		loadMore(list);
		waitFor(() -> "2".equals(BackendStub.lastParams("/u/e").get("page")) && a.findViewById(R.id.show_reload).getVisibility() == View.VISIBLE);
		assertEquals(n, rows(list));
		int calls = BackendStub.count("/u/e");
		pull(list);
		assertTrue(BackendStub.count("/u/e") > calls);
		assertEquals(n, rows(list));

		View past = row(list, R.id.event_title, "开放日第11期");
		// The click uses the row's real adapter position, and event "111" must be passed on.
		list.performItemClick(past, list.getPositionForView(past), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(EventsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("111", next.getStringExtra("eventid"));

		// A row reused for an event with status 3 shows no label, not the label of the event before.
		MyEventEntity due = new MyEventEntity(), other = new MyEventEntity();
		// Both entities get the same start text and an end of Long.MAX_VALUE, so they differ only
		// in status and fee.
		for (MyEventEntity e : new MyEventEntity[] {due, other}) {
			e.setStartTime("06 05,周五");
			e.setEndTime(Long.MAX_VALUE);
		}
		// Status 1 with a fee must read 待付款; status 3 must leave the label empty.
		due.setStatus(1);
		due.setNeedfee(true);
		other.setStatus(3);
		EventsAdapter fresh = new EventsAdapter(a, new ArrayList<>());
		fresh.onDataChange(Arrays.asList(due, other));
		// This view is passed back as convertView for position 1, so a stale 待付款 would show if the
		// adapter did not clear it.
		View reused = fresh.getView(0, null, list);
		assertEquals("待付款", text(reused, R.id.event_status));
		assertEquals("", text(fresh.getView(1, reused, list), R.id.event_status));
	}

	@Test
	public void myFavouritesListPageDeleteAndOpen() throws Exception {
		String[] u = newUser();
		// Eleven article favourites (aid 1 to 11, type "1") and two video favourites (503 and 505,
		// type "2") are stored before login.
		for (int i = 1; i <= 11; i++) post("http://api.example/u/favor/add", "uid", u[0], "type", "1", "aid", "" + i);
		for (String v : new String[] {"503", "505"}) post("http://api.example/u/favor/add", "uid", u[0], "type", "2", "aid", v);
		login(u[0], u[1], false);
		MyFavoriteActivity a = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		ListView arts = (ListView) a.findViewById(R.id.listfavorites);
		waitFor(() -> rows(arts) == 10);
		assertEquals("1", BackendStub.lastParams("/u/favor").get("type"));
		// Load-more brings the 11th article; a pull must drop back to the first page of 10.
		loadMore(arts);
		waitFor(() -> rows(arts) == 11);
		pull(arts);
		assertEquals(10, rows(arts));

		// The item at position 1 is kept so the test can show that deleting it moves a different
		// title into that place.
		NewsEntity gone = (NewsEntity) arts.getAdapter().getItem(1);
		arts.getChildAt(1).findViewById(R.id.delete).performClick();
		// The delete must toast 删除成功, the list must refill to 10, and position 1 must now show
		// another title.
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(arts) == 10
				&& !gone.getTitle().equals(((NewsEntity) arts.getAdapter().getItem(1)).getTitle()));
		assertEquals(gone.getArticleId(), BackendStub.lastParams("/u/favor/remove").get("aid"));
		assertEquals("1", BackendStub.lastParams("/u/favor/remove").get("type"));
		NewsEntity shown = (NewsEntity) arts.getAdapter().getItem(1);
		// Tapping position 1 must open NewsDetailActivity with that article's id.
		arts.performItemClick(arts.getChildAt(1), 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(shown.getArticleId(), next.getStringExtra("articleId"));
		// An offline refresh empties the article list.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after each offline step.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(arts);
		// The offline pull must clear the list, so the shown title disappears.
		waitFor(() -> row(arts, R.id.favor_title, shown.getTitle()) == null);
		shadowOf(cm).setActiveNetworkInfo(net);

		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Tab 1 must load type "2" favourites into the fragment tagged "1", whose list must show
		// both videos.
		waitFor(() -> "2".equals(BackendStub.lastParams("/u/favor").get("type")) && a.getSupportFragmentManager().findFragmentByTag("1").getView() != null
				&& rows((ListView) a.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.listfavorites)) == 2);
		ListView videos = (ListView) a.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.listfavorites);
		// Deleting 奔跑吧 must remove aid 503 and leave one row.
		row(videos, R.id.favor_title, "奔跑吧").findViewById(R.id.delete).performClick();
		waitFor(() -> rows(videos) == 1 && "503".equals(BackendStub.lastParams("/u/favor/remove").get("aid")));
		assertEquals("2", BackendStub.lastParams("/u/favor/remove").get("type"));
		// Tapping 未来已来 must start the player with VideoDetailId 505.
		videos.performItemClick(row(videos, R.id.favor_title, "未来已来"), 1, 0);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(505, next.getIntExtra("VideoDetailId", 0));

		// An offline refresh empties the list; online again, deleting the last favourite leaves it empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(videos);
		waitFor(() -> row(videos, R.id.favor_title, "未来已来") == null);
		shadowOf(cm).setActiveNetworkInfo(net);
		// Back online, a pull must bring 505 back before its delete is tried.
		pull(videos);
		waitFor(() -> row(videos, R.id.favor_title, "未来已来") != null);
		row(videos, R.id.favor_title, "未来已来").findViewById(R.id.delete).performClick();
		waitFor(() -> "505".equals(BackendStub.lastParams("/u/favor/remove").get("aid")) && row(videos, R.id.favor_title, "未来已来") == null);
	}

	@Test
	public void myCommentsDeleteOnlyAfterConfirm() throws Exception {
		String[] u = newUser();
		// The unique text lets row() find this run's comment exactly.
		String text = "t8 comment " + System.nanoTime();
		// The comment is posted on article 2, whose title the row must show.
		post("http://api.example/u/comment/add", "uid", u[0], "aid", "2", "content", text);
		login(u[0], u[1], false);
		MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		waitFor(() -> row(list, R.id.comment_content, text) != null);
		assertEquals("移动广告投放的新趋势", ((TextView) row(list, R.id.comment_content, text).findViewById(R.id.comment_title)).getText().toString());
		int removes = BackendStub.count("/u/comment/remove");

		row(list, R.id.comment_content, text).findViewById(R.id.delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除吗?", ((TextView) d.findViewById(R.id.tip_email)).getText().toString());
		// closedialog cancels, so the remove count must stay as it was.
		d.findViewById(R.id.closedialog).performClick();
		assertEquals(removes, BackendStub.count("/u/comment/remove"));
		row(list, R.id.comment_content, text).findViewById(R.id.delete).performClick();
		// senddialog confirms; the remove must carry the user's uid and leave no rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.senddialog).performClick();
		waitFor(() -> BackendStub.count("/u/comment/remove") > removes && rows(list) == 0);
		assertEquals(u[0], BackendStub.lastParams("/u/comment/remove").get("uid"));
	}

	@Test
	public void memberCentreLoginThenVipDate() throws Exception {
		String[] u = newUser();
		// The regex keeps the text of the <string> element, e.g. "<string xmlns=\"x\">A1</string>"
		// gives "A1"; that order number is then marked finished.
		String order = post("http://crm.example/service/crmservice.asmx/createorderformmobile", "userName", u[1], "price", "365")
				.replaceAll("(?s).*<string[^>]*>(.*)</string>.*", "$1");
		post("http://crm.example/service/crmservice.asmx/EditOrderStatus", "orderNumber", order, "isFinished", "true");
		// The expected VIP end is one year from now; the remaining days are the millisecond gap
		// over 86400000, i.e. 365, or 366 across a leap day.
		Calendar end = Calendar.getInstance();
		long start = end.getTimeInMillis();
		end.add(Calendar.YEAR, 1);
		long left = (end.getTimeInMillis() - start) / 86400000;

		// Opened before login: it must show 未登录 with the date hidden, and upgrade must lead to
		// LoginActivity.
		MemberCentreActivity a = Robolectric.buildActivity(MemberCentreActivity.class).setup().get();
		TextView date = (TextView) a.findViewById(R.id.tv_showvip_date);
		assertEquals("未登录", ((TextView) a.findViewById(R.id.tv_member_username)).getText().toString());
		assertEquals(View.GONE, date.getVisibility());
		a.findViewById(R.id.updated_VIP).performClick();
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// Login result 1 with a null intent must make the screen query /u/getabout for the user.
		login(u[0], u[1], true);
		shadowOf(a).receiveResult(toLogin, 1, null);
		// Expected text is the end date as yyyy-MM-dd followed by "(剩余 N)", e.g. 365 days left
		// gives "(剩余 365)".
		String expect = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()) + "(剩余 " + left + ")";
		waitFor(() -> expect.equals(date.getText().toString()));
		assertEquals(u[0], BackendStub.lastParams("/u/getabout").get("uid"));
		assertEquals(u[1], ((TextView) a.findViewById(R.id.tv_member_username)).getText().toString());
		assertEquals(View.VISIBLE, date.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_membervip).getVisibility());
		// Once logged in, the same upgrade button must open UpdateVipActivity.
		a.findViewById(R.id.updated_VIP).performClick();
		assertEquals(UpdateVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackSendsTextOnly() throws Exception {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Counted before the blank send, so sent + 1 shows the blank text added no call.
		int sent = BackendStub.count("/u/feedback");
		View send = a.findViewById(R.id.ll_right);
		((EditText) a.findViewById(R.id.et_feedback_content)).setText("   ");
		send.performClick();

		String text = "t8 feedback " + System.nanoTime();
		((EditText) a.findViewById(R.id.et_feedback_content)).setText(text);
		((EditText) a.findViewById(R.id.et_contact)).setText("13800000009");
		send.performClick();
		// The wait needs a dialog that has the senddialog button, not any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.senddialog) != null);
		assertEquals(sent + 1, BackendStub.count("/u/feedback"));
		String content = BackendStub.lastParams("/u/feedback").get("content");
		// The content field must carry both the feedback text and the contact number.
		assertTrue(content, content.contains(text) && content.contains("13800000009"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提交成功", ((TextView) d.findViewById(R.id.tip_email)).getText().toString());
		// The activity stays open until the dialog is confirmed.
		assertFalse(a.isFinishing());
		d.findViewById(R.id.senddialog).performClick();
		assertTrue(a.isFinishing());
	}
}
