/*
 * Callback contract pairing success and failure methods for SoftAP configuration, AP connection,
 * binding and device registration; configuration results carry an int code.
 */
package com.dalrafen.washer.task.easylink.ftcservice;

public interface SoftAP_Listener {	
	public void onSoftAPconfigFail(int code);
	public void onSoftAPconfigOK(int code);
	public void onAPConnectOK();
	public void onAPConnectFail();
	public void onBindOK(String apmac);
	public void onBindFail();
	public void onDeviceRegisterOK();
	public void onDeviceRegisterFail();
}
