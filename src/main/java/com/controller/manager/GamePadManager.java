package com.controller.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.controller.data.GamePadDataCenter;
import com.controller.debug.DebugCommandGamePad;
import com.controller.gamepad.IGamePadService;
import com.controller.input.virtualController.entity.LineNumberBean;
import com.controller.input.virtualController.entity.NewKeyboardEntry;
import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.input.virtualController.entity.VirtualAllEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualLayoutEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.input.virtualController.view.ObserverMoveManger;
import com.controller.input.virtualController.view.OnVirtualClickListener;
import com.controller.input.virtualController.view.VirtualControllerConfigBase;
import com.controller.input.virtualController.view.VirtualControllerConfigLoader;
import com.controller.input.virtualController.view.VirtualControllerElementNew;
import com.controller.input.virtualController.view.VirtualControllerNew;
import com.controller.keyboard.view.OnKeyboardChangedListener;
import com.controller.listener.OnGamePadFinishListener;
import com.controller.newkeyboard.KeyBoardDialog;
import com.controller.newkeyboard.NewKeyboardView;
import com.controller.ui.AddHandleKeyDialog;
import com.controller.ui.DialogUtils;
import com.controller.ui.EditHandleLayout;
import com.controller.ui.InputText;
import com.controller.ui.InputTextPcDialog;
import com.controller.ui.LightPlayKeyboardDialog;
import com.controller.ui.SoftKeyBoardListener;
import com.controller.utils.FileUtils;
import com.controller.utils.ScreenUtils;
import com.controller.utils.SyUtils;
import com.controller.utils.WorkHandlerGamePadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.api.APIFactory;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnChannelListener;
import com.draletro.play.api.PlayQualityLevel;
import com.telderex.micro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance plays four roles: the game pad service, the listener for the edit bar's buttons,
 * the touch listener for the overlay's touch view (and for the stream view after showTouchLayout),
 * and the channel listener of the play view. All four share the fields below.
 */
public class GamePadManager implements IGamePadService, EditHandleLayout.onActionClickListener, View.OnTouchListener, OnChannelListener {
    private static final String TAG = "GamePadManager";
    /**
     * Created lazily by whichever of showKeyboard or showTvKeyboard runs first, then reused for
     * every later show, so its listener always sends through the controller held at creation time;
     * while it is null isKeyboardShowing reports false.
     */
    private LightPlayKeyboardDialog mKeyboardDialog;
    private Context mContext;
    private Activity mActivity;
    /**
     * A transparent View added as the first child of the overlay; it receives the raw touches
     * handled by onTouch. It is null until loadControllerInfoAndDisplay runs, which is why
     * setPivot, layout and setScale check it.
     */
    private View touchView;
    /**
     * The parent's FrameLayout child whose tag is "container"; the overlay copies its layout
     * params so both cover the same area. It stays null when no such child exists.
     */
    public View container = null;

    /**
     * Overlay root inserted into the parent one position above the container; the touch view, the
     * controller elements and the edit bar all live inside it.
     */
    private RelativeLayout relativeLayout;
    /**
     * A new edit bar is built by showEditLayout each time edit mode starts; onApply and
     * recoverToDefault only set it to GONE.
     */
    private EditHandleLayout mLinearLayout;
    private LightPlayView lpView;
    private ViewGroup parent;

    /**
     * Built by loadControllerInfoAndDisplay around the overlay, or by showTvKeyboard with no
     * layout when the keyboard is needed first; loadControllerInfoAndDisplay only builds and wires
     * a controller while this is still null.
     */
    private VirtualControllerNew virtualController;
    /**
     * Mirrors the host's full-screen state; it picks which size rule getSizeByMode uses for the
     * touch view.
     */
    public boolean isFullScreen;
    //移动
    public float downX = 0;
    /**
     * downX and downY start at the finger-down point and then advance with each move by the whole
     * pixels already sent as relative motion.
     */
    public float downY = 0;
    public float rawX = 0, rawY = 0;//用于相对模式的简单点击处理
    /**
     * Computed by getSizeByMode and applied by setTouchViewSize as the touch view's fixed width
     * and height.
     */
    private int targetViewHeight;
    private int targetViewWidth;

    //多点触控
    private int currentStatus;
    /**
     * Finger distance recorded when the second pointer lands; the pinch test compares it with the
     * distance at the moment a finger lifts.
     */
    private double lastFingerDis;
    /**
     * Ratio of the lift distance to the landing distance; above 1 means the fingers spread.
     */
    private float scaledRatio;
    public static final int STATUS_ZOOM_OUT = 2;
    public static final int STATUS_ZOOM_IN = 3;

    //是否旋转了屏幕
    private boolean isRotate;

    //当前是哪个鼠标模式
    public static final int ABSOLUTEMODE = 0;
    /**
     * Mouse mode values compared with VirtualEntityManager.mouseMode in onTouch: absolute sends
     * down, move and up at the touch point; RELATIVEMODE_NODOWNUP sends only relative motion;
     * RELATIVEMODE_CLICK adds a tap-to-click; AUTO_MODE follows the bridge's relative-mode flag;
     * WINDOWS_TOUCH forwards every pointer as a touch.
     */
    public static final int RELATIVEMODE_NODOWNUP = 1;
    public static final int RELATIVEMODE_CLICK = 2;
    public static final int AUTO_MODE = 3;
    public static final int WINDOWS_TOUCH = 4;

    //当前是左边点击 还是 右边点击 还是正常模式
    public int currentDownDefault = 0;
    /**
     * currentDownMode holds one of these three values: it leaves the default state only when
     * ACTION_DOWN spawns a stick on the left or right half, and ACTION_UP resets it.
     */
    public int currentDownLeft = 1;
    public int currentDownRight = 2;
    public int currentDownMode = currentDownDefault;


    /**
     * Mouse key index chosen by the last virtual mouse button click (left 0, right 1, middle 2)
     * and pushed to MouseSendEventManager.
     */
    private int actionIndex = 0;

    //虚拟摇杆ID
    public int downStickId = 999;

    /**
     * The element found right after addStick; while a stick gesture is active, every move and the
     * final up are routed to it in its own coordinates.
     */
    public VirtualControllerElementNew lastView;

    /**
     * Mode value of the local pad; saved layout files for it end in "_-1".
     */
    public static final int KEY_LOCAL = -1;

    private double mAspectRatio = 1;

    //手柄参考的分辨率 高
    private static final int REFERENCE_VERT_RES = 720;
    //手柄参考的分辨率   宽
    private static final int REFERENCE_HORIZ_RES = 1280;

    // 最大数量
    private static final int MAX_ADD_NUM = 100;

    // true入口 shoowGamePad 方式  false  api shoowGamePad 方式
    private boolean isCallShowGamePad = false;

    /**
     * Set on every mouse-enabled finger lift. In RELATIVEMODE_CLICK the next move then sends a
     * click-up instead of motion and clears the flag.
     */
    private boolean isFirstMove = false;//是否第一次移动

