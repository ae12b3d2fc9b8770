/*
 * Routes the SDK's login screens through a single container view. An integer type is mapped to a
 * layout-name key, and that key is resolved to a layout name, which becomes both the fragment's
 * LAYOUT_NAME argument and its tag in the support FragmentManager. goFragmentView drives the
 * normal path: createFragment reuses a tagged fragment or builds a new one, then showFragment
 * pushes it on a stack and replaces the container. The stack belongs to one activity at a time,
 * held weakly, and is reset when a different activity shows a fragment; goBack pops it to
 * redisplay an earlier entry.
 */
package com.lanrato.h5gamessdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.SDKStack;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 管理SDKView,fragment创建、view切换的接入类
 *
 */
public class SDKFragmentManager {
    public static final String TAG = SDKFragmentManager.class.getSimpleName();

    /**
     * Activity that owns fragmentStack, held weakly so the singleton does not keep it alive; null
     * until the first showFragment call.
     */
    private WeakReference<FragmentActivity> currentActivity;
    /**
     * Fragments shown in the current activity. Created lazily in showFragment, so goBack before
     * any fragment is shown does nothing.
     */
    private SDKStack<BaseFragment> fragmentStack;
    private static SDKFragmentManager instance;
    /**
     * Resource name, not id, of the container view. It is resolved to an id through ResourceMan on
     * every transaction, so setContain_layout must be called before fragments are shown to take
     * effect.
     */
    private static String contain_layout = "fl_activity_content";
    /**
     * Type codes accepted by goFragmentView; each needs an entry in fragmentMap and a case in
     * newFragment.
     */
    public static final int PHONE_LOGIN = 6;
    public static final int RAPID_REGISTRATION = 7;
    public static final int ACCOUNT_LOGIN = 8;
    public static final int WECHAT_LOGIN = 9;

    /**
     * Maps a type code to the key passed to SDKAppManager.getResName. It is public and mutable, so
     * extra screens can be registered, but only with a type not already used.
     */
    public HashMap<Integer, String> fragmentMap;

