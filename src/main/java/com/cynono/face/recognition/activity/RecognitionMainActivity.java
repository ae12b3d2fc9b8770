/*
 * Runs the face-verification entry screen: it reads the user's name, ID card number, account and
 * recognition type from the launching Intent, shows them, and starts the Aliyun ZIM face check
 * once the agreement box is ticked and camera permission is granted. Control moves from
 * startRecognition to initRecognition, then to the ZIM verify callback and
 * handleRecognitionResult. Each step uses the host callback held by FaceRecognitionManager to
 * request a certifyId or a result and to send event and data reports. The metaInfo and certifyId
 * from the first request are carried into the result query. The outcome is shown in
 * RecognitionResultActivity, whose result code decides in onActivityResult whether this screen
 * stays open, logs out and closes, or just closes.
 */
package com.cynono.face.recognition.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.aliyunface.api.ZIMFacade;
import com.aliyun.aliyunface.api.ZIMFacadeBuilder;
import com.aliyun.aliyunface.api.ZIMResponse;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.view.XToast;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionResult;
import com.galrotor.component.sqpermissions.SQPermissions;

import java.util.HashMap;

/**
 * 人脸识别
 */
public class RecognitionMainActivity extends FragmentActivity {
    private final String TAG = RecognitionMainActivity.class.getSimpleName();


    // Intent 传入的信息：
    public static final String USER_NAME_KEY = "USER_NAME_KEY";  // 姓名
    public static final String USER_ID_CARD_KEY = "USER_ID_CARD_KEY";  // 身份证号
    public static final String USER_ACCOUNT_KEY = "USER_ACCOUNT_KEY";  // 账号

    // 人脸识别类型的key
    public static final String RECOGNITION_TYPE_KEY = "RECOGNITION_TYPE_KEY";
    // 巡检人脸识别
    public static final String RECOGNITION_TYPE_INSPECTION = "0";
    // 防刷人脸识别
    public static final String RECOGNITION_TYPE_ANTI_BRUSH = "1";

    // 返回按钮
    private ImageView ivBack;
    // 账号提示
    private TextView tvHint;
    /**
     * Account shown in the hint. initData sets it to an empty string when it is absent, so the
     * indexOf and length calls in initView never receive null.
     */
    private String userAccount;
    // 姓名
    private TextView tvName;
    private String userName;
    // 身份证号
    private TextView tvIdCard;
    private String userIdCard;
    // 常见问题
    private TextView tvHelp;
    private String helpContent; // 帮助内容
    // 同意协议
    private CheckBox cbAgree;
    // 开始检测
    private Button btnStart;

    // 常见问题弹窗
    private CommonDialog helpDialog;

    // 人脸识别类型，默认为巡检人脸识别
    private String recognitionType = RECOGNITION_TYPE_INSPECTION;

