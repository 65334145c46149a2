/*
 * Tests the me tab of HomeActivity and the FunctionActivity screens it leads to: all tasks,
 * settings, about and feedback, plus sharing, reset and exit. openMe logs in, stores a name, sex
 * and head URL, and switches home to the me tab. open builds a FunctionActivity for one fragment
 * flag, logging in only when no token is stored yet. Effects are checked through views, dialogs,
 * toasts, stored config and the server log.
 */
package com.dalrafen.washer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.activity.other.FunctionActivity;
import com.dalrafen.washer.activity.wel.WelActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.config.UserConfig;
import com.dalrafen.washer.config.WifiConfig;
import com.dalrafen.washer.dialog.DefineDialog;
import com.dalrafen.washer.dialog.UpdateAppDilaog;
import com.dalrafen.washer.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class MeTest extends AppTest {

    /**
     * The profile values are stored before the activity is built and the tab is clicked, so the me
     * page has them when it shows.
     */
    private HomeActivity openMe(String headUrl) throws Exception {
        assertEquals("ok", serverLogin("openid-me"));
        AppConfig.getInstance().setUserName("erin");
        AppConfig.getInstance().setUserSex("女");
        AppConfig.getInstance().setUserHeadUrl(headUrl);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rdb_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * An empty token means this test has not logged in yet; otherwise the existing login is
     * reused.
     */
    private FunctionActivity open(int flag) throws Exception {
        if (AppConfig.getInstance().getLoginTokenOwer().isEmpty()) {
            assertEquals("ok", serverLogin("openid-me"));
        }
        return Robolectric.buildActivity(FunctionActivity.class,
                new Intent().putExtra(FunctionActivity.FRAGMENT_FLAG, flag)).setup().get();
    }

    /**
     * Searches the decor view so that title bar views outside the content view are found as well.
     */
    private static String text(FunctionActivity activity, int id) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameSexAndTheDownloadedHeadImage() throws Exception {
        // The head image downloads asynchronously; once it is shown, a file must exist at the
        // stored head path.
        HomeActivity home = openMe("http://api.washer.example/head/openid-me.png");
        assertEquals("erin", ((TextView) home.findViewById(R.id.tv_me_name)).getText().toString());
        assertEquals("女", ((TextView) home.findViewById(R.id.tv_me_sex)).getText().toString());
        ImageView head = (ImageView) home.findViewById(R.id.img_me_userhead);
        waitFor(() -> head.getDrawable() != null);
        assertTrue(new java.io.File(AppConfig.getInstance().getUserHeadPath(home)).exists());
    }

    @Test
    public void showsTheDefaultHeadWithoutAHeadUrl() throws Exception {
        // With an empty head URL, the image falls back to the ic_user_null mipmap.
        ImageView head = (ImageView) openMe("").findViewById(R.id.img_me_userhead);
        waitFor(() -> head.getDrawable() != null);
        assertEquals(R.mipmap.ic_user_null, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        HomeActivity home = openMe("");
        // Each row pairs a view id with the fragment flag its click must pass to FunctionActivity:
        // 11 for all tasks, 12 for settings, 13 for about and 15 for feedback.
        int[][] rows = {{R.id.layout_me_alltasks, 11}, {R.id.layout_me_setting, 12}, {R.id.layout_me_about, 13},
                {R.id.layout_me_feedback, 15}};
        for (int[] row : rows) {
            home.findViewById(row[0]).performClick();
            assertEquals(row[1], nextActivity().getIntExtra(FunctionActivity.FRAGMENT_FLAG, 0));
        }
        // Flag 11 loads the all_task page with the token, on a different host from the tabs.
        assertEquals("https://device.example/api/all_task?token=" + AppConfig.getInstance().getLoginTokenOwer(),
                shadowOf((android.webkit.WebView) open(11).findViewById(R.id.webview_main)).getLastLoadedUrl());
    }

    @Test
    public void shareGoesToTheServerAndWechatOrSaysWechatIsMissing() throws Exception {
        HomeActivity home = openMe("");
        System.setProperty("washer.wechat.account", "erin");
        // The share button opens a popup menu, and its listener is called directly with the
        // friend-share item.
        home.findViewById(R.id.imgbtn_me_share).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_share_weixin_friend));
        Intent answer = nextActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The answering WXEntryActivity intent carries command type 2, and the share is also
        // reported to wash_share; a failed log read counts as not yet.
        assertEquals(2, answer.getIntExtra("_wxapi_command_type", 0));
        waitFor(() -> {
            try {
                return serverLog().contains("/api/wash_share");
            } catch (Exception e) {
                return false;
            }
        });

        // With WeChat marked as not installed, the other share item only shows the not-installed
        // toast.
        System.setProperty("washer.wechat.installed", "false");
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_share_weixin_Zone));
        assertEquals("您还没有安装微信", lastToast());
    }

    @Test
    public void settingsSwitchesUpdateCheckAndCleaning() throws Exception {
        FunctionActivity setting = open(FunctionActivity.FRAGMENT_SETTING);
        assertEquals("设置", text(setting, R.id.txt_title_title));
        assertTrue(setting.getWindow().getDecorView().findViewById(R.id.imgbtn_title_back).isShown());
        // Vibrate starts checked, and one click turns the stored setting off.
        CompoundButton vibrate = (CompoundButton) setting.findViewById(R.id.ckbox_setting_vibrate);
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        assertFalse(UserConfig.getInstance().getEnableVibrate());

        setting.findViewById(R.id.btn_setting_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDilaog);

        // A saved Wi-Fi password reads back as the empty string after the clean button has run and
        // its success toast has appeared.
        WifiConfig.getInstance().saveWifiPass("Home", "secret");
        setting.findViewById(R.id.btn_setting_cleanwifi).performClick();
        waitFor(() -> "操作成功".equals(lastToast()));
        assertEquals("", WifiConfig.getInstance().getWifiPass("Home"));
    }

    @Test
    public void resetClearsTheLoginAndRestarts() throws Exception {
        FunctionActivity setting = open(FunctionActivity.FRAGMENT_SETTING);
        // Reset empties the token, starts WelActivity and finishes the settings screen.
        setting.findViewById(R.id.btn_setting_reset).performClick();
        Intent restart = nextActivity();
        assertEquals(WelActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", AppConfig.getInstance().getLoginTokenOwer());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndTheServersText() throws Exception {
        FunctionActivity about = open(FunctionActivity.FRAGMENT_ABOUT);
        // The version label is set at once, while the content text comes later from the server.
        assertEquals("版本 1.0", text(about, R.id.txt_about_version));
        waitFor(() -> text(about, R.id.txt_about_content).startsWith("Uline洗衣：扫码即洗"));
    }

    @Test
    public void refundShowsTheServersAnswer() throws Exception {
        // The feedback flag opens the refund form with the title checked here.
        FunctionActivity refund = open(FunctionActivity.FRAGMENT_FEEDBACK);
        assertEquals("意见反馈", text(refund, R.id.txt_title_title));
        ((EditText) refund.findViewById(R.id.edit_refund_order)).setText("T404");
        ((EditText) refund.findViewById(R.id.edit_refund_reason)).setText("洗坏了");
        refund.findViewById(R.id.btn_refund_submit).performClick();
        // An unknown order makes the server's error text appear in the result view and keeps the
        // screen open; a known order finishes it with a success toast.
        waitFor(() -> text(refund, R.id.txt_refund_result).equals("订单不存在：T404"));
        assertFalse(refund.isFinishing());

        ((EditText) refund.findViewById(R.id.edit_refund_order)).setText("T20261201001");
        refund.findViewById(R.id.btn_refund_submit).performClick();
        waitFor(refund::isFinishing);
        assertEquals("退款申请已提交成功", lastToast());
    }

    @Test
    public void exitDialogLogsOutOrExits() throws Exception {
        HomeActivity home = openMe("");
        home.findViewById(R.id.layout_me_exit).performClick();
        ((DefineDialog) ShadowDialog.getLatestDialog()).getButton(0).performClick();
        assertEquals(WelActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", AppConfig.getInstance().getLoginTokenOwer());
        assertFalse(AppConfig.getInstance().getIsLoginFirst());
        assertTrue(home.isFinishing());

        HomeActivity again = openMe("");
        again.findViewById(R.id.layout_me_exit).performClick();
        ((DefineDialog) ShadowDialog.getLatestDialog()).getButton(1).performClick();
        assertTrue(AppConfig.getInstance().getNormalExit());
        assertTrue(again.isFinishing());
    }
}
