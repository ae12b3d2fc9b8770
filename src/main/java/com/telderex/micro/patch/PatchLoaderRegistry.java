/*
 * Lazily creates and caches one loader per business-type code, so repeated lookups of a code share
 * one instance and its totalSize.
 */
package com.telderex.micro.patch;

import java.util.concurrent.ConcurrentHashMap;

public class PatchLoaderRegistry {

    public final ConcurrentHashMap<Integer, PatchLoader> loaders = new ConcurrentHashMap<>();

    public PatchLoader getLoader(int bizType) {
        if (!loaders.containsKey(bizType)) {
            // 1001: Harry Potter patches, 1002: default patch manager
            if (bizType == 1001) {
                loaders.put(bizType, new HarryPatchLoader());
            } else if (bizType == 1002) {
                loaders.put(bizType, new PatchManager());
            }
        }
        // Codes other than 1001 and 1002 are never stored, so they return null.
        return loaders.get(bizType);
    }
}
