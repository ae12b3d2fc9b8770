/*
 * PatchBean plus a big flag and the names of the small patches a big patch holds. SmallPatch is a
 * separate mutable record that locates one small patch inside its big patch and gives its save
 * path.
 */
package com.telderex.entity;

import java.util.List;

/**
 * A patch of the Tx layout; a big patch is split into the small patches it names.
 */
public class WyTxPatchBean extends PatchBean {
    private final boolean big;
    /**
     * Stored as given, not copied, so later changes to the caller's list show through.
     */
    private final List<String> smallPatchNameList;

    public WyTxPatchBean(String url, String fileMd5, long fileSize, String savePath, boolean big, List<String> smallPatchNameList) {
        super(url, fileMd5, fileSize, savePath);
        this.big = big;
        this.smallPatchNameList = smallPatchNameList;
    }

    public boolean isBig() {
        return big;
    }

    public List<String> getSmallPatchNameList() {
        return smallPatchNameList;
    }

    /**
     * Where one small patch lies in its big patch and where it is written.
     */
    public static class SmallPatch {
        public String bigSection;
        public String bigPatchName;
        public String smallPatchName;
        public String smallPatchMd5;
        /**
         * An int, unlike the long fileSize of PatchBean.
         */
        public int smallPatchSize;
        public String smallPatchSavePath;
    }
}
