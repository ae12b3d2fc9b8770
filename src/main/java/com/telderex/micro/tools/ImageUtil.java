/*
 * Downloads a URL with a blocking GET and saves the body to a new file under localPath, returning
 * that file's path; network and file errors surface as IOException. The call blocks, so Android
 * forbids running it on the main thread.
 */
package com.telderex.micro.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtil {
    public static String imageDownload(Context context, String urlStr, String localPath) throws IOException {
        // The check is case-sensitive: only URLs starting with lowercase "https" get the TLS
        // client.
        OkHttpClient client = urlStr.startsWith("https")?OkHttpRequest.getOkHttpTlsClient():OkHttpRequest.getOkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url(urlStr);
        requestBuilder=requestBuilder.get();
        Response response = client.newCall(requestBuilder.build()).execute();
        String result = null;
        if (response.isSuccessful() && response.body()!= null) {
            File localFile = new File(localPath);
            if (!localFile.exists()) {
                localFile.mkdirs();
            }
            // For example, localPath "cache/img" gives "cache/img/image" followed by the current
            // time in milliseconds, with no file extension.
            String filePath = localPath + File.separator + "image" + System.currentTimeMillis();
            // bytes() reads the whole body into memory. Returns null on an error status or when
            // there is no body.
            byte[] bytes = response.body().bytes();
            InputStream is = response.body().byteStream();
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
            is.close();
            result = filePath;
        }
        return result;
    }
}
