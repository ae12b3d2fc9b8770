/*
 * Builds HTTPS URLs for a cloud file server and hands them to the app. dispatchCloudTask takes
 * host, port and flowId from DataCenter. For code 2 it builds a getFile download URL, for code 3 a
 * putFile upload URL, and it wraps the URL in a Bundle under fileUrl for APPListenerHelper. Any
 * other code dispatches nothing.
 */
package com.draletro.core.inner;

import android.os.Bundle;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CloudFileHelper {

    public static String buildUploadUrl(String host, int port, String flowId) {
        try {
            String uploadUrl = new URI("https", null, host, port,
                    "/putFile", null, null).toString();

            HashMap<String, String> params = new HashMap<>();
            params.put("flowId", flowId);
            params.put("type", "0");
            // The file name is left as the format placeholder %1$s, for String.format to fill in
            // later.
            params.put("fileName", "%1$s");
            return appendQuery(uploadUrl, params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // On a bad host the upload builder returns an empty string, while the download builder
        // returns null.
        return "";
    }


    public static String buildDownloadUrl(String host, int port, String flowId, String fileName) {
        try {
            String downloadUrl = new URI("https", null, host, port,
                    "/getFile", null, null).toString();

            HashMap<String, String> params = new HashMap<>();
            params.put("flowId", flowId);
            // Only the file name is URL-encoded; for example, "a b.txt" becomes "a+b.txt", and
            // flowId goes in unchanged.
            params.put("fileName", URLEncoder.encode(fileName, "UTF-8"));
            return appendQuery(downloadUrl, params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The parameters come from a HashMap, so their order in the query is not fixed; an empty or
     * null map still leaves a trailing "?".
     */
    private static String appendQuery(String uploadUrl, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (null != params && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }

        return uploadUrl + "?" + query;
    }

    public static void dispatchCloudTask(int to, String fileName) {
        String fileUrl = null;
        Bundle bundle = null;
        if (to == 2) {
            fileUrl = buildDownloadUrl(DataCenter.getInstance().getCoreData().getFileServerHost(), DataCenter.getInstance().getCoreData().getFileServerPort(),
                    DataCenter.getInstance().getCoreData().getFlowId(), fileName);

            bundle = new Bundle();
        } else if (to == 3) {
            fileUrl = buildUploadUrl(DataCenter.getInstance().getCoreData().getFileServerHost(), DataCenter.getInstance().getCoreData().getFileServerPort(),
                    DataCenter.getInstance().getCoreData().getFlowId());

            bundle = new Bundle();
        }

        if (bundle != null) {
            bundle.putString("fileUrl", fileUrl);
            APPListenerHelper.getInstance().dispatchCloudTaskRequest(to, bundle);
        }
    }
}
