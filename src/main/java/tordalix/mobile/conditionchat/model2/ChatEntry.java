package tordalix.mobile.conditionchat.model2;

/** 채팅 항목 정보 */
public class ChatEntry implements Cloneable {
	/**
	 * The constructor replaces these defaults with its arguments, which may be null.
	 */
	private String title = ""; // 제목
	private String body = ""; // 내용
	/**
	 * -1 means no position has been assigned yet.
	 */
	private int index = -1; // 색인
	private UserInfo entity; // 사용자 정보
	private boolean enabled;
	/**
	 * Starts false and is changed only through setFlagged.
	 */
	private boolean flagged;

	public ChatEntry(UserInfo userInfo, String title, String body, boolean enabled) {
		entity = userInfo;
		this.title = title;
		this.body = body;
		this.enabled = enabled;
	}

	/** 제목 반환 */
	public String getTitle() {
		return title;
	}

	/** 내용 반환 */
	public String getBody() {
		return body;
	}

	/** 사용자 정보 반환 */
	public UserInfo getEntity() {
		return entity;
	}

	/** 사용자 정보 입력 */
	public void setEntity(UserInfo value) {
		entity = value;
	}

	/** 활성화 여부 반환 */
	public boolean isEnabled() {
		return enabled;
	}

	/** 위치색인 입력 */
	public void setIndex(int value) {
		index = value;
	}

	/** 위치색인 반환 */
	public int getIndex() {
		return index;
	}

	/** 플래그 입력 */
	public void setFlagged(boolean value) {
		flagged = value;
	}

	/** 플래그 반환 */
	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy, so the clone shares the same UserInfo instance as the original.
		return super.clone();
	}
}
