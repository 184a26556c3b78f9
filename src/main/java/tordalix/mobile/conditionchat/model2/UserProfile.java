package tordalix.mobile.conditionchat.model2;

/** 사용자 프로파일 정보 */
public class UserProfile implements Cloneable {
	/**
	 * Gender values are plain strings, so compare them with equals.
	 */
	public static final String GENDER_MAN = "man";
	public static final String GENDER_WOMEN = "women";

	private int userId; // 회원번호
	private String nickname; // 닉네임
	private String email; // 이메일
	private int level; // 레벨
	private int age; // 연령
	/**
	 * Public and not set by the constructor, so it stays null until assigned directly.
	 */
	public String bio; // 프로필
	/**
	 * The constructor overwrites this default, so a null phone argument leaves it null.
	 */
	private String phone = ""; // 전화번호
	private String address; // 주소

	public UserProfile(int userId, String nickname, String phone, int age, String email, int level) {
		this.userId = userId;
		this.nickname = nickname;
		this.phone = phone;
		this.age = age;
		this.email = email;
		this.level = level;
	}

	/** 레벨을 반환한다 */
	public int getLevel() {
		return level;
	}

	public String getNickname() {
		return nickname;
	}

	public int getAge() {
		return age;
	}

	public int getUserId() {
		return userId;
	}

	/** 이메일 반환 */
	public String getEmail() {
		return email;
	}

	/** 전화번호 반환 */
	public String getPhone() {
		return phone;
	}

	/** 주소 반환 */
	public String getAddress() {
		return address;
	}

	/** 주소 입력 */
	public void setAddress(String value) {
		address = value;
	}
}
