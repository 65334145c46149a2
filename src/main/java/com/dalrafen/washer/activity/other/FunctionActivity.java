/*
 * Shows one of several screens in this activity, chosen by the integer under FRAGMENT_FLAG in the
 * launching intent's extras. For the web screen it reads a URL extra and passes it on under the
 * same key. The task history screen instead builds its URL from the stored login token. On destroy
 * it posts the string "Refresh URL" on the default EventBus, and back only closes the activity
 * when AppConfig reports getIsPAYok() as true.
 */
package com.dalrafen.washer.activity.other;

import android.content.Intent;
import android.os.Bundle;

import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.FragmentActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.fragment.main.FunctionWebFragment;
import com.dalrafen.washer.fragment.me.AboutFragment;
import com.dalrafen.washer.fragment.me.AllTaskFragment;
import com.dalrafen.washer.fragment.me.RefundFragment;
import com.dalrafen.washer.fragment.me.SettingFragment;

import de.greenrobot.event.EventBus;

public class FunctionActivity extends FragmentActivity {
    /**
     * Extra key for the screen code; the constants 11 to 15 below are the accepted values.
     */
    public static final String FRAGMENT_FLAG = "FRAGMENT_FLAG";
    public static final int FRAGMENT_ALLTASK = 11;// 洗衣记录
    public static final int FRAGMENT_SETTING = 12;// 设置
    public static final int FRAGMENT_ABOUT = 13;// 关于
    public static final int FRAGMENT_WEB = 14;// 网页加载
    public static final int FRAGMENT_FEEDBACK = 15;

    private String url = "";

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        getActionBarCompat().setBackIcon(R.mipmap.ic_action_back); // 图标返回
        // getExtras() is used without a null check, so callers must always start this activity
        // with extras that include FRAGMENT_FLAG.
        Bundle bundle = intent.getExtras();
        // url is read only for the web screen; for every other screen it stays "".
        if (bundle.getInt(FRAGMENT_FLAG) == FRAGMENT_WEB)
            url = bundle.getString("BUNDER_WEB_URL");
        loadFragment(bundle.getInt(FRAGMENT_FLAG));
    }

    private void loadFragment(int function) {
        Bundle bundle = new Bundle();
        // A code outside 11 to 15 matches no case, so no fragment is placed.
        switch (function) {
            case FRAGMENT_ALLTASK:
                AllTaskFragment allTaskFragment = new AllTaskFragment();
                // The current login token goes into the query string, so this URL reflects whoever
                // is logged in when the screen opens.
                bundle.putString("BUNDER_WEB_URL", "https://device.example/api/all_task?token=" + AppConfig.getInstance().getLoginTokenOwer());
                allTaskFragment.setArguments(bundle);
                replaceFragment(allTaskFragment, "FunctionActivity");
                break;
            case FRAGMENT_SETTING:
                replaceFragment(new SettingFragment(), "FunctionActivity");
                break;
            case FRAGMENT_ABOUT:
                replaceFragment(new AboutFragment(), "FunctionActivity");
                break;
            case FRAGMENT_WEB:
                FunctionWebFragment webFragment = new FunctionWebFragment();
                bundle.putString("BUNDER_WEB_URL", url);
                webFragment.setArguments(bundle);
                replaceFragment(webFragment, "FunctionActivity");
                break;
            case FRAGMENT_FEEDBACK:
                replaceFragment(new RefundFragment(), "FunctionActivity");
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscribers to String events on the default bus receive this after the activity has been
        // torn down.
        EventBus.getDefault().post("Refresh URL");
    }

    @Override
    protected void onActionBackPressed() {
        // The toolbar back button goes through the same payment check as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When this is false the press is swallowed and the activity stays open.
        if (AppConfig.getInstance().getIsPAYok())
            finish();
    }

}
