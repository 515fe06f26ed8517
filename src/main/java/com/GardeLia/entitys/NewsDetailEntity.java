/*
 * Bean for one article: title, body, summary, category, date and view count as strings, plus its
 * tag strings and its related articles as NewsEntity items.
 */
package com.GardeLia.entitys;

import java.util.List;

/** An article with its tags and related articles. */
public class NewsDetailEntity {
	/**
	 * Both lists are null until set, unlike the agenda list in EventsDetailEntity, which starts
	 * empty.
	 */
	private List<NewsEntity> aboutNews;
	private String body;
	private String category;
	private String date;
	private String detailSummary;
	private List<String> listTag;
	private String newsTitle;
	/**
	 * The view count is a string here but an int in NewsEntity.
	 */
	private String viewCount;

	public List<NewsEntity> getAboutNews() { return aboutNews; }
	public void setAboutNews(List<NewsEntity> aboutNews) { this.aboutNews = aboutNews; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getDetailSummary() { return detailSummary; }
	public void setDetailSummary(String detailSummary) { this.detailSummary = detailSummary; }
	public List<String> getListTag() { return listTag; }
	public void setListTag(List<String> listTag) { this.listTag = listTag; }
	public String getNewsTitle() { return newsTitle; }
	public void setNewsTitle(String newsTitle) { this.newsTitle = newsTitle; }
	public String getViewCount() { return viewCount; }
	public void setViewCount(String viewCount) { this.viewCount = viewCount; }
}
