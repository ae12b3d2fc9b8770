/*
 * Mutable bundle of seven boolean menu switches, held by Menu under FAB and FeatureConfig. Each
 * switch starts false, has a get-prefixed getter and a setter, and is written and read on its own,
 * so no switch depends on another. toString prints every switch in field order, with multiClient
 * last, for logging the config tree.
 */
package com.telderex.micro.entity;

public class Setting {

	private boolean netState;//网络状态
	private boolean qualitySelection;
	private boolean onHook;
	private boolean smallWindow;
	private boolean downloadProgress;
	private boolean restart;
	private boolean multiClient;//多客户端
	
	public boolean getDownloadProgress() {
		return downloadProgress;
	}
	public boolean getMultiClient(){
		return multiClient;
	}
	public boolean getNetState() {
		return netState;
	}
	public boolean getOnHook() {
		return onHook;
	}
	public boolean getQualitySelection() {
		return qualitySelection;
	}
	public boolean getRestart() {
		return restart;
	}
	public boolean getSmallWindow() {
		return smallWindow;
	}
	public void setDownloadProgress(boolean downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	public void setMultiClient(boolean multiClient){
		this.multiClient=multiClient;
	}
	public void setNetState(boolean netState) {
		this.netState = netState;
	}
	public void setOnHook(boolean onHook) {
		this.onHook = onHook;
	}
	public void setQualitySelection(boolean qualitySelection) {
		this.qualitySelection = qualitySelection;
	}
	public void setRestart(boolean restart) {
		this.restart = restart;
	}
	public void setSmallWindow(boolean smallWindow) {
		this.smallWindow = smallWindow;
	}
	@Override
	public String toString() {
		return "Setting{" +
				"netState=" + netState +
				", qualitySelection=" + qualitySelection +
				", onHook=" + onHook +
				", smallWindow=" + smallWindow +
				", downloadProgress=" + downloadProgress +
				", restart=" + restart +
				", multiClient=" + multiClient +
				'}';
	}
}
