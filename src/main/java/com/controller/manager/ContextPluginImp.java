/*
 * Wraps a base context with a theme but answers every resource lookup from a separately supplied
 * Resources object. Views inflated and drawables loaded through it therefore read from that
 * object, while everything else goes to the base.
 */
package com.controller.manager;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

/** A context whose resources are the plugin's (set by setPluginResources), so the pad loads its art from there. */
public class ContextPluginImp extends ContextThemeWrapper {
    private final Resources pluginResources;

    public ContextPluginImp(Context base, int themeResId, Resources pluginResources) {
        super(base, themeResId);
        this.pluginResources = pluginResources;
    }

    @Override
    public Resources getResources() {
        return pluginResources;
    }
}
