/*
 * Runs the facial-recognition prompt flow through one shared instance: it builds and shows
 * reusable CommonDialog pop-ups, sends their button clicks to a host-supplied
 * IFaceRecognitionCallback for reporting, logout, customer service and help text, and starts
 * RecognitionMainActivity with the user's details. Each show method may first close a related
 * dialog, then calls resetDialogsIfContextChanged so cached dialogs are dropped when a new Context
 * arrives, then creates its dialog lazily and sets all of its text and listeners before showing
 * it. Help text is fetched once through the callback and cached. The callback must be set with
 * setFaceRecognitionCallback before the show methods run, because most of them call it directly.
 */
package com.cynono.face.recognition.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Facial recognition processing class, responsible for Facial recognition UI processing, data processing
 */
public class FaceRecognitionManager {
    /**
     * The single shared instance, created on the first getInstance call; because it is held
     * statically, the cached dialogs, help text and callback below stay referenced between flows.
     */
    private static FaceRecognitionManager instance;

    /**
     * Filled by requestHelp whether that call succeeds or fails, so an error message is cached and
     * shown again on later taps just like real help text; only a null or empty value causes a new
     * request.
     */
    private String helpContent;//Content of the help dialog box

    /**
     * Host hooks used for reporting, logout, customer service and help text.
     */
    private IFaceRecognitionCallback faceRecognitionCallback;

    /**
     * All six dialog fields are created lazily, reused between calls and cleared together by
     * resetDialogsIfContextChanged.
     */
    private CommonDialog helpDialog;//help dialog box
    private CommonDialog exitDialog;//exit confirmation dialog box
    private CommonDialog serviceCloseDialog;//Customer service closed dialog box
    private CommonDialog accountErrorDialog;//Account error dialog box
    private CommonDialog recognitionDialog;//Start facial recognition dialog box
    private CommonDialog recognitionDelayDialog;//Dialog box shown when facial recognition may be delayed

    /**
     * Only stored and read through the accessor pair below; nothing else in this class changes it.
     */
    private boolean isFaceVerifyProcessing = false;//Whether it is being verified

    /**
     * Held weakly, so once the Context is collected get() returns null, which never matches a live
     * Context, and the next show call rebuilds the dialogs.
     */
    private WeakReference<Context> dialogContext;//Context the reused dialogs were created with

    private interface OnPermissionReadyCallback {
        void onPermissionReady();
    }

    private FaceRecognitionManager() {
    }

    /**
     * Compares by reference. Example: the first call with Activity A finds no stored context,
     * clears all six fields and stores A; a later call with A changes nothing; a call with
     * Activity B clears all six again and stores B. Old dialogs are dropped here, not dismissed.
     */
    private void resetDialogsIfContextChanged(Context context) {
        if (dialogContext == null || dialogContext.get() != context) {
            helpDialog = null;
            exitDialog = null;
            serviceCloseDialog = null;
            accountErrorDialog = null;
            recognitionDialog = null;
            recognitionDelayDialog = null;
            dialogContext = new WeakReference<>(context);
        }
    }

    /**
     * Of these methods, this class calls eventReport, dataReport, serviceClick, requestHelp and
     * logoutClick; every eventReport call made here passes a null map.
     */
    public interface IFaceRecognitionCallback {
        void eventReport(int eventId, HashMap<String, String> map);

        void dataReport(int faceStatus, String faceType);

        void serviceClick(Context context);

        void requestHelp(Context context, ICallback<String> callback);

        void logoutClick();

        void agreementClick(int agreementType);

        void requestCertifyId(Context context, String userAccount, String userName, String userIdCard, final ICallback<String> callback);

        void requestRecognitionResult(Context context, String userAccount, String userName, String userIdCard, String certifyId, String rpToken, String faceType, final ICallback<RecognitionResult> callback);

