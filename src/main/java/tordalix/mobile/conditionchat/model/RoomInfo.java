/*
 * Plain holder for one chat room's listing data, with a getter and setter for each field and no
 * checks.
 */
package tordalix.mobile.conditionchat.model;

public class RoomInfo {
	int seq;
	String title;
	int count;
	int level;
	/**
	 * Date and time are kept as separate strings, stored as given without parsing.
	 */
	String date;
	String time;
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
