package com.dalrafen.washer;

import android.app.Activity;
import android.content.Intent;

import com.dalrafen.washer.activity.wel.WelActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.service.MqttService;
import com.dalrafen.washer.task.UpdateTokenThread;
import com.dalrafen.washer.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the open activities, writes crashes to AppConfig.CRASH, and exits
 * or restarts the app.
 */
public class Application extends android.app.Application {
    private static Application instance;
    /** URL of the page that a web fragment finished loading last. */
    public static String nowCurrentUrl = "";
    /** Index of the home tab shown now (HomeActivity.TAB_*). */
    public int nowTab = 1;
    public UpdateTokenThread updateTokenThread;
    private final List<Activity> activities = new ArrayList<>();

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                saveCrash(ex);
                if (next != null) {
                    next.uncaughtException(thread, ex);
                }
            }
        });
    }

    /** Writes the stack trace to a new file under AppConfig.CRASH and stores its path. */
    public void saveCrash(Throwable ex) {
        File file = new File(AppConfig.getInstance().CRASH,
                "crash_" + DateUtil.getNowDateTime("yyyyMMdd_HHmmssSSS") + ".log");
        try (PrintStream out = new PrintStream(new FileOutputStream(file), true, "UTF-8")) {
            ex.printStackTrace(out);
            AppConfig.getInstance().setCrashFilePath(file.getAbsolutePath());
        } catch (Exception e) {
            Log.e("crash log not written: " + e);
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity and stops the push service. */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        stopService(new Intent(this, MqttService.class));
    }

    /** Exits, then starts again at the splash as a new task. */
    public void restartApp() {
        exitApp();
        Intent intent = new Intent(this, WelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
