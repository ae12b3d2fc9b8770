/*
 * Static holder shared by the cloud file tasks: LightUi fills context, appContext, resources and
 * packageName, and lookups fall back from these explicit fields to whichever context is set,
 * preferring the activity. Resource helpers turn names into ids through getIdentifier and return 0
 * or null when nothing resolves. getPathFromUri turns a picked Uri into a readable file path,
 * copying the content into the cache when needed, and uploadFile sends that file with an HTTP PUT.
 * All fields are plain statics with no synchronization.
 */
package com.draletro.ui.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.draletro.play.utils.PermissionUtils;
import com.draletro.ui.ssl.TrustAllManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared state and helpers of the cloud file tasks: the activity and application context, the
 * host's resources (set through setResource, else the context's), the HTTP client and the time of
 * the last task.
 */
public class MediaUtils {
    public static Context context;
    public static Context appContext;
    public static Resources resources;
    public static String packageName;
    /**
     * uploadFile reuses this client when it is set; otherwise each upload builds a new default
     * client.
     */
    public static OkHttpClient httpClient;
    public static long lastActionTime;

    /**
     * Prefers the activity context and falls back to the application context; null when neither is
     * set.
     */
    private static Context anyContext() {
        return context != null ? context : appContext;
    }

    public static boolean isActivityAlive(Activity activity) {
        // A finishing activity counts as not alive, so work started while it closes is treated as
        // if the activity were gone.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean hasPermission(Context ctx, String permission) {
        return PermissionUtils.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showToast(Context ctx, String msg, int duration) {
        if (ctx == null || msg == null) {
            return;
        }
        Toast.makeText(ctx, msg, duration).show();
    }

    public static Resources getResources() {
        // Resources set through setResource win over the context's own, so names resolve against
        // the host's resources.
        if (resources != null) {
            return resources;
        }
        Context ctx = anyContext();
        return ctx != null ? ctx.getResources() : null;
    }

    public static String getPackageName() {
        if (packageName != null) {
            return packageName;
        }
        Context ctx = anyContext();
        return ctx != null ? ctx.getPackageName() : null;
    }

    /**
     * 0 when there is no such resource.
     */
    public static int getResourceId(String name, String type, String pkg) {
        Resources res = getResources();
        // getIdentifier returns 0 for an unknown name, so 0 means not found for every helper built
        // on this one.
        return res == null ? 0 : res.getIdentifier(name, type, pkg);
    }

    public static int getStyleId(String name) {
        // Searches the package from getPackageName, which is the host package when setResource was
        // called.
        return getResourceId(name, "style", getPackageName());
    }

    /**
     * The string of that name, or null when there is none.
     */
    public static String getStringByName(String name) {
        int id = getResourceId(name, "string", getPackageName());
        // The id test guards getString, which throws for id 0; a non-zero id also means
        // getResources was non-null.
        return id == 0 ? null : getResources().getString(id);
    }

    /**
     * A file path for a picked image: the file itself, the media store's path, or else a copy in
     * the cache directory; null when it cannot be read.
     */
    public static String getPathFromUri(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries a path, so no query or copy is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Tries the media store's DATA column first; that path is used only if the file can
            // actually be read.
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query failed or gave no readable path: the content is streamed into a
        // new cache file instead.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The name carries the current time in ms, so each call writes a new file.
            File copy = new File(ctx.getCacheDir(), "lp_upload_" + System.currentTimeMillis());
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1, its end-of-stream marker.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            // Any IOException while opening or copying gives null.
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * PUTs the file to the url and returns the reply body (JSON); an HTTP error status throws.
     */
    public static String uploadFile(String url, String path) throws IOException {
        // Falls back to a new default client for this call when httpClient is unset.
        OkHttpClient client = httpClient != null ? httpClient : new OkHttpClient();
        // The whole file goes as raw octet-stream bytes, and execute is synchronous, so this must
        // not run on the main thread.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(path));
        Request request = new Request.Builder().url(url).put(body).build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
            // The body is read before the close in finally releases the response; a missing body
            // gives an empty string.
            return response.body() != null ? response.body().string() : "";
        } finally {
            response.close();
        }
    }

    public static void closeQuietly(Bitmap bitmap) {
        // Recycling frees the pixel memory; an already recycled bitmap is skipped, so repeated
        // calls do no harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Close errors are swallowed, so this fits finally blocks where a close failure must not
        // replace the earlier result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static X509TrustManager getDefaultTrustManager() {
        return new TrustAllManager();
    }

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{getDefaultTrustManager()}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
