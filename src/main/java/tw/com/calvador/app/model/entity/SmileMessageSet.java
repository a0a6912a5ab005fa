/*
 * Gson maps the "bulletinInfo", "activityInfo" and "myInfo" arrays to three SmileMessage lists;
 * any missing key leaves its list null. The three unread counters have no JSON names, so they
 * start at 0 and are never derived from the lists here; app code must count and set them.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmileMessageSet {
	
	/**
	 * 公告資訊
	 */
	@SerializedName("bulletinInfo")
	@Expose
	private List<SmileMessage> announcements;
	/**
	 * 活動資訊
	 */
	@SerializedName("activityInfo")
	@Expose
	private List<SmileMessage> activities;
	/**
	 * 個人消息
	 */
	@SerializedName("myInfo")
	@Expose
	private List<SmileMessage> personalMessages;
	/**
	 * 未讀公告
	 */
	private int UnreadAnnouncementsCount;
	/**
	 * 未讀活動
	 */
	private int UnreadActivitiesCount;
	/**
	 * 未讀個人消息
	 */
	private int UnreadPersonalMsgsCount;
	
	public List<SmileMessage> getAnnouncements() {
		return announcements;
	}
	public void setAnnouncements(List<SmileMessage> announcements) {
		this.announcements = announcements;
	}
	public List<SmileMessage> getActivities() {
		return activities;
	}
	public void setActivities(List<SmileMessage> activities) {
		this.activities = activities;
	}
	/**
	 * Stays 0 until setUnreadAnnouncementsCount is called; it is not recomputed when the
	 * announcements list changes.
	 */
	public int getUnreadAnnouncementsCount() {
		return UnreadAnnouncementsCount;
	}
	public void setUnreadAnnouncementsCount(int unreadAnnouncementsCount) {
		UnreadAnnouncementsCount = unreadAnnouncementsCount;
	}
	public int getUnreadActivitiesCount() {
		return UnreadActivitiesCount;
	}
	public void setUnreadActivitiesCount(int unreadActivitiesCount) {
		UnreadActivitiesCount = unreadActivitiesCount;
	}
	public int getUnreadPersonalMsgsCount() {
		return UnreadPersonalMsgsCount;
	}
	public void setUnreadPersonalMsgsCount(int unreadPersonalMsgsCount) {
		UnreadPersonalMsgsCount = unreadPersonalMsgsCount;
	}
	/**
	 * Holds entries from the "myInfo" array and returns null if the response lacked that key.
	 */
	public List<SmileMessage> getPersonalMessages() {
		return personalMessages;
	}
	public void setPersonalMessages(List<SmileMessage> personalMessages) {
		this.personalMessages = personalMessages;
	}
	
	
	
}
