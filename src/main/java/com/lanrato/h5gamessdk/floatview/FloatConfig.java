/*
 * Holds the float ball and menu settings as plain mutable fields, with no validation or copying.
 * FloatView reads floatSide and floatY once, in its constructor, for the ball's starting position.
 * It reads every red-dot flag each time it recomputes the ball's red point, so changes to those
 * flags appear on the next such check.
 */
package com.lanrato.h5gamessdk.floatview;

/**
 * The float ball and float menu settings from the server's init config: whether the ball shows,
 * where it sits, which menu items and red dots show, and the menu pages' URLs.
 */
public class FloatConfig {
    /**
     * The only flag that starts true; every other boolean defaults to false until it is set.
     */
    private boolean showFloat = true;
    private boolean showUserInfoSettings;
    /**
     * The seven RedDot flags are OR'd together in FloatView.checkFloatRedPoint. If any of them is
     * true, the ball shows its red point whatever the per-item states say.
     */
    private boolean floatShowUserRedDot;
    private boolean floatShowGiftRedDot;
    private boolean floatShowNewsRedDot;
    private boolean floatShowWelfares;
    private boolean floatShowWelfaresRedDot;
    private boolean floatShowActivity;
    private boolean floatShowActivityRedDot;
    private boolean floatShowBBS;
    private boolean floatShowBBSRedDot;
    private boolean floatShowShare;
    private boolean floatShowWX;
    private boolean floatShowDownload;
    private boolean floatShowDownloadRedDot;
    /**
     * Side of the screen where the ball starts. FloatView treats 2 as the right edge and any other
     * value, including this default of 1, as the left.
     */
    private int floatSide = 1;
    /**
     * Starting top offset in pixels; FloatView clamps a negative value to 0.
     */
    private int floatY;
    /**
     * The URL fields start as empty strings, so their getters return "" rather than null until a
     * setter stores something else.
     */
    private String floatWalfaresQRcodeUrl = "";
    private String floatShareQrcodeUrl = "";
    private String floatActivityUrl = "";
    private String floatBbsUrl = "";
    private String floatWXUrl = "";

    public boolean isShowFloat() {
        return showFloat;
    }

    public void setShowFloat(boolean showFloat) {
        this.showFloat = showFloat;
    }

    public boolean isShowUserInfoSettings() {
        return showUserInfoSettings;
    }

    public void setShowUserInfoSettings(boolean showUserInfoSettings) {
        this.showUserInfoSettings = showUserInfoSettings;
    }

    public boolean isFloatShowUserRedDot() {
        return floatShowUserRedDot;
    }

    public void setFloatShowUserRedDot(boolean floatShowUserRedDot) {
        this.floatShowUserRedDot = floatShowUserRedDot;
    }

    public boolean isFloatShowGiftRedDot() {
        return floatShowGiftRedDot;
    }

    public void setFloatShowGiftRedDot(boolean floatShowGiftRedDot) {
        this.floatShowGiftRedDot = floatShowGiftRedDot;
    }

    public boolean isFloatShowNewsRedDot() {
        return floatShowNewsRedDot;
    }

    public void setFloatShowNewsRedDot(boolean floatShowNewsRedDot) {
        this.floatShowNewsRedDot = floatShowNewsRedDot;
    }

    public boolean isFloatShowWelfares() {
        return floatShowWelfares;
    }

    public void setFloatShowWelfares(boolean floatShowWelfares) {
        this.floatShowWelfares = floatShowWelfares;
    }

    public boolean isFloatShowWelfaresRedDot() {
        return floatShowWelfaresRedDot;
    }

    public void setFloatShowWelfaresRedDot(boolean floatShowWelfaresRedDot) {
        this.floatShowWelfaresRedDot = floatShowWelfaresRedDot;
    }

    public boolean isFloatShowActivity() {
        return floatShowActivity;
    }

    public void setFloatShowActivity(boolean floatShowActivity) {
        this.floatShowActivity = floatShowActivity;
    }

    public boolean isFloatShowActivityRedDot() {
        return floatShowActivityRedDot;
    }

    public void setFloatShowActivityRedDot(boolean floatShowActivityRedDot) {
        this.floatShowActivityRedDot = floatShowActivityRedDot;
    }

    public boolean isFloatShowBBS() {
        return floatShowBBS;
    }

    public void setFloatShowBBS(boolean floatShowBBS) {
        this.floatShowBBS = floatShowBBS;
    }

    public boolean isFloatShowBBSRedDot() {
        return floatShowBBSRedDot;
    }

    public void setFloatShowBBSRedDot(boolean floatShowBBSRedDot) {
        this.floatShowBBSRedDot = floatShowBBSRedDot;
    }

    public boolean isFloatShowShare() {
        return floatShowShare;
    }

    public void setFloatShowShare(boolean floatShowShare) {
        this.floatShowShare = floatShowShare;
    }

    public boolean isFloatShowWX() {
        return floatShowWX;
    }

    public void setFloatShowWX(boolean floatShowWX) {
        this.floatShowWX = floatShowWX;
    }

    public boolean isFloatShowDownload() {
        return floatShowDownload;
    }

    public void setFloatShowDownload(boolean floatShowDownload) {
        this.floatShowDownload = floatShowDownload;
    }

    public boolean isFloatShowDownloadRedDot() {
        return floatShowDownloadRedDot;
    }

    /**
     * Setting a red-dot flag does not refresh a visible ball. FloatView applies it only on its
     * next checkFloatRedPoint call, such as from startFloatView or updateFloatRedPointState.
     */
    public void setFloatShowDownloadRedDot(boolean floatShowDownloadRedDot) {
        this.floatShowDownloadRedDot = floatShowDownloadRedDot;
    }

    public int getFloatSide() {
        return floatSide;
    }

    /**
     * No range check is made; to FloatView, any value other than 2 simply means left.
     */
    public void setFloatSide(int floatSide) {
        this.floatSide = floatSide;
    }

    public int getFloatY() {
        return floatY;
    }

    /**
     * Read only when a FloatView is constructed, so a change affects balls created later, not one
     * already placed.
     */
    public void setFloatY(int floatY) {
        this.floatY = floatY;
    }

    public String getFloatWalfaresQRcodeUrl() {
        return floatWalfaresQRcodeUrl;
    }

    /**
     * Strings are stored as given, so passing null to a setter replaces the "" default with null.
     */
    public void setFloatWalfaresQRcodeUrl(String floatWalfaresQRcodeUrl) {
        this.floatWalfaresQRcodeUrl = floatWalfaresQRcodeUrl;
    }

    public String getFloatShareQrcodeUrl() {
        return floatShareQrcodeUrl;
    }

    public void setFloatShareQrcodeUrl(String floatShareQrcodeUrl) {
        this.floatShareQrcodeUrl = floatShareQrcodeUrl;
    }

    public String getFloatActivityUrl() {
        return floatActivityUrl;
    }

    public void setFloatActivityUrl(String floatActivityUrl) {
        this.floatActivityUrl = floatActivityUrl;
    }

    public String getFloatBbsUrl() {
        return floatBbsUrl;
    }

    public void setFloatBbsUrl(String floatBbsUrl) {
        this.floatBbsUrl = floatBbsUrl;
    }

    public String getFloatWXUrl() {
        return floatWXUrl;
    }

    public void setFloatWXUrl(String floatWXUrl) {
        this.floatWXUrl = floatWXUrl;
    }
}
