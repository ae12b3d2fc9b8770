/*
 * Lazily creates one process-wide OkHttp client with fixed timeouts, a small connection pool and a
 * TimeoutDns resolver, and hands it out either as is or with TLS settings applied. getSecureClient
 * builds a new derived client on every call. That client uses an SSLContext initialised with the
 * platform's default trust managers and a hostname verifier that rejects empty host names and
 * otherwise defers to the default verifier.
 */
package com.draletro.play.utils;

import android.text.TextUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HttpClientProvider {
    private OkHttpClient client;

    private static volatile HttpClientProvider instance;

    /**
     * Loaded once when the class initialises; an empty array here makes every getSecureClient call
     * fall back to the base client.
     */
    private static TrustManager[] trustManagers = createTrustManagers();

    // 使用系统默认的证书校验
    private static TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            e.printStackTrace();
            return new TrustManager[0];
        }
    }

    private HttpClientProvider() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The pool keeps at most 5 idle connections, each evicted after 10 idle seconds.
        client = clientBuilder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS))
                .dns(new TimeoutDns(3000L)).build();
    }

    public static HttpClientProvider getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (HttpClientProvider.class) {
                if (instance == null) {
                    instance = new HttpClientProvider();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }


    public OkHttpClient getSecureClient() {
        return withSecureSsl(client);
    }

    private OkHttpClient withSecureSsl(OkHttpClient client) {
        try {
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    if (!TextUtils.isEmpty(hostname)) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                    return false;
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
           // The derived client shares the base pool; trustManagers[0] must be an
           // X509TrustManager, otherwise the catch below returns the base client unchanged.
           return client.newBuilder()
                    .hostnameVerifier(hostnameVerifier)
                    .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
            return client;
        }
    }
}
