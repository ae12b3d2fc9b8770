/*
 * Shows a dialog with an account name and password that back and outside taps cannot close, then
 * tries to save a screenshot of it to storage. showDialog shows the window, which runs onCreate to
 * inflate the layout and build mHandler, and then asks for storage permission. When the permission
 * result is 0, the dialog's decor view is drawn into a bitmap and saved, and the outcome goes back
 * to mHandler as a message. That handler switches the title to a success or failure look through
 * setTipsState and, on success, asks the media scanner to index the saved JPEG. The OK button
 * closes the dialog.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.images.BitmapUtils;
import com.gamesdk.baselibs.images.FileUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.galrotor.base.permissions.GroupPermissionsResult;
import com.galrotor.base.permissions.OnGroupPermissionsRequestListener;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.sqpermissions.SQPermissions;

public class AccountImageDialog extends BaseDialog implements View.OnClickListener {
    /**
     * These are the two states that setTipsState knows how to style the title for; callers pass
     * them in from outside.
     */
    public static final int STATE_SAVE_ERROR = -1;
    public static final int STATE_SAVE_OK = 1;
    /**
     * Request code handed to SQPermissions so that this storage request can be told apart from
     * other permission requests.
     */
    private static final int PERMISSION_REQUEST_CODE_SAVE_ACCOUNT_BITMAP = 10302;

    /**
     * Message codes sent from the save step to mHandler; MSG_OK carries the saved file path in
     * obj.
     */
    private static final int MSG_OK = 100;
    private static final int MSG_ERROR = -100;

    private View rootView;
    private SQIconTextView titleTextView;
    private TextView accountTextView;
    private TextView pwdTextView;
    private DialogDismissCallback dismissListn;
    private View okView;
    private View logoView;
    private Context mContext;
    /**
     * Created in onCreate, so it exists only once the dialog has been shown, and requestPermission
     * relies on that. It is built without an explicit Looper, so it runs on the thread that
     * created the dialog's content.
     */
    private Handler mHandler;

    public AccountImageDialog(Context context){
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        mContext = context;
    }

    public AccountImageDialog(Context context, int themeResId) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        mContext = context;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Receives save results; returning true marks the message as handled.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_OK) {
                    String path = (String) msg.obj;
                    Logger.i("保存截图成功:" + path);
                    setTipsState(STATE_SAVE_OK);

                    // MSG_OK is only sent with a non-empty path, but the path is checked again
                    // before scanning, so an empty one shows the storage-permission toast instead.
                    if (TextUtils.isEmpty(path)) {
                        CommonUtils.showToast(getContext(), "图片保存失败，请开启[存储权限]后重试!");
                        return false;
                    }

                    // Registers the saved file with the media scanner so the system media store
                    // indexes it; the listener only logs whether a content URI came back.
                    MediaScannerConnection.scanFile(mContext, new String[]{path}, new String[]{"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                Logger.i("扫描截图成功");
                            } else {
                                Logger.i("扫描截图失败");
                            }
                        }
                    });
                } else {
                    // Reached for MSG_ERROR, which is sent when the permission result is -1, when
                    // saveBitmap returns an empty path, or when saving throws.
                    Logger.i("帐号截图自动保存失败，"+"请手动截屏保存！");
                    setTipsState(STATE_SAVE_ERROR);
                }
                return true;
            }
        });
    }

    /**
     * Does nothing if called before onCreate has created the views, so call it after showDialog.
     */
    public void setAccountInfo(String account, String pwd) {
        if (accountTextView == null || pwdTextView == null) {
            return;
        }

        accountTextView.setText(account);
        pwdTextView.setText(pwd);
    }

    public void setTips(String titleTips) {
        if (titleTextView == null) {
            return;
        }
        titleTextView.setText(titleTips);
    }

    private void initView() {
        // Must run before setContentView in onCreate because it sets rootView. Layout and child
        // ids are resolved at runtime by name through ResourceMan instead of through R.
        int layoutId = ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_SAVE_ACCOUNT"));
        rootView = LayoutInflater.from(getContext()).inflate(layoutId, null ,false);
        titleTextView = (SQIconTextView) findView("text_dialog_title");
        accountTextView = (TextView) findView("text_save_account_account");
        pwdTextView = (TextView) findView("text_save_account_pwd");
        okView = (Button) findView("btn_ok");
        logoView = (ImageView) findView("logo");

        // INVISIBLE hides the logo but keeps its space in the layout, so the rest of the dialog
        // does not shift.
        int logoVis = AccountManager.getInstance().isShowLogo() ? View.VISIBLE : View.INVISIBLE;
        logoView.setVisibility(logoVis);

        okView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    private View findView(String res) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            pop();
        }
    }

    private void pop() {
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        dismiss();
    }

    /**
     * Looks up a drawable, a text color and a string for the given state and applies all three to
     * the title; the icon goes on the title's left through
     * setCompoundDrawablesWithIntrinsicBounds.
     */
    public void setTipsState(int state) {
        int drawableId = -1;
        int stringId = -1;
        int colorId = -1;
        switch (state) {
            case STATE_SAVE_OK:
                drawableId = ResourceMan.getDrawableId(getContext(), "sq_h5_sdk_account_save_success");
                colorId = ResourceMan.getColorId(getContext(), "sq_h5_sdk_account_save_success_label_text_color");
                stringId = ResourceMan.getStringId(getContext(), "sq_h5_sdk_account_save_success");
                break;
            case STATE_SAVE_ERROR:
                drawableId = ResourceMan.getDrawableId(getContext(), "sq_h5_sdk_account_save_fail");
                colorId = ResourceMan.getColorId(getContext(), "sq_h5_sdk_account_save_fail_label_text_color");
                stringId = ResourceMan.getStringId(getContext(), "sq_h5_sdk_account_save_fail");
                break;
            default:
                break;
        }
        if (titleTextView != null) {
            Resources resources = getContext().getResources();
            Drawable drawable = resources.getDrawable(drawableId);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            titleTextView.setTextColor(resources.getColor(colorId));
            titleTextView.setText(stringId);
        }
    }

    /**
     * show comes first because it triggers onCreate, which builds the mHandler that the permission
     * callback uses. The permission request runs again even if the dialog was already showing.
     */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }

        // 先尝试申请权限，然后去保存截图
        requestPermission();

    }

    /**
     * 请求用户授权
     */
    private void requestPermission() {
        // The result arrives asynchronously through the listener, and only the first entry of the
        // results array is read.
        SQPermissions.requestStoragePermissions(getContext(), PERMISSION_REQUEST_CODE_SAVE_ACCOUNT_BITMAP, new OnGroupPermissionsRequestListener() {

            @Override
            public void onGroupPermissionsRequestResult(GroupPermissionsResult groupPermissionsResult) {
                int result = groupPermissionsResult.results[0];
                // A result of 0 leads to saving the screenshot and -1 to the failure state; any
                // other value leaves the title as it is.
                switch (result) {
                    case 0:
                        // Posted to mHandler so the capture runs on the handler's thread after
                        // this callback has returned.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 保存截图逻辑
                                Logger.i("开始处理保存图片逻辑");
                                try {
                                    FileUtils fileUtils = new FileUtils(mContext);
                                    // Captures the whole dialog window, so the title, account and
                                    // password all end up in the image.
                                    Bitmap bitmap = BitmapUtils.convertViewToBitmap(getWindow().getDecorView());
                                    // The millisecond timestamp gives each save its own name; for
                                    // example, two saves one second apart get names that differ by
                                    // 1000.
                                    String accountFileName = DeviceInfo.getAppName() +"_帐号截图" + System.currentTimeMillis();
                                    String saveFilePath = fileUtils.saveBitmap(accountFileName, bitmap);
                                    Message message = new Message();
                                    // An empty path from saveBitmap counts as a failure; the path
                                    // is attached either way so the handler can read it.
                                    if (!TextUtils.isEmpty(saveFilePath)) {
                                        message.what = MSG_OK;
                                    } else {
                                        message.what = MSG_ERROR;
                                    }
                                    message.obj = saveFilePath;
                                    mHandler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(MSG_ERROR);
                                }
                            }
                        });
                        break;
                    case -1:
                        mHandler.sendEmptyMessage(MSG_ERROR);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public interface DialogDismissCallback{
        public void onDismiss();
    }

}
