/*
 * Mutable bean describing one downloadable app by icon address, name and summary text. Every field
 * starts null, and toString quotes each value, so an unset field prints as null for logging.
 */
package com.telderex.micro.entity;

public class APPDownload {

	private String iconURL;
	private String appName;
	private String summary;
	
	public String getAppName() {
		return appName;
	}
	public String getIconURL() {
		return iconURL;
	}
	public String getSummary() {
		return summary;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	@Override
	public String toString() {
		return "APPDownload{" +
				"iconURL='" + iconURL + '\'' +
				", appName='" + appName + '\'' +
				", summary='" + summary + '\'' +
				'}';
	}
}
