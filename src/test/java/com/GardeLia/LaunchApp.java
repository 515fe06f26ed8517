/*
 * Starts BackendStub and builds MainActivity, then idles the paused main looper until the news
 * list holds a row besides its header and footer, failing after 30 s. It then measures and lays
 * out the window at 480 by 800, prints the text of every visible non-empty TextView depth first,
 * and draws the screen into a PNG.
 */
package com.GardeLia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.GardeLia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend stand-in and the app's first screen, prints what the screen shows and
 * writes target/launch.png. Run with `mvn test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		BackendStub.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView news = (ListView) activity.findViewById(R.id.main_listView);
		long end = System.currentTimeMillis() + 30000;
		// getCount includes header and footer views, so the loop waits for at least one data row;
		// each pass runs the main-thread work queued so far.
		while (news.getCount() <= news.getHeaderViewsCount() + news.getFooterViewsCount()
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("the news list never filled", news.getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount());
		View root = activity.getWindow().getDecorView();
		// Exact specs give the layout and the bitmap the same fixed 480 by 800 size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE skips its whole subtree, so only shown text is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
