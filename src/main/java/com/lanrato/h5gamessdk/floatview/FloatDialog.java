/*
 * Builds and positions the popup menu that opens from the floating SDK button. The constructor
 * inflates the layout and fills mMenuList from InitConfigManager's float config and AccountManager
 * flags. It sorts and filters that list, then splits it into ViewPager pages of eight GridView
 * cells, each page with its own adapter over the shared list. A cell click dismisses the popup,
 * maps page and position back to an entry of mMenuList, opens a web page or customer service,
 * reports the click and clears that entry's red dot. show() places the popup beside the FloatView
 * on its left or right edge, and every dismissal asks FloatViewManager to show the floating button
 * again.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.notch.NotchScreenManager;
import com.gamesdk.baselibs.notch.Rom;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as its own click listener for the logout, settings and close buttons; menu cells use a
 * separate item listener installed per page.
 */
public class FloatDialog extends PopupWindow implements View.OnClickListener{
    private View mMenuView;
    private Context context;
    /**
     * Entries in display order after splitListData: sorted by index with unavailable ones removed.
     * The page adapters and the click handler all read this list, so a cell maps to it as page * 8
     * + position.
     */
    private ArrayList<FloatMenuItem> mMenuList = new ArrayList<FloatMenuItem>();
    private View logoutBtn;
    private View settingsBtn;
    private View closeBtn;
    private ViewPager viewPager;
    private GridView floatMenuGridView;
    private FloatIndication floatIndication;
    /**
     * Cells per page; used both to split the list into pages and to turn a clicked page position
     * back into a list position.
     */
    private static final int MAX_PAGE_ITEM_SIZE = 8;
    private TextView accountNameTextView;
    private ImageView headImg;
    /**
     * Holds the adapter of the last page built in initViewPage; updateList and the red-dot refresh
     * after a click act on this one adapter.
     */
    private FloatMenuGridViewAdapter menuAdapter;
    private int vouchersCount;
    /**
     * Measured size of the inflated menu, filled in by a posted runnable after layout; both stay 0
     * until then, and show() has to cope with that.
     */
    private int menuViewWidth;
    private int menuViewHeight;
    private FloatConfig floatConfig;
    private FloatView floatView;
    private boolean mIsFloatActivityItemClicked;
    /**
     * Read from preferences; while false, the share entry is given a red dot.
     */
    private boolean mIsFloatShareItemClicked = false;
    /**
     * Popup width in dp, converted to pixels in initDialog.
     */
    private static final float FLOAT_DIALOG_WIDTH = 300f;

    /**
     * Preference key; the flag it stores is read in initMenuListView and set to true in
     * updateFloatRedPoint.
     */
    public static final String KEY_FLOAT_SHARE_ITEM_SHOW = "key_float_share_isClick";
    public static final String KEY_FLOAT_ACTIVITY_ITEM_SHOW = "key_float_activity_isClick";

