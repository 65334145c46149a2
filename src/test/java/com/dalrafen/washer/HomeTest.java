/*
 * Drives the home screen through Robolectric after a server login, using tab clicks, notification
 * intents, back presses and calls on the JavaScript interfaces that the page's web view registers.
 * It then checks loaded URLs, toasts, dialogs, the clipboard and started activities. Each test
 * calls openHome first, because it sets homeController and home, which the helpers and later steps
 * read. The url, web and js helpers look up webview_main on whatever activity they get, so the
 * same checks work on a FunctionActivity opened over home. Before building a new window or WeChat
 * answer, the flows pause the screen underneath and resume it afterwards, so activity lifecycle
 * callbacks fire in the usual order.
 */
package com.dalrafen.washer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.activity.other.FunctionActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.WaitDialog;
import com.dalrafen.washer.jsapi.JsFunction;
import com.dalrafen.washer.jsapi.JsPay;
import com.dalrafen.washer.jsapi.JsUI;
import com.dalrafen.washer.scan.CaptureActivity;
import com.dalrafen.washer.task.openapi.Wechat.Wechat;
import com.dalrafen.washer.view.web.WebView;
import com.dalrafen.washer.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.PaidWXApp;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class HomeTest extends AppTest {
    /**
     * API and TABS differ only in scheme: tab pages are expected over https, while notification,
     * window, device and payment URLs use http.
     */
    private static final String API = "http://api.washer.example/api/";
    private static final String TABS = "https://api.washer.example/api/";
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    /**
     * Logs in before the activity is built so the token exists for the first page URL; idling the
     * main looper lets posted work, such as the first page load, run.
     */
    private void openHome() throws Exception {
        assertEquals("ok", serverLogin("openid-home"));
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper before reading, since page loads may be posted; returns the last URL
     * loaded into the activity's webview_main.
     */
    private static String url(Object activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /**
     * Casts to the app's own WebView; findViewById gives null when the current layout has no
     * webview_main, as on the me tab.
     */
    private static WebView web(Object activity) {
        return (WebView) ((android.app.Activity) activity).findViewById(R.id.webview_main);
    }

    @SuppressWarnings("unchecked")
    private static <T> T js(Object activity, String name) {
        return (T) shadowOf(web(activity)).getJavascriptInterface(name);
    }

    /**
     * Every tab URL below is expected to end with this login token.
     */
    private static String token() {
        return AppConfig.getInstance().getLoginTokenOwer();
    }

    @Test
    public void eachTabShowsItsPageWithTheToken() throws Exception {
        openHome();
        // Home opens on the step0 tab.
        assertEquals(TABS + "step0?token=" + token(), url(home));
        home.findViewById(R.id.rdb_tab_task).performClick();
        assertEquals(TABS + "current_task?token=" + token(), url(home));
        home.findViewById(R.id.rdb_tab_nearby).performClick();
        // With no stored position the nearby tab gets lat 28 and lng 120, formatted to six
        // decimals.
        assertEquals(TABS + "nearby?token=" + token() + "&lat=28.000000&lng=120.000000", url(home));
        AppConfig.getInstance().setLocationLat(30.5);
        AppConfig.getInstance().setLocationLng(120.25);
        // Clicking nearby again reloads it with the newly stored position, so 30.5 and 120.25
        // become lat=30.500000 and lng=120.250000.
        home.findViewById(R.id.rdb_tab_nearby).performClick();
        assertEquals(TABS + "nearby?token=" + token() + "&lat=30.500000&lng=120.250000", url(home));
        home.findViewById(R.id.rdb_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.layout_me_setting).isShown());
        // The me tab replaces the page content, leaving no webview_main, so web returns null.
        assertNull(web(home));
    }

    @Test
    public void notificationTapOpensItsPageAndBackTwiceLeaves() throws Exception {
        openHome();
        // A new intent carrying page 3 and a url loads that url exactly as given, with no token
        // added.
        homeController.newIntent(new Intent().putExtra("page", 3).putExtra("url", API + "task?id=7"));
        assertEquals(API + "task?id=7", url(home));

        // The first back press only warns with a toast and starts nothing; the second starts an
        // intent in CATEGORY_HOME.
        home.onBackPressed();
        assertEquals("再按一次回到桌面", lastToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void webCommandsReachTheirEffects() throws Exception {
        openHome();
        JsUI ui = js(home, "jsUI");
        ui.message("你好");
        assertEquals("你好", lastToast());

        // showDialog opens a WaitDialog and closeDialog dismisses that same instance.
        ui.showDialog("请稍候", false);
        WaitDialog wait = (WaitDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        ui.closeDialog();
        assertFalse(wait.isShowing());

        ((JsFunction) js(home, "jsFunction")).addToCopy("T-123");
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("T-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // openNewUrlWindow starts FunctionActivity; the test builds it from the started intent to
        // check that it loads the given URL.
        ui.openNewUrlWindow(API + "detail");
        Intent window = nextActivity();
        assertEquals(FunctionActivity.class.getName(), window.getComponent().getClassName());
        // Home is paused as it would be under the new window, so that the resume below is a real
        // transition.
        homeController.pause();
        ActivityController<FunctionActivity> functionController = Robolectric.buildActivity(FunctionActivity.class, window).setup();
        FunctionActivity function = functionController.get();
        assertEquals(API + "detail", url(function));

        JsUI functionUi = js(function, "jsUI");
        View back = function.getWindow().getDecorView().findViewById(R.id.imgbtn_title_back);
        // setBackEnable shows or hides the back button in the window's title bar, which is found
        // through the decor view.
        functionUi.setBackEnable(true);
        assertTrue(back.isShown());
        functionUi.setBackEnable(false);
        assertFalse(back.isShown());
        // setRightButton adds an action bar button whose click finishes the window.
        functionUi.setRightButton("完成");
        View right = function.getWindow().getDecorView().findViewById(R.id.acbar_right_button);
        right.performClick();
        assertTrue(function.isFinishing());

        homeController.resume();
        // The reload count is taken after home resumes and just before the window is destroyed, so
        // closing the window must add exactly one reload of home's page.
        int reloads = shadowOf(web(home)).getReloadInvocations();
        functionController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, shadowOf(web(home)).getReloadInvocations());
    }

    @Test
    public void closeWindowFinishesOnlyAFunctionWindow() throws Exception {
        openHome();
        ((JsUI) js(home, "jsUI")).closeWindow(true);
        assertFalse(home.isFinishing());
        FunctionActivity function = openWindow().get();
        ((JsUI) js(function, "jsUI")).closeWindow(true);
        assertTrue(function.isFinishing());
    }

    @Test
    public void scannedDeviceCodeOpensTheDevicePageAndAnUnknownOneNothing() throws Exception {
        openHome();
        ((JsFunction) js(home, "jsFunction")).callQRCamera();
        Intent scan = nextActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A known code opens a web FunctionActivity whose BUNDER_WEB_URL is the device page with
        // the alias and the token.
        shadowOf(home).receiveResult(scan, HomeActivity.FORRESULT_FLAG, new Intent().putExtra("QRCODE", "0010"));
        Intent device = nextActivity();
        assertEquals(FunctionActivity.FRAGMENT_WEB, device.getIntExtra(FunctionActivity.FRAGMENT_FLAG, 0));
        assertEquals(API + "device?alias=0010&token=" + token(), device.getStringExtra("BUNDER_WEB_URL"));

        // An unknown code shows a WaitDialog while the server is asked; after it closes, the
        // application's shadow shows no started activity.
        shadowOf(home).receiveResult(scan, HomeActivity.FORRESULT_FLAG, new Intent().putExtra("QRCODE", "9999"));
        WaitDialog wait = (WaitDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void locateReportsThePositionToTheServer() throws Exception {
        openHome();
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before locate is called, and the fix is simulated only after
        // the looper has run the request.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((JsFunction) js(home, "jsFunction")).locate();
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        shadowOf(manager).simulateLocation(location);
        // The position reaches the server asynchronously, so the server log is polled, and a
        // failed read counts as not yet.
        waitFor(() -> {
            try {
                return serverLog().contains("lat=31.25");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A device window over the home screen, as a scanned code or openNewUrlWindow opens it. */
    private ActivityController<FunctionActivity> openWindow() {
        homeController.pause();
        // This URL has no token, so later checks compare url(function) with exactly this string.
        return Robolectric.buildActivity(FunctionActivity.class, new Intent()
                .putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_WEB)
                .putExtra("BUNDER_WEB_URL", API + "device?alias=0010")).setup();
    }

    /** WeChat's screen comes over the paying one, which the phone pauses first, and answers. */
    private static void answerWechatPay(ActivityController<?> paying) throws Exception {
        // Building WXPayEntryActivity from the intent the pay call started delivers WeChat's
        // answer while the paying screen is paused; resuming afterwards lets that screen act on
        // it.
        Intent answer = nextActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        paying.pause();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        paying.resume();
    }

    @Test
    public void unpaidPaymentsShowAToastAndLetTheWindowClose() throws Exception {
        openHome();
        ((JsPay) js(home, "jsPay")).pay("洗衣", "标准洗", "5.00", "T20261201001", API + "paid", "signed-order");
        // The pay flag is false while the signed order is pending and is true again once the
        // unpaid toast appears.
        assertFalse(AppConfig.getInstance().getIsPAYok());
        waitFor(() -> "支付未完成".equals(lastToast()));
        assertTrue(AppConfig.getInstance().getIsPAYok());

        ActivityController<FunctionActivity> window = openWindow();
        FunctionActivity function = window.get();
        ((JsPay) js(function, "jsPay")).payWithWechat("洗衣", "标准洗", "5.00", "T20261201001", API + "paid");
        // Toasts are cleared so that the one checked after the answer comes from that answer.
        ShadowToast.reset();
        // While a WeChat payment is pending, a back press does not close the window; after the
        // unpaid answer the page stays on the device URL and a second back press closes it.
        function.onBackPressed();
        assertFalse(function.isFinishing());
        answerWechatPay(window);
        assertEquals("支付未完成", lastToast());
        assertEquals(API + "device?alias=0010", url(function));
        function.onBackPressed();
        assertTrue(function.isFinishing());
    }

    @Test
    public void paidTradeOpensTheSuccessPageWhenTheServerSaysSo() throws Exception {
        openHome();
        // The Wechat singleton's private api field is replaced by reflection with a PaidWXApp, so
        // the SDK's answer reports a payment.
        Field api = Wechat.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(Wechat.getInstance(home), new PaidWXApp(home));
        System.setProperty("washer.wechat.account", "dave");
        ((JsPay) js(home, "jsPay")).payWithWechat("洗衣", "标准洗", "5.00", "T20261201002", API + "paid");
        // Even with a paid SDK answer, trade T20261201002 ends in the toast for an unpaid earlier
        // order, so the result follows the server rather than the SDK.
        answerWechatPay(homeController);
        waitFor(() -> "上次订单未支付成功".equals(lastToast()));

        ActivityController<FunctionActivity> window = openWindow();
        FunctionActivity function = window.get();
        ((JsPay) js(function, "jsPay")).payWithWechat("洗衣", "标准洗", "5.00", "T20261201001", API + "paid");
        // Trade T20261201001 instead makes the window load the paid URL passed to payWithWechat,
        // and the pay flag ends true.
        answerWechatPay(window);
        waitFor(() -> (API + "paid").equals(url(function)));
        assertTrue(AppConfig.getInstance().getIsPAYok());
    }
}
