/*
 * Builds a full-screen, title-less, undimmed upgrade dialog with a themed action button, a
 * circular percentage progress view and a message text. Pressing the button starts the upgrade.
 * When apkUpgrade is false it asks the presenter's upgradeManager to force an in-app upgrade;
 * otherwise it passes upgradeUrl to VersionUpgradeManager.toUpgradeAPK. Both paths reach the
 * GamePresenter through host, which must also implement UpgradeCallback.
 */
package com.telderex.micro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.launch.UpgradeCallback;
import com.telderex.micro.upgrade.VersionUpgradeManager;
import com.telderex.micro.view.CircleProgress;

public class ForceUpgradeDialog implements View.OnClickListener,DialogInterface.OnDismissListener {

    public Dialog dialog;
    public View contentView;
    public CircleProgress progress;
    public TextView messageView;
    public TextView button;
    public String upgradeUrl;
    public Context context;
    /**
     * The field is typed by an empty marker interface, but onClick casts it to UpgradeCallback, so
     * it must be set to such an object before the button is pressed.
     */
    public Host host;
    /**
     * Chooses between the forced in-app upgrade (false) and opening the APK at upgradeUrl (true).
     */
    public boolean apkUpgrade;
    public Context getContext(){
        return context;
    }
    public final void applyFullScreen(Dialog dialog) {
        // A not-focusable window never takes key input focus, so key events go to the window
        // behind the dialog.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        Window window = dialog.getWindow();
        // Display cutout modes exist only from API 28; short-edges mode lets the dialog draw into
        // a notch along the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.first){//需要强制升级
            if (!this.apkUpgrade){
                UpgradeCallback callback = (UpgradeCallback) host;
                GamePresenter presenter = callback.getUpOuter().getUpPresenter();
                // presenter.context must be an Activity, since both branches cast it.
                presenter.upgradeManager.forceStartUpgrade((Activity) presenter.context, presenter.upgradeListener);
            }else {
                UpgradeCallback callback = (UpgradeCallback) host;
                GamePresenter presenter = callback.getUpOuter().getUpPresenter();
                VersionUpgradeManager.toUpgradeAPK((Activity) presenter.context, this.upgradeUrl);
            }
        }
    }

    public static interface Host {
    }
    public ForceUpgradeDialog(Context context){
        this.context = context;
        dialog = new Dialog(context);
        // requestFeature has to run before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // An empty ColorDrawable is transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setDimAmount(0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_forceupgrade_layout);
        dialog.setOnDismissListener(this);
        applyFullScreen(dialog);
        // Views are looked up through the decor view, which holds the inflated content.
        contentView = dialog.getWindow().getDecorView();
        button = contentView.findViewById(R.id.first);
        // The cast needs the drawable resource to be a shape. It is recolored with the theme color
        // before becoming the button background.
        GradientDrawable shape = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.ic_forcel_upgrade_bg);
        shape.setColor(ThemeColors.getThemeColor(getContext()));
        button.setBackground(shape);
        button.setOnClickListener(this);
        progress = contentView.findViewById(R.id.circle_progress);
        progress.setSuffixText("%");
        progress.setFinishedColor(ThemeColors.getThemeColor(getContext()));
        messageView = contentView.findViewById(R.id.message);
    }

}
