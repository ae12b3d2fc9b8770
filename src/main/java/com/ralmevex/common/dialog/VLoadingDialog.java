/*
 * Shows a non-cancelable loading dialog as soon as it is constructed: the constructor inflates
 * dialog_loading, starts the rotate animation on its image and sets the dialog_view layout,
 * filling the window, as the dialog's content. dismiss is the only way this class closes it, so
 * each instance needs a matching dismiss call.
 */
package com.ralmevex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderex.micro.R;

public class VLoadingDialog {
    private Dialog loadingDialog;

    public VLoadingDialog(Context activity){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.dialog_loading, null);

        LinearLayout linearLayoutView = (LinearLayout) layout.findViewById(R.id.dialog_view);
        ImageView mImg = (ImageView) layout.findViewById(R.id.img);
        TextView msgTextView = (TextView) layout.findViewById(R.id.tipTextView);
        mImg.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_rotate));

        loadingDialog = new Dialog(activity);

        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(linearLayoutView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        loadingDialog.show();
    }

    public void dismiss() {
        loadingDialog.dismiss();
    }
}
