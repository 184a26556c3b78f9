/*
 * Holds one chat session record: title, author, level, content and position are set once, while
 * read, reply, name, memo and note can be changed later through setters. The two constructors
 * identify a session differently, one by numeric sequence and one by string key, and each leaves
 * the other identifier unset.
 */
package tordalix.mobile.conditionchat.model2;

import android.widget.TextView;

/** 채팅 세션 정보 */
public class ChatSession {
	private String key;
	private String name; // 이름
	private String memo; // 메모
	private int sequence; // 시퀀스
	private int position; // 위치
	private String title; // 제목
	private String author; // 작성자
	private int level; // 레벨
	private String content; // 내용
	private boolean read; // 읽음 유무
	private TextView view;
	private Thread worker;
	private String note;
	private String reply; // 답변정보

	/**
	 * Builds a session by numeric sequence; key stays null, so getKey returns null for sessions
	 * made this way.
	 */
	public ChatSession(int sequence, int position, String title, String author, int level, String content, boolean read, String reply, String name,
			String memo, String note) {
		this.sequence = sequence;
		this.position = position;
		this.title = title;
		this.author = author;
		this.level = level;
		this.content = content;
		this.read = read;
		this.reply = reply;
		this.name = name;
		this.memo = memo;
		this.note = note;
	}

	/**
	 * Builds a session by string key; sequence defaults to 0, read to false, and name, memo and
	 * note stay null until their setters run.
	 */
	public ChatSession(String key, int position, String title, String author, int level, String content, String reply) {
		this.key = key;
		this.position = position;
		this.title = title;
		this.author = author;
		this.level = level;
		this.content = content;
		this.reply = reply;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String value) {
		memo = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String value) {
		note = value;
	}

	public int getSequence() {
		return sequence;
	}

	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public int getLevel() {
		return level;
	}

	public String getContent() {
		return content;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean value) {
		read = value;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getReply() {
		return reply;
	}
	
	public void setReply(String value) {
		reply = value;
	}
}
