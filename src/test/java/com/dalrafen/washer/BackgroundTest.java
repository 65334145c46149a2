package com.dalrafen.washer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.activity.other.AlarmActivity;
import com.dalrafen.washer.activity.other.FunctionActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.DefineDialog;
import com.dalrafen.washer.dialog.UpdateAppDilaog;
import com.dalrafen.washer.jsapi.JsUI;
import com.dalrafen.washer.net.DownloadListener;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.service.MqttService;
import com.dalrafen.washer.task.AppUpdateTask;
import com.dalrafen.washer.task.LongTimeTaskControl;
import com.dalrafen.washer.task.UpdateTokenThread;
import com.dalrafen.washer.util.WifiDetection;
import com.dalrafen.washer.view.widget.WebViewClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import joe.simpletaskqueue.main.TaskHandler;
import joe.simpletaskqueue.model.FileData;
import joe.simpletaskqueue.queue.TaskQueue;
import joe.simpletaskqueue.task.BaseTask;
import joe.simpletaskqueue.task.download.DownLoadTask;

/**
 * Drives the app's background work end to end against the test backend: update offers, forced and
 * failed downloads, the task queue, cached static web files, MQTT push to notifications and the
 * alarm screen, token renewal, crash reporting, web notifications and Wi-Fi detection. A test
 * publishes a release with publish, and an empty publish after every test withdraws it. Outcomes
 * are awaited with waitFor or nextActivity, and fixed pauses are used only where a test must show
 * that nothing happens.
 */
public class BackgroundTest extends AppTest {

    /** Publishes an OTA release on the backend stand-in. */
    private static void publish(String... pairs) throws Exception {
        // Pairs alternate key and value and are sent form-encoded. For app.versionCode, 3,
        // app.must, yes the body is app.versionCode=3&app.must=yes. With no pairs the request goes
        // to unpublish instead.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Only values are URL-encoded; keys are sent as given.
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://ota.example/stand-in/" + (pairs.length == 0 ? "unpublish" : "publish")).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the app sees the release.
        assertEquals(200, conn.getResponseCode());
    }

    @After
    public void unpublish() throws Exception {
        // Runs after every test, so a release published by one test can't offer an update in the
        // next.
        publish();
    }

    private static HomeActivity openHome(String openId) throws Exception {
        assertEquals("ok", serverLogin(openId));
        // setup runs create, start and resume, so whatever HomeActivity starts on launch begins
        // here.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Returns the current text of the view with this id; the view must be a TextView.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Waits for the next started activity and checks that it is a view intent for the package
     * type, pointing at a non-empty Uline.apk in the download folder.
     */
    private static void assertInstallIntent() throws Exception {
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(AppConfig.getInstance().DOWNLOAD, "Uline.apk"), apk);
        assertTrue(apk.length() > 0);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Nothing is published yet, so the backend's default answer is what offers version 1.1
        // here.
        openHome("openid-update");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDilaog);
        UpdateAppDilaog offer = (UpdateAppDilaog) ShadowDialog.getLatestDialog();
        assertEquals("版本：1.1", text(offer, R.id.txt_update_version));
        // The package is small enough that its size in megabytes shows as zero at two decimals.
        assertEquals("大小：0.00MB", text(offer, R.id.txt_update_size));
        assertEquals("1. 新增洗衣记录\n2. 修复已知问题", text(offer, R.id.txt_update_content));

