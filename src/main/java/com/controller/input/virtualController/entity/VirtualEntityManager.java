/*
 * Keeps the virtual controller's session state in one lazily created singleton: the loaded layout,
 * a default layout, mouse mode, enable flag and sensitivity, the description flag, the edit-mode
 * flag, and user and game ids. The layout being edited is stored as a JSON string, so each
 * getCurrentEditEntity call parses a fresh copy and changes stick only after setCurrentEditEntity.
 * createCombineKeyEntity builds a combination key from a bundled template and numbers it one past
 * the highest id in that edit layout, so an edit layout must be stored first. clear resets flags
 * and drops the singleton, so the next getInstance starts over.
 */
package com.controller.input.virtualController.entity;

import android.text.TextUtils;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.view.VirtualControllerConfigLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.api.APIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类是处理所有的实体的
 **/
public class VirtualEntityManager {
    private static final String TAG = "VirtualEntityManager";
    private VirtualGroupEntity defaultJsonEntity;
    private VirtualAllEntity mVirtualAllEntity;
    private boolean isDisplayDesc = false;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile VirtualEntityManager sVirtualEntityManager = null;
    private String gid;
    private String userId;
    public int virtualType = -1;//当前展示的类型
    private String mCurrentEntity;
    private boolean isMouseEnable;
    //当前鼠标模式
    public int mouseMode;
    // 鼠标灵敏度
    public float game_mouse_sensitivity;
    private boolean isInEditHandleMode;

    private VirtualEntityManager() {}

    /**
     * The outer check avoids locking once an instance exists. The inner check stops two racing
     * threads from each creating one.
     */
    public static VirtualEntityManager getInstance() {
        if (sVirtualEntityManager == null) {
            synchronized (VirtualEntityManager.class) {
                if (sVirtualEntityManager == null) {
                    sVirtualEntityManager = new VirtualEntityManager();
                }
            }
        }
        return sVirtualEntityManager;
    }

    /**
     * Leaves gid, userId, mouseMode, sensitivity, defaultJsonEntity and the stored edit JSON on
     * this object. Because the static reference is nulled, the next getInstance builds a new
     * manager with every field at its default, while callers still holding this instance keep the
     * leftover values.
     */
    public void clear() {
        mVirtualAllEntity = null;
        virtualType = -1;
        isMouseEnable = false;
        isInEditHandleMode = false;
        isDisplayDesc = false;
        sVirtualEntityManager = null;
    }

    /**
     * Builds a 60x60 key from the bean's id and key data, with fixed highlight and normal
     * background names. desc is set to the key name, and both lineNumberBean and its keyData must
     * be non-null.
     */
    public VirtualViewEntity creatVirtualViewEntity(LineNumberBean lineNumberBean) {
        VirtualViewEntity virtualViewEntity = new VirtualViewEntity();
        virtualViewEntity.id = lineNumberBean.id;
        VirtualLayoutEntity layoutEntity = new VirtualLayoutEntity();
        layoutEntity.width = 60;
        layoutEntity.height = 60;
        virtualViewEntity.keyLayout = layoutEntity;
        VirtualKeyDataEntity keyDataEntity = new VirtualKeyDataEntity();
        keyDataEntity.viewType = lineNumberBean.keyData.viewType;
        keyDataEntity.pressMode = lineNumberBean.keyData.pressMode;
        keyDataEntity.name = lineNumberBean.keyData.name;
        keyDataEntity.desc = lineNumberBean.keyData.name;
        keyDataEntity.cmd = lineNumberBean.keyData.cmd;
        keyDataEntity.bgH = "button_hl_bg";
        keyDataEntity.bgN = "controller_joystick_bg_right_uia";
        keyDataEntity.src = lineNumberBean.keyData.src;
        virtualViewEntity.keyData = keyDataEntity;
        return virtualViewEntity;
    }

