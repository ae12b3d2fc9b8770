/*
 * Mutable tip settings made of two int values and one boolean. The ints start at 1 rather than
 * Java's 0 default, so a fresh instance already reports 1 for both until a setter changes them.
 */
package com.telderex.micro.entity;

public class TipsType {
	/**
	 * Starts at 1, as does playDownloaded; joinDownTips starts false.
	 */
	private int install = 1;
	private int playDownloaded = 1;
	private boolean joinDownTips;

	public int getInstall() {
		return install;
	}

	public int getPlayDownloaded() {
		return playDownloaded;
	}

	public boolean isJoinDownTips() {
		return joinDownTips;
	}

	public void setInstall(int install) {
		this.install = install;
	}

	public void setJoinDownTips(boolean joinDownTips) {
		this.joinDownTips = joinDownTips;
	}

	public void setPlayDownloaded(int playDownloaded) {
		this.playDownloaded = playDownloaded;
	}

	@Override
	public String toString() {
		return "TipsType{" +
				"install=" + install +
				", playDownloaded=" + playDownloaded +
				", joinDownTips=" + joinDownTips +
				'}';
	}
}