        // Button 1 accepts the offer; the download then runs and ends in the install request.
        offer.getButton(1).performClick();
        assertInstallIntent();
        // On completion the same dialog's title changes, and notification 100 carries the same
        // title.
        assertEquals("下载完成", text(offer, R.id.txt_dialog_title));
        Notification done = shadowOf(notifications()).getNotification(100);
        assertEquals("下载完成", shadowOf(done).getContentTitle().toString());
    }

    @Test
    public void mustUpdateDownloadsAtOnce() throws Exception {
        // Version code 3 with must set to yes skips the offer; the download starts by itself and
        // ends in the install intent.
        publish("app.versionCode", "3", "app.must", "yes");
        openHome("openid-must");
        assertInstallIntent();
    }

    @Test
    public void sameVersionOrACorruptAnswerSaysTheAppIsNewOnlyWhenAsked() throws Exception {
        assertEquals("ok", serverLogin("openid-same"));
        FunctionActivity setting = Robolectric.buildActivity(FunctionActivity.class,
                new Intent().putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_SETTING)).setup().get();
        // A release with version code 1 and a raw gateway-error page must both make a manual check
        // report the app as up to date; button 0 closes that dialog.
        for (String[] release : new String[][]{{"app.versionCode", "1"}, {"raw", "<html>502 Bad Gateway</html>"}}) {
            // reset clears the latest dialog so that the wait can't match the previous round's
            // dialog.
            ShadowDialog.reset();
            publish(release);
            setting.findViewById(R.id.btn_setting_update).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof DefineDialog
                    && "已是最新版本".equals(text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message)));
            ((DefineDialog) ShadowDialog.getLatestDialog()).getButton(0).performClick();
        }
        // The private isStop flag is read by reflection as the sign that a check has finished.
        Field checkDone = AppUpdateTask.class.getDeclaredField("isStop");
        checkDone.setAccessible(true);
        // A check started with false, given a broken or an empty answer, must end without showing
        // any dialog.
        for (String raw : new String[]{"<html>502 Bad Gateway</html>", ""}) {
            ShadowDialog.reset();
            publish("raw", raw);
            AppUpdateTask.getInstance().check(setting, false);
            waitFor(() -> {
                try {
                    return checkDone.getBoolean(AppUpdateTask.getInstance());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void brokenOrIncompleteDownloadsAreReported() throws Exception {
        // The forced update points at a file that isn't on the server, so the download fails and
        // the server-unavailable toast must appear.
        publish("app.versionCode", "3", "app.must", "yes", "app.url", "http://ota.example/static/file/missing.apk");
        openHome("openid-broken");
        waitFor(() -> "服务器不可用，请稍后重试".equals(lastToast()));

        // A thread-safe list is used because the listener may be called off the test thread.
        List<String> calls = new CopyOnWriteArrayList<>();
        // This request sets a save folder and a download kind but no file name; downLoadFile must
        // answer through onParamError.
        RequestParam noFileName = new RequestParam("http://ota.example/static/file/uline.apk", RequestParam.RequestMethod.GET);
        // A dynamic proxy records the name of each listener method called. It returns null, so
        // every method it answers must return void or an object type.
        noFileName.publicListener = (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        noFileName.saveDir = AppConfig.getInstance().DOWNLOAD;
        noFileName.whatDownload = 7;
        LongTimeTaskControl.getInstance().downLoadFile(noFileName);
        waitFor(() -> calls.contains("onParamError"));
    }

    @Test
    public void failedDownloadsLetTheTaskQueueMoveOnAndANewQueueRuns() throws Exception {
        AtomicInteger ran = new AtomicInteger();
        TaskHandler handler = new TaskHandler();
        String dir = AppConfig.getInstance().DOWNLOAD;
        TaskQueue first = new TaskQueue();
        // The first queue fails on a file missing from the server; the second fails on an address
        // that is not a URL.
        first.addTask(new DownLoadTask(handler, new FileData("http://api.washer.example/static/file/missing.zip", dir, "missing.zip", null, null)));
        first.addTask(counting(handler, ran));
        handler.doTask(first);
        waitFor(() -> ran.get() == 1);
        TaskQueue second = new TaskQueue();
        second.addTask(new DownLoadTask(handler, new FileData("no address", dir, "none.zip", null, null)));
        second.addTask(counting(handler, ran));
        handler.doTask(second);
        waitFor(() -> ran.get() == 2);
    }

    private static BaseTask counting(TaskHandler handler, AtomicInteger ran) {
        // finishtask is what lets the handler move on past this task; the counter shows how many
        // queues reached this point.
        return new BaseTask(handler, null) {
            @Override
            public void run(Object param) {
                ran.incrementAndGet();
                finishtask();
            }
        };
    }

    @Test
    public void staticFilesAreDownloadedExtractedAndServedToTheWebView() throws Exception {
        HomeActivity home = openHome("openid-static");
        File css = new File(AppConfig.getInstance().CACHE_WEB, "static/css/washer.css");
        // The content is checked as well as existence, so a partly written file doesn't pass.
        waitFor(() -> css.exists() && new String(readAll(css), StandardCharsets.UTF_8).contains("background"));
        File zip = new File(AppConfig.getInstance().DOWNLOAD, "static.zip");
        long downloaded = zip.lastModified();

        // The webview argument is null; the cached-file branch never touches it.
        WebResourceResponse response = new WebViewClient(home).shouldInterceptRequest(null, new WebResourceRequest() {
            // Host and leading path don't matter; only the part from /static/ on selects the file.
            public Uri getUrl() { return Uri.parse("http://api.washer.example/static/css/washer.css"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        assertEquals("text/css", response.getMimeType());
        assertEquals(new String(readAll(css), StandardCharsets.UTF_8), new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));

        // Sleeps over a second so that a rewrite of static.zip would change a modification time
        // kept at whole seconds; an unchanged time shows that a second start reuses the files.
        Thread.sleep(1100);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Pumps the looper for about 2 s of real time (40 rounds of 50 ms); waitFor can't be used
        // here because the expected outcome is that nothing happens.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(downloaded, zip.lastModified());
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // An unreadable file reads as empty, so the waitFor condition stays false instead of
            // throwing.
            return new byte[0];
        }
    }

    @Test
    public void pushMessageShowsANotificationOrWithTheScreenOffTheAlarm() throws Exception {
        assertEquals("ok", serverLogin("openid-push"));
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        service.onStartCommand(null, 0, 1);
        java.lang.reflect.Field clientField = MqttService.class.getDeclaredField("client");
        clientField.setAccessible(true);
        MqttClient serviceClient = (MqttClient) clientField.get(service);
        waitFor(serviceClient::isConnected);
        // A second start command must keep the same client rather than open a new one.
        service.onStartCommand(null, 0, 2);
        assertSame(serviceClient, clientField.get(service));
        shadowOf(Looper.getMainLooper()).idle();

        // The publisher uses its own client id, because a broker drops an older connection when a
        // new one arrives with the same id.
        MqttClient publisher = new MqttClient("tcp://mqtt.washer.example:1883", "test-publisher", new MemoryPersistence());
        publisher.connect();
        String url = "http://api.washer.example/api/task?id=9";
        // The payload's val carries page, title, content and url. The title is shown in the
        // notification, and page and url travel in the tap intent.
        byte[] message = ("{\"val\":{\"page\":3,\"title\":\"洗衣完成\",\"content\":\"请取衣\",\"url\":\"" + url + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
        publisher.publish(AppConfig.getInstance().getMQTTTopic(), new MqttMessage(message));
        waitFor(() -> shadowOf(notifications()).getNotification(102) != null);
        Notification notification = shadowOf(notifications()).getNotification(102);
        assertEquals("洗衣完成", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra("url"));

        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // A non-interactive screen must switch delivery from a notification to the alarm activity.
        shadowOf(power).setIsInteractive(false);
        publisher.publish(AppConfig.getInstance().getMQTTTopic(), new MqttMessage(message));
        Intent alarmIntent = nextActivity();
        publisher.disconnect();
        // onDestroy must disconnect the service's client, which the next assertion checks.
        service.onDestroy();
        assertFalse(serviceClient.isConnected());
        assertEquals(AlarmActivity.class.getName(), alarmIntent.getComponent().getClassName());
        // Building the alarm screen from the captured intent checks that its extras reach the
        // screen; its open button must then start home with page 3 and the url.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, alarmIntent).setup().get();
        assertEquals("请取衣", ((TextView) alarm.findViewById(R.id.txt_alarm_content)).getText().toString());
        alarm.findViewById(R.id.btn_alarm_open).performClick();
        Intent home = nextActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("page", 0));
        assertEquals(url, home.getStringExtra("url"));
    }

    @Test
    public void alarmScreenTakesLaterAlarms() throws Exception {
        Bundle first = new Bundle();
        first.putString("title", "洗衣完成");
        first.putString("content", "1号机");
        // An alarm screen that is already showing must take a later alarm Bundle posted on
        // EventBus and show that alarm's content.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtras(first)).setup().get();
        Bundle later = new Bundle();
        later.putString("title", "烘干完成");
        later.putString("content", "2号机");
        // The assertion follows right after post, so the screen must be updated before post
        // returns.
        de.greenrobot.event.EventBus.getDefault().post(later);
        assertEquals("2号机", ((TextView) alarm.findViewById(R.id.txt_alarm_content)).getText().toString());
    }

    @Test
    public void tokenThreadRenewsTheExpiry() throws Exception {
        assertEquals("ok", serverLogin("openid-token"));
        // Clearing the expiry gives the thread something to renew; a non-empty value afterwards
        // proves it ran.
        AppConfig.getInstance().setLoginExpireOwer("");
        UpdateTokenThread thread = new UpdateTokenThread();
        thread.start();
        try {
            waitFor(() -> !AppConfig.getInstance().getLoginExpireOwer().isEmpty());
        } finally {
            // Interrupted in finally so the thread stops even when the wait times out.
            thread.interrupt();
        }
    }

    @Test
    public void crashIsWrittenAndSentOnTheNextStart() throws Exception {
        // Calls the default uncaught-exception handler directly with a marked exception instead of
        // crashing the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom-42"));
        String path = AppConfig.getInstance().getCrashFilePath();
        assertTrue(path.startsWith(AppConfig.getInstance().CRASH));
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("boom-42"));

        openHome("openid-crash");
        // An empty stored path means the report was sent and forgotten; the backend log must then
        // hold the marker.
        waitFor(() -> AppConfig.getInstance().getCrashFilePath().isEmpty());
        assertTrue(serverLog().contains("boom-42"));
    }

    @Test
    public void webNotificationOpensHomeWithItsPage() throws Exception {
        assertEquals("ok", serverLogin("openid-notify"));
        // notify, as a page script would call it, must post a notification whose tap opens home
        // with the given page and url.
        new JsUI().notify("洗衣提醒", "还有5分钟", 3, "http://api.washer.example/api/task?id=5");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("page", 0));
        assertEquals("http://api.washer.example/api/task?id=5", tap.getStringExtra("url"));
    }

    @Test
    public void wifiDetectionAsksToTurnWifiOn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off first, so isWifiEnable must ask through a DefineDialog. Its button
        // 1 turns Wi-Fi on and reports true to the listener.
        wifi.setWifiEnabled(false);
        boolean[] opened = new boolean[1];
        WifiDetection detection = new WifiDetection(home);
        detection.setOnClickListener(isOpen -> opened[0] = isOpen);
        assertFalse(detection.isWifiEnable());
        DefineDialog ask = (DefineDialog) ShadowDialog.getLatestDialog();
        assertEquals("WiFi未开启，是否开启WiFi？", text(ask, R.id.txt_dialog_message));
        ask.getButton(1).performClick();
        assertTrue(opened[0]);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(detection.isWifiEnable());
    }
}
