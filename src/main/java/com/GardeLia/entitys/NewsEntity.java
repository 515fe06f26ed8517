/*
 * Bean for one row of a news list: article id, category, title, summary, image URL and publish
 * time as strings, plus an int view count.
 */
package com.GardeLia.entitys;

/** A news list item; click tells whether the article was read. */
public class NewsEntity {
	private String articleId;
	private String category;
	/**
	 * Exposed as isClick and setClick, so bean tools name this property click; it is false until
	 * set.
	 */
	private boolean click;
	private String imageUrl;
	private String publishTime;
	private String summary;
	private String title;
	/**
	 * An int here, while NewsDetailEntity keeps the view count as a string.
	 */
	private int viewCount;

	public String getArticleId() { return articleId; }
	public void setArticleId(String articleId) { this.articleId = articleId; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public boolean isClick() { return click; }
	public void setClick(boolean click) { this.click = click; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getPublishTime() { return publishTime; }
	public void setPublishTime(String publishTime) { this.publishTime = publishTime; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getViewCount() { return viewCount; }
	public void setViewCount(int viewCount) { this.viewCount = viewCount; }
}
