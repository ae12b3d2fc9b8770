/*
 * Builds the on-screen virtual gamepad from JSON layouts. A layout list is fetched over HTTP
 * (getControllerListAndSetDefault, then getCurrentVirtualFromNetWork, then handleRsp) and checked
 * against the session gid. If it matches, it is stored in VirtualEntityManager and the default
 * mode's layout, or a user-edited copy saved on disk under gid_mode, is passed to setupView.
 * createLayout later switches to another mode from that stored list, falling back to the local
 * default, which comes from an edited file or a bundled asset. setupView applies visibility gates,
 * then addSingleHandleKey turns each key entry into a scaled element chosen by its viewType, while
 * screen metrics and the application context live in static fields shared by every instance.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.entity.VirtualAllEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.listener.OnGamePadFinishListener;
import com.controller.manager.GamePadManager;
import com.controller.manager.ResourceManager;
import com.controller.utils.FileUtils;
import com.controller.utils.NetWorkUtils;
import com.controller.utils.OnNetCallBack;
import com.controller.utils.SyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.api.APIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Extends VirtualControllerConfigBase, whose static factories build each element type; this class
 * decides which layout to use and which factory each key entry needs.
 */
public class VirtualControllerConfigLoader extends VirtualControllerConfigBase {
    private static final String TAG = "VirtualControllerConfig";
    public static final String OSC_PREFERENCE = "OSC";
    /**
     * Screen metrics are static and start at 1280x720 with density 1.0; createLayout and
     * getControllerListAndSetDefault overwrite them from the default display, so every instance
     * sees the last values read.
     */
    private static float screenDensity = 1.0f;
    private static int screenWidth = 1280;
    private static int screenHeight = 720;
    /**
     * Application context shared by the static path helpers; getDefaultOrEditHandle and
     * currentModeEditExist pass it to FileUtils.getHandleJsonPath, so it should be set by
     * initContext or getControllerListAndSetDefault before those run.
     */
    private static Context mContext;
    /**
     * viewType codes read from each key's keyData; addSingleHandleKey switches on them to pick the
     * element factory, and a code not handled there makes that key be skipped.
     */
    public static final int VIEW_TYPE_XYAB = 100;
    public static final int VIEW_TYPE_LEFT_ANALOG_STICK = 101;
    public static final int VIEW_TYPE_RIGHT_ANALOG_STICK = 102;
    public static final int VIEW_TYPE_LEFT_TRIGGER = 103;
    public static final int VIEW_TYPE_RIGHT_TRIGGER = 104;
    public static final int VIEW_TYPE_KEY_BOARD = 105;
    public static final int VIEW_TYPE_RELATIVE_ABSOLUTE_SWITCH = 106;
    public static final int VIEW_TYPE_KEY_MOUSE = 107;
    public static final int VIEW_TYPE_KEY_DIRECTION_TRIGGER = 108;
    public static final int VIEW_TYPE_KEY_COMBINATION = 109;
    public static final int VIEW_TYPE_KEY_COMBINATION_ANY = 110;
    public static final int VIEW_TYPE_KEY_SCOLL = 111;
    public static final int VIEW_TYPE_ROUND_MENU_VIEW = 112;
    public static final int VIEW_TYPE_CLICK_JOY = 113;
    public static final int VIEW_TYPE_SINGLE_BUTTON = 300;

    /**
     * These two codes are built as digital buttons, on the same path as VIEW_TYPE_XYAB.
     */
    public static final int VIEW_TYPE_SHOW_INPUT = 120;
    public static final int VIEW_TYPE_START_ZOOM = 121;


    /**
     * Controller view this loader last worked with; set by createLayout and
     * getControllerListAndSetDefault and used for show, hide and mode changes.
     */
    private VirtualControllerNew mVirtualControllerNew;

    private static String mCurrentConfigPath;

    /**
     * Last layout list parsed by handleRsp; it is assigned before the null check, so a response
     * that parses to null clears it.
     */
    private static VirtualAllEntity mCurrentVirtualGroupEntity;


    /**
     * Records the active mode on the shared VirtualEntityManager; KEY_LOACAL marks the local
     * default layout.
     */
    private static void setDefaultMode(int mode) {
        VirtualEntityManager.getInstance().setVirtualType(mode);
    }


