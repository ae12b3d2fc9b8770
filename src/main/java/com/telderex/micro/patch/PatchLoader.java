/*
 * Contract for loaders that turn a manifest URL into a list of PatchBean downloads, report their
 * byte total, and say whether they apply.
 */
package com.telderex.micro.patch;

import android.content.Context;

import com.telderex.entity.PatchBean;

import java.util.List;

/**
 * @Description: 补丁相关加载
 */
public interface PatchLoader {

    /**
     * HarryPatchLoader returns null when the fetch or parse fails.
     */
    List<PatchBean> loadPatches(final Context context, final String url, final boolean forceUpdate);

    long getTotalSize();

    boolean isAvailable(final Context context);
}