    /**
     * 构造方法
     */
    public SDKFragmentManager() {
        if (fragmentMap == null) {
            fragmentMap = new HashMap();
        }
        // 这里可以注册，但是要保证注册页面的type值是唯一且不与现有值重复
        //layout layout 名称
        fragmentMap.put(PHONE_LOGIN, "PHONE_LOGIN_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(RAPID_REGISTRATION, "RAPID_REGISTRATION_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(ACCOUNT_LOGIN, "ACCOUNT_LOGIN_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(WECHAT_LOGIN, "WECHAT_LOGIN_FRAGMENT_LAYOUT_NAME");
    }

    /**
     * 获取单例对象
     */
    public static SDKFragmentManager getInstance() {
        // Lazily creates the shared instance under a class lock. The constructor is public, so
        // separately built instances keep their own map and stack.
        if (instance == null) {
            synchronized (SDKFragmentManager.class) {
                if (instance == null) {
                    instance = new SDKFragmentManager();
                }
            }
        }
        return instance;
    }

    public static String getContain_layout() {
        return contain_layout;
    }

    public static void setContain_layout(String contain_layout) {
        SDKFragmentManager.contain_layout = contain_layout;
    }

    /**
     * 返回上一级页面
     * @param currentFragmentActivity
     */
    public void goBack(FragmentActivity currentFragmentActivity) {
        // Needs at least two entries: the current fragment is dropped and the entry getFirst then
        // returns is shown again. With one entry or no stack, nothing happens.
        if (fragmentStack != null && fragmentStack.size() > 1) {
            fragmentStack.pop();
            BaseFragment tempFragment = fragmentStack.getFirst();
            FragmentManager fm = currentFragmentActivity.getSupportFragmentManager();
            FragmentTransaction fmt = fm.beginTransaction();
            // The tag comes from the LAYOUT_NAME argument set in newFragment, so the redisplayed
            // fragment can again be found by getFragmentByTag.
            fmt.replace(ResourceMan.getResourceId(currentFragmentActivity, contain_layout), tempFragment, tempFragment.getArguments().getString("LAYOUT_NAME"));
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // at the price of the change possibly being lost on restore.
            fmt.commitAllowingStateLoss();
        }
    }

    /**
     * 创建fragment
     *
     * @param type
     * @return
     */
    private BaseFragment newFragment(int type) {
        BaseFragment tempFragment = null;
        // Returns an empty name when the type is unknown or cannot be resolved; that case stops
        // here with an exception before any fragment is built.
        String layout_name = findFragmentNameByType(type);
        Logger.i(TAG, "newFragment type=" + type + " layout_name=" + layout_name);

        if (StringVerifyUtil.isEmpty(layout_name)) {
            throw new RuntimeException("layout is null!");
        }
        switch (type) {
            case PHONE_LOGIN:
                tempFragment = new PhoneLoginFragment();
                break;
            case ACCOUNT_LOGIN:
                tempFragment = new AccountLoginFragment();
                break;
            case RAPID_REGISTRATION:
                tempFragment = new RapidRegistrationFragment();
                break;
            case WECHAT_LOGIN:
                tempFragment = new WechatLoginFragment();
                break;
            default:
                break;
        }
        // The layout name travels as an argument so it survives fragment recreation and can be
        // read back as the transaction tag.
        Bundle bundle = new Bundle();
        bundle.putString("LAYOUT_NAME", layout_name);
        tempFragment.setArguments(bundle);
        return tempFragment;
    }

    /**
     * 显示Fragment对象
     *
     * @param fragment 需要显示的Fragment对象
     */
    public void showFragment(FragmentActivity currentFragmentActivity, BaseFragment fragment) {
        // A different activity, or a collected one whose get() returns null, discards the whole
        // stack so goBack never replays fragments that belonged to another activity.
        if (currentActivity != null && currentActivity.get() != currentFragmentActivity) {
            Logger.d("清空fragment堆栈");
            fragmentStack.clear();
            currentActivity = null;
        }
        if (currentActivity == null) {
            currentActivity = new WeakReference<FragmentActivity>(currentFragmentActivity);
            fragmentStack = new SDKStack<>();
        }

        Logger.d("显示：" + fragment);
        // A fragment that is already added is neither pushed nor replaced again, so repeated
        // navigation to the visible screen adds no duplicate stack entry.
        if (fragment != null && !fragment.isAdded()) {
            fragmentStack.push(fragment);
            FragmentManager fm = currentFragmentActivity.getSupportFragmentManager();
            FragmentTransaction fmt = fm.beginTransaction();
            //添加fragmentd的标识
            fmt.replace(ResourceMan.getResourceId(currentFragmentActivity, contain_layout), fragment, fragment.getArguments().getString("LAYOUT_NAME"));
            fmt.commitAllowingStateLoss();
        }
    }

    /**
     * 移除fragment
     */
    public void removeFragment(FragmentActivity activity) {
        // Removes only whatever occupies the container, found by id. The stack is left as it is.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(ResourceMan.getResourceId(activity, contain_layout));
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public BaseFragment createFragment(FragmentActivity currentFragmentActivity, int fragment_type) {
        // Example: type ACCOUNT_LOGIN (8) maps to key ACCOUNT_LOGIN_FRAGMENT_LAYOUT_NAME, which
        // getResName turns into the layout name. If the FragmentManager already holds a fragment
        // with that tag it is reused; otherwise a new one is built.
        String layout_name = findFragmentNameByType(fragment_type);
        //从fragmentManager中获取 是否有对应的fragment
        Fragment result = getFragmentByTag(currentFragmentActivity, layout_name);
        if (result == null) {
            result = newFragment(fragment_type);
            // Keeps a newly built fragment instance across configuration changes, so later tag
            // lookups can return it.
            result.setRetainInstance(true);
        }
        return (BaseFragment) result;
    }

    /**
     * @param type 每一个页面都有通过一个唯一的type
     * @return
     */
    private String findFragmentNameByType(int type) {
        // The empty string is the fallback when the map is missing or empty; newFragment treats it
        // as an error.
        String layoutName = "";
        if (fragmentMap != null && !fragmentMap.isEmpty()) {
            String resName = fragmentMap.get(type);
            layoutName = SDKAppManager.getInstance().getResName(resName);
            Logger.d("findFragmentNameByType2:" + type + " OK,key:" + resName + ",resultName:" + layoutName);
        } else {
            Logger.e("非法的布局文件,type:" + type);
        }
        return layoutName;
    }

    /**
     * 通过tag值找fragment
     *
     * @param activity FragmentActivity
     * @param tag      tag标签
     * @return fragment
     */
    private Fragment getFragmentByTag(FragmentActivity activity, String tag) {
        Fragment fragment = null;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction fmt = fm.beginTransaction();
        // Lookup is by tag, which showFragment and goBack set to the layout name.
        fragment = fm.findFragmentByTag(tag);
        fmt.commitAllowingStateLoss();
        return fragment;
    }

    public void goFragmentView(Fragment fragment, int fragment_type) {
        // The given fragment must be attached, because getActivity returns null otherwise.
        FragmentActivity currentFragmentActivity = fragment.getActivity();
        goFragmentView(currentFragmentActivity, fragment_type);
    }

    /**
     * 进入指定的fragmentView
     *
     * @param currentFragmentActivity
     * @param fragment_type
     */
    public void goFragmentView(FragmentActivity currentFragmentActivity, int fragment_type) {
        //通过指定的类型找到指定的layout文件名 （每个页面都代表一个类型）
        BaseFragment fragment = createFragment(currentFragmentActivity, fragment_type);
        // Creation comes first so that an existing tagged fragment is reused; showFragment then
        // skips it if it is already added.
        showFragment(currentFragmentActivity, fragment);
    }

}
