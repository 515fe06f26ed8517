/*
 * Plain bean for one agenda slot, with getters and setters for its date, theme, int type, and the
 * name, job title and avatar image fields. lectureUser holds further instances of this same class,
 * so the nesting can go one level deeper per list. Every field is null or zero until set.
 */
package com.GardeLia.entitys;

import java.util.List;

/** One agenda slot of an event; also used for the lecturers of a slot. */
public class AgendasEntity {
	private String avatarImage;
	private String date;
	private String jobTitle;
	private List<AgendasEntity> lectureUser;
	private String name;
	private String theme;
	private int type;

	public String getAvatarImage() { return avatarImage; }
	public void setAvatarImage(String avatarImage) { this.avatarImage = avatarImage; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getJobTitle() { return jobTitle; }
	public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
	public List<AgendasEntity> getLectureUser() { return lectureUser; }
	public void setLectureUser(List<AgendasEntity> lectureUser) { this.lectureUser = lectureUser; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTheme() { return theme; }
	public void setTheme(String theme) { this.theme = theme; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}
