/*
 * A non-cancelable notice dialog that shows the content of one NoticeManager.NoticeInfo and closes
 * through its close or OK button. The notice can be supplied before or after the view exists,
 * because setNoticeMsg stores it and fills the text view if present, and initView fills it from
 * the stored value otherwise. Closing marks a show-once notice as already shown, runs the dismiss
 * callback if set, dismisses the dialog, and then tells NoticeManager the notice closed.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.NoticeManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

public class SQNoticeDialog extends BaseDialog implements View.OnClickListener {
    private View rootView;
    private View closeBtn;
    private TextView msgView;
    private View okView;
    private TextView title;
    private NoticeManager.NoticeInfo noticeInfo;
    private DialogDismissCallback dismissListener;

    public SQNoticeDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public SQNoticeDialog(Context context, int themeResId) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Before onCreate msgView is still null, so only the field is stored and initView applies the
     * text later.
     */
    public void setNoticeMsg(NoticeManager.NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
        if (msgView != null) {
            msgView.setText(noticeInfo.content);
        }
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_NOTICE")), null);
        closeBtn = findView("img_dialog_close");
        msgView = (TextView) findView("text_dialog_msg");
        okView = (Button) findView("btn_ok");
        okView.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        setCanceledOnTouchOutside(false);

        if (this.noticeInfo != null) {
            msgView.setText(noticeInfo.content);
        }
    }

    /**
     * Looks a view up by resource name, so it is only usable after rootView has been inflated in
     * initView.
     */
    private View findView(String res) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    @Override
    public void onClick(View v) {
        // The close and OK buttons act the same way.
        if (v == closeBtn || v == okView){
            // Only notices flagged once are recorded by id, so other notices can appear again.
            if (noticeInfo != null && noticeInfo.once){
                NoticeManager.setNoticeShowedAlready(v.getContext(), noticeInfo.id);
            }
            pop();
            NoticeManager.notifyNoticeClose();
        }
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }

    /**
     * The callback runs before dismiss, and the caller in onClick sends NoticeManager's close
     * notice after both.
     */
    private void pop() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        this.dismiss();
    }
}
