/*
 * Mutable pair linking an AdPage and a Setting under a FAB. Both start null, and toString nests
 * their own output.
 */
package com.telderex.micro.entity;

public class Menu {

	private AdPage adPage;
	private Setting setting;
	
	public AdPage getAdPage() {
		return adPage;
	}
	public Setting getSetting() {
		return setting;
	}
	public void setAdPage(AdPage adPage) {
		this.adPage = adPage;
	}
	public void setSetting(Setting setting) {
		this.setting = setting;
	}
	@Override
	public String toString() {
		return "Menu{adPage=" + adPage + ", setting=" + setting + "}";
	}
}
