/*
 * Settings screen. Three switches are tied to UserConfig booleans, and each change is written at
 * once. Four buttons start the update check, cache cleaning, Wi-Fi cleaning or system reset
 * through AppUpdateTask and LongTimeTaskControl. The three long tasks answer in onResponse, told
 * apart by their what codes. Each answer shows a done or failed toast, and only a successful reset
 * restarts the whole app.
 */
package com.dalrafen.washer.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.R;
import com.dalrafen.washer.config.UserConfig;
import com.dalrafen.washer.fragment.BaseFragment;
import com.dalrafen.washer.task.AppUpdateTask;
import com.dalrafen.washer.task.LongTimeTaskControl;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;
import com.dalrafen.washer.view.Toast;

/**
 * Notification switches, update check, and the clean-up and reset actions.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, OnResponseListener {
    /**
     * Request codes returned in onResponse; only WHAT_RESET changes what happens after the toast.
     */
    private static final int WHAT_CLEAN_CACHE = 1;
    private static final int WHAT_CLEAN_WIFI = 2;
    private static final int WHAT_RESET = 3;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_setting);
        context.setTitle(R.string.setting);
        context.getActionBarCompat().showBack();
        bindSwitch(R.id.ckbox_setting_notify, UserConfig.SHARED_NOTIFY_PREFERENCES);
        bindSwitch(R.id.ckbox_setting_vibrate, UserConfig.SHARED_VIBRATE_PREFERENCES);
        bindSwitch(R.id.ckbox_setting_voice, UserConfig.SHARED_NOTIFY_VOICE);
        findViewById(R.id.btn_setting_update).setOnClickListener(this);
        findViewById(R.id.btn_setting_cleancache).setOnClickListener(this);
        findViewById(R.id.btn_setting_cleanwifi).setOnClickListener(this);
        findViewById(R.id.btn_setting_reset).setOnClickListener(this);
    }

    private void bindSwitch(int id, final String key) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // A key never stored reads as true, so every switch starts on for a new user.
        button.setChecked(UserConfig.getInstance().getBoolean(key, true));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on each toggle, with no save step.
                UserConfig.getInstance().setBoolean(key, isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_setting_update) {
            AppUpdateTask.getInstance().check(context, true);
        } else if (id == R.id.btn_setting_cleancache) {
            LongTimeTaskControl.getInstance().cleanCache(context, this, WHAT_CLEAN_CACHE);
        } else if (id == R.id.btn_setting_cleanwifi) {
            LongTimeTaskControl.getInstance().cleanWifi(context, this, WHAT_CLEAN_WIFI);
        } else {
            LongTimeTaskControl.getInstance().resetSystem(context, this, WHAT_RESET);
        }
    }

    @Override
    public void onResponse(int what, ResponseResult resultData) {
        // The Application is used as Context, which stays valid even if this fragment's activity
        // has closed before the task answers.
        Toast.show(Application.getInstance(), resultData.isSucceed ? R.string.setting_done : R.string.setting_failed);
        // A successful reset restarts the app. restartApp finishes every open activity, stops
        // MqttService and starts WelActivity as a new task.
        if (what == WHAT_RESET && resultData.isSucceed) {
            Application.getInstance().restartApp();
        }
    }

    /**
     * Cancelled tasks show nothing.
     */
    @Override
    public void onCancel(int what) {
    }
}
