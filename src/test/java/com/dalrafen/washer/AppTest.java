/*
 * Base class for the Robolectric tests. Before each test it clears system properties named
 * washer.* and nulls the static self-typed fields of the app's singletons; after each test it
 * interrupts the token thread. Helpers log in through LoginServer, read the test backend's request
 * log, pump the main looper until a condition holds, and read the latest toast or started
 * activity.
 */
package com.dalrafen.washer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.config.UserConfig;
import com.dalrafen.washer.config.WifiConfig;
import com.dalrafen.washer.task.AboutTask;
import com.dalrafen.washer.task.AppUpdateTask;
import com.dalrafen.washer.task.DeviceTask;
import com.dalrafen.washer.task.LocateTask;
import com.dalrafen.washer.task.LoginServer;
import com.dalrafen.washer.task.OrderQueryTask;
import com.dalrafen.washer.task.QueryUpdateStatic;
import com.dalrafen.washer.task.RefundTask;
import com.dalrafen.washer.task.UpdataTokenTask;
import com.dalrafen.washer.task.openapi.QQ;
import com.dalrafen.washer.task.openapi.Wechat.Wechat;
import com.dalrafen.washer.task.share.ShareTask;
import com.dalrafen.washer.util.LocationUtils;
import com.dalrafen.washer.util.WifiUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a new Application from Robolectric; the app's singletons, which would still hold
 * the last test's, are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void dropSingletons() throws Exception {
        // Properties under washer. are cleared so that one test's settings don't carry over into
        // the next.
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("washer."))
                .forEach(System::clearProperty);
        // Each class listed here must hold its instance in a static field of its own type; a
        // singleton kept any other way would survive from one test to the next.
        Class<?>[] singletons = {AppConfig.class, UserConfig.class, WifiConfig.class, LoginServer.class,
                QQ.class, Wechat.class, AppUpdateTask.class, DeviceTask.class, OrderQueryTask.class,
                RefundTask.class, ShareTask.class, AboutTask.class, QueryUpdateStatic.class,
                UpdataTokenTask.class, LocateTask.class, WifiUtil.class, LocationUtils.class, EventBus.class};
        for (Class<?> type : singletons) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields typed as the class itself are cleared, so constants and other
                // statics remain; for EventBus this clears whichever static field holds an
                // EventBus.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    // setAccessible allows private fields to be written; the target is null
                    // because the fields are static.
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void stopTokenThread() {
        // The thread can outlive its test, so it is interrupted here to keep it from running into
        // the next one.
        if (Application.getInstance() != null && Application.getInstance().updateTokenThread != null) {
            Application.getInstance().updateTokenThread.interrupt();
        }
    }

    /** Logs in to the backend stand-in through LoginServer; "ok" or the failure's text. */
    protected static String serverLogin(String openId) throws InterruptedException {
        // A one-slot array lets the anonymous listener write the outcome; null means no answer has
        // come yet.
        final String[] outcome = new String[1];
        // The stored state is set as for a QQ login, with the openId placed in the JSON, before
        // LoginServer runs.
        AppConfig.getInstance().setLoginType(AppConfig.SHARED_USER_LOGIN_VALUE_QQ);
        AppConfig.getInstance().setLoginInfoOpenApi("{\"userOpenId\":\"" + openId + "\"}");
        LoginServer.getInstance().login(new com.dalrafen.washer.serializable.openapi.OpenUserInfo(openId, "open-token", "", "Tester", 1),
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
        // A login that never answers fails the test with the timed out error.
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    /** What the backend stand-in kept of the requests it had (logins, shares, positions, crashes). */
    protected static String serverLog() throws Exception {
        // Fetches the backend's log over plain HTTP and returns it as UTF-8 text.
        try (java.io.InputStream in = new java.net.URL("http://api.washer.example/stand-in/log").openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms of looper time plus a 20 ms real pause each give about 30 s of
        // simulated time and at least 12 s of wall time before giving up.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // idleFor advances the main looper's clock and runs the tasks that come due; the sleep
            // gives real background threads time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The text of the last toast shown, or null. */
    protected static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Reads the TextView with R.id.message inside the toast's view.
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The next activity that the app asked for, waiting for it. */
    protected static Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity in order.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
