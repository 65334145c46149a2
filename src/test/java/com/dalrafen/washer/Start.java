package com.dalrafen.washer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrafen.washer.activity.wel.WelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as the phone would: the launcher activity, then each activity that the app asks
 * for, printing every screen's activity and texts (and those of a dialog it shows), until the app
 * asks for none. The system property washer.press names, comma-separated, the views to click in
 * turn, each on the first screen that has it (e.g. btn_navigation_enter,btn_login_qq).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final java.util.Deque<String> presses = new java.util.ArrayDeque<>(
            java.util.Arrays.asList(System.getProperty("washer.press", "").split(",")));

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(WelActivity.class).setup().get();
        show(activity);
        while (true) {
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                System.out.println("== the app asks for no more screens");
                return;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, next).setup().get());
        }
    }

    private void show(Activity activity) throws InterruptedException {
        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        if (pager == null) {
            print(root);
        }
        for (int page = 0; pager != null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("-- page " + (page + 1));
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    print(pager.getChildAt(i));
                }
            }
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
        String press = presses.peek();
        int id = press == null ? 0 : activity.getResources().getIdentifier(press, "id", activity.getPackageName());
        View button = id == 0 ? null : root.findViewById(id);
        if (button != null) {
            presses.pop();
            System.out.println("-- press " + press);
            button.performClick();
        }
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            System.out.println("   [web page] " + ((android.webkit.WebView) view).getUrl());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
