/*
 * Root of the feature settings tree: a color string, a loading-image address, the FAB (and through
 * it Menu, AdPage and Setting) and the TipsType. Every field starts null until set. toString nests
 * each child's own toString, so one call logs the full configuration.
 */
package com.telderex.micro.entity;

public class FeatureConfig {

	private String color;
	private String loadingImageUrl;
	private FAB FAB;
	private TipsType tipsType;

	public String getColor() {
		return color;
	}

	public FAB getFAB() {
		return FAB;
	}

	public String getLoadingImageUrl() {
		return loadingImageUrl;
	}

	public TipsType getTipsType() {
		return tipsType;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setFAB(FAB fAB) {
		this.FAB = fAB;
	}

	public void setLoadingImageUrl(String loadingImageUrl) {
		this.loadingImageUrl = loadingImageUrl;
	}

	public void setTipsType(TipsType tipsType) {
		this.tipsType = tipsType;
	}

	@Override
	public String toString() {
		return "FeatureConfig{" +
				"color='" + color + '\'' +
				", loadingImageUrl='" + loadingImageUrl + '\'' +
				", FAB=" + FAB +
				", tipsType=" + tipsType +
				'}';
	}
}
