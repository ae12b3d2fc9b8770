// Stand-in: GrowingIO v2 SDK view helper (library not served); wraps a view as the node the hybrid bridge reports on.
package com.growingio.android.sdk.utils;

import android.view.View;

public class ViewHelper {

    /** The view, as a node named by its class and its id. */
    public static ViewNode getViewNode(View view, Object traveler) {
        return new ViewNode(view);
    }

    public static class ViewNode {
        public final View view;
        public final String path;

        ViewNode(View view) {
            this.view = view;
            this.path = view.getClass().getSimpleName() + "#" + view.getId();
        }
    }
}