    /**
     * 根据传过来的键值对创建组合键,这里直接根据现有的写死的模板创建就行了
     *
     * @param keyDatas
     * @return
     */
    public VirtualViewEntity createCombineKeyEntity(HashMap<Integer, Map<Integer, Integer>> keyDatas, boolean isHandleine, String name) {
        //先根据当前是否开启了名称以及描述获取配置
        boolean isShowNameDesc = GamePadDataCenter.getInstance().isShowNameDesc();
        // The template file is chosen by the global name/description setting.
        String fileName = isShowNameDesc ? "simple-nodesc.json" : "simple.json";
        VirtualGroupEntity group = VirtualControllerConfigLoader.getVritualConfigLocal(fileName);
        VirtualViewEntity combineVirtualEntity = null;
        // Keeps the last template key with id 3. If none exists, the entity stays null and the id
        // assignment below throws NullPointerException.
        for (int i = 0; i < group.keys.size(); i++) {
            if (group.keys.get(i).id == 3) { //组合键的id是3
                combineVirtualEntity = group.keys.get(i);
            }
        }
        combineVirtualEntity.id = getNextHandleKeyId();
        // viewType 109 marks line mode and 110 marks the row-by-row layout.
        combineVirtualEntity.keyData.viewType = isHandleine ? 109 : 110;
        combineVirtualEntity.keyData.desc = TextUtils.isEmpty(name) ? "组合" : name;
        combineVirtualEntity.keyData.name = TextUtils.isEmpty(name) ? "组合" : name;
        //下面开始构建childKeyData
        ArrayList<CombineKeyEntity> childKeyDatas = new ArrayList<>();
        // Line mode flattens every row into one cmd list in HashMap iteration order. For example,
        // {0:{5:30}, 1:{7:40}} gives cmd [30, 40] here, and childKeyData keeps the template's
        // value.
        if (isHandleine) {
            //如果是行模式，那么就将第二维的数据全部添加到第一维中去
            ArrayList<Integer> allCmds = new ArrayList<>();
            for (Integer key : keyDatas.keySet()) {
                //首先获取到的是对应的行
                Map<Integer, Integer> keyData = keyDatas.get(key);
                for (Integer cmdKey : keyData.keySet()) {
                    allCmds.add(keyData.get(cmdKey));
                }
            }
            //组合到第一维来
            combineVirtualEntity.keyData.cmd = allCmds;
        } else {
            for (Integer key : keyDatas.keySet()) {
                CombineKeyEntity keyEntity = new CombineKeyEntity();
                //首先获取到的是对应的行
                Map<Integer, Integer> keyData = keyDatas.get(key);
                // Each pass overwrites viewType and cmd, so a row keeps only its last-iterated
                // entry: row {101:30} gives viewType 101 and cmd [30]. An empty row adds an entity
                // with both fields unset.
                for (Integer cmdKey : keyData.keySet()) {
                    keyEntity.viewType = cmdKey;
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(keyData.get(cmdKey));
                    keyEntity.cmd = list;
                }
                childKeyDatas.add(keyEntity);
            }
            combineVirtualEntity.childKeyData = childKeyDatas;
        }
        return combineVirtualEntity;
    }

    /**
     * 深拷贝对象
     *
     * @param srcObject
     * @return
     */
    public VirtualViewEntity deepClone(VirtualViewEntity srcObject) {
        // Copies by a Gson JSON round trip, so only fields Gson serializes carry over, and
        // transient or static ones do not.
        Gson gson = new Gson();
        String gsonString = gson.toJson(srcObject);
        VirtualViewEntity newObject = gson.fromJson(gsonString, new TypeToken<VirtualViewEntity>() {
        }.getType());
        return newObject;
    }

    public VirtualGroupEntity getCurrentEditEntity() {
        Gson gson = new Gson();
        // Parses the stored JSON on every call and returns a new object each time. Gson gives null
        // when nothing has been stored.
        VirtualGroupEntity mCurrentEntityVar = gson.fromJson(mCurrentEntity, new TypeToken<VirtualGroupEntity>() {
        }.getType());
        return mCurrentEntityVar;
    }

