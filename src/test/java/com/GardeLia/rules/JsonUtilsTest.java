/*
 * Checks the parsers and formatters in JsonUtils and the checks in Utils against stub replies and
 * hand-built JSON. Replies are fetched directly through HttpHandler. ok wraps a data value in a
 * success envelope, and FAIL is a failure envelope. Parsers must return null on a failure
 * envelope, on null or empty input, and for detail replies of unknown ids. They must drop list
 * rows that lack fields while keeping complete ones, and turn timestamps into relative or dated
 * text.
 */
package com.GardeLia.rules;

import android.view.View;

import com.GardeLia.JobTest;
import com.GardeLia.R;
import com.GardeLia.entitys.AgendasEntity;
import com.GardeLia.entitys.CommentEntity;
import com.GardeLia.entitys.EventsDetailEntity;
import com.GardeLia.entitys.InvoiceInfoEntity;
import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.entitys.MyEventEntity;
import com.GardeLia.entitys.NewsDetailEntity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.handler.HttpHandler;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of JsonUtils' parsers and formats and Utils' checks that jobs 2–3, 8, 10–11, 13–14, 26–28 rest on. */
public class JsonUtilsTest extends JobTest {

	/**
	 * A failure envelope; every parser given it here is expected to return null.
	 */
	private static final String FAIL = "{\"success\":false,\"data\":\"x\"}";
	/**
	 * Instance for the parsers called on an object; the other parsers are static.
	 */
	private final JsonUtils ju = new JsonUtils();

	private static String get(String path) throws Exception {
		return HttpHandler.sendGet("http://api.example" + path, null);
	}

	private static String ok(String data) {
		return "{\"success\":true,\"data\":" + data + "}";
	}

	@Test
	public void articleParsers() throws Exception {
		// Page 1 with limit 20 must give 20 entities, with the numeric id as a string and the
		// image path and category name copied from the row.
		List<NewsEntity> list = ju.JsonToNewsList(get("/a/list?page=1&limit=20"));
		assertEquals(20, list.size());
		assertEquals("1", list.get(0).getArticleId());
		assertEquals("article/a1.jpg", list.get(0).getImageUrl());
		assertEquals("品牌", list.get(0).getCategory());
		String row = "{\"id\":5,\"title\":\"t\",\"summary\":\"s\",\"articleImage\":\"i\",\"categoryName\":\"c\",\"viewCount\":1,\"publishTime\":0}";
		// The second row has only an id, so it is dropped and only the complete row is kept.
		assertEquals(1, ju.JsonToNewsList(ok("{\"list\":[" + row + ",{\"id\":6}]}")).size());
		assertNull(ju.JsonToNewsList(FAIL));
		assertNull(ju.JsonToNewsList(null));

		NewsDetailEntity d = ju.getNewsDetail(get("/a/detail?id=1"));
		assertEquals("品牌升级的五个关键步骤", d.getNewsTitle());
		assertEquals("[品牌, 设计]", d.getListTag().toString());
		assertEquals(3, d.getAboutNews().size());
		// The body keeps relative image paths here; adding the image host is done by
		// Utils.contentFormat, checked below.
		assertTrue(d.getBody().contains("<img src=\"/editor/a1.png\"/>"));
		assertNull(ju.getNewsDetail(get("/a/detail?id=999")));

		// The search parser reads an articles array, and a row without articleImage gives a null
		// image url instead of being dropped.
		List<NewsEntity> found = ju.JsonToSearchNewsList(ok("{\"articles\":[" + row.replace("\"articleImage\":\"i\",", "") + "]}"));
		assertEquals("5", found.get(0).getArticleId());
		assertNull(found.get(0).getImageUrl());
		assertNull(ju.JsonToSearchNewsList(FAIL));
	}

	@Test
	public void eventParsers() throws Exception {
		List<MeiHuaEventsEntity> banner = ju.jsonToEventBanner(get("/e/"));
		assertEquals("101", banner.get(0).getId());
		assertTrue(banner.get(0).isFree());
		String e = new JSONObject(get("/e/")).getJSONObject("data").getJSONArray("events").getJSONObject(0).toString();
		// A copy of a real event row plus a row with only an id gives a single entity.
		assertEquals(1, ju.jsonToEventBanner(ok("{\"events\":[" + e + ",{\"id\":1}]}")).size());
		assertNull(ju.jsonToEventBanner(""));
		assertNull(ju.jsonToEventBanner(FAIL));

		EventsDetailEntity d = ju.jsonToEventDetail(get("/e/detail?id=101"));
		assertEquals(4, d.getAgendas().size());
		assertEquals("张华 刘洋", d.getAgendas().get(2).getLectureUser().get(0).getName() + " " + d.getAgendas().get(2).getLectureUser().get(1).getName());
		assertEquals("样例广告策略总监", d.getAgendas().get(2).getLectureUser().get(1).getJobTitle());
		assertEquals("<p>请携带名片</p>", d.getTips());
		JSONObject cut = new JSONObject(get("/e/detail?id=102"));
		// Removing tips from a real reply checks that this optional field is left null while the
		// rest, such as the title and price 200, still parses.
		cut.getJSONObject("data").getJSONObject("detail").remove("tips");
		EventsDetailEntity part = ju.jsonToEventDetail(cut.toString());
		assertEquals("创意咖啡馆：视频营销", part.getTitle());
		assertEquals(200, part.getPrice());
		assertNull(part.getTips());
		assertNull(ju.jsonToEventDetail(get("/e/detail?id=999")));
		assertNull(ju.jsonToEventDetail(""));

		Calendar c = Calendar.getInstance();
		// June 5 2015 was a Friday, so a start time of 9:00 that day is formatted as month, day
		// and weekday: 06 05,周五.
		c.set(2015, Calendar.JUNE, 5, 9, 0);
		String mine = "{\"id\":\"102\",\"title\":\"t\",\"summary\":\"s\",\"startTime\":" + c.getTimeInMillis() + ",\"endTime\":9,\"status\":1,"
				+ "\"isFree\":false,\"isStart\":false,\"isAttend\":false,\"needfee\":true}";
		MyEventEntity m = JsonUtils.JsonToEvents(ok("{\"events\":[" + mine + "]}")).get(0);
		assertEquals("06 05,周五", m.getStartTime());
		assertTrue(m.isNeedfee());
		assertEquals(1, m.getStatus());
		assertNull(JsonUtils.JsonToEvents(FAIL));
	}

