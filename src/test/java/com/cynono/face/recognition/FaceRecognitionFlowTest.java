/*
 * Walks a face-verification session from the confirm dialog to the server's failed result and the
 * logout it triggers. A recording callback stands in for the host app: the certify-id and result
 * requests answer synchronously, and each hook appends a tagged string to a shared list so the
 * test can check what was called. Each activity is built from the intent its predecessor recorded,
 * and results are delivered back by hand, because Robolectric neither launches activities nor
 * routes results. The callback is cleared after the test since FaceRecognitionManager is a
 * singleton.
 */
package com.cynono.face.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.activity.RecognitionResultActivity;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.base.permissions.RequestPermissionsActivity;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Face verification: the start dialog → RecognitionMainActivity (agreement, camera permission,
 * certify id, verify, server result) → RecognitionResultActivity → its result code back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceRecognitionFlowTest {

    /**
     * Entries have the form kind:args, so assertions match whole strings such as result:cert-1:0.
     */
    private final List<String> calls = new ArrayList<>();

    private final FaceRecognitionManager.IFaceRecognitionCallback callback = new FaceRecognitionManager.IFaceRecognitionCallback() {
        @Override
        public void eventReport(int eventId, HashMap<String, String> map) {
            calls.add("event:" + eventId);
        }

        @Override
        public void dataReport(int faceStatus, String faceType) {
            calls.add("data:" + faceStatus + ":" + faceType);
        }

        @Override
        public void serviceClick(Context context) {
        }

        @Override
        public void requestHelp(Context context, ICallback<String> cb) {
        }

        @Override
        public void logoutClick() {
            calls.add("logout");
        }

        @Override
        public void agreementClick(int agreementType) {
        }

        // Succeeds at once with cert-1, so the flow carries on within the same call and cert-1
        // must later appear in the result request.
        @Override
        public void requestCertifyId(Context context, String idCard, String name, String metaInfo, ICallback<String> cb) {
            calls.add("certify:" + idCard + ":" + name);
            cb.onSuccess("cert-1");
        }

        @Override
        public void requestRecognitionResult(Context context, String idCard, String name, String type, String metaInfo,
                                             String certifyId, String passed, ICallback<RecognitionResult> cb) {
            calls.add("result:" + certifyId + ":" + passed);
            // Always returns code 101, which the main activity forwards as the result page's
            // RECOGNITION_RESULT_KEY_CODE extra.
            cb.onSuccess(new RecognitionResult(101, "not the owner"));
        }

        @Override
        public void recognitionBack() {
        }
    };

    /**
     * Without this the singleton would keep this test's callback, and its list, for later tests.
     */
    @After
    public void clearCallback() {
        FaceRecognitionManager.getInstance().setFaceRecognitionCallback(null);
    }

    /**
     * Resolves the view by its resource name through ResourceMan, as the library's own layouts are
     * looked up.
     */
    private static View view(Activity activity, String name) {
        return activity.findViewById(ResourceMan.getResourceId(activity, name));
    }

    @Test
    public void startDialogToVerificationToFailedResultAndLogout() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceRecognitionManager.getInstance().setFaceRecognitionCallback(callback);
        // The name passed here is the one the main screen shows; the id number is the one sent
        // with the certify request.
        FaceRecognitionManager.getInstance().showRecognitionDialog(host, "acc-9", "张三", "110101199001011234");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming dismisses the dialog and starts RecognitionMainActivity from the host.
        dialog.findViewById(ResourceMan.getResourceId(host, "tv_recognition_dialog_confirm")).performClick();
        assertFalse(dialog.isShowing());

        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(RecognitionMainActivity.class.getName(), start.getComponent().getClassName());
        RecognitionMainActivity main = Robolectric.buildActivity(RecognitionMainActivity.class, start).setup().get();
        assertEquals("张三", ((TextView) view(main, "tv_recognition_main_name")).getText().toString());

        // The camera permission is granted and the agreement box ticked before start is pressed.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((CheckBox) view(main, "cb_recognition_main_agree")).setChecked(true);
        view(main, "btn_recognition_main_start").performClick();

        // Pressing start still goes through RequestPermissionsActivity rather than straight to
        // verification.
        Intent permission = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), permission.getComponent().getClassName());
        Robolectric.buildActivity(RequestPermissionsActivity.class, permission).setup();
        // Idling the main looper runs the work posted once permission is settled, which includes
        // the certify and result requests.
        shadowOf(Looper.getMainLooper()).idle();

        // The stand-in face SDK cannot verify (code 1001), so the server is asked with passed = "0".
        assertTrue(calls.contains("certify:110101199001011234:张三"));
        assertTrue(calls.contains("result:cert-1:0"));

        Intent resultPage = shadowOf(main).getNextStartedActivity();
        assertEquals(101, resultPage.getIntExtra("RECOGNITION_RESULT_KEY_CODE", 0));
        RecognitionResultActivity result = Robolectric.buildActivity(RecognitionResultActivity.class, resultPage).setup().get();
        assertEquals("not the owner", ((TextView) view(result, "tv_recognition_result_message")).getText().toString());
        // With code 101 the result page offers retry and hides the back-to-game button.
        assertEquals(View.VISIBLE, view(result, "btn_recognition_result_retry").getVisibility());
        assertEquals(View.GONE, view(result, "btn_recognition_result_back_game").getVisibility());

        view(result, "btn_recognition_result_exit_account").performClick();
        // Exit account finishes the result page with result code 1003.
        assertEquals(1003, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());

        // Handing 1003 back to the main activity makes it call logoutClick and finish as well.
        shadowOf(main).receiveResult(resultPage, 1003, null);
        assertTrue(calls.contains("logout"));
        assertTrue(main.isFinishing());
    }
}