    public FloatDialog(final Context context, FloatView floatView) {
        super(context);
        floatConfig = null;
        if (Build.VERSION.SDK_INT >= 4)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.floatView   = floatView;
        this.context     = context;
        LayoutInflater inflater    = LayoutInflater.from(context);
        // Each view is looked up by resource name through ResourceMan; the layout has to define
        // these ids, since logoutBtn, settingsBtn and closeBtn are used below without a null
        // check.
        mMenuView                  = inflater.inflate(ResourceMan.getLayoutId(context,"sq_h5_sdk_float_dialog"), null);
        logoutBtn                  = mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_btn_logout"));
        settingsBtn                = mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_btn_settings"));
        closeBtn                   = mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_btn_close"));
        floatMenuGridView          = (GridView) mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_grid_menu"));
        accountNameTextView        = (TextView) mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_text_account_name"));
        headImg                    = (ImageView) mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_img_head"));
        floatIndication            = (FloatIndication) mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_layout_nav"));
        viewPager                  = (ViewPager) mMenuView.findViewById(ResourceMan.getResourceId(context,"sdk_float_dialog_viewpage"));
        this.setContentView(mMenuView);
        //点击事件
        logoutBtn.setOnClickListener(this);
        settingsBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        // getmUser() is dereferenced without a check, so a user must be loaded before the dialog
        // is built; the display account wins and the login account is the fallback when it is
        // empty.
        String showAccount = UserInformation.getInstance().getmUser().getShow_account();
        accountNameTextView.setText(TextUtils.isEmpty(showAccount)?UserInformation.getInstance().getmUser().getLogin_account():showAccount);
        // Size is read in a posted runnable because the view is only measured after layout; until
        // it runs, menuViewWidth and menuViewHeight are 0.
        mMenuView.post(new Runnable() {
            @Override
            public void run() {
                menuViewWidth = mMenuView.getMeasuredWidth();
                menuViewHeight = mMenuView.getMeasuredHeight();
            }
        });
        // Order matters: initMenuListView must fill mMenuList before initViewPage counts pages
        // from its size.
        initDialog(context);
        initMenuListView(context);
        initViewPage(context);
        // Each dismissal, whether by the close button, an outside tap or a menu click, hands
        // control back to FloatViewManager to show the floating button.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                FloatViewManager.getInstance().showFloatView(context);
            }
        });
        headImg.setImageResource(ResourceMan.getDrawableId(context,AccountManager.getInstance().isShowLogo() ? "sq_h5_sdk_floatview_logo" : "sq_h5_sdk_floatview_logo2"));
    }


    private void initViewPage(Context context) {
        ArrayList<View> list = new ArrayList<View>();
        GridView floatMenu;
        // Rounds up so a partial page still gets a grid: 10 available entries give ceil(10 / 8.0)
        // = 2 pages, 8 give 1, and an empty list (no float config) gives 0 pages.
        final int pageCount = (int) Math.ceil((mMenuList.size() *1.0) / MAX_PAGE_ITEM_SIZE);
        Logger.d("pageCount:" + pageCount + ",mMenuList.size:" + mMenuList.size());
        for (int i = 0; i < pageCount; i++) {
            floatMenu = (GridView) View.inflate(context, ResourceMan.getLayoutId(context,"sq_h5_sdk_float_gridview"), null);
            list.add(floatMenu);
            // Each page's adapter gets the whole list plus its page number and page size, so it
            // shows only its own slice; menuAdapter is overwritten on every pass.
            menuAdapter = new FloatMenuGridViewAdapter(context,mMenuList,i,MAX_PAGE_ITEM_SIZE);
            configFloatGridView(floatMenu,menuAdapter);
        }
        FloatViewPageAdapter pageAdapter = new FloatViewPageAdapter(list);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int selectedPage) {
                setSelectedIndication(pageCount,selectedPage);
            }
        });
        // Sets the indicator for page 0 up front; the listener above covers page changes after
        // that.
        setSelectedIndication(pageCount,0);
    }

    private void setSelectedIndication(int pageCount, int selectedPage) {
        // Skipped quietly when the layout has no indicator view.
        if(floatIndication != null){
            floatIndication.bind(pageCount,selectedPage);
        }
    }



    public ArrayList<FloatMenuItem> getMenuList() {
        return mMenuList;
    }

    public void setMenuList(ArrayList<FloatMenuItem> menuList) {
        // Replaces only the field's reference; the click handler then resolves positions against
        // the new list, while the page adapters keep the list they were built with until
        // updateList rebinds menuAdapter.
        this.mMenuList = menuList;
    }

    private void initDialog(Context context) {
        int width  = ScreenUtils.dip2px(context, FLOAT_DIALOG_WIDTH);
        this.setWidth(width);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置可以获取焦点
        this.setFocusable(true);
        //设置弹窗外可点击
        this.setOutsideTouchable(true);
        //设置弹窗的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With no FloatView the transition behaves as if the button sits on the left.
        if (floatView == null) {
            updateTransitionState(true);
        } else {
            updateTransitionState(floatView.isFloatLeftShow());
        }
    }

    public void updateAccountLabel(String accountName){
        if(accountNameTextView  != null){
            accountNameTextView.setText(accountName);
        }
    }

    public void updateTransitionState(boolean isFloatLeftShow) {
        // On API 23 and above, one transition set serves for both entering and exiting: a slide
        // from the left edge when the button is on the left, from the right otherwise, together
        // with a fade, over 300 ms; older versions use the toast animation style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slideIn = new Slide();
            Slide slideOut = new Slide();

            slideIn.setSlideEdge(Gravity.LEFT);
            slideOut.setSlideEdge(Gravity.RIGHT);

            Fade fade = new Fade(Fade.OUT);

            // TransitionSet设置AccelerateDecelerateInterpolator进行匀加速匀减速
            TransitionSet transitionSet = new TransitionSet();
            if (isFloatLeftShow) {
                transitionSet.addTransition(slideIn).addTransition(fade);
            } else {
                transitionSet.addTransition(slideOut).addTransition(fade);
            }
            transitionSet.setInterpolator(new AccelerateDecelerateInterpolator());
            transitionSet.setDuration(300);
            setEnterTransition(transitionSet);
            setExitTransition(transitionSet);
        } else {
            setAnimationStyle(android.R.style.Animation_Toast);
        }
    }


    private void initMenuListView(final Context context) {
        // Cleared first so a rebuild never appends to earlier entries.
        mMenuList.clear();
        floatConfig = InitConfigManager.getInstance().getFloatConfig();
        // Without a float config the list stays empty, the settings button keeps its layout
        // visibility, and initViewPage builds no pages.
        if(floatConfig == null){
            return;
        }
        mIsFloatShareItemClicked = ApplicationPrefUtils.getBoolean(context, KEY_FLOAT_SHARE_ITEM_SHOW, false);
        mIsFloatActivityItemClicked = ApplicationPrefUtils.getBoolean(context, KEY_FLOAT_ACTIVITY_ITEM_SHOW, false);
        settingsBtn.setVisibility(floatConfig.isShowUserInfoSettings()? View.VISIBLE : View.GONE);
        // Items are created in a fixed order, but their final order comes from their index in
        // splitListData; each item's flags come from floatConfig and AccountManager, and the share
        // item's red dot shows until the stored share flag becomes true.
        FloatMenuItem floatItemAccount     = new FloatMenuItem(0, "帐号", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_userinfo"), true,floatConfig.isFloatShowUserRedDot());
        FloatMenuItem floatItemGift        = new FloatMenuItem(1,"礼包", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_gift"),!AccountManager.getInstance().isBSModel(),floatConfig.isFloatShowGiftRedDot());
        FloatMenuItem floatItemAnnouce     = new FloatMenuItem(2,"公告", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_notice"),!AccountManager.getInstance().isBSModel(),floatConfig.isFloatShowNewsRedDot());
        FloatMenuItem floatItemCustomerService = new FloatMenuItem(3,"客服", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_service"),!AccountManager.getInstance().isNoLogoAndFloatStyle());
        FloatMenuItem floatItemDiscount    = new FloatMenuItem(4,"优惠券", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_fuli"),floatConfig.isFloatShowWelfares(),floatConfig.isFloatShowWelfaresRedDot());
        FloatMenuItem floatItemActivity    = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE,"活动", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_active"),floatConfig.isFloatShowActivity() && !AccountManager.getInstance().isNoLogoAndFloatStyle(),floatConfig.isFloatShowActivityRedDot());
        FloatMenuItem floatItemBBS         = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_BBS,"论坛", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_bbs"),floatConfig.isFloatShowBBS() && !AccountManager.getInstance().isNoLogoAndFloatStyle(),floatConfig.isFloatShowBBSRedDot());
        FloatMenuItem floatItemShare       = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SHARE,"分享", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_share"),floatConfig.isFloatShowShare() && !AccountManager.getInstance().isNoLogoAndFloatStyle(),!mIsFloatShareItemClicked);
        FloatMenuItem floatItemWX          = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_WX,"公众号", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_share"),floatConfig.isFloatShowWX()&& !AccountManager.getInstance().isNoLogoAndFloatStyle());
        FloatMenuItem floatItemDownload    = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD,"下载地址", ResourceMan.getDrawableId(context,"sq_h5_sdk_floatview_dialog_icon_download"),floatConfig.isFloatShowDownload()&& !AccountManager.getInstance().isNoLogoAndFloatStyle(),floatConfig.isFloatShowDownloadRedDot());

        mMenuList.add(floatItemAccount);
        mMenuList.add(floatItemGift);
        mMenuList.add(floatItemAnnouce);
        mMenuList.add(floatItemCustomerService);
        mMenuList.add(floatItemDiscount);
        mMenuList.add(floatItemActivity);
        mMenuList.add(floatItemBBS);
        mMenuList.add(floatItemShare);
        mMenuList.add(floatItemWX);
        mMenuList.add(floatItemDownload);
        // splitListData returns a new list of the available items sorted by index; its contents
        // then replace those of mMenuList in place, so the same list object stays referenced.
        ArrayList list = splitListData(mMenuList);
        mMenuList.clear();
        mMenuList.addAll(list);

    }

    private void configFloatGridView(GridView floatMenuGridView,FloatMenuGridViewAdapter adapter) {
        if(floatMenuGridView != null && adapter != null){
            floatMenuGridView.setAdapter(adapter);
            floatMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissed before navigating, which also fires the listener that restores the
                    // floating button.
                    FloatDialog.this.dismiss();
                    Bundle bundle = new Bundle();
                    // Grid positions restart at 0 on each page, so the page offset is added: page
                    // 1, position 2 gives 1 * 8 + 2 = 10.
                    int realIndex = viewPager.getCurrentItem() * MAX_PAGE_ITEM_SIZE + position;
                    // Dispatch is on the item's own index, not its position, so hidden entries
                    // shifting the grid do not change which action runs.
                    int index = mMenuList.get(realIndex).getIndex();
                    // Most branches clear the matching red-dot flag in floatConfig before opening
                    // a page whose address comes from UrlManager; customer service goes through
                    // CustomerServiceManager and clears the FloatView's dot directly instead.
                    if (index == 0) {
                        floatConfig.setFloatShowUserRedDot(false);
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 1), "帐号", bundle);
                        reportClickData("37sdk-accounts-icon");
                    } else if (index == 1) {
                        floatConfig.setFloatShowGiftRedDot(false);
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 2), "礼包", bundle);
                        reportClickData("37sdk-Gift-icon");
                    } else if (index == 2) {
                        floatConfig.setFloatShowNewsRedDot(false);
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 4), "公告", bundle);
                        reportClickData("37sdk-Notice-icon");
                    } else if (index == 3) {
                        CustomerServiceManager.gotoCustomerService(context, UrlManager.getInstance().getFloatViewURL(context, 3), "客服", bundle);
                        if (floatView != null)
                            floatView.updateFloatRedPointState(false, 3);
                        reportClickData("37sdk-kf-icon");
                    } else if (index == FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE) {
                        floatConfig.setFloatShowActivityRedDot(false);
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 5), "活动", bundle);
                        reportClickData("37sdk-activity-icon");
                    } else if (index == 4) {
                        floatConfig.setFloatShowWelfaresRedDot(false);
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 6), "优惠券", bundle);
                        reportClickData("37sdk-Coupon-icon");
                    } else if (index == FloatMenuItem.FLOAT_MENU_INDEX_BBS) {
                        floatConfig.setFloatShowBBSRedDot(false);
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 7), "论坛", bundle);
                        reportClickData("37sdk-forum-icon");
                    } else if (index == FloatMenuItem.FLOAT_MENU_INDEX_WX) {
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 8), "公众号", bundle);
                        reportClickData("37sdk-gzh-icon");
                    }else if (index == FloatMenuItem.FLOAT_MENU_INDEX_SHARE) {
                        // Share opens the QR code address held in floatConfig rather than a
                        // UrlManager address; if that value is empty, startWebView returns without
                        // opening anything.
                        FloatDialog.this.startWebView(    floatConfig.getFloatShareQrcodeUrl(), "分享", bundle);
                        reportClickData("37sdk-share-icon");
                    }else if (index == FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD) {
                        FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 10), "下载地址", bundle);
                        reportClickData("37sdk-download-icon");
                    }
                    // Runs after the action for every clicked index, including one that matches no
                    // branch above.
                    InitConfigManager.getInstance().updateRedDotRecord(index);
                    updateFloatRedPoint(menuAdapter,index);
                }
            });
        }
    }

    /**
     * Clears the red point of each entry with this index, lets the FloatView recompute its own
     * dot, then rebinds the adapter; notifyDataSetInvalidated makes the grid rebuild its views.
     * Nothing happens when no adapter was built.
     */
    private void updateFloatRedPoint(FloatMenuGridViewAdapter adapter,int index) {
        Logger.i("updateFloatRedPoint():" + index);
        if (null == adapter)
            return;
        ApplicationPrefUtils.setBoolean(context, KEY_FLOAT_SHARE_ITEM_SHOW, true);
        for(FloatMenuItem menuItem:mMenuList){
            if(menuItem.getIndex()== index){
                menuItem.setShowRedPoint(false);
            }
        }
        if(floatView != null){
            floatView.checkFloatRedPoint();
        }
        adapter.setList(mMenuList);
        adapter.notifyDataSetInvalidated();
    }


    public void setVouchersCount(int count) {
        vouchersCount = count;
        // Only stores the count; postInvalidate requests a redraw and may be called from any
        // thread.
        mMenuView.postInvalidate();
    }

    public int getVouchersCount() {
        return vouchersCount;
    }
    /**
     * 去除不用menu项，并且按index排序
     * */
    private synchronized ArrayList splitListData(ArrayList<FloatMenuItem> list) {
        // Returns null for a null or empty list; initMenuListView never reaches this with an empty
        // list, since it adds ten items first.
        if (null == list || list.size() <= 0) {
            return null;
        } else {
            // Sorts the caller's list in place by ascending index.
            Collections.sort(list, new Comparator<FloatMenuItem>() {
                @Override
                public int compare(FloatMenuItem first, FloatMenuItem second) {
                    return first.getIndex() - second.getIndex();
                }
            });
            ArrayList<FloatMenuItem> result_list = new ArrayList<>();
            result_list.clear();
            // Keeps the sorted order and drops entries whose isAvailable() is false.
            for (FloatMenuItem item : list) {
                if (item.isAvailable())
                    result_list.add(item);
            }
            return result_list;
        }
    }

    public void notifyUpdate() {
        // Prefers the stored SHOW_ACCOUNT value and falls back to the login account when none is
        // stored.
        String showAccount = ApplicationPrefUtils.getString(SDKAppManager.getInstance().getContext(), "SHOW_ACCOUNT",UserInformation.getInstance().getmUser().getLogin_account());
        updateAccountLabel(showAccount);
    }

    public void updateList() {
        if (menuAdapter != null) {
            menuAdapter.setList(getMenuList());
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Logout casts the SDK context to Activity, so it must be an Activity or a
        // ClassCastException is thrown; the callback registered under 6 in CallbackManager is
        // handed to sdkLogout.
        if (v == logoutBtn) {
            this.dismiss();
            BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(6);
            new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(),true, callback);
            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SWITCH_ACCOUNT);
           reportClickData("37sdk-switch-icon");
        } else if (v == closeBtn) {
            this.dismiss();
        } else if (v == settingsBtn) {
            // Settings opens its page without dismissing the popup first.
            FloatDialog.this.startWebView(UrlManager.getInstance().getFloatViewURL(context, 11), "设置", new Bundle());
        }
    }

    /**
     * 打开游戏内嵌网页
     */
    public void startWebView(String url, String title, Bundle extras) {
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }
        String floatViewUrl;
        floatViewUrl = url.startsWith("http") ? url : "http://".concat(url);
        UrlManager.getInstance().startWebView(context, floatViewUrl, title, extras);
    }


    public void show(View parentView) {
        // Side, position and size all come from the FloatView; without it the popup is not shown.
        if (floatView == null) {
            return;
        }
        boolean isLeftShow  = floatView.isFloatLeftShow();
        int floatViewPositionX  = floatView.getFloatPosition()[0];
        int floatViewPositionY  = floatView.getFloatPosition()[1];
        int floatViewSize       = floatView.getFloatSize();
        // Only the two landscape constants count as landscape, and only then is the status bar
        // height taken.
        int requestedOrientation = ((Activity) SDKAppManager.getInstance().getContext()).getRequestedOrientation();
        boolean isLandscape = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // 刘海屏（OPPO、vivo除外）使用屏幕真实宽度
        if (!Rom.isOppo() && !Rom.isVivo() && NotchScreenManager.getInstance(context).isNotch()) {
            // Written to the static FloatViewManager.screenWidth, so the value is shared with
            // every other reader of that field.
            FloatViewManager.screenWidth = ScreenUtils.getScreenRealWidth(context);
        } else {
            FloatViewManager.screenWidth = ScreenUtils.getScreenVisibleWidth(context);
        }
        int x                   = isLeftShow ? 0 : FloatViewManager.screenWidth;

        // Follows the button's y, using 5 px when that y is 0 or negative.
        int y = floatViewPositionY > 0 ? floatViewPositionY : 5;


        int statusHeight        = 0;
        if (isLandscape) {
            statusHeight = ScreenUtils.getStatusHeight(context);
        } else {
            statusHeight = 0;
        }
        int top = 0;
        // On the left the popup starts just right of the button at x = floatViewSize; on the right
        // it ends just left of the button.
        if (isLeftShow) {
            top = statusHeight;
            x = floatViewSize;
        } else {
            // Before the posted measurement runs the width is 0, so 300 dp is used instead: with
            // screenWidth 1080, menu 900 and button 150, x = 1080 - 900 - 150 = 30.
            if(menuViewWidth<=0){
                int width = ScreenUtils.dip2px(getContentView().getContext(), 300);
                menuViewWidth = width;
            }
            x               = x - menuViewWidth - floatViewSize;
        }
        // Keeps the popup above the screen bottom: with screenHeight 1920, menuViewHeight 600 and
        // button y 1500, 1500 > 1320, so y becomes 1920 - 600 - 5 = 1315; with menuViewHeight
        // still 0 the bound is the full screen height.
        if(floatViewPositionY > FloatViewManager.screenHeight - menuViewHeight){
            y = FloatViewManager.screenHeight - menuViewHeight - 5;
        }

        // top is nonzero only for a left-side popup in landscape, so x shifts by the status bar
        // height only then, and only on notch screens outside OPPO and vivo.
        if (NotchScreenManager.getInstance(context).isNotch()) {
            if (!Rom.isOppo() && !Rom.isVivo()) {
                x = x + top;
            }
        }

        this.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT,x,y);
        // Opening the menu is itself reported as a click.
        reportClickData("37sdk-assistant-icon");
    }


    private void reportClickData(String viewElement){
        // Any exception, including a failed Activity cast, is printed and swallowed, so reporting
        // never interrupts the action that triggered it.
        try {
            DataReportManager.getInstance().reportFloatClickEvent((Activity) SDKAppManager.getInstance().getContext(),viewElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
