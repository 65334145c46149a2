package com.dalrafen.washer.net;

import com.dalrafen.washer.Log;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Gives an HTTPS connection a TLS socket factory with the platform's trusted certificates; the
 * certificate and host name checks stay in force. The factory is built once and shared.
 */
public class HttpsSupport {
    private static SSLSocketFactory socketFactory;

    public static synchronized void init(HttpsURLConnection conn) {
        try {
            if (socketFactory == null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                socketFactory = sslContext.getSocketFactory();
            }
            conn.setSSLSocketFactory(socketFactory);
        } catch (GeneralSecurityException e) {
            Log.e("TLS setup failed: " + e);
        }
    }
}
