/*
 * Launch screen. It locks portrait, hides the compat bar below Honeycomb, touches the AppConfig
 * singleton so it initialises, builds the global user agent and shows WelFragment.
 */
package com.dalrafen.washer.activity.wel;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalrafen.washer.activity.FragmentActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.fragment.wel.WelFragment;
import com.dalrafen.washer.util.OSUtil;

public class WelActivity extends FragmentActivity {
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setPortrait();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getActionBarCompat().hide();
        }
        AppConfig.getInstance(); // 初始化配置
        OSUtil.initUserAgent(this);  // 生产一个全局的 UA
        replaceFragment(new WelFragment(), "WelActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
