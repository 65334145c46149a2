/*
 * Describes an available app update and turns a JSON object into one through parseAppUpdate.
 * Missing version fields fall back to the installed app's own version, and missing text fields
 * fall back to empty strings. The size is converted from the raw number into a value divided by
 * 1024 twice and kept to two decimals. The update content is URL-decoded, with break tags turned
 * into newlines. The parser returns null for null input or any uncaught failure, so callers must
 * check for null.
 */
package com.dalrafen.washer.serializable;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.util.APKUtil;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class AppUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int versionCode;
    private CharSequence versionName;
    private double versionSize;
    private CharSequence updateContent;
    private boolean must;
    private CharSequence url;
    private boolean notify;

    public AppUpdateInfo() {
        super();
    }

    public AppUpdateInfo(int versionCode, CharSequence versionName, double versionSize, CharSequence updateContent, boolean must, CharSequence url, boolean notify) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.versionSize = versionSize;
        this.updateContent = updateContent;
        this.must = must;
        this.url = url;
        this.notify = notify;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public CharSequence getVersionName() {
        return versionName;
    }

    public void setVersionName(CharSequence versionName) {
        this.versionName = versionName;
    }

    public double getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(double versionSize) {
        this.versionSize = versionSize;
    }

    public CharSequence getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(CharSequence updateContent) {
        this.updateContent = updateContent;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    public CharSequence getUrl() {
        return url;
    }

    public void setUrl(CharSequence url) {
        this.url = url;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
    
    /**
     * Reads each key only when present. A present key with the wrong type, for example a
     * non-numeric versionCode, throws out of getInt and ends in the outer catch, which gives null.
     */
    public static AppUpdateInfo parseAppUpdate(JSONObject appUpdateInfo){
        AppUpdateInfo appUpdate=new AppUpdateInfo();
        try {
            if(appUpdateInfo!=null){
                if(appUpdateInfo.has("versionCode")){
                    appUpdate.setVersionCode(appUpdateInfo.getInt("versionCode"));
                }else {
                    appUpdate.setVersionCode(APKUtil.getMYVersionCode());
                }
                if (appUpdateInfo.has("versionName")) {
                    appUpdate.setVersionName(appUpdateInfo.getString("versionName"));
                }else {
                    appUpdate.setVersionName(APKUtil.getMYVersionName());
                }
                if(appUpdateInfo.has("versionSize")){
                    // Stays 0 if getDouble fails. If only the rounding step fails, the unrounded
                    // quotient set just before it is kept.
                    double verSize=0d;
                    try {
                        // For example, 3000000 / 1024 / 1024 is about 2.861, which the format
                        // turns into "2.86" and then back into 2.86.
                        verSize=appUpdateInfo.getDouble("versionSize")/1024/1024;
                        DecimalFormat df = new DecimalFormat("###,###.00");
                        verSize= Double.parseDouble(df.format(verSize));
                    } catch (Exception e){
                        if(Log.debug){
                            e.printStackTrace();
                        }
                    }
                    appUpdate.setVersionSize(verSize);
                }else {
                    appUpdate.setVersionSize(0d);
                }
                if (appUpdateInfo.has("updateContent")) {
                    String string=appUpdateInfo.getString("updateContent");
                    try{
                        // URLDecoder also turns "+" into a space. A decoding failure leaves the
                        // content empty instead of failing the whole parse.
                        String updateContent = URLDecoder.decode(string, "UTF-8");
                        if(updateContent.contains("</br>")){
                            updateContent=updateContent.replace("</br>", "\n");
                        }
                        if(updateContent.contains("<br/>")){
                            updateContent=updateContent.replace("<br/>", "\n");
                        }
                        appUpdate.setUpdateContent(updateContent);
                    } catch(Throwable e){
                        appUpdate.setUpdateContent("");
                    }
                }else {
                    appUpdate.setUpdateContent("");
                }
                if (appUpdateInfo.has("must")) {
                    // True only for the exact string "yes". Without the key the field keeps its
                    // default false, and the same holds for notify below.
                    appUpdate.setMust("yes".equals(appUpdateInfo.getString("must")));
                }
                if (appUpdateInfo.has("url")) {
                    appUpdate.setUrl(appUpdateInfo.getString("url"));
                }else {
                    appUpdate.setUrl("");
                }
                if (appUpdateInfo.has("notify")) {
                    appUpdate.setNotify("yes".equals(appUpdateInfo.getString("notify")));
                }
                return appUpdate;
            }
        } catch(Throwable e) {
            if(Log.debug){
                e.printStackTrace();
            }
        }
        // Reached when the input is null or when a Throwable escaped one of the reads above.
        return null;
    }
}
