package com.dalrafen.washer.net;

import com.dalrafen.washer.Log;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Gives an HTTPS connection a TLS socket factory with the platform's trusted certificates; the
 * certificate and host name checks stay in force.
 */
public class HttpsSupport {

    public static void init(HttpsURLConnection conn) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            Log.e("TLS setup failed: " + e);
        }
    }
}
