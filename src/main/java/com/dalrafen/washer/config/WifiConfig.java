/*
 * Remembers a Wi-Fi password per network name in its own preference file, using a key made of the
 * prefix wifi_name and the SSID; a lazily created single instance opens that file.
 */
package com.dalrafen.washer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalrafen.washer.Application;

public class WifiConfig {

    private static WifiConfig _WifiConfig;
    private SharedPreferences sharedPrefs;

    private WifiConfig() {

        sharedPrefs = Application.getInstance().getSharedPreferences("sp_wifi_washer", Context.MODE_PRIVATE);
    }

    public static WifiConfig getInstance() {
        if(_WifiConfig == null) {
            _WifiConfig = new WifiConfig();
        }
        return _WifiConfig;
    }

    /**
     * For the SSID Home the key is wifi_nameHome. Saving again for the same SSID overwrites the
     * earlier password, and an unknown SSID reads back as an empty string.
     */
    public boolean saveWifiPass(String ssid,String pass){
        Editor editor = sharedPrefs.edit();
        editor.putString("wifi_name"+ssid, pass);
        return editor.commit();
    }

    public String getWifiPass(String ssid){
        return sharedPrefs.getString("wifi_name"+ssid, "");
    }
    /**
     * Removes every saved password at once.
     */
    public boolean clear(){
       Editor editor = sharedPrefs.edit();
        editor.clear();
        return editor.commit();
   }

}
