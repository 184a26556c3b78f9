package tordalix.mobile.conditionchat.model2;

/** 항목 정보: one title of a chat room subject, its code and its name. */
public class ChatItem {
	private String code; // 구분값
	private String name; // 항목명

	public ChatItem(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/** 구분값 반환 */
	public String getCode() {
		return code;
	}

	/** 항목명 반환 */
	public String getName() {
		return name;
	}
}