    /**
     * Shows the layout for mode type, or only hides the controller for KEY_HIDE. The list stored
     * by handleRsp is searched for an entry whose mode equals type, and a user-edited file for
     * that mode wins over the list entry. With no stored list, type KEY_LOACAL, or no match, the
     * local default from getDefaultOrEditHandle is used and the mode is set to KEY_LOACAL.
     * Example: type 2 with list modes [1, 2] and an edit file gid_2 on disk loads that file.
     */
    public void createLayout(VirtualControllerNew virtualControllerNew, int type, Context context) {
        mVirtualControllerNew = virtualControllerNew;

        // Reads the default display's metrics into the shared static fields before any layout is
        // chosen.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        screenDensity = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (virtualControllerNew != null) {
            virtualControllerNew.setScreenHeight(screenHeight);
            virtualControllerNew.setScreenWidth(screenWidth);
        }

        // KEY_HIDE only hides the controller; screen size is still recorded before returning. A
        // null mVirtualControllerNew is skipped, as in the null check above.
        if (type == KEY_HIDE) {
            if (mVirtualControllerNew != null) {
                mVirtualControllerNew.hide();
            }
            return;
        }
        VirtualGroupEntity defaultVirtual = null;
        VirtualAllEntity controllerArr = VirtualEntityManager.getInstance().getVirtualAllEntity();
        if (controllerArr == null || type == KEY_LOACAL) {
            defaultVirtual = getDefaultOrEditHandle();
            setDefaultMode(KEY_LOACAL);
        }else {
            boolean isFindMode = false;
            // Stops at the first entry whose mode equals type, so duplicate modes resolve to the
            // earliest one in the list.
            for (int i = 0; i < controllerArr.controller_list.size(); i++) {
                if (type == controllerArr.controller_list.get(i).mode) {
                    isFindMode = true;
                    // An empty path from the lookup means no edited copy exists for this mode, so
                    // the list entry is used as is.
                    String editPath = currentModeEditExist(type);
                    if (!TextUtils.isEmpty(editPath)) {
                        defaultVirtual = fileConvertToEntity(editPath);
                    } else {
                        defaultVirtual = controllerArr.controller_list.get(i);
                    }
                    break;
                }
            }
            if (!isFindMode) {
                defaultVirtual = getDefaultOrEditHandle();
                setDefaultMode(KEY_LOACAL);
            }
        }
        // defaultVirtual can still be null here, for example when an edit file is empty; setupView
        // then logs and returns without adding elements.
        setupView(virtualControllerNew, context, defaultVirtual);
    }

    /**
     * Entry point for the network load: stores the application context and the controller, records
     * screen metrics, then hands mControlFilePath to getCurrentVirtualFromNetWork. For an HTTP(S)
     * path the layout is applied from the request callback, not before this method returns.
     */
    public void getControllerListAndSetDefault(VirtualControllerNew mVirtualControllerNew, Context context, String mControlFilePath, OnGamePadFinishListener listener) {
        // Stores the application context in the static field that the edited-file lookups read.
        mContext = context.getApplicationContext();
        this.mVirtualControllerNew = mVirtualControllerNew;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        screenDensity = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (mVirtualControllerNew != null) {
            mVirtualControllerNew.setScreenHeight(screenHeight);
            mVirtualControllerNew.setScreenWidth(screenWidth);
        }
        getCurrentVirtualFromNetWork(mVirtualControllerNew, context, mControlFilePath, listener);

    }

    /**
     * Returns the local default layout and records it as the manager's default JSON entity, even
     * when it is null. A user-edited file named gid_-1 is preferred (gid 42 gives "42_-1"); with
     * none, a bundled asset is parsed, simple-nodesc.json when isShowNameDesc is on and
     * simple.json otherwise.
     */
    public static VirtualGroupEntity getDefaultOrEditHandle() {
        String jsonName = VirtualEntityManager.getInstance().getGid() + "_" + KEY_LOACAL;
        String editFilePath = FileUtils.getHandleJsonPath(mContext, VirtualEntityManager.getInstance().getUserId(), jsonName);
        VirtualGroupEntity entity = null;
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "editFilePath:" + editFilePath);
        // An empty path means no edited default exists for this user and gid.
        if (TextUtils.isEmpty(editFilePath)) {
            String jsonFilePath = "simple.json";
            if (GamePadDataCenter.getInstance().isShowNameDesc()) {
                jsonFilePath = "simple-nodesc.json";
            }
            entity = getVritualConfigLocal(jsonFilePath);
            APIFactory.getIGamePadBridgeService().waterLog(TAG, entity == null ? "parse default json failed" : "parse default json success");

        } else {
            entity = fileConvertToEntity(editFilePath);
        }
        VirtualEntityManager.getInstance().setDefaultJsonEntity(entity);
        return entity;
    }

    /**
     * Mode value for the local default layout; it is also the suffix of the edited default file
     * name.
     */
    public static final int KEY_LOACAL = -1;
    /**
     * Pseudo-mode that makes createLayout only hide the controller and build nothing.
     */
    public static final int KEY_HIDE = -2;
    public static final String KEY_SUFFIX = ".json";
    /**
     * Reset to 0 when the request's retries fail.
     */
    private static int retryTime = 0;
    private static int maxRetryTime = 3;

    private void getCurrentVirtualFromNetWork(final VirtualControllerNew mVirtualControllerNew, Context mContext, final String mControlFilePath, final OnGamePadFinishListener onGamePadFinishListener) {
        // No control file: the mode is set to KEY_LOACAL, but no layout is built here.
        if (TextUtils.isEmpty(mControlFilePath)) {
            if (this.mVirtualControllerNew != null) {
                this.mVirtualControllerNew.setVirtualHandleMode(KEY_LOACAL);
            }

            if (onGamePadFinishListener != null) {
                onGamePadFinishListener.onFinish();
            }
            return;
        }
        if (isFromNetWork(mControlFilePath)) {


            OnNetCallBack onNetcallBack = new OnNetCallBack() {


                @Override
                public void onRetryError(String errorMsg) {

                    APIFactory.getIGamePadBridgeService().waterLog(TAG, "get handle msg error " + SyUtils.replaceBlank(errorMsg));
                    APIFactory.getIGamePadBridgeService().reportWater(2700002, 0, false, "手柄json配置文件不存在");
                    retryTime = 0;
                    if (mVirtualControllerNew != null) {

                        // mContext here is the enclosing method's parameter, not the static field;
                        // when it is null only an error is logged and the view's mode is left
                        // unchanged.
                        if (mContext != null){
                            mVirtualControllerNew.setVirtualHandleMode(KEY_LOACAL);
                        }else {
                            APIFactory.getIGamePadBridgeService().errorLog(TAG, "input context null!! " +errorMsg);
                        }


                    }
                    setDefaultMode(KEY_LOACAL);

                    if (onGamePadFinishListener != null) {
                        onGamePadFinishListener.onFinish();
                    }

                }

                @Override
                public void onSuccess(String rsp) {
                    //界面控制器加载成功
                    handleRsp(mVirtualControllerNew, mContext, rsp, onGamePadFinishListener);
                }
            };

            NetWorkUtils netWorkUtils = new NetWorkUtils.Builder().setMaxReTryTime(1).build();

            netWorkUtils.httpGetAysnc(mControlFilePath, onNetcallBack);

        } else {
            // Here the listener is notified before the view's mode is set to KEY_LOACAL, the
            // reverse of the order used for an empty path.
            APIFactory.getIGamePadBridgeService().errorLog(TAG, "control url is not valid ");
            if (onGamePadFinishListener != null) {
                onGamePadFinishListener.onFinish();
            }
            if (mVirtualControllerNew != null) {
                mVirtualControllerNew.setVirtualHandleMode(KEY_LOACAL);
            }
        }
    }


    /**
     * 判断资源路径url是否合法
     */
    private static boolean isFromNetWork(String url) {
        if (null == url) {
            return false;
        }
        return url.contains("http://") || url.contains("https://");
    }


    /**
     * Looks the drawable up by name through ResourceManager; context is not used, and any
     * exception is swallowed so a failed lookup yields null.
     */
    public static Drawable getDrawable(Context context, String drawName) {
        Drawable drawable = null;
        try {
            drawable = ResourceManager.getDrawable(drawName);
        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * Turns one key entry into a controller element and adds it at its scaled position. Edges use
     * the horizontal or vertical factor and sizes the size factor, truncated to int: left 100 with
     * scaleHor 1.5 gives 150, width 81 with scaleSize 0.5 gives 40. Nothing is added in
     * WINDOWS_TOUCH mouse mode, for a hidden key, or for an unknown viewType.
     */
    public static void addSingleHandleKey(VirtualControllerNew mVirtualControllerNew, Context context, VirtualViewEntity keysBean) {

        int left = (int) (keysBean.keyLayout.left * GamePadDataCenter.getInstance().getScaleHor());
        int top = (int) (keysBean.keyLayout.top * GamePadDataCenter.getInstance().getScaleVer());
        int right = (int) (keysBean.keyLayout.right * GamePadDataCenter.getInstance().getScaleHor());
        int bottom = (int) (keysBean.keyLayout.bottom * GamePadDataCenter.getInstance().getScaleVer());

        int width = (int) (keysBean.keyLayout.width * GamePadDataCenter.getInstance().getScaleSize());
        int height = (int) (keysBean.keyLayout.height * GamePadDataCenter.getInstance().getScaleSize());

        int shortCmd = 0;
        int longCmd = 0;

        // shortCmd takes the first command code; a key with a null or empty cmd list is built with
        // code 0.
        if (keysBean.keyData.cmd != null && keysBean.keyData.cmd.size() > 0) {
            shortCmd = keysBean.keyData.cmd.get(0);
        }
        // longCmd takes the second command code (long press / menu), when there is one.
        if (keysBean.keyData.cmd != null && keysBean.keyData.cmd.size() > 1) {
            longCmd = keysBean.keyData.cmd.get(1);
        }
        String name;
        // The key's name is shown when isShowNameDesc is on or the manager does not display
        // descriptions; only otherwise is its desc used as the label.
        if (GamePadDataCenter.getInstance().isShowNameDesc() || !VirtualEntityManager.getInstance().isDisplayDesc()) {
            name = keysBean.keyData.name;
        } else {
            name = keysBean.keyData.desc;
        }
        // windows touch mode: no virtual handle shown
        if (VirtualEntityManager.getInstance().mouseMode == GamePadManager.WINDOWS_TOUCH) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "WINDOWS_TOUCH mode，intercept showing handle");
            return;
        }

        VirtualControllerElementNew childView = null;


        // Each case returns early when the key is marked hidden, including keys setupView hid
        // because they match a configured joystick id.
        switch (keysBean.keyData.viewType) {
            case VIEW_TYPE_XYAB:
            case VIEW_TYPE_SHOW_INPUT:
            case VIEW_TYPE_START_ZOOM:
                if(keysBean.isHide){
                    return;
                }
                childView = createDigitalButton(0, shortCmd, longCmd, 0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH, keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize,
                        keysBean.id, keysBean.keyData.viewType, keysBean.keyData.pressMode, keysBean.keyData.pressMoveAction);
                break;
            case VIEW_TYPE_LEFT_ANALOG_STICK:
                if (keysBean.isHide) {
                    return;
                }
                // The left stick receives shortCmd and the viewType, which lets the same factory
                // also serve VIEW_TYPE_RELATIVE_ABSOLUTE_SWITCH below.
                childView = createLeftStick(mVirtualControllerNew, context, keysBean.keyData.bgN, keysBean.keyData.src, keysBean.keyLayout.fontSize, keysBean.id, shortCmd, keysBean.keyData.viewType);
                break;
            case VIEW_TYPE_RIGHT_ANALOG_STICK:
                if (keysBean.isHide) {
                    return;
                }
                childView = createRightStick(mVirtualControllerNew, context, keysBean.keyData.bgN, keysBean.keyData.src, keysBean.keyLayout.fontSize, keysBean.id);
                break;
            case VIEW_TYPE_LEFT_TRIGGER:
                if (keysBean.isHide) {
                    return;
                }
                childView = createLeftTrigger(0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH, keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize,
                        keysBean.id, keysBean.keyData.pressMode, keysBean.keyData.pressMoveAction);
                break;
            case VIEW_TYPE_RIGHT_TRIGGER:
                if (keysBean.isHide) {
                    return;
                }
                childView = createRightTrigger(0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH, keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize,
                        keysBean.id, keysBean.keyData.pressMode, keysBean.keyData.pressMoveAction);
                break;
            case VIEW_TYPE_KEY_BOARD:
                if (keysBean.isHide) {
                    return;
                }
                childView = createKeyBoardButton(0, shortCmd, 0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH, keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize,
                        keysBean.id, keysBean.keyData.pressMode, keysBean.keyData.pressMoveAction);
                break;
            case VIEW_TYPE_RELATIVE_ABSOLUTE_SWITCH:
                if (keysBean.isHide) {
                    return;
                }
                childView = createLeftStick(mVirtualControllerNew, context, keysBean.keyData.bgN, keysBean.keyData.src, keysBean.keyLayout.fontSize, keysBean.id, shortCmd, keysBean.keyData.viewType);
                break;

            case VIEW_TYPE_KEY_MOUSE:
                if (keysBean.isHide) {
                    return;
                }
                // The first argument is 100 when the first command code is 1 and 101 for any other
                // code, including 0 from an empty cmd list.
                childView = VirtualControllerConfigBase.createMouseButton(shortCmd == 1 ? 100 : 101, shortCmd, 0, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH, keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize,
                        keysBean.id);
                break;
            case VIEW_TYPE_KEY_DIRECTION_TRIGGER:
                if (keysBean.isHide) {
                    return;
                }
                // The direction stick and the combination types below take the whole cmd list
                // rather than shortCmd.
                childView = createDirectionStick(mVirtualControllerNew, context, keysBean.keyData.bgN, keysBean.keyData.src,
                        keysBean.keyLayout.fontSize, keysBean.id, keysBean.keyData.cmd, keysBean.keyData.doubleClick);
                break;
            case VIEW_TYPE_KEY_COMBINATION:
                if (keysBean.isHide) {
                    return;
                }
                childView = createCombinationKey(0, keysBean.keyData.cmd, 0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH,
                        keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize, keysBean.id);
                break;
            case VIEW_TYPE_KEY_COMBINATION_ANY:
                if (keysBean.isHide) {
                    return;
                }
                // The any-combination, scroll, round menu and click-joy elements also receive
                // childKeyData for their sub-keys.
                childView = createCombinationKeyAny(0, keysBean.keyData.cmd, 0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH,
                        keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize, keysBean.id, keysBean.childKeyData);
                break;
            case VIEW_TYPE_KEY_SCOLL:
                if (keysBean.isHide) {
                    return;
                }
                childView = VirtualControllerConfigBase.createScrollButton(0, keysBean.keyData.cmd, 0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH,
                        keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize, keysBean.id, keysBean.childKeyData);
                break;
            case VIEW_TYPE_ROUND_MENU_VIEW:
                if (keysBean.isHide) {
                    return;
                }
                childView = VirtualControllerConfigBase.createMenuViewButton(0, shortCmd, longCmd, 0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH,
                        keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize, keysBean.id, keysBean.keyData.viewType, keysBean.childKeyData);
                break;
            case VIEW_TYPE_CLICK_JOY:
                if (keysBean.isHide) {
                    return;
                }
                childView = VirtualControllerConfigBase.createClickStick(mVirtualControllerNew, context, keysBean.keyData.bgN, keysBean.keyData.bgH, keysBean.keyData.src,
                        keysBean.keyLayout.fontSize, keysBean.id, shortCmd, keysBean.keyData.viewType, keysBean.keyData.name, keysBean.keyData.desc, keysBean.childKeyData);
                break;
            case VIEW_TYPE_SINGLE_BUTTON:
                if (keysBean.isHide) {
                    return;
                }
                childView = VirtualControllerConfigBase.createDigitalButton(0, shortCmd, longCmd, 0, name, keysBean.keyData.desc, keysBean.keyData.bgN, keysBean.keyData.bgH, keysBean.keyData.src, mVirtualControllerNew, context, keysBean.keyLayout.fontSize,
                        keysBean.id, keysBean.keyData.viewType, keysBean.keyData.pressMode, keysBean.keyData.pressMoveAction);
                break;
            default:
                // Unknown viewType: the key is ignored and addElement is not reached.
                return;

        }
        mVirtualControllerNew.addElement(childView, left, top, right, bottom, width, height, keysBean.id);

    }


    /**
     * Reads a bundled asset through ResourceManager's context and joins its lines; readLine drops
     * line breaks, so the text comes back as one line, which JSON parsing accepts. Any exception
     * is printed and gives null.
     */
    private static String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(ResourceManager.getContext()
                    .getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a layout from a path: one containing "sdcard" is read from the file system, anything
     * else is treated as an asset name. Null or empty text gives null; malformed JSON makes Gson
     * throw, and that is not caught here.
     */
    public static VirtualGroupEntity getVritualConfigLocal(String url) {
        String inputJson;
        if (url.contains("sdcard")) {
            inputJson = FileUtils.readFile(url);
        } else {
            inputJson = getFromAssets(url);
        }
        VirtualGroupEntity controllerConfigJson = null;
        if (inputJson != null && inputJson.length() > 0) {

            Gson gson = new Gson();
            controllerConfigJson = gson.fromJson(inputJson, new TypeToken<VirtualGroupEntity>() {
            }.getType());
        }
        return controllerConfigJson;
    }

    public static void hideOrShowView(final int id, VirtualControllerNew mVirtualControllerNew, boolean isHide) {
        mVirtualControllerNew.hideOrShowIdView(id, isHide);

    }

    public static void initContext(Context context) {

        mContext = context.getApplicationContext();
    }

    /**
     * Returns p percent of no, truncated toward zero: no 1280 and p 25 give 320.
     */
    private static int getPercent(int no, int p) {
        return (int) ((p / 100.0f) * no);
    }

    public static void setVirtualFilePath(String mPath) {
        mCurrentConfigPath = mPath;
    }

    /**
     * Builds the file name gid_mode (gid 42, mode 3 gives "42_3") and asks FileUtils for the
     * user's edited copy; callers treat an empty result as no edited copy.
     */
    private static String currentModeEditExist(int mode) {
        String fileName = VirtualEntityManager.getInstance().getGid() + "_" + mode;
        return FileUtils.getHandleJsonPath(mContext, VirtualEntityManager.getInstance().getUserId(), fileName);
    }


    /**
     * Reads and parses an edited layout file; null or empty content gives null, and malformed JSON
     * throws from Gson to the caller.
     */
    public static VirtualGroupEntity fileConvertToEntity(String editFilePath) {
        String inputJson = FileUtils.readFile(editFilePath);
        VirtualGroupEntity controllerConfigJson = null;
        if (inputJson != null && inputJson.length() > 0) {
            Gson gson = new Gson();
            controllerConfigJson = gson.fromJson(inputJson, new TypeToken<VirtualGroupEntity>() {
            }.getType());
        }
        return controllerConfigJson;
    }


    /**
     * Parses the fetched layout list. A gid that differs from the session's is reported and
     * switches the view to KEY_LOACAL without building anything. A matching gid applies the mouse
     * settings, stores the list, and builds the entry whose mode equals default_mode, preferring a
     * user-edited copy. Any exception thrown while parsing or building is logged, and finally
     * notifies the listener on every path.
     */
    public void handleRsp(VirtualControllerNew mVirtualControllerNew, Context mContext, String rsp, OnGamePadFinishListener onGamePadFinishListener) {
        VirtualGroupEntity virtualGroupEntity = null;
        try {
            Gson gson = new Gson();
            VirtualAllEntity virtualAllEntity = gson.fromJson(rsp, new TypeToken<VirtualAllEntity>() {
            }.getType());
            mCurrentVirtualGroupEntity = virtualAllEntity;


            if (virtualAllEntity != null) {
                // A layout for another gid is rejected; the listener is still notified from the
                // finally block.
                if (virtualAllEntity.gid != APIFactory.getIGamePadBridgeService().getGid()) {
                    APIFactory.getIGamePadBridgeService().reportWater(2700001, 0, false, "手柄json配置文件gid不匹配");
                    if (this.mVirtualControllerNew != null) {
                        this.mVirtualControllerNew.setVirtualHandleMode(KEY_LOACAL);
                    }
                } else {
                  
                    APIFactory.getIGamePadBridgeService().reportWater(2700000, 0, false, "手柄json配置文件读取成功");
                    VirtualEntityManager.getInstance().setMouseEnable(mCurrentVirtualGroupEntity.default_mouse_enable == 1);
                    VirtualEntityManager.getInstance().setMouseMode(mCurrentVirtualGroupEntity.default_mouse_mode);
                    VirtualEntityManager.getInstance().setGame_mouse_sensitivity(mCurrentVirtualGroupEntity.game_mouse_sensitivity);

                    VirtualEntityManager.getInstance().setMouseEnable(mCurrentVirtualGroupEntity.default_mouse_enable == 1);
                    VirtualEntityManager.getInstance().setMouseMode(mCurrentVirtualGroupEntity.default_mouse_mode);
                    VirtualEntityManager.getInstance().setGame_mouse_sensitivity(mCurrentVirtualGroupEntity.game_mouse_sensitivity);

                    // A missing or empty controller_list leaves the manager's stored list
                    // untouched and builds nothing.
                    if (mCurrentVirtualGroupEntity.controller_list != null && mCurrentVirtualGroupEntity.controller_list.size() != 0) {
                        VirtualEntityManager.getInstance().setVirtualAllEntity(mCurrentVirtualGroupEntity);
                        for (int i = 0; i < mCurrentVirtualGroupEntity.controller_list.size(); i++) {
                            VirtualGroupEntity controllerEntity = mCurrentVirtualGroupEntity.controller_list.get(i);
                            // The first entry whose mode equals default_mode wins; its mode
                            // becomes the manager's mode and the view's config name even when an
                            // edited file supplies the keys.
                            if (mCurrentVirtualGroupEntity.default_mode == controllerEntity.mode) {
                                String editPath = currentModeEditExist(mCurrentVirtualGroupEntity.default_mode);
                                if (!TextUtils.isEmpty(editPath)) {
                                    virtualGroupEntity = fileConvertToEntity(editPath);
                                } else {
                                    virtualGroupEntity = controllerEntity;
                                }
                                setDefaultMode(mCurrentVirtualGroupEntity.default_mode);
                                mVirtualControllerNew.mViewConfigName = controllerEntity.mode;
                                break;
                            }

                        }
                        // also called when no mode matched, with a null entity
                        setupView(mVirtualControllerNew, mContext, virtualGroupEntity);

                    }

                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; steps already done before the throw, such as the mouse
            // settings, stay in effect.
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "virtual exception:" + e.toString());

        } finally {
            if (onGamePadFinishListener != null) {
                onGamePadFinishListener.onFinish();
            }
        }

    }

    /**
     * Builds the elements for one layout after a chain of gates. It hides the controller and
     * returns when hiding was requested before loading, when input devices exist but
     * isGamePadEffectDevice is false, or in watch mode without allocated control. A null entity or
     * empty keys returns without showing anything. Otherwise the view is shown, keys matching the
     * configured left or right joystick ids are marked hidden, and each key goes through
     * addSingleHandleKey.
     */
    public void setupView(VirtualControllerNew mVirtualControllerNew, Context mContext, VirtualGroupEntity virtualGroupEntity) {
        if (GamePadDataCenter.getInstance().isIsHideBeforeLoadingControl()) {
            GamePadDataCenter.getInstance().setHideController(true);
            APIFactory.getIGamePadBridgeService().waterLog(TAG,
                    "call hideGamePad before loadingControllerInfo,so hide");
            return;
        }
        if (APIFactory.getIGamePadBridgeService().isExistInputDevices() && !APIFactory.getIGamePadBridgeService().isGamePadEffectDevice()) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "exist input devices,hide virtual gamePad");
            GamePadDataCenter.getInstance().setHideController(true);
            return;

        }
        if (APIFactory.getIGamePadBridgeService().isJoinWatchMode()) {
            if (!APIFactory.getIGamePadBridgeService().hasAllocateControl()) {
                GamePadDataCenter.getInstance().setHideController(true);
                APIFactory.getIGamePadBridgeService().waterLog(TAG,
                        "current watch mode , hide gamepad");
                return;
            }
        }
        if (virtualGroupEntity == null) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "handle entity find null");
            return;
        }


        APIFactory.getIGamePadBridgeService().waterLog(TAG, "handle json:"+virtualGroupEntity.toString());


        List<VirtualViewEntity> keys = virtualGroupEntity.keys;
        if (keys == null || keys.size() <= 0) {
            return;
        }
        // show() is called on the field while elements are added to the parameter; the callers
        // shown here pass the same controller the field holds.
        if (this.mVirtualControllerNew != null) {
            this.mVirtualControllerNew.show();
        }

        for (int i = 0; i < virtualGroupEntity.keys.size(); i++) {
            VirtualViewEntity virtualViewEntity = virtualGroupEntity.keys.get(i);
            // Setting isHide changes the entity passed in, so the flag stays on that object
            // afterwards, and addSingleHandleKey skips these keys.
            if (virtualViewEntity.id == VirtualEntityManager.getInstance().getLeftId() || virtualViewEntity.id == VirtualEntityManager.getInstance().getRightId()) {
                virtualViewEntity.isHide = true;
                APIFactory.getIGamePadBridgeService().waterLog(TAG,
                        "id :" + virtualViewEntity.id + " need to hide cause has config joystick id ");
            }


        }

        // Runs after the marking loop, so the hidden flags are already set when each element is
        // built.
        for (VirtualViewEntity keysBean : virtualGroupEntity.keys) {
            addSingleHandleKey(mVirtualControllerNew, mContext, keysBean);

        }


    }

}
