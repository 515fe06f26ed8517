/*
 * Serializable bean of four strings, the share title, summary, page URL and image URL, so one
 * instance can be passed whole to the share screen; each is null until set.
 */
package com.GardeLia.entitys;

import java.io.Serializable;

/** What the share screen shares. */
public class ShareEntity implements Serializable {
	/**
	 * Fixed stream version used when a passed instance is read back.
	 */
	private static final long serialVersionUID = 1L;
	private String shareImageUrl;
	private String shareSummary;
	private String shareTitle;
	private String shareUrl;

	public String getShareImageUrl() { return shareImageUrl; }
	public void setShareImageUrl(String shareImageUrl) { this.shareImageUrl = shareImageUrl; }
	public String getShareSummary() { return shareSummary; }
	public void setShareSummary(String shareSummary) { this.shareSummary = shareSummary; }
	public String getShareTitle() { return shareTitle; }
	public void setShareTitle(String shareTitle) { this.shareTitle = shareTitle; }
	public String getShareUrl() { return shareUrl; }
	public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}
