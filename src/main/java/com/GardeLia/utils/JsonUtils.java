/*
 * Turns server JSON responses into the app's entity objects and formats timestamps for display.
 * Most parsers expect an object with a boolean success and a data object. They return null for
 * null input or when success is false, and they read required keys with getters that throw
 * JSONException when a key is missing. Some methods pass that exception on, while JsonToNewsList,
 * jsonToEventBanner and jsonToEventDetail catch it and return whatever they built before the
 * failure. objectToJson works the other way, building an invoice request body from an
 * InvoiceInfoEntity.
 */
package com.GardeLia.utils;

import android.content.Context;

import com.GardeLia.entitys.AgendasEntity;
import com.GardeLia.entitys.CommentEntity;
import com.GardeLia.entitys.CompanyTypeEntity;
import com.GardeLia.entitys.EventsDetailEntity;
import com.GardeLia.entitys.InvoiceInfoEntity;
import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.entitys.MyEventEntity;
import com.GardeLia.entitys.NewsDetailEntity;
import com.GardeLia.entitys.NewsEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 新闻资讯列表
	 */
	public List<NewsEntity> JsonToNewsList(String jsonStr) {
		// Null input yields null, the same result as a response whose success flag is false, so
		// callers cannot tell the two apart.
		if (jsonStr == null) {
			return null;
		}
		JSONObject obj = null;
		// Stays null until success is confirmed, so an exception raised before the list exists,
		// such as a missing success key, also makes the method return null.
		List<NewsEntity> newsList = null;
		try {
			obj = new JSONObject(jsonStr);
			boolean success = obj.getBoolean("success");
			if (success) {
				newsList = new ArrayList<NewsEntity>();
				JSONArray objArray = obj.getJSONObject("data")
						.getJSONArray("list");
				for (int i = 0; i < objArray.length(); i++) {
					NewsEntity news = new NewsEntity();
					JSONObject subObj = objArray.getJSONObject(i);
					// The numeric id is read with getInt and turned into a string by
					// concatenation, so an id of 42 becomes "42".
					news.setArticleId("" + subObj.getInt("id"));
					news.setTitle(subObj.getString("title"));
					news.setSummary(subObj.getString("summary"));
					news.setImageUrl(subObj.getString("articleImage"));
					news.setCategory(subObj.getString("categoryName"));
					news.setViewCount(subObj.getInt("viewCount"));
					news.setPublishTime(dateFormatString(subObj
							.getLong("publishTime")));
					newsList.add(news);
				}
				return newsList;
			}
		} catch (JSONException e) {
			// keep the entries parsed so far
			return newsList;
		}
		// Reached only when success is false.
		return null;
	}

	/**
	 * 获取文章详情
	 */
	public NewsDetailEntity getNewsDetail(String jsonStr) throws JSONException {
		// Unlike the news list parser, this method lets JSONException propagate, so a missing
		// required key such as title or tagList aborts the whole detail.
		if (jsonStr == null) {
			return null;
		}
		JSONObject obj = new JSONObject(jsonStr);
		boolean success = obj.getBoolean("success");

		if (success) {
			NewsDetailEntity newsDetail = new NewsDetailEntity();
			JSONObject contentObj = obj.getJSONObject("data");
			JSONObject subObj = contentObj.getJSONObject("detail");
			JSONArray tagArray = subObj.getJSONArray("tagList");
			List<String> tagList = new ArrayList<String>();
			// Each tag entry is an object; only its name string is kept, in the server's order.
			for (int i = 0; i < tagArray.length(); i++) {
				tagList.add(tagArray.getJSONObject(i).getString("name"));
			}

			newsDetail.setNewsTitle(subObj.getString("title"));
			newsDetail.setListTag(tagList);

			newsDetail.setDate(dateFormatString(subObj.getLong("publishTime")));
			newsDetail.setCategory(subObj.getString("categoryName"));
			newsDetail.setDetailSummary(subObj.getString("summary"));
			newsDetail.setBody(subObj.getString("content"));
			newsDetail.setViewCount(subObj.getString("viewCount"));

			// Related articles sit beside detail inside data, not inside detail itself.
			JSONArray rearticleArray = contentObj.getJSONArray("rearticlelist");

			List<NewsEntity> newsList = new ArrayList<NewsEntity>();
			// At most the first three related articles are kept: with five in the array, only
			// indices 0, 1 and 2 are read.
			for (int j = 0; j < rearticleArray.length() && (j < 3); j++) {
				NewsEntity news = new NewsEntity();
				JSONObject rearticleObj = rearticleArray.getJSONObject(j);
				news.setArticleId("" + rearticleObj.getInt("id"));
				news.setTitle(rearticleObj.getString("title"));
				news.setSummary(rearticleObj.getString("summary"));
				// articleImage is optional for related articles; when it is absent the entity's
				// image URL is left unset.
				if (rearticleObj.has("articleImage")) {
					news.setImageUrl(rearticleObj.getString("articleImage"));
				}
				news.setCategory(rearticleObj.getString("categoryName"));
				news.setPublishTime(dateFormatString(rearticleObj
						.getLong("publishTime")));
				newsList.add(news);
			}
			newsDetail.setAboutNews(newsList);
			return newsDetail;
		}
		return null;
	}

	/**
	 * 搜索新闻列表
	 */
	public List<NewsEntity> JsonToSearchNewsList(String jsonStr)
			throws JSONException {
		if (jsonStr == null) {
			return null;
		}
		JSONObject obj = new JSONObject(jsonStr);
		boolean success = obj.getBoolean("success");
		if (success) {
			List<NewsEntity> newsList = new ArrayList<NewsEntity>();
			// Search results come from data.articles rather than data.list, and each entry may
			// lack articleImage.
			JSONArray objArray = obj.getJSONObject("data").getJSONArray(
					"articles");
			for (int i = 0; i < objArray.length(); i++) {
				NewsEntity news = new NewsEntity();
				JSONObject subObj = objArray.getJSONObject(i);
				news.setArticleId("" + subObj.getInt("id"));
				news.setTitle(subObj.getString("title"));
				news.setSummary(subObj.getString("summary"));
				if (subObj.has("articleImage")) {
					news.setImageUrl(subObj.getString("articleImage"));
				}
				news.setCategory(subObj.getString("categoryName"));
				news.setPublishTime(dateFormatString(subObj
						.getLong("publishTime")));
				newsList.add(news);
			}
			return newsList;
		}
		return null;
	}

	/**
	 * 时间转换
	 */
	public static String dateFormatString(long oldDate) {
		// Measures the time from oldDate, in epoch milliseconds, to now and picks the coarsest
		// unit that still applies: minutes up to 59, hours under 24, days up to 3, and otherwise
		// an absolute date.
		long nowDate = System.currentTimeMillis();
		long dateStamp = nowDate - oldDate;
		long minute = dateStamp / 1000 / 60;
		// Anything under a minute is shown as one minute, so an item 30 seconds old reads 1分钟前
		// rather than 0.
		if (minute == 0) {
			minute = 1;
		}

		if (minute <= 59) {
			return minute + "分钟前";
		}
		// Example: 150 minutes gives hour 2 and the label 2小时前; 1500 minutes gives hour 25, which
		// falls through to days.
		long hour = minute / 60;
		if (hour == 0) {
			hour = 1;
		}
		if (hour < 24) {
			return hour + "小时前";
		}
		// Example: 50 hours gives day 2, shown as 2天前; 100 hours gives day 4, which exceeds 3 and
		// switches to the yyyy-MM-dd form.
		long day = hour / 24;
		if (day == 0) {
			day = 1;
		}
		if (day <= 3) {
			return day + "天前";
		}
		return dateFormat(oldDate);
	}

	private static String dateFormat(long time) {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between callers; the default time zone applies.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

		return sdf.format(time);
	}
	public static String dateWeekFormat(long time) {
		// Locale.CHINESE makes EEEE produce Chinese weekday names; the result combines the date,
		// the weekday and the 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd EEEE HH:mm", Locale.CHINESE);

		return sdf.format(time);
	}
	
	public static String dateWeekEndFormat(long time) {
		// Keeps only the 24-hour clock time and drops the date entirely.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINESE);

		return sdf.format(time);
	}
	/**
	 * 我的评论列表
	 */
	public static List<CommentEntity> jsonToComments(String jsonStr)
			throws JSONException {
		if (jsonStr == null) {
			return null;
		}
		JSONObject object = new JSONObject(jsonStr);
		boolean isSuccess = object.getBoolean("success");
		if (isSuccess) {
			List<CommentEntity> commentList = new ArrayList<CommentEntity>();
			JSONArray commentArray = object.getJSONObject("data").getJSONArray(
					"rows");
			for (int i = 0; i < commentArray.length(); i++) {
				CommentEntity comment = new CommentEntity();
				JSONObject commentObj = commentArray.getJSONObject(i);

				comment.setCommentId(commentObj.getString("id"));
				// Comment dates use the absolute yyyy-MM-dd form, not the relative label used for
				// news.
				comment.setDate(dateFormat(commentObj
						.getLong("createTime")));
				comment.setComment(commentObj.getString("content"));
				comment.setCommentTitle(commentObj.getString("title"));
				
				// articleImage is optional; without it the comment's image URL stays unset.
				if(commentObj.has("articleImage")) {
					comment.setImgUrl(commentObj.getString("articleImage"));
				}

				commentList.add(comment);
			}
			return commentList;
		}
		return null;
	}

	/**
	 * 我的活动列表
	 */
	public static List<MyEventEntity> JsonToEvents(String jsonStr)
			throws JSONException {
		if (jsonStr == null) {
			return null;
		}
		JSONObject obj = new JSONObject(jsonStr);
		boolean isSuccess = obj.getBoolean("success");
		if (isSuccess) {
			List<MyEventEntity> eventsList = new ArrayList<MyEventEntity>();
			JSONArray eventsArray = obj.getJSONObject("data").getJSONArray(
					"events");

			for (int i = 0; i < eventsArray.length(); i++) {
				JSONObject eventsObj = eventsArray.getJSONObject(i);
				MyEventEntity events = new MyEventEntity();
				
				events.setEventId(eventsObj.getString("id"));
				events.setTitle(eventsObj.getString("title"));
				events.setSummary(eventsObj.getString("summary"));
				// startTime is converted by Utils.simpleDate, while endTime is stored as the raw
				// epoch value, so the two fields end up in different forms.
				events.setStartTime(Utils.simpleDate(eventsObj.getLong("startTime")));
				events.setEndTime(eventsObj.getLong("endTime"));
				events.setStatus(eventsObj.getInt("status"));
				events.setIsFree(eventsObj.getBoolean("isFree"));
				events.setIsStart(eventsObj.getBoolean("isStart"));
				events.setIsAttend(eventsObj.getBoolean("isAttend"));
				events.setNeedfee(eventsObj.getBoolean("needfee"));
				
				eventsList.add(events);
			}
			return eventsList;
		}
		return null;
	}

	/**
	 * 我的新闻收藏列表
	 */
	public static List<NewsEntity> JsonToFavorNews(String jsonStr)
			throws JSONException {
		if (jsonStr == null) {
			return null;
		}

		JSONObject obj = new JSONObject(jsonStr);
		boolean isSuccess = obj.getBoolean("success");
		if (isSuccess) {
			List<NewsEntity> favorList = new ArrayList<NewsEntity>();
			JSONArray objArray = obj.getJSONObject("data").getJSONArray("rows");
			for (int i = 0; i < objArray.length(); i++) {
				NewsEntity news = new NewsEntity();
				JSONObject favorObj = objArray.getJSONObject(i);
				// A favourite's article id comes from refId, read as a string, unlike the numeric
				// id in the news lists.
				news.setArticleId(favorObj.getString("refId"));
				news.setTitle(favorObj.getString("title"));
				// summary, categoryName and articleImage are each optional here; refId, title and
				// createTime are required.
				if (favorObj.has("summary")) {
					news.setSummary(favorObj.getString("summary"));
				}
				if (favorObj.has("categoryName")) {
					news.setCategory(favorObj.getString("categoryName"));
				}
				if (favorObj.has("articleImage")) {
					news.setImageUrl(favorObj.getString("articleImage"));
				}
				// The relative time shown is based on createTime, not on publishTime as in the
				// news lists.
				news.setPublishTime(dateFormatString(favorObj
						.getLong("createTime")));
				favorList.add(news);
			}
			return favorList;
		}
		return null;
	}

	/**
	 * 获取公司类型列表
	 */
	public HashMap<String, List<CompanyTypeEntity>> readCompanyType(
			Context mContext) throws JSONException {
		// The JSON comes from whatever FileSizeUtil.readJson returns for this context, and it must
		// be a top-level array rather than an object wrapped in success.
		String jsonStr = FileSizeUtil.readJson(mContext);
		if (jsonStr == null) {
			return null;
		}

		// Groups company types by parent id: each pid key maps to the types whose pid equals it,
		// in array order.
		HashMap<String, List<CompanyTypeEntity>> allJson = new HashMap<String, List<CompanyTypeEntity>>();
		JSONArray jsonArray = new JSONArray(jsonStr);

		for (int i = 0; i < jsonArray.length(); i++) {
			CompanyTypeEntity companyEntity = new CompanyTypeEntity();
			JSONObject obj = jsonArray.getJSONObject(i);
			String pid = obj.getString("pid");
			String id = obj.getString("id");
			String name = obj.getString("name");
			companyEntity.setId(id);
			companyEntity.setName(name);
			// Example: entries (pid 0, id 1), (pid 0, id 2) and (pid 1, id 7) produce key "0" with
			// ids 1 and 2 and key "1" with id 7.
			if (!allJson.containsKey(pid)) {
				allJson.put(pid, new ArrayList<CompanyTypeEntity>());
			}
			allJson.get(pid).add(companyEntity);
		}
		// The "-1" bucket is created if absent and always receives an extra entry with id -1 and
		// name 请选择, appended after any data entries that already had pid -1.
		if (!allJson.containsKey("-1")) {
			allJson.put("-1", new ArrayList<CompanyTypeEntity>());
		}
		allJson.get("-1").add(new CompanyTypeEntity("-1", "请选择"));
		return allJson;
	}
	
	/**
	 * 活动 banner
	 */
	public List<MeiHuaEventsEntity> jsonToEventBanner(String jsonStr) {
		// An empty string is rejected here as well as null.
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		JSONObject obj;
		// Remains null until success is confirmed; on a JSONException partway through the loop,
		// the events already added are returned.
		List<MeiHuaEventsEntity> eventsBanner = null;
		try {
			obj = new JSONObject(jsonStr);
			boolean isSuccess = obj.getBoolean("success");
			if (isSuccess) {
				eventsBanner = new ArrayList<MeiHuaEventsEntity>();
				JSONArray eventsArray = obj.getJSONObject("data").getJSONArray("events");
					for(int i=0; i<eventsArray.length(); i++) {
						MeiHuaEventsEntity event = new MeiHuaEventsEntity();
						JSONObject eventObj = eventsArray.getJSONObject(i);
						event.setId(eventObj.getString("id"));
						event.setTitle(eventObj.getString("title"));
						event.setSubTitle(eventObj.getString("subTitle"));
						event.setCity(eventObj.getString("city"));
						// startTime gets the full date, weekday and time form, while endTime and
						// deadLine keep only HH:mm.
						event.setStartTime(dateWeekFormat(eventObj.getLong("startTime")));
						event.setEndTime(dateWeekEndFormat(eventObj.getLong("endTime")));
						event.setCategoryId(eventObj.getInt("categoryId"));
						event.setSummary(eventObj.getString("summary"));
						event.setSeats(eventObj.getInt("seats"));
						event.setDeadLine(dateWeekEndFormat(eventObj.getLong("deadLine")));
						// thumbnail, when present, becomes the banner image; regCount is likewise
						// optional, and every other key is required.
						if (eventObj.has("thumbnail")) {
							event.setBanner(eventObj.getString("thumbnail"));
						}
						event.setIsFree(eventObj.getBoolean("isFree"));
						event.setStatus(eventObj.getInt("status"));
						event.setIsShowVenue(eventObj.getBoolean("isShowVenue"));
						if(eventObj.has("regCount")) {
							event.setRegCount(eventObj.getInt("regCount"));
						}
						event.setIsStart(eventObj.getBoolean("isStart"));
						event.setRegStatusStr(eventObj.getString("regStatusStr"));
						event.setNeedfee(eventObj.getBoolean("needfee"));
						eventsBanner.add(event);
					}
				return eventsBanner;
			}
		} catch (JSONException e) {
			// keep the entries parsed so far
			return eventsBanner;
		}
		return null;
	}
	
	/**
	 * 获取活动详情
	 */
	public EventsDetailEntity jsonToEventDetail(String jsonStr) {
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		JSONObject obj;
		// Created only after success is confirmed, so a JSONException before that point returns
		// null and one after it returns a partly filled entity.
		EventsDetailEntity event = null;
		try {
			obj = new JSONObject(jsonStr);
			boolean isSuccess = obj.getBoolean("success");
			if (isSuccess) {				
				// Detail fields come from data.detail, while agendas sit directly under data.
				JSONObject subObj = obj.getJSONObject("data");
				JSONObject eventObj = subObj.getJSONObject("detail");
						event = new EventsDetailEntity();
						event.setId(eventObj.getString("id"));
						event.setTitle(eventObj.getString("title"));
						event.setStartTime(eventObj.getLong("startTime"));
						event.setEndTime(eventObj.getLong("endTime"));
						event.setDeadline(eventObj.getLong("deadLine"));
						event.setContent(eventObj.getString("content"));
						// seats is read with getString, which also accepts a numeric value and
						// returns it as text.
						event.setSeats(eventObj.getString("seats"));
						event.setImgUrl(eventObj.getString("banner"));
						event.setPrice(eventObj.getInt("price"));
						event.setIsFree(eventObj.getBoolean("isFree"));
						if(eventObj.has("regCount")) {
							event.setRegCount(eventObj.getInt("regCount"));
						}
						event.setIsStart(eventObj.getBoolean("isStart"));
						event.setNeedFee(eventObj.getBoolean("needfee"));
						JSONArray agendasArray = subObj.getJSONArray("agendas");
						List<AgendasEntity> agendasList = new ArrayList<AgendasEntity>();
						// Each agenda carries its own guestlist, which becomes nested
						// AgendasEntity objects holding a name and a job title.
						for(int j=0; j<agendasArray.length(); j++) {
							AgendasEntity agendas = new AgendasEntity();
							JSONObject agendaObj = agendasArray.getJSONObject(j);
							agendas.setDate(agendaObj.getString("timePeriod"));
							agendas.setTheme(agendaObj.getString("detail"));
							agendas.setType(agendaObj.getInt("type"));
							
							JSONArray guestList = agendaObj.getJSONArray("guestlist");
							List<AgendasEntity> lecturelist = new ArrayList<AgendasEntity>();
							for(int k=0; k<guestList.length(); k++) {
								AgendasEntity lecture = new AgendasEntity();
								JSONObject guestObj = guestList.getJSONObject(k);
								lecture.setName(guestObj.getString("name"));
								// Company and job title are joined with no separator, so a company
								// value A and a job title B give AB.
								lecture.setJobTitle(guestObj.getString("company") + guestObj.getString("jobTitle"));
								agendas.setAvatarImage(guestObj.getString("avatar"));
								lecturelist.add(lecture);
							}
							agendas.setLectureUser(lecturelist);
							agendasList.add(agendas);
						}
						event.setAgendas(agendasList);
						event.setCompanyList(eventObj.getString("companyList"));
						event.setAudience(eventObj.getString("audience"));
						// contact is optional; the keys read after the agendas are required, and a
						// missing one returns the entity without them.
						if(eventObj.has("contact")) {
							event.setContact(eventObj.getString("contact"));
						}
						event.setTips(eventObj.getString("tips"));
				return event;
			}
		} catch (JSONException e) {
			// keep the fields parsed so far
			return event;
		}
		return null;
	}
	
	/**
	 * 发票信息json格式
	 */
	public static String objectToJson(InvoiceInfoEntity bean){
		// Any isNeedInvoice value containing 不需要 means no invoice, so null is returned instead of
		// a JSON string.
		if (bean.getIsNeedInvoice().contains("不需要")) {
			return null ;
		}
		else {
			JSONObject json = new JSONObject();
			try {
				
				// Type codes: 普通发票 with 个人 gives "0", and with 公司 gives "1" plus the company name.
				// Any other invoice kind gives "2" with the company's tax, bank and registration
				// fields.
				if (bean.getIsGeneral().equals("普通发票" )) {
						if (bean.getSingle().equals("个人" )) {
							json.put("type", "0" );
						}
						else if (bean.getSingle().equals( "公司")){
							json.put("type", "1" );
							json.put("company" , bean.getCompanyName());
						}
				}
				else {
					json.put("type", "2" );
					json.put("company" , bean.getCompanyName());
					json.put("taxCode", bean.getPayTaxesCode());
					json.put("bank", bean.getAccountBankName());
					json.put("bankAccount", bean.getAccountBankId());
					json.put("cRegAddress",bean.getRegisterAddress());
					json.put("cRegPhone", bean.getRegisterPhone());
				}
				// These fields are added for every invoice type.
				json.put("isNeedInvoice", "1" );
				json.put("address", bean.getAddress());
				json.put("phone", bean.getMobilePhone());
				json.put("postCode", bean.getZipCode());
				json.put("raleName", bean.getName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put throws, the exception is only printed, and the string still holds the keys
			// added before it.
			return json.toString();
		}
	}
}
