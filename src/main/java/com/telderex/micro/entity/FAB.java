/*
 * Mutable bean configuring a floating action button: whether it shows, its target address, a
 * progress flag and a nested Menu. FeatureConfig holds one. toString embeds the Menu's own
 * toString, so logging a FeatureConfig prints the whole nested tree.
 */
package com.telderex.micro.entity;

public class FAB {
	
	private Menu menu;
	private boolean FAB_progress;
	private boolean showFAB;
	private String FAB_URL;
	public String getFAB_URL() {
		return FAB_URL;
	}
	public Menu getMenu() {
		return menu;
	}
	public boolean getShowFAB() {
		return showFAB;
	}
	public boolean isFAB_progress() {
		return FAB_progress;
	}
	public void setFAB_URL(String fAB_URL) {
		FAB_URL = fAB_URL;
	}
	public void setFAB_progress(boolean fAB_progress) {
		FAB_progress = fAB_progress;
	}
	public void setMenu(Menu menu) {
		this.menu = menu;
	}
	public void setShowFAB(boolean showFAB) {
		this.showFAB = showFAB;
	}
	@Override
	public String toString() {
		return "FAB{" +
				"showFAB=" + showFAB +
				", FAB_URL='" + FAB_URL + '\'' +
				", FAB_progress=" + FAB_progress +
				", menu=" + menu +
				'}';
	}
}
