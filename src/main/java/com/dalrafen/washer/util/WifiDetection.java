/*
 * Checks whether Wi-Fi is on and, if it is off, shows a dialog that cannot be cancelled and asks
 * the user to turn it on. isWifiEnable returns true only when Wi-Fi is already enabled. Otherwise
 * it shows the dialog and returns false at once, and the user's choice arrives later through
 * OnBtnClickListener.
 */
package com.dalrafen.washer.util;

import android.content.Context;
import android.view.View;

import com.dalrafen.washer.R;
import com.dalrafen.washer.dialog.DefineDialog;

public class WifiDetection {
	
	private Context mContext;
	private WifiUtil mWifiUtil;
	private DefineDialog mDefineDialog;
	private OnBtnClickListener onClickListener;

	public WifiDetection(Context context){
		this.mContext = context;
	}
	
	public void setOnClickListener(OnBtnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	
	public boolean isWifiEnable() {
		if(mWifiUtil == null) {
			mWifiUtil = WifiUtil.getInstance(mContext);
		}
		if(!mWifiUtil.mWifiManager.isWifiEnabled()) {
			// The dialog is built once and reused. Its handlers read onClickListener at click
			// time, so a listener set later still receives the answer.
			if(mDefineDialog == null){
				mDefineDialog = new DefineDialog(mContext);
				mDefineDialog.setCancelable(false);
				mDefineDialog.setCanceledOnTouchOutside(false);
				mDefineDialog.setMessage(R.string.open_wifi_tip);
				mDefineDialog.addButton(R.string.open_wifi_no, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDefineDialog.dismiss();
						if(onClickListener != null){
							onClickListener.onBtnClick(false);
						}
					}
				});
				mDefineDialog.addButton(R.string.open_wifi_yes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDefineDialog.dismiss();
						// Mobile data is switched off first if it is on. true is reported right
						// after openWifi is called, not once Wi-Fi is connected.
						if(NetUtil.isGPRSOpen()) {
							NetUtil.setGprsEnable(false);
						}
						mWifiUtil.openWifi();
						mDefineDialog.dismiss();
						if(onClickListener != null){
							onClickListener.onBtnClick(true);
						}
					}
				});
			}
			mDefineDialog.show();
		}else{
			return true;
		}
		return false;
	}
	
	public interface OnBtnClickListener{
		void onBtnClick(boolean isOpenWifi);
	}
	
	

}