    /**
     * The orientation is fixed before the layout is set. initData must run before initView because
     * initView reads userAccount, userName and userIdCard to fill the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_recognition_main"));
        initData();
        initView();
    }

    /**
     * Copies the Intent extras into fields, reports event 18101, then installs the ZIM SDK. The
     * default recognitionType is kept only when there is no Intent, since otherwise the extra
     * replaces it.
     */
    private void initData() {
        if (getIntent() != null) {
            userName = getIntent().getStringExtra(USER_NAME_KEY);
            userIdCard = getIntent().getStringExtra(USER_ID_CARD_KEY);
            userAccount = getIntent().getStringExtra(USER_ACCOUNT_KEY);
            recognitionType = getIntent().getStringExtra(RECOGNITION_TYPE_KEY);
        } else {
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                // 数据上报
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
            }
        }
        // With an empty account, hintString.indexOf returns 0 and the colour span is empty,
        // running from 0 to 0.
        if (userAccount == null) {
            userAccount = "";
        }
        // 上报事件
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18101, null);
        // 初始化阿里云SDK环境
        try {
            // Installed once in onCreate, ahead of the getMetaInfos and verify calls, which only
            // run after the start button is tapped.
            ZIMFacade.install(this);
        } catch (Exception e) {
            // An install exception is reported as event 18102 with its message, followed by a
            // dataReport(0, ...) call, and the screen still goes on to initView.
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<>();
            map.put("msg", e.getMessage());
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18102, map);

            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                // 数据上报
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
            }
        }

    }


    private void initView() {
        // 返回按钮监听
        ivBack = findViewById(ResourceMan.getResourceId(this, "iv_recognition_title_back"));
        // Finishes first, then reports event 18103 and calls recognitionBack. These are the same
        // steps onBackPressed takes for the system back key.
        ivBack.setOnClickListener((v) -> {
            finish();

            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                // 上报事件
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18103, null);
                // 回调方法
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().recognitionBack();
            }
        });

        // 提示内容，根据实际账号，修改字体的颜色
        tvHint = findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_hint"));
        // The account is passed as a format argument to the hint string and then located in the
        // formatted text, so only that part is coloured. For example, if the account "abc" starts
        // at index 8, the cyan span covers 8 to 11. SPAN_EXCLUSIVE_INCLUSIVE also colours text
        // inserted at the span end.
        String hintString = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_start_hint"), userAccount);
        SpannableStringBuilder ssb = new SpannableStringBuilder(hintString);
        int fontStartIndex = hintString.indexOf(userAccount);
        int fontEndIndex = fontStartIndex + userAccount.length();
        int colorValue = getResources().getColor(ResourceMan.getColorId(this, "sq_h5_sdk_face_recognition_color_cyan"));
        ssb.setSpan(new ForegroundColorSpan(colorValue), fontStartIndex, fontEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvHint.setText(ssb);
        // 姓名
        tvName = findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_name"));
        tvName.setText(userName);
        // 身份证号
        tvIdCard = findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_id"));
        tvIdCard.setText(userIdCard);

        // 常见问题
        tvHelp = findViewById(ResourceMan.getResourceId(this, "tv_recognition_title_help"));
        // Help text is loaded or reused by handleHelpDialog before the dialog is shown.
        tvHelp.setOnClickListener((v) -> handleHelpDialog());

        // 已阅读并同意勾选状态
        cbAgree = findViewById(ResourceMan.getResourceId(this, "cb_recognition_main_agree"));

        // 开始检测
        btnStart = findViewById(ResourceMan.getResourceId(this, "btn_recognition_main_start"));
        btnStart.setOnClickListener((v) -> startRecognition());
    }

    /**
     * 开始人脸识别
     */
    private void startRecognition() {
        // Every tap is reported as event 18104 with the agree or disagree text, before the
        // checkbox decides whether to go on.
        HashMap<String, String> map = new HashMap<>();
        map.put("msg", cbAgree.isChecked() ? getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_event_agreement_agree"))
                : getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_event_agreement_disagree")));
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18104, map);
        // Only a ticked box leads to the camera permission request, which uses request code 1.
        // Otherwise a toast asks the user to accept the agreement first.
        if (cbAgree.isChecked()) {
            // 动态权限调用
            SQPermissions.requestCameraPermission(this, 1, new OnPermissionRequestListener() {
                @Override
                public void onPermissionRequestResult(PermissionResult permissionResult) {
                    // Only a granted result continues to recognition; any other result just shows the
                    // settings hint, and the user must tap start again.
                    if (permissionResult.result == PackageManager.PERMISSION_GRANTED) {
                        initRecognition();
                    } else {
                        XToast.show(RecognitionMainActivity.this, "请前往手机-设置中开启相机权限");
                    }
                }
            });
        } else {
            // 未同意协议，提示
            XToast.show(this, ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_agreement_agree"));
        }
    }

    /**
     * 初始化人脸识别
     */
    private void initRecognition() {
        // Without a host callback nothing can fetch a certifyId, so the tap is ignored without any
        // message.
        if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() == null) {
            return;
        }
        // metaInfo from the ZIM SDK is sent with the name and ID card number to obtain a
        // certifyId. The same value is captured by the callbacks below for
        // handleRecognitionResult.
        String metaInfo = ZIMFacade.getMetaInfos(getApplication());
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestCertifyId(this, userIdCard, userName, metaInfo,
                new ICallback<String>() {
                    @Override
                    public void onSuccess(String certifyId) {
                        // Each certifyId received starts a new ZIMFacade verify session, after
                        // event 18105 is reported with that id.
                        Logger.i(TAG, "initRecognition(),开始人脸识别，certifyId=" + certifyId);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("certifyId", certifyId);
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18105, map);
                        // 阿里云人脸识别
                        ZIMFacadeBuilder.create(RecognitionMainActivity.this)
                                .verify(certifyId, false, (ZIMResponse response) -> {
                                    Logger.i(TAG, "initRecognition(),识别结果:code=" + response.code + ",msg=" + response.msg
                                            + ",reason=" + response.reason + ",deviceToken=" + response.deviceToken);
                                    HashMap map1 = new HashMap<>();
                                    map1.put("code", response.code + "");
                                    map1.put("msg", response.reason);
                                    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18107, map1);
                                    // Code 1003 ends the flow here, with no result query and no
                                    // data report. Every other code, pass or fail, goes to the
                                    // result query, where only 1000 counts as passed.
                                    if (response.code != 1003) {
                                        // 请求识别结果
                                        handleRecognitionResult(metaInfo, certifyId, response.code);
                                    }
                                    return true;
                                });
                    }

                    @Override
                    public void onFail(String message) {
                        // A failed certifyId request shows its message as a toast, reports event
                        // 18106 and calls dataReport(0, ...). The screen stays open, so the user
                        // can tap start again.
                        Logger.i(TAG, "initRecognition(), 接口访问异常，message=" + message);
                        XToast.show(RecognitionMainActivity.this, message);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("msg", message);
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18106, map);
                        // 数据上报
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
                    }
                });
    }


    /**
     * 获取人脸识别结果
     */
    final void handleRecognitionResult(String metaInfo, String certifyId, int code) {
        // Only ZIM code 1000 is sent as passed "1". Any other code, for example 1001, sends "0".
        String passed = (code == 1000 ? "1" : "0");
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestRecognitionResult(this, userIdCard, userName, recognitionType, metaInfo, certifyId, passed,
                new ICallback<RecognitionResult>() {
                    @Override
                    public void onSuccess(RecognitionResult recognitionResult) {
                        Logger.i(TAG, "handleRecognitionResult(),人脸识别结果查询成功，certifyId=" + certifyId);
                        HashMap map = new HashMap();
                        map.put("code", recognitionResult.getCode() + "");
                        map.put("msg", recognitionResult.getMessage());
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18108, map);
                        // A server result code of 1 or 101 skips the data report. Any other code
                        // calls dataReport(0, ...) before the result screen opens.
                        if ((recognitionResult.getCode() != 1) && (recognitionResult.getCode() != 101)) {
                            // 数据上报
                            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
                        }
                        // The result screen is started with request code 1000, and the code it
                        // returns is handled in onActivityResult.
                        Intent intent = new Intent(RecognitionMainActivity.this, RecognitionResultActivity.class);
                        intent.putExtra("RECOGNITION_RESULT_KEY_CODE", recognitionResult.getCode());
                        intent.putExtra("RECOGNITION_RESULT_KEY_MESSAGE", recognitionResult.getMessage());
                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onFail(String message) {
                        Logger.i(TAG, "handleRecognitionResult(),人脸识别结果查询失败，message=" + message);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("msg", message);
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18109, map);
                        Intent intent = new Intent(RecognitionMainActivity.this, RecognitionResultActivity.class);
                        // When the query itself fails, the result screen gets code -1 and the
                        // error message instead of a server message. It is opened before the data
                        // report is sent.
                        intent.putExtra("RECOGNITION_RESULT_KEY_CODE", -1);
                        intent.putExtra("RECOGNITION_RESULT_KEY_MESSAGE", message);
                        startActivityForResult(intent, 1000);
                        // 数据上报
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity before the host is told, in the same order as
        // the back icon handler.
        super.onBackPressed();
        if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
            // 上报事件
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18103, null);
            // 回调方法
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().recognitionBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is compared. 1001 keeps this screen open, 1003 asks the host to log out
        // before closing, and any other code, including RESULT_CANCELED, closes the screen.
        Logger.i(TAG, "onActivityResult()：resultCode=" + resultCode);
        if (1001 == resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (1003 == resultCode) {
            // 退出登录并关闭页面
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
            }
            finish();
        } else { // 关闭页面
            finish();
        }

    }

    /**
     * 常见问题弹窗
     */
    private void handleHelpDialog() {
        // helpContent works as a cache: the first tap asks the host for text and later taps reuse
        // it. A failure message is cached the same way, so it keeps showing without a new request.
        // Only an empty or null result leads to another request on the next tap, and with no host
        // callback the tap does nothing.
        if (TextUtils.isEmpty(helpContent)) {
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestHelp(this, new ICallback<String>() {
                    @Override
                    public void onSuccess(String helpString) {
                        helpContent = helpString;
                        showHelpDialog();
                    }

                    @Override
                    public void onFail(String message) {
                        helpContent = message;
                        showHelpDialog();
                    }
                });
            }
        } else {
            showHelpDialog();
        }
    }

    /**
     * 展示常用问题弹窗
     */
    private void showHelpDialog() {
        // A single dialog is created on first use and then reused. Each call sets the title,
        // message and button again, so the dialog always shows the current helpContent.
        if (helpDialog == null) {
            helpDialog = new CommonDialog(this);
        }
        helpDialog.setTitle(getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_dialog_common_question_title")))  // 标题
                .setMessage(helpContent)  // 消息
                .setCancelType(false)
                .setConfirmContent(getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_dialog_know")))  // 确定按钮内容
                .setButtonType(DialogParams.ButtonType.ONLY_CONFIRM)
                .setConfirmClickListener((dialog) -> helpDialog.dismiss())
                .show();
    }
}
