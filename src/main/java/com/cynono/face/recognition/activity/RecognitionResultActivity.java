/*
 * Shows the outcome of a face recognition attempt on a portrait-only screen and returns the user's
 * choice to the caller as a result code. onCreate reads the code and message from the launching
 * intent, binds the views and their click handlers, then picks one of three layouts: code 1 shows
 * success, 101 shows failure, and any other value shows the network/other state. Each button
 * reports an analytics event through the shared FaceRecognitionManager callback, then finishes
 * with its own result code. The contact-service link hands this activity to the callback without
 * closing it.
 */
package com.cynono.face.recognition.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.manager.FaceRecognitionManager;

/**
 * 人脸识别结果展示页
 */
public class RecognitionResultActivity extends FragmentActivity {

    private final String TAG = RecognitionResultActivity.class.getSimpleName();
    private ImageView ivIcon;
    private TextView tvMessage;
    private LinearLayout llFailed;
    private Button btnRetry;
    private Button btnBackGame;
    private Button btnExitAccount;
    private TextView tvContactService;
    /**
     * Stays at 0 when the intent is null, while an intent without the extra yields -1;
     * refreshResult sends both to recognitionOther.
     */
    private int recognitionResultCode;
    /**
     * A null or empty value is replaced by a default string in whichever display method runs, and
     * that replacement is stored back here.
     */
    private String recognitionResultMessage;

    /**
     * Because back is ignored, the buttons in initView are the shown way off this screen, and each
     * of them sets a result code before finishing.
     */
    @Override
    public void onBackPressed() {
        //禁止按返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_recognition_result"));
        // Order matters: refreshResult reads the fields that initData fills and writes to the
        // views that initView binds, so calling it earlier would touch null views.
        initData();
        initView();
        refreshResult();
    }

    private void initData() {
        //统计人脸识别结果展示
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18201, null);
        // Event 18201 has already been reported by this point, so it fires whether or not an
        // intent is available.
        if (null != getIntent()) {
            recognitionResultCode = getIntent().getIntExtra("RECOGNITION_RESULT_KEY_CODE", -1);
            recognitionResultMessage = getIntent().getStringExtra("RECOGNITION_RESULT_KEY_MESSAGE");
        } else {
            //统计无数据显示页面异常
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, "0");
        }
        Logger.i(TAG, "initData(),人脸识别结果初始化，recognitionResultCode="
                + recognitionResultCode + ",recognitionResultMessage=" + recognitionResultMessage);
    }

    private void initView() {
        ivIcon = findViewById(ResourceMan.getResourceId(this, "iv_recognition_result_icon"));
        tvMessage = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_message"));
        llFailed = findViewById(ResourceMan.getResourceId(this, "ll_recognition_result_failed"));

        btnRetry = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_retry"));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计重试点击
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18203, null);
                // Result codes are 1001 retry, 1002 back to game and 1003 exit account. No data
                // intent is attached, so the launching screen tells the choices apart by these
                // values alone.
                setResult(1001);
                finish();
            }
        });
        btnBackGame = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_back_game"));
        btnBackGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计返回游戏点击
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18202, null);
                setResult(1002);
                finish();
            }
        });
        btnExitAccount = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_exit_account"));
        btnExitAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计切换账号点击
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18204, null);
                setResult(1003);
                finish();
            }
        });

        tvContactService = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_contact_service"));
        tvContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计联系客服点击
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().eventReport(18205, null);
                // Neither a result is set nor the activity finished here, so the user stays on
                // this screen after contacting service.
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(RecognitionResultActivity.this);
            }
        });
    }

    private void refreshResult() {
        // Example: code 1 gives the success layout and 101 the failure layout; 0 (no intent), -1
        // (missing extra) or any other value gives recognitionOther.
        if (1 == recognitionResultCode) {
            recognitionSuccess();
        } else if (101 == recognitionResultCode) {
            recognitionFail();
        } else {
            recognitionOther();
        }
    }

    //人脸识别成功
    private void recognitionSuccess() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_success"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_success")));
        tvMessage.setText(recognitionResultMessage);
        // Success hides the failure block and every action except back-to-game. The contact link
        // is INVISIBLE rather than GONE, so it still occupies its layout space.
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        btnBackGame.setVisibility(View.VISIBLE);
        btnExitAccount.setVisibility(View.GONE);
        tvContactService.setVisibility(View.INVISIBLE);
    }

    //人脸识别失败
    private void recognitionFail() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_failed")));
        tvMessage.setText(recognitionResultMessage);
        // Failure shows the extra failure block and offers retry, exit account and contact
        // service, but not back-to-game.
        llFailed.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.VISIBLE);
        tvContactService.setVisibility(View.VISIBLE);
    }

    //人脸识别其他
    private void recognitionOther() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_network_certify_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_time_out")));
        tvMessage.setText(recognitionResultMessage);
        // Other outcomes allow retry and contact service but hide the failure block, back-to-game
        // and exit account.
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.GONE);
        tvContactService.setVisibility(View.VISIBLE);
    }

}
