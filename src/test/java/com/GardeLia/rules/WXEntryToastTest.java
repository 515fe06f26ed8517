/*
 * Builds WXEntryActivity once per result code, handed in as the WeChat stub's EXTRA_ERR_CODE
 * extra, and checks that it finishes and shows the paired toast.
 */
package com.GardeLia.rules;

import android.content.Intent;

import com.GardeLia.JobTest;
import com.GardeLia.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: WXEntryActivity turns cancel, denied and other WeChat codes into their toasts and closes. */
public class WXEntryToastTest extends JobTest {

	@Test
	public void errorCodesMapToToasts() throws Exception {
		// -2 and -4 are the stub's ERR_USER_CANCEL and ERR_AUTH_DENIED; -1 is neither, so it must
		// get the general failure text.
		int[] codes = {-2, -4, -1};
		String[] texts = {"分享已取消", "分享失败", "分享失败"};
		for (int i = 0; i < codes.length; i++) {
			// Clears toasts left over from the previous pass.
			ShadowToast.reset();
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
					new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, codes[i])).setup().get();
			assertTrue(entry.isFinishing());
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
