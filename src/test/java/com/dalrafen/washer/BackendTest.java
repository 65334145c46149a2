/*
 * Checks that a login stores the broker host, port and client id from the backend's answer,
 * together with an expiry in the yyyy-MM-dd HH:mm:ss form.
 */
package com.dalrafen.washer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrafen.washer.config.AppConfig;

import org.junit.Test;

public class BackendTest extends AppTest {

    @Test
    public void loginStoresTheBrokerSettingsAndExpiry() throws Exception {
        assertEquals("ok", serverLogin("openid-backend"));
        AppConfig config = AppConfig.getInstance();
        assertEquals("mqtt.washer.example", config.getHostName());
        assertEquals("1883", config.getHostPort());
        // The client id is washer_ followed by the openId given to the login.
        assertEquals("washer_openid-backend", config.getClientId());
        assertTrue(config.getLoginExpireOwer().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
