/*
 * Builds a permission rationale overlay in code and drives one request step. onCreateView creates
 * a dimmed full-screen backdrop holding a rounded white card with a bold title and a description.
 * It stores the context and views that dpToPx and showPermissionRationale depend on, so it must
 * run first. showPermissionRationale fills in the texts and fades the overlay in. It then either
 * reports the permissions as granted at once through the activity, or asks the system and leaves
 * the result to arrive through the activity's callback.
 */
package com.galrotor.base.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotor.base.permissions.marker.PermissionMarker;

import java.util.Arrays;

/**
 * 权限申请UI容器
 */
public class PermissionsRequestRationaleViewHolder {
    public View rootView;
    public TextView titleView;
    public TextView descriptionView;
    public Context context;

    /**
     * Example: 10 dp at density 2.0 gives 20 px. This needs context, which is set in onCreateView.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                .getResources().getDisplayMetrics());
    }

    public View onCreateView(Context context) {
        this.context = context;

        // 创建根视图
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The translucent backdrop lets the screen underneath stay partly visible behind the card.
        rootLayout.setBackgroundColor(Color.parseColor("#66000000"));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // 创建内容容器
        LinearLayout contentContainer = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding are given in dp and converted, so the card keeps the same physical
        // size across screen densities.
        containerParams.leftMargin = containerParams.rightMargin = dpToPx(21);
        containerParams.topMargin = dpToPx(23);
        contentContainer.setLayoutParams(containerParams);
        contentContainer.setPadding(dpToPx(9), dpToPx(19), dpToPx(9), dpToPx(26));

        // 设置圆角背景
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(10));
        background.setColor(Color.WHITE);
        contentContainer.setBackground(background);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentContainer);

        // 创建标题
        titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        contentContainer.addView(titleView);

        // 创建描述文本
        descriptionView = new TextView(context);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dpToPx(19);
        descriptionView.setLayoutParams(descParams);
        descriptionView.setTextColor(Color.parseColor("#666666"));
        descriptionView.setLineSpacing(1.0F, 1.2F);
        contentContainer.addView(descriptionView);

        // 初始化根视图引用
        rootView = rootLayout;
        // The overlay starts fully transparent and is revealed by the delayed animation in
        // showPermissionRationale.
        rootLayout.setAlpha(0F);

        return rootLayout;
    }

    /**
     * Shows information about an application's need to request the specified permissions, then
     * requests them. If all of them are already held, they are reported as granted right away.
     *
     * @param requestPermissions The specification of a permission request to present.
     * @param permissionMarker    The request permissions activity that runs the request.
     */
    public void showPermissionRationale(RequestPermissions requestPermissions,
                                        PermissionMarker permissionMarker) {
        // These are replaced on each call, so the same card is reused for every request in the
        // queue.
        titleView.setText(requestPermissions.rationaleTitle);
        descriptionView.setText(requestPermissions.rationaleDescription);

        // Waits 250 ms, then raises alpha by 1 over 200 ms. Starting from the 0 set in
        // onCreateView, it ends fully opaque.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.animate().alphaBy(1F).setDuration(200L).start();
            }
        }, 250L);

        // The marker must be a RequestPermissionsActivity; any other implementation throws
        // ClassCastException here.
        RequestPermissionsActivity activity = (RequestPermissionsActivity) permissionMarker;
        Log.i(PermissionsManager.TAG, "start request permissions:" + Arrays.toString(requestPermissions.permissions));
        boolean hasAllPermissions = true;
        // Stops at the first permission not yet held; one missing permission is enough to need the
        // system dialog.
        for (String permission : requestPermissions.permissions) {
            if (!activity.permissionsManager.hasPermission(activity, permission)) {
                hasAllPermissions = false;
                break;
            }
        }
        // When everything is already held, the system dialog is skipped. A granted array matching
        // the permissions' length is built and sent through the same handler as real results. For
        // example, two held permissions give two GRANTED entries.
        if (hasAllPermissions) {
            int[] grantResults = new int[requestPermissions.permissions.length];
            for (int i = 0; i < requestPermissions.permissions.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            activity.handlePermissionResults(requestPermissions.permissions, grantResults);
            return;
        }
        // The system dialog's answer comes back through the activity's onRequestPermissionsResult.
        activity.requestPermissions(requestPermissions.permissions, requestPermissions.requestCode);
    }

    /* Returns true to enable full screen mode in the request permissions activity. */
    public boolean isFullscreenEnabled() {
        // Returning true makes the activity hide the system bars before showing the overlay. A
        // subclass can override this.
        return false;
    }
}
