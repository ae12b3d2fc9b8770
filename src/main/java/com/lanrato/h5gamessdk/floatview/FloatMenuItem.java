/*
 * A data holder for one floating-menu entry: its index, title, icon resource id, availability
 * flag, optional action data and red-dot flag. The grid adapter reads the title, the icon and both
 * flags. Fixed index constants cover entries 0 through 4, and five more indices are non-final
 * statics that start at -1 and can be reassigned at runtime.
 */
package com.lanrato.h5gamessdk.floatview;

public class FloatMenuItem {

    /**
     * This value equals the number of fixed index constants, which run 0 through 4.
     */
    public static final int MAX_FIX_ITEM_SIZE = 5;
    public static final int FLOAT_MENU_INDEX_FULI = 4;
    public static final int FLOAT_MENU_INDEX_USERINFO = 0;
    public static final int FLOAT_MENU_INDEX_GIFT = 1;
    public static final int FLOAT_MENU_INDEX_NOTICE = 2;
    public static final int FLOAT_MENU_INDEX_SERVICE = 3;

    /**
     * These are shared by all instances and can be reassigned; -1 lies outside the fixed 0..4
     * range.
     */
    public static int FLOAT_MENU_INDEX_BBS = -1;
    public static int FLOAT_MENU_INDEX_ACTIVE = -1;
    public static int FLOAT_MENU_INDEX_SHARE = -1;
    public static int FLOAT_MENU_INDEX_WX = -1;
    public static int FLOAT_MENU_INDEX_DOWNLOAD = -1;

    private int menuResId;
    private int index;
    private boolean isAvailable;
    /**
     * This stays null unless setActionData is called, since neither constructor sets it.
     */
    private String actionData;
    private String menuTitle;
    /**
     * Both constructors overwrite this initializer.
     */
    private boolean isShowRedPoint =false;

    public FloatMenuItem(int index, String menuTitle, int resId, boolean isAvailable,boolean isShow) {
        this.index = index;
        this.menuResId = resId;
        this.menuTitle = menuTitle;
        this.isAvailable = isAvailable;
        this.isShowRedPoint = isShow;
    }
    /**
     * This delegates with the red-dot flag set to false.
     */
    public FloatMenuItem(int index, String menuTitle, int resId, boolean isAvailable) {
        this(index, menuTitle, resId, isAvailable,false);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public  boolean isShowRedPoint() {
        return isShowRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        isShowRedPoint = showRedPoint;
    }
}
