/*
 * Builds a configurable dialog in which the chained setters only record values in a DialogParams
 * object, and those values are applied to the views each time show() runs. The views come from a
 * layout looked up by name in onCreate, which the framework runs on the first show, so show()
 * calls super.show() before refreshView. Click handlers on the title button, confirm and cancel
 * fetch their listener at click time and pass this dialog to it. A missing listener makes the
 * click do nothing, and none of the shown handlers dismisses the dialog.
 */
package com.cynono.face.recognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 自定义对话框
 */
public class CommonDialog extends Dialog {
    /**
     * Kept from the constructor and used in refreshView to read the default dimension and color
     * resources.
     */
    private Context context;
    /**
     * Package-private so HelpButtonClickListener, ConfirmButtonClickListener and
     * CancelButtonClickListener can reach it.
     */
    DialogParams dialogParams;

    private View rootView;

    private TextView tvTitle;
    private TextView tvTitleButton;
    private TextView tvMessage;
    private TextView tvCancel;
    private TextView tvConfirm;

    public CommonDialog(Context context) {
        // The style is resolved by name at runtime through ResourceMan.
        this(context, ResourceMan.getStyleId(context, "CommonDialogStyle"));
    }

    public CommonDialog(Context context, int dialogStyle) {
        super(context, dialogStyle);
        // dialogParams is created in the constructor, so the chained setters can be called before
        // show().
        initData(context);
    }

    private void initData(Context context) {
        this.context = context;
        dialogParams = new DialogParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are inflated here rather than in the constructor, so they stay null until the
        // dialog is first shown.
        initView();
    }

    private void initView() {
        rootView = View.inflate(getContext(),
                ResourceMan.getLayoutId(getContext(), "sq_h5_sdk_dialog_face_recognition"), null);
        setContentView(rootView);
        tvTitle = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_title"));
        tvTitleButton = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_title_button"));
        tvMessage = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_message"));
        tvCancel = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_cancel"));
        tvConfirm = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_confirm"));
    }

