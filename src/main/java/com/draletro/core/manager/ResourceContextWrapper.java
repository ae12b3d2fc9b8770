/*
 * Wraps a Context with a theme so that getResources and getAssets answer from a supplied Resources
 * object, and fall back to the base context when that object is null.
 */
package com.draletro.core.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

public class ResourceContextWrapper extends ContextThemeWrapper {

    private Resources resources;

    public ResourceContextWrapper(Context base, int themeresid, Resources resources) {
        super(base, themeresid);
        this.resources = resources;
    }

    @Override
    public AssetManager getAssets() {
        if (resources != null) {
            return resources.getAssets();
        }
        return super.getAssets();
    }


    @Override
    public Resources getResources() {
        return resources != null ? resources : super.getResources();
    }
}
