package tordalix.mobile.conditionchat.model2;

import java.util.ArrayList;

/** 분류정보 */
public class ChatCategory {
	private String label; // 분류명
	private String code; // 구분값
	private ArrayList<ChatItem> items; // 항목 목록

	/** 분류명 입력 */
	public void setLabel(String value) {
		label = value;
	}

	/** 구분값 입력 */
	public void setCode(String value) {
		code = value;
	}

	/** 항목 목록 입력 */
	public void setItems(ArrayList<ChatItem> values) {
		// Stores the caller's list itself, so later changes to it show here. Items stays null
		// until this is called.
		items = values;
	}

	/** 분류명 반환 */
	public String getLabel() {
		return label;
	}

	/** 구분값 반환 */
	public String getCode() {
		return code;
	}

	/** 항목 목록 반환 */
	public ArrayList<ChatItem> getItems() {
		return items;
	}
}