    /**
     * 设置取消类型：1.点击弹窗外部框，关闭弹窗为true；2.禁止点击弹窗外部为false
     *
     * @param canceled 弹窗取消类型
     */
    public CommonDialog setCancelType(boolean canceled) {
        // Unlike the other setters, this one acts on the Dialog immediately instead of being
        // stored in dialogParams.
        setCancelable(canceled);
        return this;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public CommonDialog setTitle(String title) {
        // This is a String overload alongside Dialog's own setTitle; it only stores the value, and
        // the text reaches tvTitle in refreshView.
        dialogParams.setTitle(title);
        return this;
    }

    /**
     * 设置标题按钮文字
     * @param buttonContent
     * @return CommonDialog对象
     */
    public CommonDialog setTitleButtonContent(String buttonContent) {
        dialogParams.setTitleButtonContent(buttonContent);
        return this;
    }

    /**
     * 设置标题按钮文字尺寸
     * @param textSize
     * @return CommonDialog对象
     */
    public CommonDialog setTitleButtonSize(float textSize) {
        dialogParams.setTitleButtonSize(textSize);
        return this;
    }

    /**
     * 设置标题按钮文字颜色
     * @param textColor
     * @return CommonDialog对象
     */
    public CommonDialog setTitleButtonColor(int textColor) {
        dialogParams.setTitleButtonColor(textColor);
        return this;
    }

    /**
     * 设置内容
     *
     * @param message
     */
    public CommonDialog setMessage(String message) {
        dialogParams.setMessage(message);
        return this;
    }

    /**
     * 设置确定按钮文字
     *
     * @param content
     */
    public CommonDialog setConfirmContent(String content) {
        dialogParams.setConfirmContent(content);
        return this;
    }

    /**
     * 设置取消按钮文字
     *
     * @param content
     */
    public CommonDialog setCancelContent(String content) {
        dialogParams.setCancelContent(content);
        return this;
    }

    /**
     * 设置按钮显示类型
     *
     * @param buttonType
     */
    public CommonDialog setButtonType(DialogParams.ButtonType buttonType) {
        dialogParams.setButtonType(buttonType);
        return this;
    }

    /**
     * 设置顶部按钮点击事件回调
     *
     * @param titleButtonClickListener 按钮点击事件回调
     * @return CommonDialog 本对象
     */
    public CommonDialog setTitleButtonClickListener(DialogParams.ITitleButtonClickListener titleButtonClickListener) {
        dialogParams.setTitleButtonClickListener(titleButtonClickListener);
        return this;
    }

    /**
     * 设置确定按钮点击事件回调
     *
     * @param confirmClickListener 按钮点击事件回调
     * @return CommonDialog 本对象
     */
    public CommonDialog setConfirmClickListener(DialogParams.IConfirmClickListener confirmClickListener) {
        dialogParams.setConfirmClickListener(confirmClickListener);
        return this;
    }

    /**
     * 设置取消按钮点击事件回调
     *
     * @param cancelClickListener 按钮点击事件回调
     * @return CommonDialog 本对象
     */
    public CommonDialog setCancelClickListener(DialogParams.ICancelClickListener cancelClickListener) {
        dialogParams.setCancelClickListener(cancelClickListener);
        return this;
    }

    @Override
    public void show() {
        // super.show() must come first: on the first show it triggers onCreate, which binds the
        // views that refreshView writes to.
        super.show();
        refreshView();
    }

    private void refreshView() {
        tvTitle.setText(dialogParams.getTitle());
        // The size is in pixels, as applied with COMPLEX_UNIT_PX. The unset value 0 or any
        // negative size is replaced by the small text dimension, and that replacement is stored.
        if (dialogParams.getTitleButtonSize() <= 0) {
            dialogParams.setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(getContext(), "sq_h5_sdk_face_recognition_text_size_small")));
        }
        // The stored color is replaced by the cyan resource whenever it is zero or positive, which
        // covers the unset default of 0; the replacement is kept in dialogParams.
        if (dialogParams.getTitleButtonColor() >= 0) {
            dialogParams.setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(getContext(), "sq_h5_sdk_face_recognition_color_cyan")));
        }
        // A null or empty title button text hides the button, but its text, color, size and click
        // handler are still set.
        tvTitleButton.setVisibility(TextUtils.isEmpty(dialogParams.getTitleButtonContent()) ? View.GONE : View.VISIBLE);
        tvTitleButton.setText(dialogParams.getTitleButtonContent());
        tvTitleButton.setTextColor(dialogParams.getTitleButtonColor());
        tvTitleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogParams.getTitleButtonSize());
        tvTitleButton.setOnClickListener(view -> {
            if (null != dialogParams.getTitleButtonClickListener()) {
                dialogParams.getTitleButtonClickListener().onClickListener(this);
            }
        });
        // The message is parsed as HTML. A null or empty message leaves the text view as the
        // layout or a previous show left it.
        if (!TextUtils.isEmpty(dialogParams.getMessage())) {
            tvMessage.setText(Html.fromHtml(dialogParams.getMessage()));
        }
        tvConfirm.setText(dialogParams.getConfirmContent());
        // The listener is read from dialogParams at click time, so one set after show() still
        // takes effect without another show.
        tvConfirm.setOnClickListener(view -> {
            if (null != dialogParams.getConfirmClickListener()) {
                dialogParams.getConfirmClickListener().onClickListener(this);
            }
        });
        tvCancel.setText(dialogParams.getCancelContent());
        tvCancel.setOnClickListener(view -> {
            if (null != dialogParams.getCancelClickListener()) {
                dialogParams.getCancelClickListener().onClickListener(this);
            }
        });
        // A null button type leaves both buttons' visibility as it was, and BOTH, the default,
        // shows both.
        if (null != dialogParams.getButtonType()) {
            if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CONFIRM) {
                tvConfirm.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
            } else if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CANCEL) {
                tvConfirm.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvConfirm.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
            }
        }
    }
}
