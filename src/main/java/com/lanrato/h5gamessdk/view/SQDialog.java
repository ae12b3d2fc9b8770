/*
 * Wraps a holo-light AlertDialog whose custom title and message are plain TextViews built in code.
 * By default it asks whether to log out of the current account. The positive button dismisses the
 * dialog and then calls Callback.onConfirm when a callback was given; the negative button only
 * closes it. setTitle and setMsg edit the TextViews and can be used before or after show. show
 * styles the buttons and the title divider after the dialog is displayed.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**<p>
 * Description: 自定义对话框|共用
 * <p/>
 */
public class SQDialog{

    /**
     * 回调
     */
    private final Callback callback;

    /* 界面 */
    private TextView titleTextView, msgTextView;
    /**
     * Built once in the constructor and reused on every show.
     */
    private AlertDialog dialog;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param callback 回调
     */
    public SQDialog(Activity context, Callback callback) {
        this.callback = callback;
        initDialog(context);
    }

    private void initDialog(final Activity context){

        /* title */
        titleTextView = new TextView(context);
        titleTextView.setText("温馨提示");
        titleTextView.setPadding(10, 35, 10, 10);
        titleTextView.setTextColor(Color.DKGRAY);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(23);

        /* 信息文本 */
        msgTextView = new TextView(context);
        msgTextView.setText("您确定要退出当前帐号吗？");
        msgTextView.setTextColor(Color.DKGRAY);
        msgTextView.setPadding(10, 35, 10, 10);
        msgTextView.setGravity(Gravity.CENTER);
        msgTextView.setTextSize(16);

        /* 创建 AlertDialog */
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setView(msgTextView)
                .setCustomTitle(titleTextView)
                .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses first, so onConfirm runs with the dialog already closed.
                        dialog.dismiss();
                        if(null != callback) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取 消", null)
                .create();

    }

    /* 点击事件的回调 */
    public interface Callback {
        void onConfirm();
    }

    public void setTitle(String title){
        if(titleTextView != null) {
            // A null or empty title hides the title view instead of showing a blank line.
            if(TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText("" + title);
            }
        }
    }

    public void setMsg(String msg){
        if(msgTextView != null){
            msgTextView.setText(""+msg);
        }
    }

    public void show(){
        // The dialog is created in the constructor, so this check only matters if creation did not
        // complete.
        if(null == dialog) return;

        /* 显示 */
        dialog.show();

        /* 设置按钮颜色 */
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // AlertDialog creates its buttons during show, so they can be styled only after
        // dialog.show.
        positive.setTextSize(18);
        positive.setTextColor(Color.rgb(40, 141, 254));
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setTextSize(18);
        negative.setTextColor(Color.rgb(40, 141, 254));

        // The platform divider id may be absent. Then getIdentifier gives 0, the lookup finds no
        // view, and the resulting exception is caught and logged, so show still completes.
        try {
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
            divider.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
