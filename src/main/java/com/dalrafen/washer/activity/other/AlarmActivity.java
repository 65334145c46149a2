/*
 * Shows an alarm's title and content, and wakes the screen and shows over the lock screen when the
 * window opens. The first alarm comes from the launching intent's extras. Every later Bundle
 * posted on the default EventBus replaces the shown one while the screen lives. The Open button
 * forwards the latest Bundle to HomeActivity and closes this screen.
 */
package com.dalrafen.washer.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.BaseActivity;
import com.dalrafen.washer.activity.main.HomeActivity;

import de.greenrobot.event.EventBus;

/**
 * A push alarm shown over the lock screen. Later alarms arrive on EventBus as the same Bundle.
 */
public class AlarmActivity extends BaseActivity {
    private Bundle mData;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Set before setContentView, so the window can appear above the keyguard and turn the
        // display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm);
        findViewById(R.id.btn_alarm_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeActivity.class);
                // Carries the extras of the alarm shown last, not necessarily the one that
                // launched this screen.
                intent.putExtras(mData);
                startActivity(intent);
                finish();
            }
        });
        // The launch extras go through the same path as bus events, so the first alarm and later
        // ones are shown the same way.
        onEventMainThread(getIntent().getExtras());
        EventBus.getDefault().register(this);
    }

    /**
     * Any Bundle posted on the default bus while this screen is registered is treated as an alarm
     * and replaces mData.
     */
    public void onEventMainThread(Bundle data) {
        mData = data;
        setTitle(data.getString("title"));
        ((TextView) findViewById(R.id.txt_alarm_title)).setText(data.getString("title"));
        ((TextView) findViewById(R.id.txt_alarm_content)).setText(data.getString("content"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