	@Test
	public void myListParsersAndTimes() throws Exception {
		long now = System.currentTimeMillis(), min = 60000, h = 60 * min;
		// A comment five days old shows its plain yyyy-MM-dd date rather than a relative time.
		String t = new SimpleDateFormat("yyyy-MM-dd").format(now - 5 * 24 * h);
		List<CommentEntity> cs = JsonUtils.jsonToComments(ok("{\"rows\":[{\"id\":\"7\",\"createTime\":" + (now - 5 * 24 * h)
				+ ",\"content\":\"c\",\"title\":\"a\"}]}"));
		assertEquals(t, cs.get(0).getDate());
		assertNull(cs.get(0).getImgUrl());
		assertNull(JsonUtils.jsonToComments(FAIL));
		List<NewsEntity> fs = JsonUtils.JsonToFavorNews(ok("{\"rows\":[{\"refId\":\"503\",\"title\":\"v\",\"createTime\":" + (now - 2 * h) + "}]}"));
		assertEquals("503", fs.get(0).getArticleId());
		// A favourite created two hours ago reads as 2小时前.
		assertEquals("2小时前", fs.get(0).getPublishTime());
		assertNull(JsonUtils.JsonToFavorNews(FAIL));

		// Worked bounds of dateFormatString: one second ago still reads 1分钟前, 59.5 minutes reads
		// 59分钟前, exactly one hour switches to hours, and 24 hours less a minute reads 23小时前.
		assertEquals("1分钟前", JsonUtils.dateFormatString(now - 1000));
		assertEquals("59分钟前", JsonUtils.dateFormatString(now - 59 * min - 30000));
		assertEquals("1小时前", JsonUtils.dateFormatString(now - h));
		assertEquals("23小时前", JsonUtils.dateFormatString(now - 24 * h + min));
		// Exactly 24 hours switches to days, and four days less a minute still reads 3天前.
		assertEquals("1天前", JsonUtils.dateFormatString(now - 24 * h));
		assertEquals("3天前", JsonUtils.dateFormatString(now - 4 * 24 * h + min));
		// From exactly four days on, the time is shown as a yyyy-MM-dd date instead.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now - 4 * 24 * h), JsonUtils.dateFormatString(now - 4 * 24 * h));
	}

	@Test
	public void invoiceJsonPersonOrCompany() throws Exception {
		// objectToJson maps the entity to the server's keys: 个人 gives type 0, 需要发票 gives
		// isNeedInvoice 1, the name goes to raleName and the zip code to postCode, with no company
		// key for a person.
		InvoiceInfoEntity b = new InvoiceInfoEntity();
		b.setIsNeedInvoice("需要发票");
		b.setIsGeneral("普通发票");
		b.setSingle("个人");
		b.setName("收票人");
		b.setZipCode("100000");
		JSONObject person = new JSONObject(JsonUtils.objectToJson(b));
		assertEquals("0", person.getString("type"));
		assertEquals("收票人", person.getString("raleName"));
		assertEquals("1", person.getString("isNeedInvoice"));
		assertEquals("100000", person.getString("postCode"));
		assertFalse(person.has("company"));
		// Switching to 公司 gives type 1 and adds the company name; choosing 增值税发票 also sends the
		// tax code as taxCode.
		b.setSingle("公司");
		b.setCompanyName("示例传媒");
		JSONObject company = new JSONObject(JsonUtils.objectToJson(b));
		assertEquals("1", company.getString("type"));
		assertEquals("示例传媒", company.getString("company"));
		b.setIsGeneral("增值税发票");
		b.setPayTaxesCode("91110000");
		assertEquals("91110000", new JSONObject(JsonUtils.objectToJson(b)).getString("taxCode"));
	}

	@Test
	public void utilsChecksAndBody() {
		// Eleven digits starting with 1 pass, while twelve digits or a leading 2 fail.
		assertTrue(Utils.checkCallPhone("13800000001"));
		assertFalse(Utils.checkCallPhone("138000000012"));
		assertFalse(Utils.checkCallPhone("23800000001"));
		// Dots in the local part and a multi-level domain pass, while a space in the address
		// fails.
		assertTrue(Utils.checkEmail("li.ming@mail.example.cn"));
		assertFalse(Utils.checkEmail("bob li@mail.example"));
		// contentFormat adds the image host only to /editor/ paths; the /upload/ path is left as
		// it is.
		assertEquals("<p><img src=\"http://img.example:808/editor/a1.png\"/><img src=\"/upload/x.png\"/></p>",
				new Utils().contentFormat("<p><img src=\"/editor/a1.png\"/><img src=\"/upload/x.png\"/></p>"));
		AgendasEntity talk = new AgendasEntity();
		talk.setTheme("主题");
		// A type 3 agenda item with only a theme gets its name and job title view hidden.
		talk.setType(3);
		assertEquals(View.GONE, Utils.eventsCreateView(talk, RuntimeEnvironment.getApplication()).findViewById(R.id.agends_name_jobTitle).getVisibility());
	}
}
