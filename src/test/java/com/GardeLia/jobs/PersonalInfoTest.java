/*
 * Checks PersonalInfoActivity against BackendStub's /u/get and /u/edit for two logged-in users.
 * The first test reads the shown fields and both spinners, then toggles edit mode with the
 * ll_right button. It changes the nickname and checks that one /u/edit post carries every field
 * plus both type codes. The second test changes the first spinner and expects the second spinner's
 * list and the posted sub-type to follow it.
 */
package com.GardeLia.jobs;

import android.content.Intent;
import android.widget.Spinner;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.activity.PersonalInfoActivity;
import com.GardeLia.entitys.CompanyTypeEntity;
import com.GardeLia.fragments.MyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 25: PersonalInfoActivity fills fields and both company-type spinners from /u/get; 编辑/完成 posts /u/edit. */
public class PersonalInfoTest extends JobTest {

	@Test
	public void showAndEdit() throws Exception {
		login("17", "alice", true);
		Intent i = new Intent().putExtra(MyFragment.UID, "17");
		final PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, i).setup().get();
		// The /u/get reply comes later, so wait on the name before reading the other fields.
		waitFor(() -> "王丽".equals(text(a, R.id.tv_name)));
		// Joins four fields with | so a single assert reports them all.
		assertEquals("13800000001|上海市静安区南京西路1号|示例传媒|市场总监", text(a, R.id.tv_phone) + "|" + text(a, R.id.tv_address) + "|"
				+ text(a, R.id.tv_company) + "|" + text(a, R.id.tv_jobtitle));
		assertEquals("企业/品牌主", selected(a, R.id.companyType_one));
		assertEquals("快消品", selected(a, R.id.companyType_two));

		// First tap enters edit mode: the button reads 完成 and edit fields replace the labels.
		a.findViewById(R.id.ll_right).performClick();
		assertEquals("完成", text(a, R.id.tv_right_sliding));
		assertTrue(a.findViewById(R.id.edit_name).isShown() && !a.findViewById(R.id.tv_name).isShown());
		// The nanoTime suffix makes the nickname differ on each run, so the post cannot match an
		// older one.
		String nick = "昵称" + System.nanoTime();
		type(a, R.id.edit_nickName, nick);
		final int n = BackendStub.count("/u/edit");
		// Second tap leaves edit mode, shows the new nickname and posts the edit.
		a.findViewById(R.id.ll_right).performClick();
		assertEquals("编辑", text(a, R.id.tv_right_sliding));
		assertEquals(nick, text(a, R.id.tv_nickName));
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// One save must make exactly one post.
		assertEquals(n + 1, BackendStub.count("/u/edit"));
		Map<String, String> p = BackendStub.lastParams("/u/edit");
		// The type codes 10 and 1001 stay those of the loaded spinner choices, since only the
		// nickname changed.
		assertEquals("17|" + nick + "|王丽|13800000001|示例传媒|市场总监|10|1001", p.get("uid") + "|" + p.get("nickName") + "|"
				+ p.get("raleName") + "|" + p.get("phone") + "|" + p.get("company") + "|" + p.get("jobTitle") + "|"
				+ p.get("companyType") + "|" + p.get("subCompanyType"));
	}

	@Test
	public void newCompanyTypeSendsItsOwnSubType() throws Exception {
		login("18", "bob", false);
		final PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent().putExtra(MyFragment.UID, "18")).setup().get();
		waitFor(() -> "广告公司".equals(selected(a, R.id.companyType_two)));
		a.findViewById(R.id.ll_right).performClick();
		((Spinner) a.findViewById(R.id.companyType_one)).setSelection(3);
		waitFor(() -> "电视/广播".equals(selected(a, R.id.companyType_two)));
		final int n = BackendStub.count("/u/edit");
		a.findViewById(R.id.ll_right).performClick();
		waitFor(() -> BackendStub.count("/u/edit") > n);
		// Both codes must come from the new pair, 30 and 3001, not the user's earlier sub-type.
		assertEquals("30|3001", BackendStub.lastParams("/u/edit").get("companyType") + "|" + BackendStub.lastParams("/u/edit").get("subCompanyType"));
	}

	/**
	 * Expects CompanyTypeEntity items and a selection; otherwise the cast or getName throws.
	 */
	private static String selected(PersonalInfoActivity a, int id) {
		return ((CompanyTypeEntity) ((Spinner) a.findViewById(id)).getSelectedItem()).getName();
	}
}
