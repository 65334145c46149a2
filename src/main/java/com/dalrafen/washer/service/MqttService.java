/*
 * Keeps one MQTT connection open in a started service and turns each incoming message into either
 * a notification or a full-screen alarm. onStartCommand builds the client once through init,
 * creates a main-thread Handler, then starts a scheduler that every 10 seconds calls connect on a
 * fresh thread if the client is down. The Paho callback thread and the connect thread never touch
 * the UI themselves. They post what=1 with the payload, or what=2 after connecting, to the
 * handler, which parses the JSON or subscribes to the topic. onDestroy stops the scheduler before
 * disconnecting and closing the client.
 */
package com.dalrafen.washer.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.activity.other.AlarmActivity;
import com.dalrafen.washer.compat.NotificationUtil;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.config.UserConfig;
import com.dalrafen.washer.util.OSUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class MqttService extends Service{
    /**
     * Connection settings are read from AppConfig once, when the service instance is constructed,
     * so later config changes only reach a new service instance.
     */
    private String hostname = "tcp://" + AppConfig.getInstance().getHostName();
    private String hostport = AppConfig.getInstance().getHostPort();
    private String mytopic = AppConfig.getInstance().getMQTTTopic();
    private String clientId = AppConfig.getInstance().getClientId();
    private MqttConnectOptions options;
    private MqttClient client;

    private ScheduledExecutorService scheduler;
    private Handler handler;

    private int notify_id = 102;
    /**
     * Returning null means clients cannot bind; the service runs only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-null client means init already ran, so repeated start commands create neither a
        // second client nor a second scheduler and just return the base class's start mode.
        if (client != null) {
            return super.onStartCommand(intent, flags, startId);
        }

        init();

        // The handler must exist before startReconnect, because both the connect thread and
        // messageArrived post to it. Created here on the main thread, it processes messages on the
        // main looper.
        handler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        Log.d("MQTT===get the message:"+msg.obj.toString());
                        try {
                            // The payload must be an object with a nested val object holding page,
                            // title, content and url. A missing key or malformed JSON throws into
                            // the catch below, so nothing is shown.
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            JSONObject val = obj.getJSONObject("val");
                            int page = val.getInt("page");

                            // Negative pages are clamped, e.g. page -3 is passed on as 0; other
                            // values pass through unchanged.
                            if (page < 0) {
                                page = 0;
                            }

                            String title = val.getString("title");
                            String content = val.getString("content");
                            String url = val.getString("url");
                            Bundle data = new Bundle();
                            data.putInt("page", page);
                            data.putString("url", url);
                            data.putString("title", title);
                            data.putString("content", content);
                            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                            boolean isScreenOn = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
                            boolean isLocked =  mKeyguardManager.inKeyguardRestrictedInputMode();

                            // Screen on and unlocked: show a notification; otherwise open the alarm screen
                            if (isScreenOn && !isLocked) {
                                // With notifications disabled in user settings nothing is shown on
                                // this path, while the locked or screen-off path below does not
                                // read that setting.
                                if (UserConfig.getInstance().getEnableNotify()) {
                                    NotificationUtil notify = new NotificationUtil();
                                    Intent homeIntent = new Intent(Application.getInstance(), HomeActivity.class);
                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    homeIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    homeIntent.putExtras(data);

                                    // Sound defaults to on when the voice preference was never
                                    // set.
                                    boolean isVoice = UserConfig.getInstance().getBoolean(UserConfig.SHARED_NOTIFY_VOICE, true);

                                    notify.createNotification(notify_id, homeIntent, title, title, content, R.mipmap.ic_launcher, false, true, isVoice);
                                    if (UserConfig.getInstance().getEnableVibrate()) {
                                        try {
                                            // Vibrates for 1000 ms; a failure is only printed, so
                                            // it cannot undo the notification already posted.
                                            OSUtil.vibrate(1000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                Intent alarmIntent = new Intent(Application.getInstance(), AlarmActivity.class);
                                // NEW_TASK is needed because the activity is started from the
                                // application context rather than from an activity.
                                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alarmIntent.putExtras(data);
                                getApplicationContext().startActivity(alarmIntent);
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                // Subscribers already running receive the same bundle on the
                                // EventBus alongside the alarm screen.
                                EventBus.getDefault().post(data);
                                ringtone.play();
                            }
                        }catch (Exception e) {
                            Log.e("MQTT===message error:"+e.toString());
                        }
                        break;
                    case 2:
                        try {
                            Log.d("MQTT===connect successfully");
                            // Subscribes at QoS 1 after every successful connect; with clean
                            // sessions the broker drops subscriptions between connections, so each
                            // reconnect must subscribe again.
                            client.subscribe(mytopic, 1);
                        } catch (MqttException e) {
                            e.printStackTrace();
                            Log.e("MQTT===subscribe error:"+e.toString());
                        }
                        break;
                }
            }
        };

        startReconnect();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The scheduler is stopped first so no reconnect attempt starts while the client is being
        // closed.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        try {
            if (client != null) {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void startReconnect() {
        // Initial delay 0 and period 10000 ms: the first check runs at once, then every 10
        // seconds, and a tick does nothing while the client is connected.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                if (!client.isConnected()) {
                    connect();
                }
            }
        }, 0, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    private void init() {
        try {
            client = new MqttClient(this.hostname+":"+this.hostport, this.clientId, new MemoryPersistence());
            options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions or queued messages between
            // connections.
            options.setCleanSession(true);
            options.setUserName(AppConfig.getInstance().getMQTTUsername());
            options.setPassword(AppConfig.getInstance().getMQTTPassword().toCharArray());
            // Connect gives up after 10 seconds; keep-alive pings every 20 seconds let a dead link
            // be noticed so connectionLost is called.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(20);

            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // Only logged; reconnection is left to the scheduler, which sees isConnected
                    // return false on its next tick.
                    Log.d("MQTT===connection lost:"+cause.toString());
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.d("MQTT===message Arrived!");
                    // Runs on the Paho callback thread, so the payload is turned into a string and
                    // handed to the main-thread handler as what=1.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = message.toString();
                    handler.sendMessage(msg);

                }
                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.d("MQTT===deliveryComplete---" + token.isComplete());
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        // client.connect blocks until it connects or hits the 10-second timeout, so each attempt
        // runs on its own new thread, keeping the scheduler tick short.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.connect(options);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (MqttException e) {
                    e.printStackTrace();
                    // A failed attempt is only logged; the next scheduler tick tries again.
                    Log.e("MQTT===connect error:"+e.toString());
                }
            }
        }).start();
    }



}
