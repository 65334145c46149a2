/*
 * Page-facing UI bridge under the alias "jsUI". The notify method builds a system notification
 * itself. Every other method posts a JsObject with a command on the default EventBus, tagged with
 * the host's what, for a subscriber to act on. The dialog, new-window, right-OK and close-window
 * calls also set AppConfig's IsPAYok flag to true. A per-instance counter supplies notification
 * ids.
 */
package com.dalrafen.washer.jsapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.compat.NotificationUtil;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.config.UserConfig;

import de.greenrobot.event.EventBus;

public class JsUI {
	
	public final static String ALIAS = "jsUI";
	
	private int what;
	
    /**
     * Incremented after each notification that is actually created, so notifications from one
     * instance get ids 0, 1, 2 and so on. A new JsUI starts again at 0.
     */
    private int notify_id = 0;
	
	public void setWhat(int what) {
        this.what = what;
    }
	
    @JavascriptInterface
    public void notify(String title, String message, int page, String url) {
    	// Returns early, with only a log line, when the user has turned notifications off.
    	if (!UserConfig.getInstance().getEnableNotify()) {
    		Log.i("设置未能允许发送通知");
    		return ;
        }
    	Log.i("web端发送通知，Title："+ title+ "；Message："+message+"；url："+url);
    	// A notification is only built when the title and message are non-empty and the url is
    	// http or https. For example, a relative path or an empty url is dropped without any reply
    	// to the page.
    	if(!TextUtils.isEmpty(title)
    			&& !TextUtils.isEmpty(message)
    			&& (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
    			&& UserConfig.getInstance().getEnableNotify()) {
    			
    		// The url and page number reach HomeActivity as extras when the user taps the
    		// notification.
    		Bundle bundle = new Bundle();
    		bundle.putString("url", url);
    		bundle.putInt("page", page);
    		
    		NotificationUtil mNotificationUtil = new NotificationUtil();
            Intent intent = new Intent(Application.getInstance(), HomeActivity.class);
            // If HomeActivity is already in the task, the activities above it are cleared instead
            // of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtras(bundle);
            // Sound defaults to on when the voice setting has never been saved.
            boolean isVoice = UserConfig.getInstance().getBoolean(UserConfig.SHARED_NOTIFY_VOICE, true);
            mNotificationUtil.createNotification(notify_id++, intent, title,
					title, message, R.mipmap.ic_launcher, false, true, isVoice);
            
    	}
    }
	
    @JavascriptInterface
    public void message(String content) {
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.MESSAGE;
        o.message = content;
        notifyUI(o);
    }
    
    @JavascriptInterface
    public void showDialog(String msg, boolean iscancel) {
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.SHOWDIALOG;
        o.message = msg;
        o.bool = iscancel;
        // IsPAYok is set before posting here. In openNewUrlWindow it is set after the post.
        AppConfig.getInstance().setIsPAYok(true);
        notifyUI(o);
    }
    
    @JavascriptInterface
    public void closeDialog() {
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.CLOSEDIALOG;
        notifyUI(o);
    }
    
    /**
     * 打开一个新的Url窗口
     * @param url 打开的Url
     */
    @JavascriptInterface
    public void openNewUrlWindow(String url) {
    	Log.i("Web端要求新窗体加载：" + url);
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.OPENURLWINDOW;
        // The url is passed on unchecked. Unlike notify, this method does no http or https test.
        o.message = url;
        notifyUI(o);
        AppConfig.getInstance().setIsPAYok(true);
    }
    
    /**
     * 设置右上按钮
     * @param rightText 右上按钮文字
     */
    @JavascriptInterface
    public void setRightButton(String rightText) {
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.SETRIGHTBUTTON;
        o.message = rightText;
        notifyUI(o);
    }
    
    /**
     * 设置右上Ok
     */
    @JavascriptInterface
    public void showRightOk() {
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.SHOWRIGHTOK;
        AppConfig.getInstance().setIsPAYok(true);
        notifyUI(o);
    }
    
    /**
     * 关闭当前窗口，并通知调用窗口是否刷新
     * @param flagRefresh 是否刷新
     */
    @JavascriptInterface
    public void closeWindow(boolean flagRefresh) {
    	Log.i("qrt517 Web端关闭窗体，是否刷新：" + flagRefresh);
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.CLOSEWINDOW;
        // Tells the subscriber whether the calling window should refresh after this one closes.
        o.bool = flagRefresh;
        AppConfig.getInstance().setIsPAYok(true);
        notifyUI(o);
    }
    
    /**
     * 设置是否显示返回按钮
     */
    @JavascriptInterface
    public void setBackEnable(boolean isShow) {
    	JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.ISSHOWBACK;
        // true shows the back button and false hides it, as the subscriber interprets bool.
        o.bool = isShow;
        notifyUI(o);
    }


    @JavascriptInterface
    public void showInputMethod() {
        JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.SHOWKEYBOARD;
        notifyUI(o);
    }

    @JavascriptInterface
    public void closeInputMethod() {
        JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.CLOSEKEYBOARD;
        notifyUI(o);
    }

    /**
     * Shared by every command method except notify. It stamps what, posts the event and logs the
     * command.
     */
    private void notifyUI(JsObject o) {
        o.what = this.what;
        EventBus.getDefault().post(o);
        Log.i("qrt517 Js调用 notifyUI  what:"+what+" object"+o.cmd);
    }
    
}
