/*
 * Wraps a context with a theme and an optional replacement Resources object. While the resources
 * field is non-null, getResources and getAssets return it and its AssetManager; when it is null,
 * both fall back to the base context.
 */
package com.draletro.ui.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

public class ResourceContextWrapper extends ContextThemeWrapper {

    public Resources resources;

    public ResourceContextWrapper(Context base, int themeResId, Resources resources) {
        super(base, themeResId);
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
        if (resources != null) {
            return resources;
        }
        return super.getResources();
    }
}
