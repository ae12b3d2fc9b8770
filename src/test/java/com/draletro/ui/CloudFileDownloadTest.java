/*
 * Serves a small PNG on a loopback port and builds a plain Activity with write-storage permission
 * granted. A dynamic proxy stands in for ILightPlay and captures the cloud task listener that the
 * UI part registers. The InjectManager calls must run in order: initInjects, then with(activity),
 * then onApply. A download task of type 2 carrying the file URL is then delivered to that
 * listener, and the test waits on the main looper for the toast. Finally it checks that a
 * light_*.jpg file appeared in the DCIM folder.
 */
package com.draletro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.draletro.component.manager.InjectManager;
import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.OnCloudTaskListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;

/**
 * Cloud file download: InjectManager loads the UI part by name, which registers the cloud task
 * listener; a download task fetches the image from its URL (a loopback server here), saves it to
 * the album folder and tells the user.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileDownloadTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // InjectManager is a singleton obtained through getInstance, so it is released after each
        // test before the server is stopped.
        InjectManager.getInstance().release();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void downloadTaskSavesImageToAlbumAndTellsUser() throws Exception {
        // A 4x4 bitmap compressed as PNG; the quality of 100 has no effect on PNG output.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shot.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted before the task arrives, so the save step runs with write
        // access.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final OnCloudTaskListener[] registered = new OnCloudTaskListener[1];
        // Every ILightPlay call returns null. Only setOnCloudTaskListener is captured, into a
        // one-element array that the lambda can write to.
        ILightPlay lightPlay = (ILightPlay) Proxy.newProxyInstance(ILightPlay.class.getClassLoader(),
                new Class<?>[]{ILightPlay.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setOnCloudTaskListener")) {
                        registered[0] = (OnCloudTaskListener) args[0];
                    }
                    return null;
                });

        // The listener is registered during onApply, which is why the assertion that follows can
        // expect it to be set.
        InjectManager.getInstance().initInjects();
        InjectManager.getInstance().with(activity);
        InjectManager.getInstance().onApply(lightPlay);
        assertNotNull(registered[0]);

        Bundle task = new Bundle();
        task.putString("fileUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/shot.png");
        // Task type 2 with the image URL under the key "fileUrl" starts the download.
        registered[0].onTaskReceive(2, task);

        long deadline = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds. Idling the main looper every 20 ms lets a toast posted from the
        // download's completion be shown.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // The file is expected in a DCIM subfolder inside the public DCIM directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DCIM");
        String[] saved = album.list();
        assertNotNull(saved);
        boolean found = false;
        for (String name : saved) {
            // The saved name must start with light_ and end with .jpg, even though the server sent
            // PNG bytes.
            found |= name.startsWith("light_") && name.endsWith(".jpg");
        }
        assertTrue(found);
    }
}
