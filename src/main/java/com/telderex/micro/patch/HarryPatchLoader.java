/*
 * Fetches a JSON manifest from the given URL, parses it with Gson, and turns each listed file into
 * a PatchBean holding its download URL, md5, size and local target path. Only entries under
 * "res_silent/" whose resolved path stays inside the app's external
 * "Netease/harrypotter/Documents" directory are kept. The sizes of the kept files are summed into
 * the inherited totalSize, which getTotalSize then reports.
 */
package com.telderex.micro.patch;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telderex.entity.PatchBean;
import com.telderex.entity.WyHarryPatchBean;
import com.telderex.micro.util.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HarryPatchLoader extends BasePatchLoader {

    public final Gson gson = new Gson();

    @Override
    public List<PatchBean> loadPatches(final Context context,
                                       final String forceUpgradeUrl,
                                       final boolean forceUpdate) {

        // A null or malformed body yields null, which the caller skips as a failed load.
        final String json = HttpClient.fetchString(forceUpgradeUrl);
        final WyHarryPatchBean wyHarryPatchBean;
        try {
            wyHarryPatchBean = gson.fromJson(json, WyHarryPatchBean.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (wyHarryPatchBean == null) {
            return null;
        }
        final List<PatchBean> patchList = new ArrayList<>();
        if (wyHarryPatchBean.getFileList() != null) {
            // Reset only when a file list is present; a manifest without one returns an empty list
            // and leaves the previous total in place.
            totalSize = 0;
            for (WyHarryPatchBean.FileListDTO file : wyHarryPatchBean.getFileList()) {
                final String fileName = file.getFile();
                if (!fileName.startsWith("res_silent/")) {
                    continue;
                }
                final File patchDir = context.getExternalFilesDir("Netease/harrypotter/Documents");
                final String patchFilePath = patchDir.getAbsolutePath() + File.separator + fileName;
                // Skips names that escape the directory once resolved; for example,
                // "res_silent/../../x" points outside patchDir and is dropped.
                if (!isWithinDir(patchDir, new File(patchFilePath))) {
                    continue;
                }
                // Only kept files count, so the total matches the returned list.
                totalSize += file.getSize();
                // The base URL ends with the manifest version, so version "7" produces ".../7/",
                // and the file name is appended to that.
                final String fileUrl = String.format("https://g92.gph.netease.com/%1$s/", wyHarryPatchBean.getVersion());
                final String patchUrl = fileUrl + fileName;
                final PatchBean bean = new PatchBean(patchUrl, file.getMd5(), file.getSize(), patchFilePath);
                patchList.add(bean);
            }
        }

        return patchList;
    }

    private static boolean isWithinDir(final File dir, final File target) {
        try {
            // The trailing separator stops a sibling directory such as "Documents2" from passing
            // the prefix check for "Documents".
            final String dirPath = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // If the path cannot be resolved, the file is treated as outside the directory and
            // skipped.
            return false;
        }
    }
}
