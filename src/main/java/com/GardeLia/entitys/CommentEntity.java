/*
 * Plain bean with getters and setters for a comment's text, id, title, date and image URL, all
 * held as strings without checks, so each stays null until set.
 */
package com.GardeLia.entitys;

/** A comment on an article. */
public class CommentEntity {
	private String comment;
	private String commentId;
	private String commentTitle;
	private String date;
	private String imgUrl;

	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getCommentId() { return commentId; }
	public void setCommentId(String commentId) { this.commentId = commentId; }
	public String getCommentTitle() { return commentTitle; }
	public void setCommentTitle(String commentTitle) { this.commentTitle = commentTitle; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
