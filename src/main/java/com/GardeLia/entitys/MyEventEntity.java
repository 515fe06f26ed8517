/*
 * Bean for one event the user signed up for. Every field except isFree has a getter; isAttend and
 * isStart use setIsAttend and setIsStart, and needfee uses setNeedfee and isNeedfee.
 */
package com.GardeLia.entitys;

/** An event the user signed up for. */
public class MyEventEntity {
	/**
	 * endTime is a long, while startTime is a preformatted string, so the two cannot be compared
	 * directly.
	 */
	private long endTime;
	private String eventId;
	private boolean isAttend;
	private boolean isFree;
	private boolean isStart;
	private boolean needfee;
	private String startTime;
	private int status;
	private String summary;
	private String title;

	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public String getEventId() { return eventId; }
	public void setEventId(String eventId) { this.eventId = eventId; }
	public boolean isAttend() { return isAttend; }
	public void setIsAttend(boolean isAttend) { this.isAttend = isAttend; }
	public void setIsFree(boolean isFree) { this.isFree = isFree; }
	public boolean isStart() { return isStart; }
	public void setIsStart(boolean isStart) { this.isStart = isStart; }
	public boolean isNeedfee() { return needfee; }
	public void setNeedfee(boolean needfee) { this.needfee = needfee; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