        void recognitionBack();
    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static FaceRecognitionManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (FaceRecognitionManager.class) {
                if (instance == null) {
                    instance = new FaceRecognitionManager();
                }
            }
        }
        return instance;
    }

    public void setFaceVerifyProcessing(boolean faceVerifyProcessing) {
        isFaceVerifyProcessing = faceVerifyProcessing;
    }

    public boolean isFaceVerifyProcessing() {
        return isFaceVerifyProcessing;
    }

    /**
     * Shows the dialog telling the user that facial recognition may be delayed
     *
     * @param context context
     */
    public void showRecognitionDelayDialog(Context context) {
        //Close the start facial recognition dialog first
        if (recognitionDialog != null) {
            // Done before the context check below, so a dialog built on an older Context is closed
            // while its reference is still held.
            recognitionDialog.dismiss();
        }
        // Must come after the dismiss above and before the null check below, so a new Context
        // always gets a freshly built dialog.
        resetDialogsIfContextChanged(context);
        //Initialize dialog
        if (recognitionDelayDialog == null) {
            recognitionDelayDialog = new CommonDialog(context);
        }
        // The dialog instance is reused across calls, so all text and listeners are set again on
        // every show; it is created again when a different Context is passed in.
        recognitionDelayDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_title")))
                .setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_help")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_interrupt_remind")))
                .setCancelType(false)
                .setTitleButtonClickListener(x -> handleHelpDialog(context))
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_know")))
                .setCancelClickListener(x -> recognitionDelayDialog.dismiss())
                .show();
    }

    /**
     * Shows the dialog asking the user to start facial recognition
     *
     * @param context context
     */
    public void showRecognitionDialog(Context context, final String userAccount, final String userName, final String userIdCard) {
        //Close the delayed facial recognition dialog box
        if (recognitionDelayDialog != null) {
            recognitionDelayDialog.dismiss();
        }
        resetDialogsIfContextChanged(context);
        //initialization dialog
        if (recognitionDialog == null) {
            // Created once per Context and kept; a later call from the same Context reuses this
            // instance.
            recognitionDialog = new CommonDialog(context);
        }
        // The title button opens help, confirm starts recognition with start type "0", and cancel
        // hands over to the exit confirmation.
        recognitionDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_title")))
                .setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_help")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_recognition_remind")))
                .setCancelType(false)
                .setTitleButtonClickListener(x -> handleHelpDialog(context))
                .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_start")))
                .setConfirmClickListener(x -> {
                    recognitionDialog.dismiss();
                    // The same "0" given to dataReport is then passed to launchRecognition as the
                    // start type.
                    if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(1, "0");
                    }
                    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18003, null);
                    launchRecognition(context, userAccount, userName, userIdCard, "0");
                })//Start recognition
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_suspend")))
                .setCancelClickListener(x -> {
                    recognitionDialog.dismiss();
                    // The exit dialog's "think again" button shows this recognitionDialog again,
                    // since the field is still set for the same Context.
                    showExitDialog(context);
                })//The next time
                .show();
        // Reported after every show, including repeat shows of the reused dialog.
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18001, null);
    }

    /**
     * Account error
     *
     * @param context context
     */
    public void showAccountErrorDialog(Context context, final String userAccount, final String userName, final String userIdCard) {
        // Closes the previous showing of this dialog before the context check, so an instance tied
        // to an older Context is not lost while still on screen.
        if (accountErrorDialog != null) {
            accountErrorDialog.dismiss();
        }
        resetDialogsIfContextChanged(context);
        if (accountErrorDialog == null) {
            accountErrorDialog = new CommonDialog(context);
        }
        // Unlike the start dialog, no title is set; the title button becomes a customer-service
        // link that calls serviceClick with this context.
        accountErrorDialog.setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_service")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_error_remind")))
                .setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(context, "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(x -> FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(context))
                .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_confirm")))
                .setConfirmClickListener(x -> {
                    accountErrorDialog.dismiss();
                    if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                        // This path uses "1" for both dataReport and the start type sent to the
                        // recognition screen.
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(1, "1");
                    }
                    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18003, null);
                    launchRecognition(context, userAccount, userName, userIdCard, "1");
                })
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(x -> {
                    accountErrorDialog.dismiss();
                    // Exiting from here calls logoutClick at once, without the exit confirmation
                    // used by the start dialog.
                    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
                })
                .show();
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18001, null);
    }

    /**
     * Exit the pop-up window
     *
     * @param context context
     */
    public void showExitDialog(Context context) {
        // Nothing is dismissed first here, and no button type is set; both the cancel and confirm
        // buttons receive text and listeners.
        resetDialogsIfContextChanged(context);
        if (exitDialog == null) {
            exitDialog = new CommonDialog(context);
        }
        exitDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_exit_enquire")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_exit_message")))
                .setCancelType(false)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_think_again")))
                .setCancelClickListener(x -> {
                    exitDialog.dismiss();
                    // Returns the user to the start dialog only if one exists; when the exit
                    // dialog was opened from showRecognitionDialog, the field is set for the same
                    // Context.
                    if (recognitionDialog != null) {
                        recognitionDialog.show();
                    }
                })
                .setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_confirm")))
                .setConfirmClickListener(x -> {
                    exitDialog.dismiss();
                    // The exit event is reported before logoutClick is called.
                    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18002, null);
                    if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
                    }
                })
                .show();
    }

    /**
     * Customer service closed dialog box
     *
     * @param context context
     */
    public void showServiceCloseDialog(Context context) {
        // Same order as the account error dialog: close the old instance, check the Context, then
        // build or reuse.
        if (serviceCloseDialog != null) {
            serviceCloseDialog.dismiss();
        }
        resetDialogsIfContextChanged(context);
        if (serviceCloseDialog == null) {
            serviceCloseDialog = new CommonDialog(context);
        }
        // Has a single button, which logs out; the title button calls serviceClick.
        serviceCloseDialog.setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_service")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_service_close_remind")))
                .setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(context, "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(x -> FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(context))
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(x -> {
                    serviceCloseDialog.dismiss();
                    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
                })
                .show();
        // Reported after every show, as in the other prompt dialogs.
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18001, null);
    }


    /**
     * Handling the dialog box of the Help button
     *
     * @param context context
     */
    private void handleHelpDialog(Context context) {
        // Example: the first tap finds helpContent empty and calls requestHelp; onSuccess stores
        // the text and shows it; a second tap skips the request and shows the cached text. If no
        // callback is set and nothing is cached, nothing is shown.
        if (TextUtils.isEmpty(helpContent)) {
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestHelp(context, new ICallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Stored before showing because showHelpDialog reads the field instead of
                        // taking the text as an argument.
                        helpContent = result;
                        showHelpDialog(context);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        helpContent = errorMessage;
                        showHelpDialog(context);
                    }
                });
            }
        } else {
            showHelpDialog(context);
        }
    }

    /**
     * Show help dialog box
     */
    final void showHelpDialog(Context context) {
        // Runs the context check as well, so showing help from a different Context also clears the
        // other cached dialogs.
        resetDialogsIfContextChanged(context);
        if (helpDialog == null) {
            helpDialog = new CommonDialog(context);
        }
        // The message comes from the cached helpContent field; the single confirm button only
        // closes this dialog.
        helpDialog.setTitle(context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_common_question_title")))
                .setMessage(helpContent)
                .setCancelType(false)
                .setConfirmContent(context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_know")))
                .setButtonType(DialogParams.ButtonType.ONLY_CONFIRM)
                .setConfirmClickListener(CommonDialog::dismiss)
                .show();
    }

    /**
     * Launch facial recognition
     *
     * @param context   上下文
     * @param account   account
     * @param name      name
     * @param idCard    ID
     * @param startType facial recognition type
     */
    private void launchRecognition(Context context, String account, String name, String idCard, String startType) {
        // Started from the given context with no extra intent flags, so the context should be an
        // Activity; the four string extras carry the account, name, ID number and start type under
        // these literal keys.
        Intent intent = new Intent(context, RecognitionMainActivity.class);
        intent.putExtra("USER_ACCOUNT_KEY", account);
        intent.putExtra("USER_NAME_KEY", name);
        intent.putExtra("USER_ID_CARD_KEY", idCard);
        intent.putExtra("RECOGNITION_TYPE_KEY", startType);
        context.startActivity(intent);
    }

    /**
     * Replaces any earlier callback; the singleton keeps a strong reference to it until it is
     * replaced.
     */
    public void setFaceRecognitionCallback(IFaceRecognitionCallback faceRecognitionCallback) {
        this.faceRecognitionCallback = faceRecognitionCallback;
    }

    public IFaceRecognitionCallback getFaceRecognitionCallback() {
        return faceRecognitionCallback;
    }
}
