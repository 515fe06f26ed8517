/*
 * Bean for one row of an event list; unlike EventsDetailEntity, its times and deadline are strings
 * and seats is an int. Every field has a setter, so a mapper can fill all of them. Only banner,
 * id, isFree, regCount, startTime and title can be read back.
 */
package com.GardeLia.entitys;

/** An event list item; start and end times are preformatted. */
public class MeiHuaEventsEntity {
	private String banner;
	private int categoryId;
	private String city;
	private String deadLine;
	private String endTime;
	private String id;
	/**
	 * setIsFree, setIsShowVenue and setIsStart keep the is prefix in their property names, and
	 * needfee is set through setNeedfee with a lower-case f.
	 */
	private boolean isFree;
	private boolean isShowVenue;
	private boolean isStart;
	private boolean needfee;
	private int regCount;
	private String regStatusStr;
	private int seats;
	private String startTime;
	private int status;
	private String subTitle;
	private String summary;
	private String title;

	public String getBanner() { return banner; }
	public void setBanner(String banner) { this.banner = banner; }
	public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
	public void setCity(String city) { this.city = city; }
	public void setDeadLine(String deadLine) { this.deadLine = deadLine; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public boolean isFree() { return isFree; }
	public void setIsFree(boolean isFree) { this.isFree = isFree; }
	public void setIsShowVenue(boolean isShowVenue) { this.isShowVenue = isShowVenue; }
	public void setIsStart(boolean isStart) { this.isStart = isStart; }
	public void setNeedfee(boolean needfee) { this.needfee = needfee; }
	public int getRegCount() { return regCount; }
	public void setRegCount(int regCount) { this.regCount = regCount; }
	public void setRegStatusStr(String regStatusStr) { this.regStatusStr = regStatusStr; }
	public void setSeats(int seats) { this.seats = seats; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public void setStatus(int status) { this.status = status; }
	public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
