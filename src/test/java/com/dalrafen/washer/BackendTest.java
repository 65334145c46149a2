package com.dalrafen.washer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.dalrafen.washer.task.LoginServer;

import org.junit.Test;

public class BackendTest extends AppTest {

    /** Logs in through LoginServer and returns "ok" or the failure's text. */
    static String login(String openId) throws InterruptedException {
        final String[] outcome = new String[1];
        AppConfig.getInstance().setLoginType(AppConfig.SHARED_USER_LOGIN_VALUE_QQ);
        LoginServer.getInstance().login(new OpenUserInfo(openId, "open-token", "", "Tester", 1),
                new LoginServer.LoginListener() {
                    @Override
                    public void onSuccess() {
                        outcome[0] = "ok";
                    }

                    @Override
                    public void onFail(CharSequence info) {
                        outcome[0] = info.toString();
                    }
                });
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void loginStoresTheTokenAndBrokerSettings() throws Exception {
        assertEquals("ok", login("openid-backend"));
        AppConfig config = AppConfig.getInstance();
        assertTrue(config.getLoginTokenOwer().matches("[0-9a-f]{32}"));
        assertEquals("mqtt.washer.example", config.getHostName());
        assertEquals("1883", config.getHostPort());
        assertEquals("washer/user/openid-backend", config.getMQTTTopic());
        assertEquals("washer_openid-backend", config.getClientId());
        assertTrue(config.getLoginExpireOwer().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void loginWithoutOpenIdShowsTheServersError() throws Exception {
        assertEquals("缺少openid或access_token", login(""));
        assertEquals("", AppConfig.getInstance().getLoginTokenOwer());
    }
}
