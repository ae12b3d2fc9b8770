/*
 * Holds the lazily built OkHttp clients shared by all reports and the trust manager used for the
 * TLS variant. The single X509TrustManager in trustManagers passes server checks and issuer lists
 * to the platform default trust manager. platformTrustManager builds that default manager fresh
 * from a TrustManagerFactory on each call.
 */
package com.telderex.micro.report;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClients {
    public volatile static OkHttpClient client;
    public volatile static OkHttpClient insecureClient;

    public static TrustManager[] trustManagers = new TrustManager[] {
            new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) {
                    // Only the client side of TLS is used here, so this check is not expected to
                    // run.
                    throw new IllegalStateException("Should never be called");
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    platformTrustManager().checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    try {
                        return platformTrustManager().getAcceptedIssuers();
                    } catch (CertificateException e) {
                        // If the platform manager cannot be built, an empty issuer list is
                        // returned, because this method declares no checked exception.
                        return new X509Certificate[] {};
                    }
                }
            }
    };

    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system default CA certificates.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Algorithm and key-store errors are wrapped so that callers handle only
            // CertificateException. A factory that offers no X509 manager also ends in one.
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }
}
