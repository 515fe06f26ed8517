/*
 * Plain bean for one event's details: text fields, fee flags, an int price and sign-up count,
 * three long timestamps and a list of AgendasEntity slots. Fields are filled through setters and
 * read through getters, with isFree read through isFree() and set through setIsFree.
 */
package com.GardeLia.entitys;

import java.util.ArrayList;
import java.util.List;

/** Details of one event; times are epoch milliseconds. */
public class EventsDetailEntity {
	/**
	 * Starts as an empty list instead of null, so getAgendas returns a list until setAgendas
	 * replaces it.
	 */
	private List<AgendasEntity> agendas = new ArrayList<AgendasEntity>();
	private String audience;
	private String companyList;
	private String contact;
	private String content;
	/**
	 * deadline, endTime and startTime are longs here, while MeiHuaEventsEntity keeps its times as
	 * preformatted strings.
	 */
	private long deadline;
	private long endTime;
	private String id;
	private String imgUrl;
	/**
	 * The setters setIsFree and setIsStart keep the is prefix, so bean tools such as Jackson name
	 * these properties isFree and isStart, not free and start.
	 */
	private boolean isFree;
	private boolean isStart;
	private boolean needFee;
	private int price;
	private int regCount;
	/**
	 * seats is a string here but an int in MeiHuaEventsEntity, even though price and regCount are
	 * ints in both.
	 */
	private String seats;
	private long startTime;
	private String tips;
	private String title;

	public List<AgendasEntity> getAgendas() { return agendas; }
	public void setAgendas(List<AgendasEntity> agendas) { this.agendas = agendas; }
	public String getAudience() { return audience; }
	public void setAudience(String audience) { this.audience = audience; }
	public String getCompanyList() { return companyList; }
	public void setCompanyList(String companyList) { this.companyList = companyList; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public long getDeadline() { return deadline; }
	public void setDeadline(long deadline) { this.deadline = deadline; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public void setId(String id) { this.id = id; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public boolean isFree() { return isFree; }
	public void setIsFree(boolean isFree) { this.isFree = isFree; }
	public void setIsStart(boolean isStart) { this.isStart = isStart; }
	public void setNeedFee(boolean needFee) { this.needFee = needFee; }
	public int getPrice() { return price; }
	public void setPrice(int price) { this.price = price; }
	public int getRegCount() { return regCount; }
	public void setRegCount(int regCount) { this.regCount = regCount; }
	public String getSeats() { return seats; }
	public void setSeats(String seats) { this.seats = seats; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public String getTips() { return tips; }
	public void setTips(String tips) { this.tips = tips; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
