package tordalix.mobile.conditionchat.tab.realmeeting.entry;

/** One seat of a real-time meeting room: the member, the partner chosen, the photo and the class. */
public class RoomEntry {
	private String memNo;
	private String dstNo;
	private String photo;
	private String memberClass;

	public void setMemNo(String memNo) {
		this.memNo = memNo;
	}

	public String getMemNo() {
		return memNo;
	}

	public void setDstNo(String dstNo) {
		this.dstNo = dstNo;
	}

	public String getDstNo() {
		return dstNo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setMemberClass(String memberClass) {
		this.memberClass = memberClass;
	}
}
