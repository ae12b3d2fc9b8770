/*
 * Works out which patch files a device still needs to download, and checks the ones already on
 * disk. loadPatches fetches a text file of versions and checksums, then downloads the two remote
 * file lists and the big-patch index, verifying each against its expected MD5. It compares them
 * with the lists bundled in assets to build the download queue. Files that ship inside a big patch
 * are recorded in smallPatchMap, so loadPatches must run before writeSmallPatches, which cuts a
 * downloaded big patch into its small files. isAvailable later confirms every listed file is
 * present, moves the downloaded lists to external storage, and clears the temp directory and
 * smallPatchMap.
 */
package com.telderex.micro.patch;

import android.content.Context;
import android.text.TextUtils;

import com.telderex.entity.PatchBean;
import com.telderex.entity.WyTxPatchBean;
import com.telderex.micro.exception.PatchException;
import com.telderex.micro.util.FileUtils;
import com.telderex.micro.util.HttpClient;
import com.telderex.micro.util.YikeLog;
import com.telderex.utils.AssetsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchManager extends BasePatchLoader {

    private static final String TAG = "WyTxPatchImpl";
    /**
     * Only a default. loadPatches overwrites it from the metadata before downloadPatchList and
     * collectPatches read it, so the shader list URL, the shader file URLs and the isIgnored keys
     * all follow the fetched value.
     */
    public String engineVersion = "464647";
    private static final String THIS_SUBPLATFORM = "android64_highastc";
    /**
     * Keyed by small patch name. fetchBigIndex fills in the section and big patch name,
     * collectPatches adds the md5, size and save path, and writeSmallPatches reads all five. The
     * map is null until loadPatches first runs.
     */
    public ConcurrentHashMap<String, WyTxPatchBean.SmallPatch> smallPatchMap;

    public PatchManager() {
    }

    @Override
    public boolean isAvailable(Context context) {
        // Stays false if any read or parse throws, so the lists are then neither moved nor deleted
        // and the method returns false.
        boolean success = false;
        File filesDir = new File(context.getFilesDir(), "micro");
        File externalFilesDir = context.getExternalFilesDir("LocalData/Patch");

        // The downloaded lists wait in the internal micro directory until this check passes; the
        // external copies are where they live afterwards.
        File pdataFile = new File(filesDir, "patchlist_" + THIS_SUBPLATFORM + ".txt");
        File externalPdataFile = new File(externalFilesDir, "patchlist_" + THIS_SUBPLATFORM + ".txt");

        File sdataFile = new File(filesDir, "shadercachelist_es3.txt");
        File externalSdataFile = new File(externalFilesDir, "shadercachelist_es3.txt");

        File pdataMd5File = new File(filesDir, "patchmd5_" + THIS_SUBPLATFORM + ".txt");
        File externalPdataMd5File = new File(externalFilesDir, "patchmd5_" + THIS_SUBPLATFORM + ".txt");

        try {
            // Lists written by downloadPatchList. If either text is empty, the matching map stays
            // null and its loop below is skipped.
            PatchLists pdataLists = parsePatchLists(
                    FileUtils.readFile(pdataFile),
                    FileUtils.readFile(sdataFile)
            );

            PatchLists localPdataLists = parsePatchLists(
                    AssetsUtils.readStringFromAssets(context, "patchlist_" + THIS_SUBPLATFORM + ".txt"),
                    AssetsUtils.readStringFromAssets(context, "shadercachelist_es3.txt")
            );

            File patchDir = context.getExternalFilesDir("LocalData/Patch");

            // A file missing from the patch directory is still accepted when the bundled asset
            // list has an entry of the same name with an equal md5, since the shipped copy is then
            // current. For example, a remote entry with md5 "ab" passes only if the asset entry
            // also has "ab".
            if (pdataLists.sectionFiles != null) {
                for (Map.Entry<String, FileEntry> entry : pdataLists.sectionFiles.entrySet()) {
                    FileEntry mData = entry.getValue();
                    File file = new File(patchDir, mData.fileName);
                    if (!file.exists()) {
                        if (localPdataLists.sectionFiles == null) {
                            YikeLog.debug(TAG, "lastCheck pData == null mFileName: " + mData.fileName);
                            return false;
                        }
                        FileEntry localData = localPdataLists.sectionFiles.get(mData.fileName);
                        if(localData == null || !TextUtils.equals(localData.md5, mData.md5)){
                            YikeLog.debug(TAG, "lastCheck pData mFileName: " + mData.fileName);
                            return false;
                        }
                    }
                }
            }

            // Same rule for the shader cache list, matched by bare file name against the file_list
            // map of the bundled list.
            if (pdataLists.fileList != null) {
                for (Map.Entry<String, FileEntry> entry : pdataLists.fileList.entrySet()) {
                    FileEntry sData = entry.getValue();
                    File file = new File(patchDir, sData.fileName);
                    if (!file.exists()) {
                        if (localPdataLists.fileList == null) {
                            YikeLog.debug(TAG, "lastCheck sData == null mFileName: " + sData.fileName);
                            return false;
                        }
                        FileEntry localData = localPdataLists.fileList.get(sData.fileName);
                        if(localData == null || !TextUtils.equals(localData.md5, sData.md5)){
                            YikeLog.debug(TAG, "lastCheck sData mFileName: " + sData.fileName);
                            return false;
                        }
                    }
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The move runs only when the check passed and all three downloaded list files still
        // exist. A second call after a successful one therefore returns false, because the
        // internal copies were deleted.
        if (success && pdataFile.exists() && sdataFile.exists() && pdataMd5File.exists()) {
            // Each list is copied before its internal copy is deleted.
            FileUtils.copyFile(pdataFile, externalPdataFile);
            pdataFile.delete();
            FileUtils.copyFile(sdataFile, externalSdataFile);
            sdataFile.delete();
            FileUtils.copyFile(pdataMd5File, externalPdataMd5File);
            pdataMd5File.delete();

            AssetsUtils.copyAssetsToSD(context, "pkgversion", externalFilesDir.getAbsolutePath());

            // collectPatches stored the downloaded big patches under this directory; once their
            // small files are written, the whole directory is removed.
            String tempFile = context.getExternalFilesDir("Micro/Temp").getAbsolutePath();
            if (!TextUtils.isEmpty(tempFile)) {
                FileUtils.deleteFile(new File(tempFile));
            }

            // The small patch details belong to the finished download round and are dropped with
            // it.
            if (smallPatchMap != null) {
                smallPatchMap.clear();
            }
            return true;
        }
        return false;
    }

    @Override
    public List<PatchBean> loadPatches(Context context, String bpmd5file, boolean x86) {
        try {
            // A fresh map on every call. fetchBigIndex fills it and collectPatches reads it, so
            // both must run after this line.
            smallPatchMap = new ConcurrentHashMap<>();

            String bpmd5file_content = HttpClient.fetchString(bpmd5file);
            if (TextUtils.isEmpty(bpmd5file_content)) {
                throw new PatchException("https Failed to obtain patch data");
            }

            String[] bpmd5file_lines = bpmd5file_content.split("\n");

            String patchVersionName = bpmd5file_lines[0].trim();
            String patchlistMd5 = bpmd5file_lines[1].trim();
            YikeLog.debug(TAG, "patchVersion: " + patchVersionName);

            StringBuilder tb = new StringBuilder();
            int len = x86 ? bpmd5file_lines.length  : bpmd5file_lines.length - 1;
            for (int i=5; i<len; i++) {
                tb.append(bpmd5file_lines[i]).append("\n");
            }
            String patchlist_x86_content = tb.toString();

            JSONObject patchPlistJson = new JSONObject(patchlist_x86_content);
            JSONObject metaDataJson = patchPlistJson.getJSONObject("@metadata@");
            // Must be set before downloadPatchList, which builds the shader list URL from
            // engineVersion. It must also precede the shader list MD5 lookup below, whose key
            // contains engineVersion.
            engineVersion = metaDataJson.optString("@EngineVersionForCloud@", engineVersion);
            JSONObject shaderJson = metaDataJson.getJSONObject("@shadercachelistmd5@");
            String shaderName = String.format("shadercachelist_es3_%s.txt", engineVersion);
            String shadercachePdataMd5 = shaderJson.optString(shaderName);
            String bigpatchMd5 = metaDataJson.optString("@bigpatchmd5@");

            // The whole fetched text is passed as the last argument and saved as the patchmd5 file
            // that isAvailable later moves.
            PatchLists remotePdata = downloadPatchList(context,
                    patchVersionName, patchlistMd5, shadercachePdataMd5, bpmd5file_content);
            BigPatchIndex bigIndex = fetchBigIndex(patchVersionName, bigpatchMd5);
            // The bundled asset lists describe files already shipped with the app; only remote
            // entries that differ from them are queued.
            PatchLists localLists = parsePatchLists(
                    AssetsUtils.readStringFromAssets(context, "patchlist_" + THIS_SUBPLATFORM + ".txt"),
                    AssetsUtils.readStringFromAssets(context, "shadercachelist_es3.txt")
            );

            return buildPatchList(context, patchVersionName,
                    remotePdata, localLists, bigIndex);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears the running total and returns null rather than a partial list.
            totalSize = 0;
            YikeLog.debug(TAG, e.toString());
            return null;
        }
    }

    /**
     * Walks the big patch file at savePath once, front to back, so smallPatchNameList must give
     * the small patches in the order their bytes sit in the big patch. collectPatches must already
     * have set each entry's md5, size and save path. A small file already on disk with the right
     * size and MD5 is kept and its bytes are skipped. Otherwise its bytes are read and hashed, and
     * written only if the hash matches. Returns false on the first unknown name, hash mismatch or
     * I/O error, leaving earlier small files in place.
     */
    public boolean writeSmallPatches(String savePath, List<String> smallPatchNameList) {
        if (TextUtils.isEmpty(savePath) || smallPatchNameList == null) {
            YikeLog.debug(TAG, "savePath == null || smallPatchNameList == null");
            return false;
        }

        MessageDigest digest;
        FileInputStream fBigPatchInputStream = null;
        FileOutputStream fSmallPatchOutputStream = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            File fBigPatch = new File(savePath);
            fBigPatchInputStream = new FileInputStream(fBigPatch);
            for (int j = 0; j < smallPatchNameList.size(); j++) {

                // The digest is shared across iterations, so it is cleared before each small
                // patch.
                digest.reset();

                String smallPatchName = smallPatchNameList.get(j);

                YikeLog.debug(TAG, "smallPatchName：" + smallPatchName);
                WyTxPatchBean.SmallPatch smallPatch = smallPatchMap.get(smallPatchName);
                if (smallPatch == null) {
                    YikeLog.debug(TAG, "SmallPatch details acquisition failed");
                    return false;
                }

                YikeLog.debug(TAG, "smallPatchSavePath: " + smallPatch.smallPatchSavePath);
                File fSmallPatch = new File(smallPatch.smallPatchSavePath);
                if (fSmallPatch.exists() && fSmallPatch.length() == smallPatch.smallPatchSize
                        && TextUtils.equals(FileUtils.computeMd5(fSmallPatch), smallPatch.smallPatchMd5)) {
                    YikeLog.debug(TAG, "small文件已存在：" + smallPatch.bigPatchName + "----" + smallPatch.smallPatchName);
                    // Skipping keeps the stream aligned with the start of the next small patch.
                    fBigPatchInputStream.skip(smallPatch.smallPatchSize);
                } else {
                    File fSmallParent = fSmallPatch.getParentFile();
                    if (fSmallParent != null && !fSmallParent.exists()) {
                        fSmallParent.mkdirs();
                    }
                    fSmallPatchOutputStream = new FileOutputStream(fSmallPatch);
                    // The buffer is sized by smallPatchSize, which comes from the remote list
                    // entry for that file.
                    byte[] bytes = new byte[smallPatch.smallPatchSize];
                    fBigPatchInputStream.read(bytes);
                    digest.update(bytes);
                    String md5 = FileUtils.toHex(digest.digest());
                    if (TextUtils.equals(md5, smallPatch.smallPatchMd5)) {
                        YikeLog.debug(TAG, "small文件MD5一致：" + smallPatch.bigPatchName + "----" + smallPatch.smallPatchName);
                        fSmallPatchOutputStream.write(bytes);
                        fSmallPatchOutputStream.flush();
                        FileUtils.close(fSmallPatchOutputStream);
                    } else {
                        YikeLog.debug(TAG, "small文件MD5异常：" + smallPatch.bigPatchName + "----" + smallPatch.smallPatchName +
                                " 实际MD5：" + md5 + " 期望MD5：" + smallPatch.smallPatchMd5);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YikeLog.error(TAG, e.getMessage());
            return false;
        } finally {
            FileUtils.close(fBigPatchInputStream);
            FileUtils.close(fSmallPatchOutputStream);
        }
        return true;
    }

    /**
     * Fetches both remote lists for the given version and verifies each against its expected MD5.
     * It then saves them, together with the last argument, into the internal micro directory where
     * isAvailable looks for them. A mismatch throws PatchException before anything is written. The
     * shader list name uses the current engineVersion, so loadPatches sets it first.
     */
    public final PatchLists downloadPatchList(Context context, String version, String pdataMd5,
                                         String sdataMd5, String bigpatchMd5) throws PatchException, JSONException {
        String pdataURL = String.format("http://patches.cdn.example/%s/patchlist_android64_highastc.txt", version);
        String sdataURL = String.format("http://patches.cdn.example/%s/shadercachelist_es3_%s.txt", version, engineVersion);

        String pdataContent = HttpClient.fetchString(pdataURL);
        String sdataContent = HttpClient.fetchString(sdataURL);

        checkMd5(pdataContent, pdataMd5);
        checkMd5(sdataContent, sdataMd5);

        File filesDir = new File(context.getFilesDir(), "micro");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        File pdataFile = new File(filesDir, "patchlist_" + THIS_SUBPLATFORM + ".txt");
        File sdataFile = new File(filesDir, "shadercachelist_es3.txt");
        File patchmd5File = new File(filesDir, "patchmd5_" + THIS_SUBPLATFORM + ".txt");

        FileUtils.writeFile(pdataFile, pdataContent);
        FileUtils.writeFile(sdataFile, sdataContent);
        FileUtils.writeFile(patchmd5File, bigpatchMd5);

        return parsePatchLists(pdataContent, sdataContent);
    }

    /**
     * Fetches and verifies the big patch list, whose sections map each big patch name to [size,
     * [small patch names]]. Every small name is put into smallPatchMap with its section and big
     * patch name, so the map must already exist. Big entries are keyed as section, separator,
     * name, for example "s1/b.pak". md5 is left empty because this list carries none.
     */
    public final BigPatchIndex fetchBigIndex(String version, String bigPmd5) throws PatchException, JSONException {
        BigPatchIndex index = new BigPatchIndex();

        String bigPdataURL = String.format("http://patches.cdn.example/big_%s/bigpatchlist_android64_highastc.txt", version);
        String bigPdataContent = HttpClient.fetchString(bigPdataURL);
        checkMd5(bigPdataContent, bigPmd5);

        JSONObject pdataJson = new JSONObject(bigPdataContent);
        JSONArray sectionArray = pdataJson.optJSONArray("file_sections");

        if (sectionArray == null) {
            throw new JSONException("big file_sections is non-existent");
        }

        Map<String, FileEntry> fileList = new HashMap<>();
        for (int i = 0; i < sectionArray.length(); i++) {
            String section = sectionArray.optString(i);
            YikeLog.debug(TAG, "section: " + section);
            JSONObject fileJson = pdataJson.optJSONObject(section);
            if (fileJson == null) {
                throw new JSONException("big section: " + section + " is non-existent");
            }

            Iterator<String> it = fileJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray entryArray = fileJson.getJSONArray(key);
                int size = entryArray.optInt(0);
                JSONArray nameArray = entryArray.getJSONArray(1);
                if (nameArray == null) {
                    throw new JSONException("smallPatchNameList is non-existent");
                }

                List<String> smallPatchNameList = new ArrayList<>();
                for (int j = 0; j < nameArray.length(); j++) {
                    String smallPatchName = nameArray.optString(j);
                    smallPatchNameList.add(smallPatchName);
                    WyTxPatchBean.SmallPatch smallPatch = new WyTxPatchBean.SmallPatch();
                    smallPatch.bigSection = section;
                    smallPatch.bigPatchName = key;
                    smallPatch.smallPatchName = smallPatchName;
                    // If a small name is listed under two big patches, the later big patch wins,
                    // because put replaces the earlier entry.
                    smallPatchMap.put(smallPatchName, smallPatch);
                }
                String mapKey = section + File.separator + key;
                FileEntry any = new FileEntry();
                any.fileName = key;
                any.size = size;
                any.md5 = "";
                any.section = section;
                any.smallPatchNames = smallPatchNameList;

                fileList.put(mapKey, any);
            }
        }

        // Same versioning fields as the regular list: mapping_version chooses the folder for big
        // patches, and names in mapping_ignorelist use the root version instead.
        String mappingVersion = pdataJson.optString("mapping_version");
        JSONArray ignoreList = pdataJson.optJSONArray("mapping_ignorelist");
        Set<String> ignoreFileSet = new HashSet<>();

        if (ignoreList != null) {
            for (int i = 0; i < ignoreList.length(); i++) {
                String ignoreFileName = ignoreList.optString(i);
                ignoreFileSet.add(ignoreFileName);
            }
        }

        index.files = fileList;
        index.mappingVersion = mappingVersion;
        index.ignoreList = ignoreFileSet;

        return index;
    }

    /**
     * Runs the section list first and the shader list second, with one shared seenBigKeys set, so
     * a big patch is queued at most once across both. totalSize is reset here and ends as the sum
     * of the queued sizes.
     */
    public final List<PatchBean> buildPatchList(Context context, String version,
                                           PatchLists remote,
                                           PatchLists local,
                                           BigPatchIndex bigIndex) throws UnsupportedEncodingException {
        totalSize = 0;

        long startTime = System.currentTimeMillis();

        List<PatchBean> downloadList = new ArrayList<>();

        File outDir = context.getExternalFilesDir("LocalData/Patch");
        File tempDir = context.getExternalFilesDir("Micro/Temp");
        HashSet<String> seenBigKeys = new HashSet<>();

        long start;
        long end;

        // isSectionFile is true here, so these entries may be served from big patches.
        collectPatches(tempDir.getAbsolutePath(),outDir.getAbsolutePath(),
                true, remote.sectionFiles, version, remote.sectionVersion,
                 remote.sectionIgnoreList, local, bigIndex, seenBigKeys, downloadList);

        start = end = System.currentTimeMillis();
        YikeLog.debug(TAG, "pdata take up time: " + (end - startTime) + "ms");

        collectPatches(tempDir.getAbsolutePath(),outDir.getAbsolutePath(), false,
                remote.fileList, version, remote.fileVersion,
                remote.fileIgnoreList, local, bigIndex, seenBigKeys, downloadList);

        end = System.currentTimeMillis();
        YikeLog.debug(TAG, "sdata take up time: " + (end - start) + "ms");

        return downloadList;
    }

    /**
     * Decides for each remote entry whether to queue it. Shader list entries, and section entries
     * not named in smallPatchMap, become single-file downloads into outDir. Section entries found
     * in the map queue their big patch into tempPath instead. An entry is queued only when the
     * bundled list lacks it or its md5 or size differs. Names whose save path resolves outside the
     * target directory are skipped.
     */
    public final void collectPatches(String tempPath,String outDir ,boolean isSectionFile,
                                          Map<String, FileEntry> remoteEntries,
                                          String rootVersion, String subVersion,
                                          Set<String> ignoreList, PatchLists local,
                                          BigPatchIndex bigIndex,
                                          HashSet<String> seenBigKeys,
                                          List<PatchBean> out) throws UnsupportedEncodingException {
        if (remoteEntries == null) {
            return;
        }

        for (Map.Entry<String, FileEntry> entry : remoteEntries.entrySet()) {
            FileEntry remoteData = entry.getValue();
            WyTxPatchBean.SmallPatch smallPatch = null;

            if(isSectionFile) {
                // Only section files can come from a big patch; shader list entries always take
                // the direct path.
                smallPatch = smallPatchMap.get(remoteData.fileName);
            }
            if (smallPatch == null) {
                String fileSavePath = outDir + File.separator + remoteData.fileName;
                if (!isInsideDir(outDir, fileSavePath)) {
                    YikeLog.debug(TAG, "invalid patch file name: " + remoteData.fileName);
                    continue;
                }
                // Names in the ignore list are served from the root version folder, the rest from
                // the list's mapping version.
                String platformVersion = isIgnored(ignoreList, remoteData.fileName, isSectionFile) ? rootVersion : subVersion;
                // Slashes are restored after encoding so subdirectories stay path segments; for
                // example, "a b/c.pak" becomes "a+b/c.pak".
                String pdataFileName = URLEncoder.encode(remoteData.fileName, "UTF-8").replace("%2F", "/");
                // Section files sit under their section folder, shader files under a folder named
                // by engineVersion.
                String prototype = String.format("https://patches.cdn.example/%s/%s", platformVersion,
                        (isSectionFile ? remoteData.section : engineVersion) + File.separator + pdataFileName);

                PatchBean patch = new WyTxPatchBean(prototype,
                        remoteData.md5,
                        remoteData.size,
                        fileSavePath,false,null);

                FileEntry localData = null;
                Map<String, FileEntry> localFiles = local.sectionFiles;
                if (!isSectionFile) {
                    localFiles = local.fileList;
                }
                if (localFiles != null) {
                    localData = localFiles.get(remoteData.fileName);
                }
                // Compared against the bundled list by bare file name; a size change alone is
                // enough to queue the file.
                if(localData == null || !TextUtils.equals(remoteData.md5,localData.md5)
                        || remoteData.size != localData.size){
                        out.add(patch);
                        totalSize += remoteData.size;
                }
            }else{
                // the file ships inside a big patch: queue the big patch once, it is split into small patches later
                String smallPatchSavePath = outDir + File.separator + remoteData.fileName;
                if (!isInsideDir(outDir, smallPatchSavePath)) {
                    YikeLog.debug(TAG, "invalid patch file name: " + remoteData.fileName);
                    continue;
                }
                // Filled in before the seen and index checks, so every small patch of an already
                // queued big patch still gets the md5, size and path that writeSmallPatches needs.
                smallPatch.smallPatchMd5 = remoteData.md5;
                smallPatch.smallPatchSize = remoteData.size;
                smallPatch.smallPatchSavePath = smallPatchSavePath;

                String pdataFileName = smallPatch.bigSection + File.separator + smallPatch.bigPatchName;

                // Small names whose big patch is missing from the index are dropped without a
                // download.
                FileEntry fileEntry = bigIndex.files.get(pdataFileName);
                if (fileEntry == null) {
                    continue;
                }
                if (seenBigKeys.contains(pdataFileName)){
                    continue;
                }

                String platformVersion = isIgnored(bigIndex.ignoreList, pdataFileName, true) ? rootVersion : bigIndex.mappingVersion;
                String platformDir = "big_" + platformVersion;
                // For version "v" this is tempPath/big_v/section/name, the directory that
                // isAvailable clears later.
                String fileSavePath = tempPath + File.separator + platformDir + File.separator + pdataFileName;
                if (!isInsideDir(tempPath, fileSavePath)) {
                    YikeLog.debug(TAG, "invalid big patch file name: " + pdataFileName);
                    continue;
                }
                String prototype = String.format("https://patches.cdn.example/%s/%s", platformDir,
                        fileEntry.section + File.separator +
                                URLEncoder.encode(smallPatch.bigPatchName, "UTF-8")
                );
                // The md5 is empty because the big list holds only sizes; the small patch names
                // let the big download be split afterwards.
                PatchBean patch = new WyTxPatchBean(prototype, "", fileEntry.size, fileSavePath,true, fileEntry.smallPatchNames);

                FileEntry localEntry = null ;
                Map<String, FileEntry> localFiles = local.sectionFiles;
                if (localFiles != null) {
                    localEntry = localFiles.get(remoteData.fileName);
                }
                // The big patch is queued the first time one of its small files differs from the
                // bundled copy; later differing small files find its key in seenBigKeys.
                if(localEntry == null || !TextUtils.equals(remoteData.md5,localEntry.md5)
                        || remoteData.size != localEntry.size) {
                    out.add(patch);
                    seenBigKeys.add(pdataFileName);
                    totalSize += fileEntry.size;
                }
            }
        }
    }

    /**
     * Parses the section list and the shader cache list independently. An empty string leaves that
     * half of the result null, and a missing file_sections, file_list or listed section throws
     * JSONException. Entries are [md5, size] keyed by bare file name, so a name repeated in two
     * sections keeps the last one read.
     */
    public final PatchLists parsePatchLists(String pdataContent, String sdataContent)
            throws JSONException {
        PatchLists lists = new PatchLists();

        if (!TextUtils.isEmpty(pdataContent)) {
            JSONObject pdataJson = new JSONObject(pdataContent);
            JSONArray sectionArray = pdataJson.optJSONArray("file_sections");
            if (sectionArray == null) {
                throw new JSONException("file_sections is non-existent");
            }

            Map<String, FileEntry> fileList = new HashMap<>();
            for (int i = 0; i < sectionArray.length(); i++) {
                String section = sectionArray.optString(i);
                JSONObject fileJson = pdataJson.optJSONObject(section);
                if (fileJson == null) {
                    throw new JSONException("section: " + section + " is non-existent");
                }

                Iterator<String> it = fileJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONArray entryArray = fileJson.getJSONArray(key);
                    String md5 = entryArray.optString(0);
                    // optInt gives 0 when the size is absent or not a number.
                    int size = entryArray.optInt(1);

                    FileEntry any = new FileEntry();
                    any.fileName = key;
                    any.md5 = md5;
                    any.size = size;
                    any.section = section;

                    fileList.put(key, any);
                }
            }

            String mappingVersion = pdataJson.optString("mapping_version");
            JSONArray ignoreList = pdataJson.optJSONArray("mapping_ignorelist");
            Set<String> ignoreFileSet = new HashSet<>();

            if (ignoreList != null) {
                for (int i = 0; i < ignoreList.length(); i++) {
                    String ignoreFileName = ignoreList.optString(i);
                    ignoreFileSet.add(ignoreFileName);
                }
            }

            lists.sectionFiles = fileList;
            lists.sectionVersion = mappingVersion;
            lists.sectionIgnoreList = ignoreFileSet;
        }

        if (!TextUtils.isEmpty(sdataContent)) {

            JSONObject sdataJson = new JSONObject(sdataContent);
            JSONObject fileListJson = sdataJson.optJSONObject("file_list");
            if (fileListJson == null) {
                throw new JSONException("file_list is non-existent");
            }

            Map<String, FileEntry> fileList = new HashMap<>();
            Iterator<String> it = fileListJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray entryArray = fileListJson.getJSONArray(key);
                String md5 = entryArray.optString(0);
                int size = entryArray.optInt(1);

                // Shader list entries get no section; collectPatches uses engineVersion in its
                // place.
                FileEntry any = new FileEntry();
                any.fileName = key;
                any.md5 = md5;
                any.size = size;

                fileList.put(key, any);
            }

            String mappingVersion = sdataJson.optString("mapping_version");
            JSONArray ignoreList = sdataJson.optJSONArray("mapping_ignorelist");
            Set<String> ignoreFileSet = new HashSet<>();

            if (ignoreList != null) {
                for (int i = 0; i < ignoreList.length(); i++) {
                    String ignoreFileName = ignoreList.optString(i);
                    ignoreFileSet.add(ignoreFileName);
                }
            }

            lists.fileList = fileList;
            lists.fileVersion = mappingVersion;
            lists.fileIgnoreList = ignoreFileSet;
        }
        return lists;
    }

    /**
     * Hashes the text in the platform default charset and compares its lower-case hex with
     * targetMd5 as an exact string, so a target written with upper-case hex letters never matches.
     */
    public final void checkMd5(String data, String targetMd5) throws PatchException {
        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md5 = FileUtils.toHex(md.digest(data.getBytes())).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (!TextUtils.equals(md5, targetMd5)) {
            throw new PatchException("MD5 of file does not match,Expected MD5: " + targetMd5);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The base
     * gets a trailing separator, so "/data/patch2/x" is not taken as inside "/data/patch". Any I/O
     * error counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Section names are matched against the ignore list as given. Shader file names are prefixed
     * with engineVersion and a separator, for example "e/x.bin" when engineVersion is "e".
     */
    public final boolean isIgnored(Set<String> ignoreList, String fileName, boolean isSectionFile) {
        if (isSectionFile) {
            return ignoreList.contains(fileName);
        } else {
            return ignoreList.contains(engineVersion + File.separator + fileName);
        }
    }

    /**
     * Result of parsePatchLists: a section half and a shader cache half, each with its entries,
     * mapping version and ignore set. A half is null when its source text was empty.
     */
    public static class PatchLists {
        public Map<String, FileEntry> sectionFiles;
        public String sectionVersion;
        public Set<String> sectionIgnoreList;
        public Map<String, FileEntry> fileList;
        public String fileVersion;
        public Set<String> fileIgnoreList;
    }

    /**
     * Result of fetchBigIndex; files is keyed as section, separator, big patch name.
     */
    public static class BigPatchIndex {
        public Map<String, FileEntry> files;
        public String mappingVersion;
        public Set<String> ignoreList;
    }

    /**
     * Equality and hash use fileName only, so two entries for the same name with different md5 or
     * size compare equal.
     */
    public static class FileEntry {
        public String fileName;
        public String md5;
        public int size;
        public String section;
        public List<String> smallPatchNames;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || FileEntry.class != o.getClass()) return false;
            FileEntry fileEntry = (FileEntry) o;
            return fileName.equals(fileEntry.fileName);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{fileName});
        }
    }
}
