/*
 * Hostname verifier that hands each check to HttpsURLConnection's current default verifier, which
 * it looks up anew on every call.
 */
package com.telderex.micro.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 使用默认的主机名验证
 */

public class AcceptAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession cert) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, cert);
    }

}
