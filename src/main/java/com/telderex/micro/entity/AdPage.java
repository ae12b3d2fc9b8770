/*
 * Mutable bean for one ad entry: a flag plus image and link addresses, starting as false and null.
 * Menu holds one, and toString quotes both strings for logging.
 */
package com.telderex.micro.entity;

public class AdPage {

	private boolean ad;
	private String imgURL;
	private String linkURL;
	
	public boolean getAd() {
		return ad;
	}
	public String getImgURL() {
		return imgURL;
	}
	public String getLinkURL() {
		return linkURL;
	}
	public void setAd(boolean ad) {
		this.ad = ad;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	@Override
	public String toString() {
		return "AdPage{" +
				"ad=" + ad +
				", imgURL='" + imgURL + '\'' +
				", linkURL='" + linkURL + '\'' +
				'}';
	}
}
