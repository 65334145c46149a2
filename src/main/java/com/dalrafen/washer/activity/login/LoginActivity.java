/*
 * Signs the user in through QQ or WeChat, then through the app's own server. On the QQ path, the
 * login result is parsed into an OpenUserInfo, getUserInfo adds name, picture and gender, and the
 * result goes to loginServer. On the WeChat path, Wechat.login answers through an EventParam on
 * EventBus carrying a code. That code is exchanged for an access token, then for the profile,
 * using two requests that share wechatListener and are told apart by their what codes. loginServer
 * writes the profile into AppConfig, shows the wait dialog and calls LoginServer. onSuccess marks
 * the user logged in and replaces this screen with HomeActivity, while onFail only reports.
 */
package com.dalrafen.washer.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.BaseActivity;
import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.WaitDialog;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.serializable.EventParam;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.dalrafen.washer.task.LoginServer;
import com.dalrafen.washer.task.LongTimeTaskControl;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;
import com.dalrafen.washer.task.openapi.QQ;
import com.dalrafen.washer.task.openapi.Wechat.Wechat;
import com.dalrafen.washer.util.JsonUtil;
import com.dalrafen.washer.view.Toast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Login with QQ or WeChat, then with the app's server.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginServer.LoginListener {
    /**
     * Request codes that let the one wechatListener tell the token answer from the profile answer.
     */
    private static final int WHAT_WECHAT_TOKEN = 0x31;
    private static final int WHAT_WECHAT_USERINFO = 0x32;
    private static final String WECHAT_API = "https://api.weixin.qq.com/sns/";

    private WaitDialog mWaitDialog;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setTitle(R.string.login);
        setContentView(R.layout.activity_login);
        mWaitDialog = new WaitDialog(this);
        mWaitDialog.setText(getText(R.string.dialog_wait));
        findViewById(R.id.btn_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
        // Needed to receive the WeChat login result; the matching unregister in onDestroy stops
        // the bus from holding and calling a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only two buttons have this listener, so any click that is not QQ is treated as WeChat.
        if (v.getId() == R.id.btn_login_qq) {
            QQ.getInstance(this).login(this, qqLoginListener);
        } else if (!Wechat.getInstance(this).isInstallWechat()) {
            Toast.show(this, R.string.remind_not_install_wechat);
        } else {
            Wechat.getInstance(this).login();
        }
    }

    /**
     * Error and cancel handling shared by both QQ steps, so each anonymous subclass only supplies
     * onComplete.
     */
    private abstract class QQListener implements IUiListener {
        @Override
        public void onError(UiError error) {
            Toast.show(context, getString(R.string.login_failed) + error.errorMessage);
        }

        @Override
        public void onCancel() {
            Toast.show(context, R.string.login_cancel);
        }
    }

    private final IUiListener qqLoginListener = new QQListener() {
        @Override
        public void onComplete(Object response) {
            // A null result means the login response could not be turned into user info; the flow
            // stops before the profile request.
            final OpenUserInfo info = QQ.getInstance(context).parseLoginResult(String.valueOf(response));
            if (info == null) {
                Toast.show(context, R.string.login_failed);
                return;
            }
            QQ.getInstance(context).getUserInfo(new QQListener() {
                @Override
                public void onComplete(Object response) {
                    // Fields that are missing become empty strings through optString, so a sparse
                    // profile still reaches loginServer.
                    JSONObject json = (JSONObject) response;
                    String sex = json.optString("gender");
                    info.setUserOpenName(json.optString("nickname"));
                    info.setUserOpenHeadUrl(json.optString("figureurl_qq_2"));
                    // Only the exact gender text in the literal maps to 1; any other value,
                    // including empty, maps to 2.
                    info.setUserOpenSex("男".equals(sex) ? 1 : 2);
                    loginServer(AppConfig.SHARED_USER_LOGIN_VALUE_QQ, info, sex);
                }
            });
        }
    };

    /** WXEntryActivity's answer to Wechat.login: the code, or "" when there is none. */
    public void onEventMainThread(EventParam eventParam) {
        // Every EventParam posted on the bus arrives here, so all types other than the WeChat
        // login result are ignored.
        if (eventParam.getType() != EventParam.EventType.WECHAT_LOGIN_RESULT) {
            return;
        }
        String code = (String) eventParam.getData();
        // A null or empty code is how the WeChat side reports no result, shown as a cancel.
        if (TextUtils.isEmpty(code)) {
            Toast.show(this, R.string.login_cancel);
            return;
        }
        // The first WeChat request trades the one-time code for an access token and openid; its
        // answer returns with WHAT_WECHAT_TOKEN.
        RequestParam requestParam = new RequestParam(WECHAT_API + "oauth2/access_token", RequestParam.RequestMethod.GET);
        requestParam.add("appid", Wechat.APP_ID);
        requestParam.add("secret", Wechat.APP_SECRET);
        requestParam.add("code", code);
        requestParam.add("grant_type", "authorization_code");
        LongTimeTaskControl.getInstance().requestNetString(wechatListener, WHAT_WECHAT_TOKEN, requestParam);
    }

    private final OnResponseListener wechatListener = new OnResponseListener() {
        // Lives as long as the listener and is shared by both answers: the token step fills openid
        // and token, and the profile step adds name, picture and sex to the same object.
        private final OpenUserInfo info = new OpenUserInfo();

        @Override
        public void onResponse(int what, ResponseResult responseResult) {
            JSONObject json;
            try {
                // A body that is not JSON, such as after a network failure, ends the flow with the
                // response's error info.
                json = new JSONObject(responseResult.string);
            } catch (Exception e) {
                Toast.show(context, getString(R.string.login_failed) + responseResult.getErrorInfo());
                return;
            }
            // Checked before the what code, so an errcode in either answer ends the flow the same
            // way.
            if (json.has("errcode")) {
                Toast.show(context, getString(R.string.login_failed) + json.optString("errmsg"));
            } else if (what == WHAT_WECHAT_TOKEN) {
                info.setUserOpenId(json.optString("openid"));
                info.setUserOpenToken(json.optString("access_token"));
                RequestParam requestParam = new RequestParam(WECHAT_API + "userinfo", RequestParam.RequestMethod.GET);
                requestParam.add("access_token", info.getUserOpenToken());
                requestParam.add("openid", info.getUserOpenId());
                // Passing this returns the profile answer to the same listener, where info already
                // holds the token.
                LongTimeTaskControl.getInstance().requestNetString(this, WHAT_WECHAT_USERINFO, requestParam);
            } else {
                // optInt gives 0 when sex is missing. Values 1 and 2 become the two gender texts,
                // and anything else becomes the third text, so loginServer always gets text in the
                // same form as the QQ path.
                int sex = json.optInt("sex");
                info.setUserOpenName(json.optString("nickname"));
                info.setUserOpenHeadUrl(json.optString("headimgurl"));
                info.setUserOpenSex(sex);
                loginServer(AppConfig.SHARED_USER_LOGIN_VALUE_WECHAT, info, sex == 1 ? "男" : sex == 2 ? "女" : "未知");
            }
        }

        // The wait dialog is not shown yet during the WeChat requests, so a cancelled request
        // leaves nothing to undo.
        @Override
        public void onCancel(int what) {
        }
    };

    /** Stores the open-platform profile and logs in to the app's server with it. */
    private void loginServer(int loginType, OpenUserInfo info, String sex) {
        // The profile and login type are written before the server answers, so they stay in
        // AppConfig even when onFail follows.
        AppConfig config = AppConfig.getInstance();
        config.setLoginType(loginType);
        config.setUserName(info.getUserOpenName());
        config.setUserSex(sex);
        config.setUserHeadUrl(info.getUserOpenHeadUrl());
        config.setLoginInfoOpenApi(JsonUtil.toJson(info));
        // The dialog cannot be cancelled, so it stays until onSuccess or onFail dismisses it.
        mWaitDialog.show();
        LoginServer.getInstance().login(info, this);
    }

    @Override
    public void onSuccess() {
        mWaitDialog.dismiss();
        AppConfig.getInstance().setLoginStatus(true);
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the login screen, so going back from HomeActivity does not return
        // here.
        finish();
    }

    @Override
    public void onFail(CharSequence info) {
        mWaitDialog.dismiss();
        Toast.show(this, info);
    }
}
