/*
 * Blocking HTTP GET and JSON POST helpers built on one lazily created OkHttpClient. Each request
 * picks a client by URL prefix: URLs starting with https get a client derived from the base one
 * with an explicit TLS socket factory, and others use the base client directly. The Response
 * variants return null on IOException and leave closing to the caller. The Body variants read the
 * body as a string only for 2xx responses and close any response they receive. Server certificates
 * are checked by delegating to the platform's default X509 trust manager.
 */
package com.telderex.micro.tools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequest {

    /**
     * Shared base client, created on first use by ensureBaseOkHttpClient; volatile so a client set
     * on one thread is visible to others.
     */
    private static volatile OkHttpClient mHttpClient;

    private static final int CONNECTION_TIMEOUT = 6000;

    private static final int READ_TIMEOUT = 6000;

    /**
     * The single trust manager behind the TLS client. performAndroidTlsHack casts element 0 to
     * X509TrustManager, so that element must stay an X509TrustManager.
     */
    private static TrustManager[] trustManager = new TrustManager[]{
        new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                throw new IllegalStateException("Should never be called");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                // Builds a fresh platform trust manager on every check and delegates to it, so any
                // chain the system trust store rejects is rejected here too.
                defaultTrustManager().checkServerTrusted(x509Certificates, s);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }
    };

    // Platform trust manager that server certificates are checked against
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    private static void ensureBaseOkHttpClient(){
        if(null == mHttpClient){
            // A pool with zero idle connections and a 1 ms keep-alive keeps no connections for
            // reuse. Connect and read timeouts are 6000 ms each.
            mHttpClient = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    public static OkHttpClient getOkHttpClient() {
        ensureBaseOkHttpClient();
        return mHttpClient;
    }

    public static OkHttpClient getOkHttpTlsClient() {
        ensureBaseOkHttpClient();
        // Derives a new client on every call instead of caching one, so each HTTPS request builds
        // a fresh SSLContext.
        return performAndroidTlsHack(mHttpClient);
    }

    public static Response getRequest(String url) {
        OkHttpClient httpClient = url.startsWith("https") ? getOkHttpTlsClient() : getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null means the call threw IOException. A non-null response must be closed by the caller
        // to release its connection.
        return response;
    }

    public static String getRequestBody(String url) {
        Response response = getRequest(url);

        String body = null;

        // Non-2xx responses yield null just like network failures, so callers cannot tell the two
        // apart from the return value.
        if (response != null && response.isSuccessful()) {
            try {
                body = (response.body() != null) ? response.body().string() : null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (response != null) {
            // Closing here releases the connection even when the body was not read or reading it
            // failed.
            response.close();
        }

        return body;
    }

    private static OkHttpClient performAndroidTlsHack(OkHttpClient client) {
        OkHttpClient.Builder builder = client.newBuilder();
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, trustManager, new SecureRandom());
            builder.sslSocketFactory(sslcontext.getSocketFactory(), (X509TrustManager)trustManager[0]);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure falls back to the base client, so the request still goes out with
            // default TLS settings.
            return client;
        }
    }

    public static Response postRequest(String url, String content) {
        OkHttpClient httpClient = url.startsWith("https") ? getOkHttpTlsClient() : getOkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String postRequestBody(String url, String content) {
        Response response = postRequest(url, content);

        String body = null;

        if (response != null && response.isSuccessful()) {
            try {
                body = (response.body() != null) ? response.body().string() : null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (response != null) {
            response.close();
        }

        return body;
    }
}
