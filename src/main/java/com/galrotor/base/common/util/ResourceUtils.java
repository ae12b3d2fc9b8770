/*
 * Finds a string resource id by name through getIdentifier in the context's own package; the
 * context must be non-null, since it is dereferenced.
 */
package com.galrotor.base.common.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's package (0 when unknown).
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