    public VirtualGroupEntity getDefaultJsonEntity() {
        return defaultJsonEntity;
    }

    public String getGid() {
        return gid;
    }

    public int getLeftId() {
        // Prefers the loaded layout, then the default layout, then 0 when neither is set.
        if (mVirtualAllEntity == null) {
            if (defaultJsonEntity == null) return 0;
            return defaultJsonEntity.left_screen_joystick_id;
        }
        return mVirtualAllEntity.left_screen_joystick_id;
    }

    public LineNumberBean getLineNumberBean(Integer id, NewKeyboardEntry virtualAllEntity) {
        LineNumberBean result = null;
        // Scans every row and keeps the last match, returning null when no key has the id.
        for (int i = 0; i < virtualAllEntity.keys.size(); i++) {
            List<LineNumberBean> ls = virtualAllEntity.keys.get(i);
            for (int j = 0; j < ls.size(); j++) {
                if (id == ls.get(j).id) {
                    result = ls.get(j);
                }
            }
        }
        return result;
    }

    /**
     * 获取到下一个点击键位的id
     *
     * @return
     */
    public int getNextHandleKeyId() {
        // Example: key ids 1, 3 and 7 give 8, and an empty key list gives 1. A null edit layout
        // makes the loop throw NullPointerException.
        int id = 0;
        VirtualGroupEntity currentEntity = getCurrentEditEntity();
        for (int j = 0; j < currentEntity.keys.size(); j++) {
            id = Math.max(id, currentEntity.keys.get(j).id);//总是取最大的
        }
        id++;
        return id;
    }

    public int getRightId() {
        if (mVirtualAllEntity == null) {
            if (defaultJsonEntity == null) return 0;
            return defaultJsonEntity.right_screen_joystick_id;
        }
        return mVirtualAllEntity.right_screen_joystick_id;
    }

    public String getUserId() {
        return userId;
    }

    public VirtualAllEntity getVirtualAllEntity() {
        return mVirtualAllEntity;
    }

    public int getVirtualType() {
        return virtualType;
    }

    public boolean isDisplayDesc() {
        return isDisplayDesc;
    }

    public boolean isInEditHandleMode() {
        return isInEditHandleMode;
    }

    public boolean isMouseEnable() {
        return isMouseEnable;
    }

    public boolean isPinchMouseScrollOpen() {
        // Pinch scrolling counts as on only when a layout is loaded and its flag equals exactly 1.
        return mVirtualAllEntity != null && (mVirtualAllEntity.pinch_to_mouse_scroll == 1);
    }

    public void setCurrentEditEntity(VirtualGroupEntity entity) {
        Gson gson = new Gson();
        // Stores a JSON snapshot, so later changes to the passed entity do not affect the stored
        // copy.
        mCurrentEntity = gson.toJson(entity);
    }

    public void setDefaultJsonEntity(VirtualGroupEntity defaultJsonEntity) {
        this.defaultJsonEntity = defaultJsonEntity;
    }

    public void setDisplayDesc(boolean displayDesc) {
        isDisplayDesc = displayDesc;
    }

    public void setGame_mouse_sensitivity(float game_mouse_sensitivity) {
        this.game_mouse_sensitivity = game_mouse_sensitivity;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setInEditHandleMode(boolean inEditHandleMode) {
        isInEditHandleMode = inEditHandleMode;
    }

    public void setMouseEnable(boolean mouseEnable) {
        isMouseEnable = mouseEnable;
    }

    public void setMouseMode(int mouseMode) {
        // Logs through the bridge service before storing, so that service must be reachable when
        // this is called.
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setMouseMode" + mouseMode);
        this.mouseMode = mouseMode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVirtualAllEntity(VirtualAllEntity virtualAllEntity) {
        this.mVirtualAllEntity = virtualAllEntity;
    }

    public void setVirtualType(int virtualType) {
        this.virtualType = virtualType;
    }
}
