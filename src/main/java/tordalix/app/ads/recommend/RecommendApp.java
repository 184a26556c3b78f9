/*
 * Mutable record for one recommended app, filled through setters and read through getters, where
 * most accessor pairs use a field whose name differs from the accessor's name. For example,
 * setIconUrl writes appNo, getDownloadUrl reads iconUrl and getMessage reads title. To find a
 * value, pair each getter with its own setter rather than going by field names.
 */
package tordalix.app.ads.recommend;

public class RecommendApp {
	/**
	 * Defaults to "N". RecommendAppActivity lists entries whose id equals "Y" after all others, so
	 * an app with an unset id goes into the first group.
	 */
	private String serverId = "N";
	private String label;
	private String title;
	private String appNo;
	private String message;
	private String iconUrl;
	private String downloadUrl;
	private String packageName;
	private String detailUrl;
	private String extra;
	private String extraInfo;
	private String updateDate;
	
	public String getServerId() {
		return serverId;
	}
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	/**
	 * Reads and writes the detailUrl field, while getDetailUrl and setDetailUrl use downloadUrl.
	 */
	public String getAppNo() {
		return detailUrl;
	}
	
	public void setAppNo(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	
	public String getTitle() {
		return label;
	}
	
	public void setTitle(String title) {
		this.label = title;
	}
	
	public String getIconUrl() {
		return appNo;
	}
	
	public void setIconUrl(String url) {
		// 어플번호
		this.appNo = url;
	}
	
	public String getMessage() {
		return title;
	}
	
	public void setMessage(String message) {
		this.title = message;
	}
	
	public String getDownloadUrl() {
		return iconUrl;
	}
	
	public void setDownloadUrl(String url) {
		// 아이콘 이미지
		this.iconUrl = url;
	}
	
	public String getPackageName() {
		return message;
	}
	
	public void setPackageName(String name) {
		// 메시지
		this.message = name;
	}
	
	public String getDetailUrl() {
		return downloadUrl;
	}
	
	public void setDetailUrl(String url) {
		this.downloadUrl = url;
	}
	
	/**
	 * The getExtra and setExtra pair uses the packageName field; the activity passes getExtra() as
	 * the package to install, look up and launch.
	 */
	public String getExtra() {
		return packageName;
	}
	
	public void setExtra(String extra) {
		// 패키지명
		this.packageName = extra;
	}
	
	/**
	 * Backed by the extra field, which no other accessor pair touches.
	 */
	public String getRecommended() {
		return extra;
	}
	
	public void setRecommended(String recommended) {
		this.extra = recommended;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	
	public void setExtraInfo(String extra) {
		this.extraInfo = extra;
	}
	
	public String getUpdateDate() {
		return updateDate;
	}
	
	public void setUpdateDate(String date) {
		this.updateDate = date;
	}
}
