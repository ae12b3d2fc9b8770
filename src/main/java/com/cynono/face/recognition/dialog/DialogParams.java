/*
 * Holds the values a CommonDialog displays and the callbacks it invokes, as plain fields with
 * getters and setters. The dialog writes them through its chained setters and reads them in
 * refreshView on each show. Unset fields keep Java defaults, so the dialog treats size 0 and color
 * 0 as a cue to use its default resources, while the button type starts as BOTH. Four
 * single-method listener interfaces each receive the clicked dialog.
 */
package com.cynono.face.recognition.dialog;

/**
 * 弹窗参数
 */
public class DialogParams {

    /**
     * 弹窗顶部标题文字
     */
    private String title;

    /**
     * 弹窗顶部按钮文字
     */
    private String titleButtonContent;
    /**
     * 弹窗顶部按钮文字尺寸
     */
    private float titleButtonSize;
    /**
     * 弹窗顶部按钮文字颜色
     */
    private int titleButtonColor;

    /**
     * 弹窗内容
     */
    private String message;

    /**
     * 取消按钮文字
     */
    private String cancelContent;

    /**
     * 确定按钮文字
     */
    private String confirmContent;

    /**
     * 按钮显示类型
     * 1.两个按钮都显示（默认显示）
     * 2.只显示确定
     * 3.只显示取消
     */
    private ButtonType buttonType = ButtonType.BOTH;

    /**
     * 顶部按钮点击事件回调
     */
    private ITitleButtonClickListener titleButtonClickListener;

    /**
     * 确认按钮点击事件回调
     */
    private IConfirmClickListener confirmClickListener;
    /**
     * 取消按钮点击事件回调
     */
    private ICancelClickListener cancelClickListener;
    /**
     * 帮助按钮点击事件回调
     */
    private IHelpClickListener helpClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleButtonContent() {
        return titleButtonContent;
    }

    public void setTitleButtonContent(String titleButtonContent) {
        this.titleButtonContent = titleButtonContent;
    }

    public float getTitleButtonSize() {
        return titleButtonSize;
    }

    /**
     * Stored as a pixel size; CommonDialog replaces any value of 0 or below with its default
     * dimension when shown.
     */
    public void setTitleButtonSize(float titleButtonSize) {
        this.titleButtonSize = titleButtonSize;
    }

    public int getTitleButtonColor() {
        return titleButtonColor;
    }

    /**
     * Holds a packed color int; CommonDialog overwrites any value of 0 or above with its cyan
     * color when shown.
     */
    public void setTitleButtonColor(int titleButtonColor) {
        this.titleButtonColor = titleButtonColor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public String getConfirmContent() {
        return confirmContent;
    }

    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Passing null makes CommonDialog leave the confirm and cancel visibility unchanged on the
     * next show.
     */
    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public ITitleButtonClickListener getTitleButtonClickListener() {
        return titleButtonClickListener;
    }

    public void setTitleButtonClickListener(ITitleButtonClickListener titleButtonClickListener) {
        this.titleButtonClickListener = titleButtonClickListener;
    }

    public IConfirmClickListener getConfirmClickListener() {
        return confirmClickListener;
    }

    public void setConfirmClickListener(IConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public ICancelClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public void setCancelClickListener(ICancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public IHelpClickListener getHelpClickListener() {
        return helpClickListener;
    }

    /**
     * Chooses which of the confirm and cancel buttons CommonDialog shows; BOTH is the field
     * default.
     */
    public enum ButtonType {
        ONLY_CONFIRM,
        ONLY_CANCEL,
        BOTH
    }

    /**
     * The listener runs inside the click handler that CommonDialog.refreshView attaches, and it
     * receives that same dialog instance so it can close or update it.
     */
    public interface ICancelClickListener {
        void onClickListener(CommonDialog commonDialog);
    }

    public interface IConfirmClickListener {
        void onClickListener(CommonDialog commonDialog);
    }

    public interface IHelpClickListener {
        void onClickListener(CommonDialog commonDialog);
    }

    public interface ITitleButtonClickListener {
        void onClickListener(CommonDialog commonDialog);
    }

}
