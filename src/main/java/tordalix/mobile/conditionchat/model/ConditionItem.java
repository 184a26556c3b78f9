package tordalix.mobile.conditionchat.model;

/**
 * One club of the club list: its number, its name as sent (text) and as shown (value), its image
 * URL (description), its introduction (name), its member count, its place in the list and whether
 * it starts selected.
 */
public class ConditionItem {
	private int categoryId;
	private boolean selected;
	private int index;
	private String text;
	private String value;
	private String description;
	private String name;
	private int count;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
