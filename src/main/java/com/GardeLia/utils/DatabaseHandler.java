/*
 * SQLite store in GardeLia.db, version 1, with four tables. news caches the news list in insertion
 * order. clicked holds the ids of read articles, separately from that cache. events and history
 * are keyed by id and by keyword. Every method opens the database, runs one statement or query,
 * and closes it. Read marks therefore survive deleteAll, and getAllOldData merges them back into
 * the cached news.
 */
package com.GardeLia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.entitys.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/** Local store: news cache of the first page, read articles, events cache and search history. */
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context) {
		super(context, "GardeLia.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The AUTOINCREMENT _id gives the insertion order that getAllOldData sorts by. The article
		// id is not unique here, so inserting the same article twice keeps both rows.
		db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, summary TEXT,"
				+ " imageUrl TEXT, category TEXT, viewCount INTEGER, publishTime TEXT, click INTEGER)");
		// id is the primary key, so each article is recorded as read at most once.
		db.execSQL("CREATE TABLE clicked (id TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, title TEXT, startTime TEXT, regCount INTEGER,"
				+ " isFree INTEGER, banner TEXT)");
		// With keyword as the primary key, the history holds each keyword once.
		db.execSQL("CREATE TABLE history (keyword TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertNewsInfo(NewsEntity news) {
		ContentValues values = new ContentValues();
		values.put("id", news.getArticleId());
		values.put("title", news.getTitle());
		values.put("summary", news.getSummary());
		values.put("imageUrl", news.getImageUrl());
		values.put("category", news.getCategory());
		values.put("viewCount", news.getViewCount());
		values.put("publishTime", news.getPublishTime());
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		values.put("click", news.isClick() ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		db.insert("news", null, values);
		db.close();
	}

	/** Empties the news cache; the read articles stay. */
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("news", null, null);
		db.close();
	}

	/** The cached news in insertion order, read state included; never null. */
	public List<NewsEntity> getAllOldData() {
		List<NewsEntity> list = new ArrayList<NewsEntity>();
		SQLiteDatabase db = getReadableDatabase();
		// The left join keeps every cached article. The last column is 1 when the stored click
		// flag is 1 or the id appears in clicked, and 0 otherwise, so a read mark made after
		// caching still shows.
		Cursor c = db.rawQuery("SELECT n.id, n.title, n.summary, n.imageUrl, n.category, n.viewCount, n.publishTime,"
				+ " n.click = 1 OR k.id IS NOT NULL FROM news n LEFT JOIN clicked k ON n.id = k.id ORDER BY n._id", null);
		while (c.moveToNext()) {
			NewsEntity news = new NewsEntity();
			news.setArticleId(c.getString(0));
			news.setTitle(c.getString(1));
			news.setSummary(c.getString(2));
			news.setImageUrl(c.getString(3));
			news.setCategory(c.getString(4));
			news.setViewCount(c.getInt(5));
			news.setPublishTime(c.getString(6));
			news.setClick(c.getInt(7) == 1);
			list.add(news);
		}
		c.close();
		db.close();
		return list;
	}

	/** Marks an article as read. */
	public void updateIsClick(String articleId) {
		ContentValues values = new ContentValues();
		values.put("id", articleId);
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_REPLACE means marking an article that is already read leaves a single row.
		db.insertWithOnConflict("clicked", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** The read articles among the comma-joined ids, each with click set; never null. */
	public List<NewsEntity> queryClickedArticle(String commaIds) {
		// For example, "a,b,c" gives three ids and the placeholders "?,?,?", and each id is bound
		// as a parameter rather than pasted into the SQL. An empty input still yields one
		// placeholder bound to "".
		String[] ids = commaIds.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		List<NewsEntity> list = new ArrayList<NewsEntity>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT id FROM clicked WHERE id IN (" + marks + ")", ids);
		// Only ids found in clicked come back, so the list can be shorter than the input and its
		// order is not tied to the input order.
		while (c.moveToNext()) {
			NewsEntity news = new NewsEntity();
			news.setArticleId(c.getString(0));
			news.setClick(true);
			list.add(news);
		}
		c.close();
		db.close();
		return list;
	}

	/** Stores an event, replacing an earlier copy with the same id. */
	public void saveEvents(MeiHuaEventsEntity event) {
		ContentValues values = new ContentValues();
		values.put("id", event.getId());
		values.put("title", event.getTitle());
		values.put("startTime", event.getStartTime());
		values.put("regCount", event.getRegCount());
		values.put("isFree", event.isFree() ? 1 : 0);
		values.put("banner", event.getBanner());
		SQLiteDatabase db = getWritableDatabase();
		// REPLACE deletes the old row before inserting, so a re-saved event is listed after the
		// events saved before it in getAllOldEvents.
		db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public List<MeiHuaEventsEntity> getAllOldEvents() {
		List<MeiHuaEventsEntity> list = new ArrayList<MeiHuaEventsEntity>();
		SQLiteDatabase db = getReadableDatabase();
		// Sorting by rowid lists events in the order they were stored.
		Cursor c = db.rawQuery("SELECT id, title, startTime, regCount, isFree, banner FROM events ORDER BY rowid", null);
		while (c.moveToNext()) {
			MeiHuaEventsEntity event = new MeiHuaEventsEntity();
			event.setId(c.getString(0));
			event.setTitle(c.getString(1));
			event.setStartTime(c.getString(2));
			event.setRegCount(c.getInt(3));
			event.setIsFree(c.getInt(4) == 1);
			event.setBanner(c.getString(5));
			list.add(event);
		}
		c.close();
		db.close();
		return list;
	}

	public void saveSearchKeyword(String keyword) {
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_IGNORE keeps the first insert, so a repeated keyword keeps its original place
		// in queryAllHistory.
		db.insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	/** The keyword if it is in the history, otherwise null. */
	public String queryKeyword(String keyword) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT keyword FROM history WHERE keyword = ?", new String[] { keyword });
		// moveToFirst returns false on an empty result, which gives null.
		String result = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return result;
	}

	public List<String> queryAllHistory() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT keyword FROM history ORDER BY rowid", null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		db.close();
		return list;
	}

	public void deleteAllHistory() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("history", null, null);
		db.close();
	}
}
