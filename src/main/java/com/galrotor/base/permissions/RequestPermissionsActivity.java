/*
 * Runs a queue of permission request specs passed in the "permissions" intent extra, one at a
 * time. onCreate builds the rationale UI and shows the first spec. Each answer, from the system or
 * synthesized by the view holder, goes to handlePermissionResults. That method forwards it to the
 * PermissionsManager singleton's dispatchResults, which records it against that singleton's
 * current request. It then shows the next spec, or finishes once the queue is empty.
 */
package com.galrotor.base.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.galrotor.base.permissions.marker.PermissionMarker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Android Activity that requests runtime permissions from the end user and presents UI with
 * information on each permission request.
 */
public final class RequestPermissionsActivity extends Activity implements PermissionMarker {

  /**
   * Specs not yet shown; each is taken from the front when it is shown.
   */
  public ArrayList<RequestPermissions> pendingRequests;
  public final PermissionsManager permissionsManager = PermissionsManager.getInstance();
  public PermissionsRequestRationaleViewHolder rationaleViewHolder;

  /**
   * Only the first grant result is logged. An empty result array, as when the dialog is dismissed,
   * is logged as an error, but it is still dispatched.
   */
  public final void handlePermissionResults(String[] permissions, int[] grantResults) {
    if (grantResults.length > 0) {
      int result = grantResults[0];
      switch (result) {
        case PackageManager.PERMISSION_GRANTED:
          Log.i(PermissionsManager.TAG, "end request permissions:" + Arrays.toString(permissions)
                  + ", result: granted.");
          break;
        case PackageManager.PERMISSION_DENIED:
          Log.i(PermissionsManager.TAG, "end request permissions:" + Arrays.toString(permissions)
                  + ", result: denied.");
          break;
      }
    } else {
      Log.e(PermissionsManager.TAG, "permissions:" + Arrays.toString(permissions)
              + ", result:" + Arrays.toString(grantResults));
    }

    // Decided before dispatching. finish() only schedules closing, so the dispatch below still
    // runs for the last result.
    boolean isAllDone = pendingRequests == null || pendingRequests.isEmpty();
    if (isAllDone) {
      finish();
    }

    permissionsManager.dispatchResults(permissions, grantResults);

    if (!isAllDone) {
      Log.i(PermissionsManager.TAG, "show next permission rationale");
      // Takes the next spec in its original order.
      rationaleViewHolder.showPermissionRationale(pendingRequests.remove(0), this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A recreated activity does not resume the queue; it closes at once.
    if (savedInstanceState != null) {
      finish();
      return;
    }

    pendingRequests = getIntent().getParcelableArrayListExtra("permissions");

    Log.i(PermissionsManager.TAG, "request permissions:" + pendingRequests);

    if (pendingRequests == null || pendingRequests.isEmpty()) {
      // With nothing to request, empty arrays go through the normal path, which finishes the
      // activity and dispatches.
      handlePermissionResults(new String[0], new int[0]);
      return;
    }

    // Prefers a holder registered on the manager and falls back to the default one.
    rationaleViewHolder =
        permissionsManager.getPermissionsRequestRationaleViewHolder() != null
            ? permissionsManager.getPermissionsRequestRationaleViewHolder()
            : new PermissionsRequestRationaleViewHolder();

    if (rationaleViewHolder.isFullscreenEnabled()) {
      Window window = this.getWindow();
      View decorView = window.getDecorView();
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        final WindowInsetsController insetsController = decorView.getWindowInsetsController();
        insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        insetsController.hide(WindowInsets.Type.systemBars());
        window.setDecorFitsSystemWindows(false);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Clears plain immersive mode and sets the sticky variant along with the layout and hide
        // flags.
        int flags = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
      }
    }

    // Must come before showPermissionRationale, which needs the title, description and root views
    // this creates.
    setContentView(rationaleViewHolder.onCreateView(RequestPermissionsActivity.this));

    Log.i(PermissionsManager.TAG, "show next permission rationale");
    rationaleViewHolder.showPermissionRationale(pendingRequests.remove(0), this);
  }

  @Override
  public void onRequestPermissionsResult(
          int requestCode, String[] permissions, int[] grantResults) {
    // requestCode is not used; the manager matches results by comparing the permission arrays.
    handlePermissionResults(permissions, grantResults);
  }
}
