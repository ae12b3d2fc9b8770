/*
 * Base loader that reports every context as available and keeps a public running byte total, which
 * subclasses set while loading.
 */
package com.telderex.micro.patch;

import android.content.Context;

public abstract class BasePatchLoader implements PatchLoader {


    /**
     * Stays 0 until a subclass load sets it; HarryPatchLoader resets and sums it per call.
     */
    public long totalSize = 0L;


    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public boolean isAvailable(final Context context) {
        return true;
    }
}
