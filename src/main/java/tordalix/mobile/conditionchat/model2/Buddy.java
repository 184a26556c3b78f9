/*
 * Buddy entry whose id, label, tag, count, URL and active flag are fixed by the constructor; only
 * note has a setter, and code is a public field callers assign directly.
 */
package tordalix.mobile.conditionchat.model2;

public class Buddy implements Cloneable {
	public static final String GENDER_MAN = "man";
	public static final String GENDER_WOMEN = "women";
	private int id;
	private int count;
	private String label;
	/**
	 * The empty-string default is always overwritten by the constructor, so passing null leaves
	 * tag null.
	 */
	private String tag = "";
	public String code;
	private String url;
	private String note;
	private boolean active;

	public Buddy(int id, String label, String tag, int count, String url, boolean active) {
		this.id = id;
		this.label = label;
		this.tag = tag;
		this.count = count;
		this.url = url;
		this.active = active;
	}

	/** 활성 여부 반환 */
	public boolean isActive() {
		return active;
	}

	/** 라벨 반환 */
	public String getLabel() {
		return label;
	}

	/** 개수 반환 */
	public int getCount() {
		return count;
	}

	/** id 반환 */
	public int getId() {
		return id;
	}

	/** URL 반환 */
	public String getUrl() {
		return url;
	}

	/** 태그 반환 */
	public String getTag() {
		return tag;
	}

	/** 메모 반환 */
	public String getNote() {
		return note;
	}

	/** 메모 설정 */
	public void setNote(String value) {
		note = value;
	}
}
