package com.dalrafen.washer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dalrafen.washer.activity.login.LoginActivity;
import com.dalrafen.washer.activity.wel.NavigationActivity;
import com.dalrafen.washer.activity.wel.WelActivity;
import com.dalrafen.washer.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

public class WelcomeTest extends AppTest {

    @Test
    public void splashOpensTheGuideOnTheFirstRun() throws Exception {
        WelActivity splash = Robolectric.buildActivity(WelActivity.class).setup().get();
        assertEquals(NavigationActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosedWithinItsDelayOpensNothing() throws Exception {
        Robolectric.buildActivity(WelActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashOpensLoginWhenNotLoggedIn() throws Exception {
        AppConfig.getInstance().setIsLoginFirst(false);
        Robolectric.buildActivity(WelActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void guideEnterClearsTheFirstRunFlagAndOpensLogin() throws Exception {
        NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_navigation_enter).performClick();

        assertFalse(AppConfig.getInstance().getIsLoginFirst());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        File css = new File(AppConfig.getInstance().CACHE_WEB, "static/css/washer.css");
        waitFor(css::exists);
    }
}