    /**
     * Kept in a field so the anonymous layout listener can remove itself from the edit text's tree
     * observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;


    /**
     * On landscape, the current pad type is re-applied after 1000 ms; otherwise the pad is hidden
     * at once. Either way the overlay takes the container's params again, and 2000 ms later the
     * touch view is resized from the new overlay size.
     */
    @Override
    public void notifyLayoutChanged(boolean isLandscape) {
        // Ignored until loadControllerInfoAndDisplay has succeeded; before that the overlay does
        // not exist.
        if (!isCallShowGamePad) return;
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "notifyLayoutChanged: " + isLandscape);
        if (isLandscape) {
            //如果是横屏，则延迟1秒执行handle显示操作，防止时序延迟
            relativeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRotate = true;
                    ProvideVirtualControlEntity data = getCurrentVirtualType();
                    setVirtualControlType(data);
                }
            }, 1000);
        } else {
            hideGamePad();
        }
        // Without a tagged container the overlay keeps the MATCH_PARENT params it was given at
        // creation.
        if (container != null) {
            relativeLayout.setLayoutParams(container.getLayoutParams());
        }
        relativeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTouchViewSize(isFullScreen);
            }
        }, 2000);
    }


    @Override
    public void loadControllerInfoAndDisplay() {
    }

    /**
     * When control is granted, the current pad type is resolved and shown again;
     * releaseControlSuccess below hides the pad when control goes away.
     */
    @Override
    public void allocateControlSuccess() {
        if (isCallShowGamePad) {
            ProvideVirtualControlEntity data = getCurrentVirtualType();
            setVirtualControlType(data);
        }
    }

    @Override
    public void releaseControlSuccess() {
        if (isCallShowGamePad) {
            hideGamePad();
        }
    }

    /**
     * If the bridge reports input from a device that does not count as a game pad, the on-screen
     * pad is hidden; onDeviceAllRemove shows it again once no such device remains.
     */
    @Override
    public void onDeviceInput() {
        if (isCallShowGamePad) {
            if (!APIFactory.getIGamePadBridgeService().isGamePadEffectDevice())
                hideGamePad();
        }
    }

    @Override
    public void onDeviceAllRemove() {
        if (isCallShowGamePad) {
            if (!APIFactory.getIGamePadBridgeService().isGamePadEffectDevice()) {
                ProvideVirtualControlEntity data = getCurrentVirtualType();
                setVirtualControlType(data);
            }
        }
    }

    /**
     * Builds the saved-layout path for the current user and "gid_mode", the same key onApply
     * writes, so a layout saved in a mode is found again when that mode is edited.
     * startEditHandleMode treats a non-empty result as the file to load.
     */
    private String currentModeEditExist(int mode) {
        String userID = VirtualEntityManager.getInstance().getUserId();
        String gid = VirtualEntityManager.getInstance().getGid() + "_" + mode;
        return FileUtils.getHandleJsonPath(mContext, userID, gid);
    }

    /**
     * One-shot guard so the global layout listener shows the input method only on its first
     * callback.
     */
    private boolean editTextLoad;
    private String fileName;

    /**
     * Leaves edit mode and hides the bar before saving, then writes the current edit entity as
     * Gson JSON to the user's directory under "<gid>_<mode>.json", replacing any earlier file. For
     * example, gid "42" in mode 3 gives "42_3.json", and the local pad gives "42_-1.json".
     */
    @Override
    public void onApply() {
        if (mActivity == null) return;
        VirtualEntityManager.getInstance().setInEditHandleMode(false);
        mLinearLayout.setVisibility(View.GONE);
        VirtualGroupEntity newEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        int mode = VirtualEntityManager.getInstance().getVirtualType();
        String gid = VirtualEntityManager.getInstance().getGid();
        String userID = VirtualEntityManager.getInstance().getUserId();
        String modeDir = FileUtils.createUserHandleDir(mActivity, userID);
        if (mode == KEY_LOCAL) {
            fileName = modeDir + File.separator + gid + "_" + KEY_LOCAL + ".json";
        } else {
            fileName = modeDir + File.separator + gid + "_" + mode + ".json";
        }
        Gson gson = new Gson();
        String json = gson.toJson(newEntity);
        // A failed write is only logged; edit mode has already ended, so the caller sees no error.
        boolean writeSuccess = FileUtils.writeStringToFile(json, fileName, false);
        if (writeSuccess) {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "write file success");
        } else {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "write file failed");
        }
    }

    /**
     * Shared exit path for cancel and recover. It leaves edit mode, hides the bar, deletes the
     * saved layout for the current gid and mode only when asked, and then redraws the current mode
     * through setVirtualUIType so unsaved changes disappear from screen.
     */
    private void recoverToDefault(boolean isDeleFile) {
        if (mActivity == null) return;
        VirtualEntityManager.getInstance().setInEditHandleMode(false);
        mLinearLayout.setVisibility(View.GONE);
        if (isDeleFile) {
            if (FileUtils.deleteFile(generateFileName())) {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "delete success");
            } else {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "delete failed");
            }
        }
        setVirtualUIType(VirtualEntityManager.getInstance().virtualType);
    }

    /**
     * Uses the same "<gid>_<mode>" key as onApply, so recover deletes exactly the file apply
     * wrote; it returns an empty string when no activity is set.
     */
    private String generateFileName() {
        if (mActivity == null) return "";
        int mode = VirtualEntityManager.getInstance().getVirtualType();
        String userID = VirtualEntityManager.getInstance().getUserId();
        String gid = VirtualEntityManager.getInstance().getGid();
        if (mode == KEY_LOCAL) {
            gid = gid + "_" + KEY_LOCAL;
        } else {
            gid = gid + "_" + mode;
        }
        return FileUtils.getHandleJsonPath(mActivity, userID, gid);
    }

    /**
     * Confirmation dialog: "continue editing" does nothing, and "give up" leaves edit mode without
     * touching the saved file.
     */
    @Override
    public void onCancel() {
        if (mActivity == null) return;
        DialogUtils.getInstance().setContext(mActivity).setTitleMsg("确定放弃对虚拟手柄的编辑？")
                .setPositiveMsg("确定放弃")
                .setNegativemMsg("继续编辑")
                .setOnClickCallBack_negative(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnClickCallBack_posive(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverToDefault(false);
                    }
                })
                .shown();
    }

    /**
     * Confirmation dialog: on confirm, the saved layout file is deleted before the mode is
     * redrawn.
     */
    @Override
    public void onRecover() {
        if (mActivity == null) return;
        DialogUtils.getInstance().setContext(mActivity).setTitleMsg("确定恢复默认键位布局吗？").setPositiveMsg("确定")
                .setNegativemMsg("取消")
                .setOnClickCallBack_negative(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnClickCallBack_posive(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverToDefault(true);
                    }
                })
                .shown();
    }

    /**
     * Refuses to add a key once the edit entity holds MAX_ADD_NUM (100) keys, so no more than 100
     * keys can be added through this popup. Otherwise it offers a popup that leads to either the
     * game pad key dialog or the keyboard key dialog.
     */
    @Override
    public void onAdd(Button button) {
        // Relies on startEditHandleMode having set the current edit entity.
        if (VirtualEntityManager.getInstance().getCurrentEditEntity().keys.size() >= MAX_ADD_NUM) {
            Toast.makeText(mContext.getApplicationContext(), "已达到可添加按键数上限。", Toast.LENGTH_SHORT).show();
            return;
        }
        View pop = LayoutInflater.from(ResourceManager.getContext()).inflate(ResourceManager.getLayout("pop_ralmevex_show"), null);
        // The popup content must be focusable in touch mode so its key listener receives the back
        // key that dismisses it.
        pop.setFocusable(true);
        pop.setFocusableInTouchMode(true);
        final PopupWindow popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        pop.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        pop.findViewById(R.id.text_handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showAddHandleKeyDailog();
            }
        });
        pop.findViewById(R.id.text_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showAddKeyboardKeyDailog();
            }
        });
        // Shown under the add button, shifted 53 dp left and 20 px down.
        popupWindow.showAsDropDown(button, -ScreenUtils.dp2px(53), 20);
    }

    /**
     * A single key is added with needNewId true, so it gets a fresh id and its real size. A
     * combine key is built by createCombineKeyEntity with a false flag and an empty name, then
     * added without a new id.
     */
    public void showAddHandleKeyDailog() {
        AddHandleKeyDialog.getInstance(ResourceManager.getActivity()).setOnAddKeyApplyListener(new AddHandleKeyDialog.OnAddKeyApplyListener() {
            @Override
            public void onAddSingleKeyApply(VirtualViewEntity entity) {
                addHandleKeyView(entity, true);
            }

            @Override
            public void onAddCombineKeyApply(HashMap<Integer, Map<Integer, Integer>> selectKeyMapSet) {
                VirtualViewEntity virtualViewEntity = VirtualEntityManager.getInstance().createCombineKeyEntity(selectKeyMapSet, false, "");
                addHandleKeyView(virtualViewEntity, false);
            }
        }).show();
    }

    /**
     * Reads and parses editkeyboard.json on a new background thread and then shows the keyboard
     * picker on the UI thread. An empty asset or any parse error ends quietly with no dialog.
     */
    public void showAddKeyboardKeyDailog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = FileUtils.getFromAssets("editkeyboard.json", ResourceManager.getContext());

                if (TextUtils.isEmpty(json)) return;
                try {
                    Gson gson = new Gson();
                    NewKeyboardEntry keyboardEntry = gson.fromJson(json, new TypeToken<NewKeyboardEntry>() {
                    }.getType());
                    // Dialogs must be created on the UI thread; mActivity must already be set by
                    // loadControllerInfoAndDisplay.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KeyBoardDialog keyBoardDialog = new KeyBoardDialog(ResourceManager.getActivity(), keyboardEntry);
                            keyBoardDialog.setUserSaveEditListener(new NewKeyboardView.UserSaveEditListener() {
                                @Override
                                public void saveEdit(HashMap<Integer, Map<Integer, Integer>> selectKeyMapSet) {
                                    // Two or more selected keys become one combine key (flag
                                    // true). Exactly one becomes a plain key found through its
                                    // line-number bean. An empty selection adds nothing.
                                    if (selectKeyMapSet.size() > 1) {
                                        VirtualViewEntity virtualViewEntity = VirtualEntityManager.getInstance().createCombineKeyEntity(selectKeyMapSet, true, "");
                                        addHandleKeyView(virtualViewEntity, false);
                                    } else if (!selectKeyMapSet.isEmpty()) {
                                        for (Integer key : selectKeyMapSet.keySet()) {
                                            LineNumberBean lineNumberBean = VirtualEntityManager.getInstance().getLineNumberBean(key, keyboardEntry);
                                            VirtualViewEntity virtualViewEntity = VirtualEntityManager.getInstance().creatVirtualViewEntity(lineNumberBean);
                                            // Keys with no matching entity are skipped.
                                            if (virtualViewEntity != null) {
                                                addHandleKeyView(virtualViewEntity, true);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void cancelEdit() {

                                }
                            });
                            keyBoardDialog.show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Places a new key in the centre of the screen in reference coordinates, adds it to the edit
     * entity and to the live controller, and stores the entity back.
     */
    public void addHandleKeyView(VirtualViewEntity viewEntity, boolean needNewId) {

        if (mActivity == null) return;
        DisplayMetrics metrics = SyUtils.getSystemUi(mActivity);
        //添加
        VirtualGroupEntity currentEditEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        // Only new single keys take their size from keyRealLayout and a fresh id; combine keys
        // keep the id given by createCombineKeyEntity.
        if (needNewId) {
            if (viewEntity.keyLayout != null && viewEntity.keyRealLayout != null) {
                viewEntity.keyLayout.width = viewEntity.keyRealLayout.width;
                viewEntity.keyLayout.height = viewEntity.keyRealLayout.height;
            }
            viewEntity.id = VirtualEntityManager.getInstance().getNextHandleKeyId();
        }
        // Worked example: widthPixels 2400, scaleHor 1.875 and width 100 give (1280 - 100) / 2 =
        // 590; the int cast happens before the division by 2. keyLayout must be non-null here even
        // when the size copy above was skipped.
        viewEntity.keyLayout.left = (int) (metrics.widthPixels / GamePadDataCenter.getInstance().getScaleHor() - viewEntity.keyLayout.width) / 2;
        viewEntity.keyLayout.top = (int) (metrics.heightPixels / GamePadDataCenter.getInstance().getScaleVer() - viewEntity.keyLayout.height) / 2;
        // Zero right and bottom leave left and top as the only position values.
        viewEntity.keyLayout.bottom = 0;
        viewEntity.keyLayout.right = 0;
        currentEditEntity.keys.add(viewEntity);
        if (virtualController != null) {
            VirtualControllerConfigLoader.addSingleHandleKey(virtualController, mActivity, viewEntity);
        }
        VirtualEntityManager.getInstance().setCurrentEditEntity(currentEditEntity);
    }

    /**
     * Repeated calls with the same value return early. Otherwise the mouse sender and the touch
     * view size are updated; touchView exists only after loadControllerInfoAndDisplay.
     */
    @Override
    public void onFullScreen(boolean isFullScreen) {
        //不允许重复赋值
        if (this.isFullScreen == isFullScreen) return;
        this.isFullScreen = isFullScreen;
        MouseSendEventManager.getInstance().setFullScreeen(this.isFullScreen);
        setTouchViewSize(isFullScreen);
    }

    /**
     * Finds the config key with the given id in the current mode's group (the default JSON for the
     * local pad, otherwise the first controller_list group with that mode). It refuses keys whose
     * isScreenJoystick is 0, deep-clones the match so the config is not changed, centres the clone
     * on the finger, gives it downStickId and adds it to the controller. It returns false when
     * there is no usable key.
     */
    private boolean addStick(float rawX, float rawY, int id) {
        VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        int virtualType = VirtualEntityManager.getInstance().getVirtualType();
        VirtualGroupEntity groupEntity;
        VirtualViewEntity viewEntity = null;
        if (virtualType == KEY_LOCAL) {
            groupEntity = VirtualEntityManager.getInstance().getDefaultJsonEntity();
            for (int i = 0; i < groupEntity.keys.size(); i++) {
                // The loop keeps scanning after a match, so with duplicate ids the last match is
                // used, but any match with isScreenJoystick 0 returns false immediately.
                if (id == groupEntity.keys.get(i).id) {
                    if (groupEntity.keys.get(i).keyData.isScreenJoystick == 0) {
                        APIFactory.getIGamePadBridgeService().waterLog(TAG, "isScreenJoystick is 0，config error");
                        return false;
                    } else {
                        viewEntity = VirtualEntityManager.getInstance().deepClone(groupEntity.keys.get(i));
                    }
                }
            }
        } else {
            groupEntity = null;
            for (VirtualGroupEntity entity : virtualAllEntity.controller_list) {
                if (entity.mode == virtualType) {
                    groupEntity = entity;
                    break;
                }
            }
            // When no group has the current mode, groupEntity stays null, the loop is skipped and
            // the method returns false.
            for (int i = 0; groupEntity != null && i < groupEntity.keys.size(); i++) {
                if (id == groupEntity.keys.get(i).id) {
                    if (groupEntity.keys.get(i).keyData.isScreenJoystick == 0) {
                        APIFactory.getIGamePadBridgeService().waterLog(TAG, "isScreenJoystick is 0，config error");
                        return false;
                    } else {
                        viewEntity = VirtualEntityManager.getInstance().deepClone(groupEntity.keys.get(i));
                    }
                }
            }
        }
        if (viewEntity == null) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "not find id entity");
            return false;
        }
        WindowManager windowManager = (WindowManager) APIFactory.getIGamePadBridgeService().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float hotRatioW = GamePadDataCenter.getInstance().getScaleHor();
        float hotRatioH = GamePadDataCenter.getInstance().getScaleVer();
        VirtualLayoutEntity layoutEntity = viewEntity.keyLayout;
        // Raw screen coordinates are divided by the scale to reach reference space, then shifted
        // by half the key size. For example, rawX 1200 with scaleHor 1.875 gives 640, and a width
        // of 200 gives left 540.
        layoutEntity.left = (int) (rawX / hotRatioW) - layoutEntity.width / 2;
        layoutEntity.top = (int) (rawY / hotRatioH) - layoutEntity.height / 2;
        layoutEntity.bottom = 0;
        layoutEntity.right = 0;
        // Every spawned stick shares id 999, which ACTION_UP uses to hide it again.
        viewEntity.id = downStickId;
        viewEntity.isHide = false;
        VirtualControllerConfigLoader.addSingleHandleKey(virtualController, mActivity, viewEntity);
        return true;
    }

    @Override
    public void showGamePad(OnGamePadFinishListener onFinishListener) {
    }

    /**
     * In full screen, uses the overlay's current size, which reads 0 until the overlay has been
     * laid out, and leaves the old values when the overlay is null. Otherwise it asks
     * MouseSendEventManager for the size that fits the 720p aspect ratio.
     */
    private void getSizeByMode(boolean isFullScreen) {
        if (isFullScreen) {
            if (relativeLayout == null) return;
            targetViewHeight = relativeLayout.getHeight();
            targetViewWidth = relativeLayout.getWidth();
        } else {
            targetViewHeight = MouseSendEventManager.getInstance().getTargetViewHeight(SyUtils.getAspectRatio(PlayQualityLevel.P720));
            targetViewWidth = MouseSendEventManager.getInstance().getTargetViewWidth(SyUtils.getAspectRatio(PlayQualityLevel.P720));
        }
    }

    /**
     * Setup entry point; its order matters. It starts the worker looper, caches context and
     * activity, and gives up without setting isCallShowGamePad when the bridge has no play view.
     * Otherwise it inserts the overlay and touch view, registers listeners and builds the
     * controller. The size-dependent work is posted until after layout.
     */
    @Override
    public void loadControllerInfoAndDisplay(OnGamePadFinishListener onGamePadFinishListener) {
        WorkHandlerGamePadUtils.looperThread().start();
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "API----> loadControllerInfoAndDisplay");
        mContext = APIFactory.getIGamePadBridgeService().getContext();
        mActivity = APIFactory.getIGamePadBridgeService().getActivity();
        ResourceManager.initContext(mContext, mActivity);
        lpView = APIFactory.getIGamePadBridgeService().getLpView();
        if (lpView == null) {
            APIFactory.getIGamePadBridgeService().errorLog(TAG, "lpview null，please check");
            return;
        }
        isCallShowGamePad = true;
        parent = APIFactory.getIGamePadBridgeService().getParentView();
        GamePadDataCenter.getInstance().setContext(mContext);
        MouseSendEventManager.getInstance().setContext(mActivity);
        VirtualControllerConfigLoader.initContext(mContext);
        //找到视频view
        int index = 0;
        // index ends one past the last FrameLayout tagged "container", or stays 0 when there is
        // none. For example, a container at child 1 puts the overlay at 2, above the stream and
        // below any later children.
        for (int i = 0; i < parent.getChildCount(); i++) {
            //引用到要添加的view
            View v = parent.getChildAt(i);
            if (v instanceof FrameLayout) {
                if ("container".equals(v.getTag())) {
                    container = v;
                    index = parent.indexOfChild(v);
                    index += 1;
                }
            }
        }
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "find relativeLayout index :" + index);

        relativeLayout = new RelativeLayout(mContext);
        if (container == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams oldParams = container.getLayoutParams();
            // The overlay takes the container's layout params so it covers the stream area.
            relativeLayout.setLayoutParams(oldParams);
        }
        parent.addView(relativeLayout, index);
        touchView = new View(mContext);
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        touchView.setLayoutParams(lpParams);
        relativeLayout.addView(touchView);
        // Controller elements added to the overlay later are drawn above this view and get touches
        // first; touches on empty areas fall through to onTouch.
        touchView.setOnTouchListener(this);
        lpView.setOnChannelListener(this);
        // The play view adds a rebuilt stream container as its last child (the game entered again):
        // the overlay goes back above it, as at the first show.
        parent.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parentView, View child) {
                // Matches only on the "container" tag, so any child added with that tag raises the
                // overlay.
                if ("container".equals(child.getTag())) {
                    relativeLayout.bringToFront();
                }
            }

            @Override
            public void onChildViewRemoved(View parentView, View child) {
            }
        });

        // Only the first controller is wired; a controller created earlier by showTvKeyboard is
        // kept without this setup.
        if (virtualController == null) {
            virtualController = new VirtualControllerNew(relativeLayout,mActivity);
            virtualController.setOnClickListener(new OnVirtualClickListener() {
                @Override
                public void onClicked(int btn, int action) {
                    // The left, right and middle mouse keys pick action index 0, 1 and 2; any
                    // other id leaves the current index.
                    if (btn == VirtualControllerConfigBase.FUNCTION_MOUSE_LEFT) {
                        actionIndex = 0;
                    } else if (btn == VirtualControllerConfigBase.FUNCTION_MOUSE_RIGHT) {
                        actionIndex = 1;
                    } else if (btn == VirtualControllerConfigBase.FUNCTION_MOUSE_MIDDLE) {
                        actionIndex = 2;
                    }
                    // The chosen index is pushed for every click, including ids that left it
                    // unchanged.
                    MouseSendEventManager.getInstance().setActionIndex(actionIndex);
                }
            });

            GamePadDataCenter.getInstance().setHideController(false);
            if (relativeLayout != null) {
                // Posted so the parent has a real size when it is read; ensureScaleSize then sets
                // up the horizontal and vertical scales that addStick and addHandleKeyView read.
                relativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = parent.getWidth();
                        int height = parent.getHeight();
                        GamePadDataCenter.getInstance().setViewGroupWidth(width);
                        GamePadDataCenter.getInstance().setViewGroupHeight(height);
                        GamePadDataCenter.getInstance().ensureScaleSize();
                        MouseSendEventManager.getInstance().setFullScreeenSize(width, height);
                        // Full-screen state is read from the bridge here rather than trusting the
                        // field, and the touch view is sized from it.
                        isFullScreen = APIFactory.getIGamePadBridgeService().isFullScreen();
                        MouseSendEventManager.getInstance().setFullScreeen(isFullScreen);
                        setTouchViewSize(isFullScreen);
                        String gamePadURl = APIFactory.getIGamePadBridgeService().getGamePadUrl();
                        VirtualEntityManager.getInstance().setGid("" + APIFactory.getIGamePadBridgeService().getGid());
                        VirtualEntityManager.getInstance().setUserId(APIFactory.getIGamePadBridgeService().getUUID());
                        FileUtils.createUserHandleDir(mContext, "" + APIFactory.getIGamePadBridgeService().getUUID());
                        // A cached controller response from the bridge is used directly; otherwise
                        // the layout is fetched from the game pad URL. The finish listener is
                        // passed on in both cases.
                        if (!TextUtils.isEmpty(APIFactory.getIGamePadBridgeService().getControllerRsp())) {
                            virtualController.handleGamePadRsp(APIFactory.getIGamePadBridgeService().getControllerRsp(), onGamePadFinishListener);
                        } else {
                            virtualController.getControllerInfo(gamePadURl, onGamePadFinishListener);
                        }
                        virtualController.setVirtualControllerAlpha(GamePadDataCenter.getInstance().getVirtualAlpah());
                    }
                });
            }
        }
    }

    /**
     * The touch view gets a fixed size, centred in the overlay; in windowed mode this limits
     * touches to the 720p-shaped area.
     */
    public void setTouchViewSize(boolean isFullScreen) {
        getSizeByMode(isFullScreen);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(targetViewWidth, targetViewHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        touchView.setLayoutParams(lp);
    }

    @Override
    public void setPluginPacketName(String packetName) {
        GamePadDataCenter.getInstance().setPluginPacketName(packetName);
    }

    @Override
    public void setResource(Resources resources, String packname) {
        ResourceManager.setPluginResources(resources, packname);
    }

    /**
     * @param alphaNum 0-100
     */
    @Override
    public void setVirtualControlAlpha(int alphaNum) {
        // The value is stored even while hidden or before setup, and loadControllerInfoAndDisplay
        // and updateVirtualAlpha read it back; it is applied at once only when the activity exists
        // and the pad is visible.
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setVirtualControlAlpha " + String.format("percent:%d", alphaNum));
        GamePadDataCenter.getInstance().setVirtualAlpah(alphaNum);
        if (mActivity == null || isHideGamePad()) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "is hidden status");
            return;
        }
        updateVirtualAlpha();
    }

    @Override
    public int getVirtualControlAlpha() {
        return GamePadDataCenter.getInstance().getVirtualAlpah();
    }

    /**
     * When the session is not playing yet, the hide-before-loading flag is set first, even if the
     * hide is then refused. Edit mode refuses with a toast, and an already hidden pad returns
     * early. Otherwise the controller's elements are removed and the shared hidden flag is set.
     */
    @Override
    public void hideGamePad() {
        if (!APIFactory.getIGamePadBridgeService().isPlaying()) {
            GamePadDataCenter.getInstance().setIsHideBeforeLoadingControl(true);
        }
        if (VirtualEntityManager.getInstance().isInEditHandleMode()) {
            Toast.makeText(mContext.getApplicationContext(), "编辑模式下不可隐藏手柄", Toast.LENGTH_SHORT).show();
            return;
        }
        if (GamePadDataCenter.getInstance().isHideController()) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "current gamePad status is hide ,so return");
            return;
        }
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "call hide gamePad");
        if (virtualController != null) {
            virtualController.removeElements();
        }
        GamePadDataCenter.getInstance().setHideController(true);
    }


    /**
     * Clears the hide-before-loading flag before any check, refuses in edit mode, then tells the
     * bridge that no input device exists and stores the mode. The pad is un-hidden and redrawn
     * only when an activity is set; otherwise only the mode is stored.
     */
    @Override
    public void setVirtualControlType(ProvideVirtualControlEntity data) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setVirtualControlType");
        GamePadDataCenter.getInstance().setIsHideBeforeLoadingControl(false);
        if (VirtualEntityManager.getInstance().isInEditHandleMode()) {
            Toast.makeText(mContext.getApplicationContext(), "编辑模式下不可切换手柄", Toast.LENGTH_SHORT).show();
            return;
        }
        if (data == null) {
            APIFactory.getIGamePadBridgeService().errorLog(TAG, "input ProvideVirtualControlEntity null");
            return;
        }
        APIFactory.getIGamePadBridgeService().setExistInputDevice(false);
        VirtualEntityManager.getInstance().setVirtualType(data.getMode());
        if (mActivity != null) {
            GamePadDataCenter.getInstance().setHideController(false);
            setVirtualUIType(data.getMode());
        }
    }

    /**
     * The list always starts with the local pad (mode -1), followed by one entry per
     * controller_list group in order. For example, groups with modes 1 and 2 give [-1, 1, 2]; with
     * no config loaded, only the local entry is returned.
     */
    @Override
    public List<ProvideVirtualControlEntity> getSupportMode() {
        VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        if (virtualAllEntity == null) {
            List<ProvideVirtualControlEntity> gamePadDataList = new ArrayList<>();
            ProvideVirtualControlEntity entity = new ProvideVirtualControlEntity();
            entity.setMode(KEY_LOCAL);
            entity.setName("本地手柄");
            gamePadDataList.add(entity);
            return gamePadDataList;
        }
        List<ProvideVirtualControlEntity> gamePadDataList = new ArrayList<>();
        //添加本地手柄
        ProvideVirtualControlEntity entity = new ProvideVirtualControlEntity();
        entity.setMode(KEY_LOCAL);
        entity.setName("本地手柄");
        gamePadDataList.add(entity);
        List<VirtualGroupEntity> controller_list = virtualAllEntity.controller_list;
        if (controller_list == null || controller_list.size() == 0) {
            return gamePadDataList;
        }
        for (int i = 0; i < virtualAllEntity.controller_list.size(); i++) {
            VirtualGroupEntity data = virtualAllEntity.controller_list.get(i);
            ProvideVirtualControlEntity controlData = new ProvideVirtualControlEntity();
            controlData.setMode(data.mode);
            controlData.setName(data.name);
            gamePadDataList.add(controlData);
        }
        return gamePadDataList;
    }

    /**
     * Starts from the local pad and replaces it with the controller_list group whose mode matches
     * the stored type (the last match wins). With no config, or no match such as type -1, the
     * local entry is returned.
     */
    @Override
    public ProvideVirtualControlEntity getCurrentVirtualType() {
        ProvideVirtualControlEntity entity = new ProvideVirtualControlEntity();
        entity.setMode(KEY_LOCAL);
        entity.setName("本地手柄");
        VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        if (virtualAllEntity == null) return entity;
        for (int i = 0; i < virtualAllEntity.controller_list.size(); i++) {
            if (VirtualEntityManager.getInstance().getVirtualType() == virtualAllEntity.controller_list.get(i).mode) {
                VirtualGroupEntity data = virtualAllEntity.controller_list.get(i);
                entity.setMode(data.mode);
                entity.setName(data.name);
            }
        }
        return entity;
    }

    /**
     * Ignored when already editing. toggleDesc(true) redraws with key names before the flag is
     * set. The edit bar is added, then the entity to edit is chosen: the default JSON entity for
     * the local pad, otherwise the group matching the mode, replaced by a saved file for that mode
     * when one is found.
     */
    @Override
    public void startEditHandleMode() {
        if (VirtualEntityManager.getInstance().isInEditHandleMode()) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "startEditHandleMode，but current is in editHandleMode");
            return;
        }
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "startEditHandleMode");
        toggleDesc(true);
        if (mActivity != null) {
            showEditLayout();
            VirtualEntityManager.getInstance().setInEditHandleMode(true);
            int mode = VirtualEntityManager.getInstance().getVirtualType();
            if (mode == KEY_LOCAL) {
                VirtualEntityManager.getInstance().setCurrentEditEntity(VirtualEntityManager.getInstance().getDefaultJsonEntity());
            } else {
                List<VirtualGroupEntity> entities = VirtualEntityManager.getInstance().getVirtualAllEntity().controller_list;
                for (int i = 0; i < entities.size(); i++) {
                    VirtualGroupEntity entity = entities.get(i);
                    if (mode == entity.mode) {
                        //判断当前模式是不是存在编辑的文件
                        String currentModeExistFile = currentModeEditExist(mode);
                        if (!TextUtils.isEmpty(currentModeExistFile)) {
                            entity = fileConvertToEntity(currentModeExistFile);
                        }
                        VirtualEntityManager.getInstance().setCurrentEditEntity(entity);
                    }
                }
            }
        }
    }

    /**
     * Adds a fresh full-size edit bar on top of the overlay with a 20 dp top margin (density times
     * 20), so it is drawn above the pad elements.
     */
    private void showEditLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = (int) (mContext.getResources().getDisplayMetrics().density * 20);
        mLinearLayout = new EditHandleLayout(mContext);
        mLinearLayout.setLayoutParams(lp);
        mLinearLayout.setOnActionClickListener(this);
        relativeLayout.addView(mLinearLayout);
    }

    /**
     * Returns null for an unreadable or empty file; malformed JSON makes Gson throw rather than
     * return null.
     */
    public VirtualGroupEntity fileConvertToEntity(String filePath) {
        String json = FileUtils.readFile(filePath);
        if (json == null || json.length() <= 0) return null;
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<VirtualGroupEntity>() {
        }.getType());
    }

    /**
     * @hide
     */
    @Override
    public void setPivot(float pivotX, float pivotY) {
        // The pivot, bounds and scale calls below act only on the touch view, not on the
        // controller elements, and do nothing before setup. Bounds set through layout() last until
        // the parent's next layout pass.
        if (touchView != null) {
            touchView.setPivotX(pivotX);
            touchView.setPivotY(pivotY);
        }
    }

    /**
     * @hide
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        if (touchView != null) {
            touchView.layout(left, top, right, bottom);
        }
    }

    /**
     * @hide
     */
    @Override
    public void setScale(float scale) {
        if (touchView != null) {
            touchView.setScaleX(scale);
            touchView.setScaleY(scale);
        }
    }

    /**
     * Clears the hidden flag and asks the controller to rebuild for the mode; without a controller
     * nothing happens.
     */
    public void setVirtualUIType(int mode) {
        if (virtualController != null) {
            GamePadDataCenter.getInstance().setHideController(false);
            virtualController.setVirtualHandleMode(mode);
        }
    }

    /**
     * @hide
     */
    @Override
    public void showGamePad() {
    }

    /**
     * @hide
     */
    @Override
    public void onDestroy() {
        // Stops the worker looper and clears every shared singleton this class fills; it leaves
        // the overlay in the parent.
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "onDestroy");
        WorkHandlerGamePadUtils.looperThread().stop();
        VirtualEntityManager.getInstance().clear();
        ObserverMoveManger.getInsance().clearObserverAll();
        GamePadDataCenter.getInstance().clear();
        MouseSendEventManager.getInstance().clear();
        DialogUtils.getInstance().clear();
        ResourceManager.clear();
    }

    /**
     * @hide
     */
    @Override
    public Object debug_get(String name) {
        return DebugCommandGamePad.debug_get(name);
    }

    /**
     * @hide
     */
    @Override
    public void debug_set(String name, Object object1, Object object2, Object object3, Object object4) {
        DebugCommandGamePad.debug_set(name, object1, object2, object3, object4);
    }

    /**
     * While name descriptions are forced on, toggleDesc ignores every request.
     */
    @Override
    public void showNameDesc(boolean isShowNameDesc) {
        GamePadDataCenter.getInstance().setShowNameDesc(isShowNameDesc);
    }

    /**
     * Stores the description flag and redraws the current mode so the labels change; synchronized
     * so concurrent toggles apply one at a time.
     */
    @Override
    public synchronized void toggleDesc(boolean isDisplayDesc) {
        if (GamePadDataCenter.getInstance().isShowNameDesc()) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "open showNameDesc,toggle invalid ");
            return;
        }
        VirtualEntityManager.getInstance().setDisplayDesc(isDisplayDesc);
        if (mActivity != null) {
            setVirtualUIType(VirtualEntityManager.getInstance().getVirtualType());
        }
    }

    @Override
    public boolean isDescShow() {
        return VirtualEntityManager.getInstance().isDisplayDesc();
    }

    @Override
    public boolean isHideGamePad() {
        return GamePadDataCenter.getInstance().isHideController();
    }

    /**
     * Re-applies the stored alpha to the controller if one exists.
     */
    public void updateVirtualAlpha() {
        if (virtualController != null) {
            virtualController.setVirtualControllerAlpha(GamePadDataCenter.getInstance().getVirtualAlpah());
        }
    }

    /**
     * Makes SoftKeyBoardListener measure the keyboard height again after rotation.
     */
    public void rotateActivity() {
        SoftKeyBoardListener.refreshHeight();
    }



    @Override
    public void setMouseEnable(boolean enable) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setMouseEnable:" + enable);
        VirtualEntityManager.getInstance().setMouseEnable(enable);
    }

    @Override
    public void setMouseMode(int mode) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setMouseMode:" + mode);
        // Choosing a mouse mode also turns the mouse on.
        VirtualEntityManager.getInstance().setMouseEnable(true);
        VirtualEntityManager.getInstance().setMouseMode(mode);
    }

    @Override
    public int getMouseMode() {
        return VirtualEntityManager.getInstance().mouseMode;
    }

    @Override
    public void setMouseSensitivity(int newLevel) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setMouseSensitivity" + newLevel);
        // Maps a 0-100 level to a multiplier of 1 + (level - 50) / 50: 50 gives 1.0, 0 gives 0.0,
        // 75 gives 1.5 and 100 gives 2.0.
        MouseSendEventManager.getInstance().setAdjustSensitivity(1 + (newLevel - 50) / 50.0f);
    }

    @Override
    public int getMouseSensitivity() {
        // Inverse of the mapping above: 1.5 gives (0.5 * 50) + 50 = 75. The int cast truncates, so
        // a product of 24.99 reads back as 74.
        return (int) ((MouseSendEventManager.getInstance().getAdjustSensitivity() - 1) * 50) + 50;
    }

    /**
     * Reports false without changing any mode.
     */
    @Override
    public boolean setAutoMouseMode() {
        return false;
    }

    @Override
    public boolean isMouseEnable() {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "isMouseEnable");
        return VirtualEntityManager.getInstance().isMouseEnable();
    }


    /**
     * Returning false here leaves the event unconsumed, both when control is not allocated and
     * while zooming; every path below returns true or the stick's own result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //已经没有控制权限了
        if (!APIFactory.getIGamePadBridgeService().hasAllocateControl()) {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "no control permission");
            return false;
        }
        //当触控event发生时获取或者丢弃，切换状态为缩放时，则停止传递数据到sdk底层
        if (APIFactory.getIGamePadBridgeService().isInZoom()) {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "In Zoom status");
            return false;
        }
        // The masked action strips the pointer index, so second-finger down and up events match
        // the POINTER cases.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                //第一根手指按下的事件，由于当前的实现，走到这里的已经是唯一的一根手指放下的操作
                final float x = event.getX();
                final float y = event.getY();
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                // x is in touch-view coordinates, while this half width comes from the screen
                // resolution.
                final int halfScreenWidth = SyUtils.getResolutionWidth(APIFactory.getIGamePadBridgeService().getContext()) / 2;
                //左半屏
                if (x < halfScreenWidth) {
                    //判断左边摇杆有没有添加id
                    if (VirtualEntityManager.getInstance().getLeftId() != 0 && APIFactory.getIGamePadBridgeService().isRelativeMode() && !APIFactory.getIGamePadBridgeService().isSpecialInputMode()) {
                        // A stick is spawned only when a left stick id is set (non-zero), the
                        // bridge is in relative mode and not in special input mode; on any failure
                        // the down falls through to the mouse logic.
                        if (addStick(rawX, rawY, VirtualEntityManager.getInstance().getLeftId())) {
                            currentDownMode = currentDownLeft;
                            // The element returned by findLastView is taken as the stick just
                            // added.
                            lastView = virtualController.findLastView();
                            if (lastView != null) {
                                lastView.setPressed(true);
                                // The down event is copied because the delivered event is recycled
                                // after dispatch; the copy is recycled once the stick has used it.
                                final MotionEvent downEvent = MotionEvent.obtain(event);
                                // Posted so the newly added stick is laid out and its left and top
                                // are valid when the event is moved into its coordinates. For
                                // example, raw 1200,600 over a stick at left 1100, top 500 becomes
                                // 100,100.
                                lastView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //改变事件的位置
                                        //改变了Location以后，相对坐标也就改变了
                                        downEvent.setLocation(downEvent.getRawX() - lastView.getLeft(), downEvent.getRawY() - lastView.getTop());
                                        lastView.onElementTouchEvent(downEvent);
                                        downEvent.recycle();
                                    }
                                });
                                // Consumes the down, and the mouse logic below is skipped for this
                                // gesture.
                                return true;
                            }
                        }
                    }
                } else {
                    //右边区域
                    if (VirtualEntityManager.getInstance().getRightId() != 0 && APIFactory.getIGamePadBridgeService().isRelativeMode() && !APIFactory.getIGamePadBridgeService().isSpecialInputMode()) {
                        if (addStick(rawX, rawY, VirtualEntityManager.getInstance().getRightId())) {
                            currentDownMode = currentDownRight;
                            lastView = virtualController.findLastView();
                            if (lastView != null) {
                                lastView.setPressed(true);
                                final MotionEvent downEvent = MotionEvent.obtain(event);
                                lastView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //改变事件的位置
                                        //改变了Location以后，相对坐标也就改变了
                                        downEvent.setLocation(downEvent.getRawX() - lastView.getLeft(), downEvent.getRawY() - lastView.getTop());
                                        lastView.onElementTouchEvent(downEvent);
                                        downEvent.recycle();
                                    }
                                });
                                return true;
                            }
                        }
                    }
                }

                //鼠标逻辑
                if (!VirtualEntityManager.getInstance().isMouseEnable()) return true;
                // Mouse handling starts here, and only when the mouse is enabled; a disabled mouse
                // still consumes the touch.
                this.downX = event.getX();
                this.downY = event.getY();
                // rawX and rawY keep the down position for the whole gesture, while downX and
                // downY advance on every move, so the tap test on release compares against the
                // original touch point.
                this.rawX = event.getX();
                this.rawY = event.getY();
                // The full-screen size and touch view size are refreshed on every down from the
                // overlay's current size.
                if (relativeLayout != null) {
                    MouseSendEventManager.getInstance().setFullScreeenSize(relativeLayout.getWidth(), relativeLayout.getHeight());
                    setTouchViewSize(APIFactory.getIGamePadBridgeService().isFullScreen());
                }
                // On down, WINDOWS_TOUCH sends a touch down as pointer 0, absolute mode and
                // AUTO_MODE outside relative mode send a mouse down at the touch point, and the
                // relative modes send nothing.
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    MouseSendEventManager.getInstance().sendTouchEvent_Down(0, event.getX(), event.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == AUTO_MODE) {
                    //虚拟键盘中的鼠标，什么也不干
                    if (APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                    } else {
                        MouseSendEventManager.getInstance().sendMouseDown((int) downX, (int) downY);
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == ABSOLUTEMODE) {
                    MouseSendEventManager.getInstance().sendMouseDown((int) downX, (int) downY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //如果点击的是虚拟摇杆而且没有松手
                if (this.currentDownMode != this.currentDownDefault && this.lastView != null) {
                    //改变事件的位置
                    //改变了Location以后，相对坐标也就改变了
                    event.setLocation(event.getRawX() - lastView.getLeft(), event.getRawY() - lastView.getTop());
                    // During a stick gesture every move is moved into the stick's coordinates and
                    // the stick's result is returned, so no mouse packet is sent.
                    return this.lastView.onElementTouchEvent(event);
                }


                if (!VirtualEntityManager.getInstance().isMouseEnable()) return true;
                float xDiff = event.getX() - this.downX;
                // Deltas are taken against the previous move event, not the down point, so each
                // relative packet carries only the motion since the last event; the origin advances
                // only by the whole pixels sent, so the fraction the int cast drops carries into
                // the next move.
                float yDiff = event.getY() - this.downY;
                // For example, with downX at 100, a move to 103.7 sends 3 and sets downX to 103; a
                // move to 105.2 then sends 2.
                this.downX += (int) xDiff;
                this.downY += (int) yDiff;
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    // Each active pointer is forwarded with its own id and position.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int pointerId = event.getPointerId(i);
                        MouseSendEventManager.getInstance().sendTouchEvent_Move(pointerId, event.getX(i), event.getY(i));
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == AUTO_MODE) {
                    // AUTO_MODE sends relative deltas while the bridge is in relative mode and the
                    // absolute position otherwise.
                    if (APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                        //自动切换模式至相对模式下
                        if (APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                            MouseSendEventManager.getInstance().sendMouseMoveRelative((int) xDiff, (int) yDiff);
                        }
                    } else {

                        MouseSendEventManager.getInstance().sendMouseMoveAbsolute((int) event.getX(), (int) event.getY());
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == ABSOLUTEMODE) {
                    MouseSendEventManager.getInstance().sendMouseMoveAbsolute((int) event.getX(), (int) event.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == RELATIVEMODE_NODOWNUP) {
                    MouseSendEventManager.getInstance().sendMouseMoveRelative((int) xDiff, (int) yDiff);
                } else if (VirtualEntityManager.getInstance().mouseMode == RELATIVEMODE_CLICK) {
                    // The first move after a lift sends only a click-up and no motion; the
                    // following moves send relative motion. isFirstMove starts false, so the first
                    // gesture moves at once.
                    if (!isFirstMove) {
                        //移动的是鼠标
                        MouseSendEventManager.getInstance().sendMouseMoveRelative((int) xDiff, (int) yDiff);
                    } else {
                        MouseSendEventManager.getInstance().sendMouseClickUp();
                        isFirstMove = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                //另一根手指放下   缩放那一块   Down  sendTouchEvent_Down
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    // This local actionIndex is the pointer index of the finger that landed, not
                    // the mouse key index field.
                    int actionIndex = event.getActionIndex();
                    MouseSendEventManager.getInstance().sendTouchEvent_Down(event.getPointerId(actionIndex), event.getX(actionIndex), event.getY(actionIndex));
                } else {
                    // Only the landing of exactly the second finger records a distance; a third
                    // finger leaves it unchanged.
                    if (event.getPointerCount() == 2) {
                        lastFingerDis = distanceBetweenFingers(event);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    int actionIndex = event.getActionIndex();
                    // The lifted pointer's id and position are forwarded as a touch up.
                    MouseSendEventManager.getInstance().sendTouchEvent_UP(event.getPointerId(actionIndex), event.getX(actionIndex), event.getY(actionIndex));
                } else if (event.getPointerCount() == 2 && VirtualEntityManager.getInstance().isMouseEnable()) {
                    // A pinch is judged when one of exactly two fingers lifts; lastFingerDis is set
                    // when the second finger lands, and a zero value makes scaledRatio infinite or NaN.
                    //计算两根手指的距离
                    double nowFingerDis = distanceBetweenFingers(event);
                    // A ratio of exactly 1 counts as zoom in and scrolls by -1. For example, 200
                    // px growing to 300 px gives 1.5 and scrolls +1, and 300 px shrinking to 150
                    // px gives 0.5 and scrolls -1.
                    if (nowFingerDis > lastFingerDis) {
                        currentStatus = STATUS_ZOOM_OUT;
                    } else {
                        currentStatus = STATUS_ZOOM_IN;
                    }
                    scaledRatio = (float) (nowFingerDis / lastFingerDis);
                    // The status and ratio are updated on every two-finger lift, but a scroll is
                    // sent only when pinch scrolling is enabled.
                    if (VirtualEntityManager.getInstance().isPinchMouseScrollOpen()) {
                        if (scaledRatio - 1 > 0) {
                            virtualController.sendMouseScroll((byte) 1);
                        } else {
                            virtualController.sendMouseScroll((byte) -1);
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // The end of a stick gesture unpresses the stick and delivers the up in its
                // coordinates through onTouchEvent. The view with id 999 is then handled through
                // hideOrShowView, and the down mode goes back to default.
                if ((currentDownMode == currentDownLeft || currentDownMode == currentDownRight) && lastView != null) {
                    lastView.setPressed(false);
                    //改变事件的位置
                    //改变了Location以后，相对坐标也就改变了
                    event.setLocation(event.getRawX() - lastView.getLeft(), event.getRawY() - lastView.getTop());
                    boolean result = lastView.onTouchEvent(event);
                    //处理id为999的view
                    VirtualControllerConfigLoader.hideOrShowView(downStickId, virtualController, true);
                    //重置为正常模式
                    currentDownMode = currentDownDefault;
                    return result;
                }
                //鼠标逻辑
                if (!VirtualEntityManager.getInstance().isMouseEnable()) return true;
                // Arms the click-up that the next move sends in RELATIVEMODE_CLICK.
                isFirstMove = true;
                // On lift, WINDOWS_TOUCH sends a touch up for pointer 0, absolute mode and
                // AUTO_MODE outside relative mode send a mouse up at the lift point, and
                // RELATIVEMODE_NODOWNUP sends nothing.
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    MouseSendEventManager.getInstance().sendTouchEvent_UP(event.getPointerId(0), event.getX(), event.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == AUTO_MODE) {
                    if (APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                        //自动切换模式至相对模式下
                    } else {
                        MouseSendEventManager.getInstance().sendMouseUP((int) event.getX(), (int) event.getY());
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == ABSOLUTEMODE) {
                    MouseSendEventManager.getInstance().sendMouseUP((int) event.getX(), (int) event.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == RELATIVEMODE_NODOWNUP) {
                    //无需要处理
                } else if (VirtualEntityManager.getInstance().mouseMode == RELATIVEMODE_CLICK) {
                    // A tap is a lift within 15 px of the down point on both axes. For example,
                    // down at 200,300 and up at 210,305 clicks, while up at 220,300 does not.
                    if (Math.abs(event.getX() - this.rawX) < 15 && Math.abs(event.getY() - this.rawY) < 15) {
                        MouseSendEventManager.getInstance().sendMouseClickDown();
                        // The click down and up are 100 ms apart, and the sleep blocks the thread
                        // handling the touch for that time.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MouseSendEventManager.getInstance().sendMouseClickUp();
                    }
                }

            }
            break;
        }
        // Returning true for the down keeps the rest of the gesture coming to this listener.
        return true;
    }


    private double distanceBetweenFingers(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; the event must carry at least two pointers.
        // A 3 by 4 px offset gives 5.
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    private DisplayMetrics getDisplay(Context context) {
        // The context must be an Activity; the cast throws otherwise.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @Override
    public boolean isKeyboardShowing() {
        if (mKeyboardDialog != null) {
            return mKeyboardDialog.isShowing();
        }
        return false;
    }

    @Override
    public void showOrHideTvKeyBoard() {
        // Dismisses the keyboard when it is showing; otherwise shows it through showTvKeyboard, so
        // it also works before setup.
        if (mKeyboardDialog != null && mKeyboardDialog.isShowing()) {
            mKeyboardDialog.dismiss();
        } else {
            showTvKeyboard();
        }
    }

    @Override
    public void showTouchLayout() {
        // Makes the controller's layout visible and sends touches on the stream view to this same
        // onTouch, so they get the same stick and mouse handling.
        virtualController.getRelativeLayout().setVisibility(View.VISIBLE);
        //恢复默认触摸监听
        lpView.getStreamView().setOnTouchListener(this);
    }

    @Override
    public void showInputText() {
    }

    public InputText inputText;

    /**
     * The input view used by the game text input methods; it is created once and then reused.
     */
    public InputText input = null;

    public void showAndroidGameInputTextMsg(String msg) {
        // msg is only logged, and its length is read, so it must not be null.
        APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "showInputText " + msg + ",Length:" + msg.length());
        // Fills in the context and activity from the bridge when setup has not run, so text input
        // can work without the pad.
        if (mActivity == null) {
            mContext = APIFactory.getIGamePadBridgeService().getContext();
            mActivity = APIFactory.getIGamePadBridgeService().getActivity();
            ResourceManager.initContext(mContext, mActivity);
        }

        if (input == null) {
            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "new input ");
            input = new InputText(ResourceManager.getContext());
            // On the first creation, the input method is shown only after the edit text's first
            // layout pass, and the listener then removes itself.
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (editTextLoad) return;
                    editTextLoad = true;
                    KeyboardManager.showInputMethod(APIFactory.getIGamePadBridgeService().getActivity(), input.getEditText());
                    input.getEditText().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                }
            };
            input.getEditText().getViewTreeObserver().addOnGlobalLayoutListener(listener);
        } else {
            // Later calls reuse the view, request focus and show the input method at once.
            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "input exist requestFocus ");
            input.getEditText().requestFocus();
            KeyboardManager.showInputMethod(APIFactory.getIGamePadBridgeService().getActivity(), input.getEditText());
        }
    }

    public void dismissAndroidGameInput() {
        APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "dismissAndroidGameInput ");
        if (input == null) {
            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "input null  ignore dismissAndroidGameInput msg");
            return;
        }
        // Hides the input method and clears focus, but keeps the view for the next show.
        KeyboardManager.hideInputMethod(APIFactory.getIGamePadBridgeService().getActivity(), input.getEditText());
        if (input != null && input.getEditText() != null) {
            input.getEditText().clearFocus();
        }
    }


    @Override
    public void showKeyboard() {
        //显示新键盘
        if (mActivity == null) {
            // Unlike showTvKeyboard, this returns early when setup has not set an activity, and it
            // relies on the controller built there.
            return;
        }
        if (mKeyboardDialog == null) {
            // Confirm sends code 13 and delete sends code 8, both with modifier 0; text keys
            // forward their code and modifier only when the key text is non-null, and saved edits
            // are ignored.
            mKeyboardDialog = new LightPlayKeyboardDialog(ResourceManager.getActivity(), new OnKeyboardChangedListener() {
                @Override
                public void onConfirmKey() {
                    virtualController.sendPCKeyboardPacket((byte) 13, (byte) 0);
                }

                @Override
                public void onDeleteKey() {
                    virtualController.sendPCKeyboardPacket((byte) 8, (byte) 0);
                }

                @Override
                public void saveEditView(HashMap<Integer, Map<Integer, Integer>> map) {
                }

                @Override
                public void onTextKey(String keyText, byte keyCode, byte byteModifier) {
                    if (keyText != null) {
                        virtualController.sendPCKeyboardPacket(keyCode, byteModifier);
                    }
                }
            });
        }
        // Code 11 with modifier 0 is sent to the controller before the dialog opens.
        virtualController.sendPCKeyboardPacket((byte) 11, (byte) 0);
        mKeyboardDialog.show();
        mKeyboardDialog.showEnStatus();
    }

    @Override
    public void hideKeyboard() {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "hideKeyboard");
        // Only dismisses; the dialog is kept for the next show.
        if (mKeyboardDialog != null) {
            mKeyboardDialog.dismiss();
        }
    }

    @Override
    public void hideTvKeyboard() {
        if (mKeyboardDialog != null) {
            mKeyboardDialog.dismiss();
        }
    }


    /**
     * A new dialog is created on every showPcGameInput call; dismissPcGameInput acts on the latest
     * one.
     */
    public InputTextPcDialog inputTextPcDialog = null;

    public void showPcGameInput() {
        if (mActivity == null) {
            mContext = APIFactory.getIGamePadBridgeService().getContext();
            mActivity = APIFactory.getIGamePadBridgeService().getActivity();
            ResourceManager.initContext(mContext, mActivity);
        }
        // When setup has not run, the context and activity are first taken from the bridge.
        inputTextPcDialog = new InputTextPcDialog(ResourceManager.getActivity());
        inputTextPcDialog.show();
        // On phones, a Timer runs the toggle on its own thread 200 ms after the dialog opens,
        // which shows the soft input if it is hidden.
        if (APIFactory.getIGamePadBridgeService().isPhone()) {
            //延迟弹出软键盘
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);
        }

    }


    public void dismissPcGameInput() {
        if (inputTextPcDialog != null && inputTextPcDialog.isShowing()) {
            inputTextPcDialog.dismiss();
        }
    }

    @Override
    public void showTvKeyboard() {
        //显示新键盘
        if (mActivity == null) {
            // Fills in the context and activity from the bridge instead of giving up, so the
            // keyboard works before pad setup.
            mContext = APIFactory.getIGamePadBridgeService().getContext();
            mActivity = APIFactory.getIGamePadBridgeService().getActivity();
            ResourceManager.initContext(mContext, mActivity);
        }
        if (virtualController == null) {
            // A controller with no layout is enough to send keyboard packets.
            virtualController = new VirtualControllerNew(null,mActivity);
        }
        // This shares the dialog field with showKeyboard, so whichever runs first builds the
        // dialog both use.
        if (mKeyboardDialog == null) {
            mKeyboardDialog = new LightPlayKeyboardDialog(ResourceManager.getActivity(), new OnKeyboardChangedListener() {
                @Override
                public void onConfirmKey() {
                    virtualController.sendPCKeyboardPacket((byte) 13, (byte) 0);
                }

                @Override
                public void onDeleteKey() {
                    virtualController.sendPCKeyboardPacket((byte) 8, (byte) 0);
                }

                @Override
                public void saveEditView(HashMap<Integer, Map<Integer, Integer>> map) {
                }

                @Override
                public void onTextKey(String keyText, byte keyCode, byte byteModifier) {
                    if (keyText != null) {
                        virtualController.sendPCKeyboardPacket(keyCode, byteModifier);
                    }
                }
            });
        }
        virtualController.sendPCKeyboardPacket((byte) 11, (byte) 0);
        mKeyboardDialog.show();
        mKeyboardDialog.showEnStatus();
        // Unlike showKeyboard, this also gives the dialog its focus state after showing it.
        mKeyboardDialog.showFocus();
    }

}
