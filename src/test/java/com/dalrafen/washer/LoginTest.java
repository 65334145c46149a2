/*
 * Tests QQ and WeChat sign-in from LoginActivity and the automatic login from the WelActivity
 * splash; the account used comes from a system property, or there is none. On success,
 * assertLoggedIn checks that home was started and reads back what the login stored in AppConfig.
 * On failure, a cancel toast or the server's refusal toast must appear, the login screen stays
 * open and the login status stays false. WeChat answers arrive through a WXEntryActivity that the
 * test builds from the intent the app started.
 */
package com.dalrafen.washer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrafen.washer.activity.login.LoginActivity;
import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.activity.wel.WelActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.dalrafen.washer.util.JsonUtil;
import com.dalrafen.washer.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Builds a fresh LoginActivity and clicks the given button; returns the activity so callers
     * can check that it stayed open.
     */
    private LoginActivity clickLogin(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        return login;
    }

    private static void assertLoggedIn(int loginType, String name) throws Exception {
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        AppConfig config = AppConfig.getInstance();
        assertTrue(config.getLoginStatus());
        // The token must be 32 lowercase hex characters.
        assertTrue(config.getLoginTokenOwer().matches("[0-9a-f]{32}"));
        assertEquals(loginType, config.getLoginType());
        assertEquals(name, config.getUserName());
        // The topic and head URL come from the open id parsed back from the stored login JSON; for
        // an id x the topic is washer/user/x and the head URL ends in x.png.
        OpenUserInfo info = JsonUtil.parseJson(config.getLoginInfoOpenApi(), OpenUserInfo.class);
        assertEquals("washer/user/" + info.getUserOpenId(), config.getMQTTTopic());
        assertTrue(config.getUserHeadUrl().endsWith(info.getUserOpenId() + ".png"));
    }

    @Test
    public void qqLoginReachesHome() throws Exception {
        System.setProperty("washer.qq.account", "alice");
        clickLogin(R.id.btn_login_qq);
        assertLoggedIn(AppConfig.SHARED_USER_LOGIN_VALUE_QQ, "alice");
    }

    @Test
    public void wechatLoginReachesHomeThroughWXEntryActivity() throws Exception {
        System.setProperty("washer.wechat.account", "bob");
        clickLogin(R.id.btn_login_wechat);
        Intent wechatAnswer = nextActivity();
        assertEquals(WXEntryActivity.class.getName(), wechatAnswer.getComponent().getClassName());
        // WXEntryActivity finishes itself once it has passed the answer on.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer).setup().get().isFinishing());
        assertLoggedIn(AppConfig.SHARED_USER_LOGIN_VALUE_WECHAT, "bob");
    }

    @Test
    public void signInWithoutAccountShowsAToastAndStays() throws Exception {
        // With no account property set, the QQ login is cancelled; the toast arrives
        // asynchronously, so the test waits for it.
        LoginActivity login = clickLogin(R.id.btn_login_qq);
        waitFor(() -> lastToast() != null);
        assertEquals("登录已取消", lastToast());

        ShadowToast.reset();
        // The WeChat path shows the same cancel toast once its WXEntryActivity has been built.
        login.findViewById(R.id.btn_login_wechat).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, nextActivity()).setup();
        assertEquals("登录已取消", lastToast());
        assertFalse(login.isFinishing());
        assertFalse(AppConfig.getInstance().getLoginStatus());
    }

    @Test
    public void refusedLoginShowsTheServersErrorAndStays() throws Exception {
        // The server refuses this account, and its message is what the toast shows.
        System.setProperty("washer.qq.account", "mallory");
        LoginActivity login = clickLogin(R.id.btn_login_qq);
        waitFor(() -> lastToast() != null);
        assertEquals("该账号已被停用", lastToast());
        assertFalse(login.isFinishing());
        assertFalse(AppConfig.getInstance().getLoginStatus());
    }

    /** Starts the splash as a logged-in user of that openid; returns the screen it opens. */
    private static String splashWithStoredLogin(String openId) throws Exception {
        AppConfig config = AppConfig.getInstance();
        // Marks an earlier login and stores OpenUserInfo JSON, which the splash reads to log in
        // without the login screen.
        config.setIsLoginFirst(false);
        config.setLoginStatus(true);
        config.setLoginInfoOpenApi(JsonUtil.toJson(new OpenUserInfo(openId, "t", "", "carol", 1)));
        Robolectric.buildActivity(WelActivity.class).setup();
        return nextActivity().getComponent().getClassName();
    }

    @Test
    public void splashLogsInByItselfWithTheStoredLogin() throws Exception {
        assertEquals(HomeActivity.class.getName(), splashWithStoredLogin("openid-splash"));
        assertEquals("washer/user/openid-splash", AppConfig.getInstance().getMQTTTopic());
    }

    @Test
    public void splashSendsARefusedLoginToTheLoginScreen() throws Exception {
        // The server refuses this open id, so the splash opens LoginActivity and shows the refusal
        // toast.
        assertEquals(LoginActivity.class.getName(), splashWithStoredLogin("3254ED40B25135E39970127365A849A3"));
        assertEquals("该账号已被停用", lastToast());
    }
}
