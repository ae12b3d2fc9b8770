/*
 * Drives the runtime-permission flow through Robolectric: a request from a host Activity starts
 * RequestPermissionsActivity. openRationale launches that screen from the intent the host started.
 * The system's answer is simulated by calling onRequestPermissionsResult directly. The tests check
 * what reaches the listener, and in what order, and that the screen finishes and
 * PermissionsManager clears its current request.
 */
package com.galrotor.base.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galrotor.component.sqpermissions.SQPermissions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Runtime permissions: request → rationale screen → system answer → listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsFlowTest {

    /**
     * Takes the intent the host started, checks that it targets RequestPermissionsActivity, and
     * builds that activity from the same intent. setup() runs it through create, start and resume,
     * which shows the rationale and issues the permission request.
     */
    private static RequestPermissionsActivity openRationale(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RequestPermissionsActivity> controller =
                Robolectric.buildActivity(RequestPermissionsActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void cameraRequestShowsRationaleAndDeliversTheUsersAnswer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<PermissionResult> results = new ArrayList<>();
        // Request code 7 must come back unchanged in the result.
        SQPermissions.requestCameraPermission(host, 7, results::add);

        RequestPermissionsActivity screen = openRationale(host);
        // The title is the one set for the camera request.
        assertEquals("需要申请相机权限", screen.rationaleViewHolder.titleView.getText().toString());
        // Robolectric records the last requestPermissions call. Only CAMERA must have been asked
        // for.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // The system answer is simulated by calling the callback directly, with the same request
        // code and a denial.
        screen.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(1, results.size());
        assertEquals(Manifest.permission.CAMERA, results.get(0).permission);
        assertEquals(7, results.get(0).requestCode);
        assertEquals(PackageManager.PERMISSION_DENIED, results.get(0).result);
        // After the answer the screen finishes and the manager's current request is cleared, so a
        // later request is not blocked.
        assertTrue(screen.isFinishing());
        assertNull(PermissionsManager.getInstance().currentRequest);
    }

    @Test
    public void multiRequestAsksEachInTurnAndSkipsWhatIsHeld() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Phone state is granted before the request, so only the storage group needs asking.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final List<Object> events = new ArrayList<>();
        // Request code 1 is a single permission and code 2 is a group of two. They are handled in
        // the order they were added.
        PermissionsManager.getInstance().createMultiPermissionsRequest()
                .addPermissionRequest(new PermissionRequest(1).setPermission(Manifest.permission.READ_PHONE_STATE)
                        .setRationaleTitle("phone").setRationaleDescription("why phone"))
                .addGroupPermissionsRequest(new GroupPermissionsRequest(2)
                        .setPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setRationaleTitle("storage").setRationaleDescription("why storage"))
                .request(host, new OnMultiPermissionsRequestListener() {
                    @Override
                    public void onPermissionRequestResult(PermissionResult r) {
                        events.add(r);
                    }

                    @Override
                    public void onGroupPermissionsRequestResult(GroupPermissionsResult r) {
                        events.add(r);
                    }

                    @Override
                    public void onMultiPermissionsRequestCompleted() {
                        events.add("done");
                    }
                });

        // The phone permission is already held, so the screen goes straight on to the storage group.
        RequestPermissionsActivity screen = openRationale(host);
        assertEquals("storage", screen.rationaleViewHolder.titleView.getText().toString());
        // The held phone permission's result has not been delivered yet. It comes out together
        // with the group result, once the screen gets an answer.
        assertTrue(events.isEmpty());

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Results are given per permission, in the same order: read is granted and write is
        // denied.
        screen.onRequestPermissionsResult(2, storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // Three events in order: the phone result (granted, since it was held), the group result,
        // then "done".
        assertEquals(3, events.size());
        PermissionResult phone = (PermissionResult) events.get(0);
        assertEquals(PackageManager.PERMISSION_GRANTED, phone.result);
        GroupPermissionsResult group = (GroupPermissionsResult) events.get(1);
        assertEquals(2, group.requestCode);
        assertArrayEquals(new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, group.results);
        assertEquals("done", events.get(2));
    }
}
