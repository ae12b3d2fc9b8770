/*
 * Installs the APK whose path arrives in the "apkPath" intent extra. On Android O and later, if
 * this app may not yet install unknown apps, it first opens the system settings screen where the
 * user can grant that permission. The activity has no layout and finishes after it either hands
 * the file to SystemUtils.toInstallApk or returns from that settings screen.
 */
package com.telderex.micro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SystemUtils;

public class InstallActivity extends Activity {

    public String apkPath = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("InstallActivity", "onActivityResult，requestCode: " + requestCode);
        // Request code 10086 matches the one passed to startActivityForResult in onCreate. The
        // activity finishes whether or not the user granted permission, so a denial simply
        // installs nothing.
        if (requestCode == 10086 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                // 已手动授权，执行安装
                SystemUtils.toInstallApk(this, apkPath);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkPath = getIntent().getStringExtra("apkPath");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10086);
                // Returning here keeps the activity open until onActivityResult, which does the
                // install instead of this method.
                return;
            }
        }
        SystemUtils.toInstallApk(this, apkPath);
        finish();
    }
}
