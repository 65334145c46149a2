/*
 * Splash screen logic that waits briefly and then sends the user to the guide, the login screen or
 * the home screen. On first launch it opens the guide. Otherwise, when a login is recorded and the
 * stored user JSON parses, it hands that info to LoginServer and waits for the LoginListener
 * callbacks: success opens home, and failure shows the error and falls back to login. Every route
 * finishes the hosting activity, so Back cannot return to this screen.
 */
package com.dalrafen.washer.fragment.wel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.login.LoginActivity;
import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.activity.wel.NavigationActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.fragment.BaseFragment;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.dalrafen.washer.task.LoginServer;
import com.dalrafen.washer.util.JsonUtil;
import com.dalrafen.washer.view.Toast;

public class WelFragment extends BaseFragment implements LoginServer.LoginListener {

	@Override
	protected void onFragmentCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_wel);
		// The 800 ms delay keeps the welcome layout on screen before any routing decision is made.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The fragment may have been detached during the delay. With no activity,
				// startActivity and finish would fail, so the runnable does nothing.
				if (getActivity() == null) {
					return;
				}
				if (AppConfig.getInstance().getIsLoginFirst()) {
					showGuide();
				} else {
					if (AppConfig.getInstance().getLoginStatus()) {
						String userJson = AppConfig.getInstance().getLoginInfoOpenApi();
						// A recorded login with empty stored JSON is treated as logged out.
						if (TextUtils.isEmpty(userJson)) {
							goLogin();
						} else {
							Log.d("dev====" + "Logintype:"
									+ AppConfig.getInstance().getLoginType());
							OpenUserInfo openUserInfo = JsonUtil.parseJson(userJson, OpenUserInfo.class);
							// A null result means the stored JSON could not be read into
							// OpenUserInfo, so the user logs in again instead of the app trying a
							// login with no data.
							if (openUserInfo != null) {
								// The result arrives later through onSuccess or onFail on this
								// fragment.
								LoginServer.getInstance().login(openUserInfo, WelFragment.this);
							} else {
								goLogin();
							}
						}
					} else {
						goLogin();
					}
				}
			}
		}, 800);
	}
	
	private void showGuide() {
		Intent intent = new Intent(context,NavigationActivity.class);
		startActivity(intent);
		getActivity().finish();
	}
	
	private void goLogin() {
		Intent intent = new Intent(context,LoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}


	@Override
	public void onSuccess() {
		Intent intent = new Intent(context, HomeActivity.class);
		startActivity(intent);
		context.finish();
		
	}

	@Override
	public void onFail(CharSequence errorMsg) {
		// The server's error text is shown before the fallback to the login screen.
		Toast.show(context,errorMsg);
		goLogin();
	}
}
