/*
 * Plain mutable holder for one ad entry's settings: display text, image and link URLs, channel,
 * priority, show cap, start and end dates, campaign and tracking identifiers, pixel size, and
 * per-day impression and click limits. Fields are private and reached only through their own
 * getter and setter, which do no validation or conversion, so callers must check ranges and
 * formats themselves.
 */
package tordalix.app.ads.model;

public class AdConfig {
	private String title;
	/**
	 * Starts as the string "0" rather than null, so a config whose channel is never set still
	 * returns a code; the other object fields start as null and every int starts as 0.
	 */
	private String channelCode = "0";
	private int priority;
	private String imageUrl;
	private String linkUrl;
	private int maxShow;
	/**
	 * Dates are kept as raw strings; nothing here parses them, checks their format or checks that
	 * the start comes before the end.
	 */
	private String startDate;
	private String endDate;
	private String campaignId;
	private String trackingUrl;
	/**
	 * Width and height stay 0 unless set, and nothing here rejects zero or negative sizes.
	 */
	private int width;
	private int height;
	/**
	 * Daily limits per device, compared with the counts kept by AdManager.saveRecords.
	 */
	private int impressionLimit;
	/**
	 * Counterpart of impressionLimit for clicks; it is 0 when never set.
	 */
	private int clickLimit;

	public int getImpressionLimit() {
		return impressionLimit;
	}

	public void setImpressionLimit(int impressionLimit) {
		this.impressionLimit = impressionLimit;
	}

	public int getClickLimit() {
		return clickLimit;
	}

	public void setClickLimit(int clickLimit) {
		this.clickLimit = clickLimit;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getMaxShow() {
		return maxShow;
	}

	public void setMaxShow(int maxShow) {
		this.maxShow = maxShow;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}
}
