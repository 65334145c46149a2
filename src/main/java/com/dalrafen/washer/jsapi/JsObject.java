/*
 * Serializable event message posted on EventBus by the JavaScript bridge classes. In it, what tags
 * the host, cmd picks the action, and message, bool or strings carry its arguments depending on
 * the command.
 */
package com.dalrafen.washer.jsapi;

import java.io.Serializable;

public class JsObject implements Serializable {



    public static final int WEB_ACTIVITY_WHAT = 0xB02;

    public static final int WEB_FRAGMENT_WHAT = 0xA001;
	
    public static final int REFLRESH_WEBVIEW = 0x67;
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Filled in by each bridge's notifyUI from the value passed to setWhat.
     */
    public int what;
    public JsCommand cmd;
    /**
     * Used, for example, by CLOSEWINDOW for the refresh flag and by SHOWDIALOG for whether the
     * dialog can be cancelled.
     */
    public boolean bool;
    public String message;
    /**
     * Used by PAY and PAYWITHWECHAT to hold payment arguments in a fixed order.
     */
    public String[] strings;


    public static enum JsCommand {
        /**
         * Toast消息
         */
    	MESSAGE,
        /**
         * 显示提示框
         */
    	SHOWDIALOG,
        /**
         * 关闭提示框
         */
    	CLOSEDIALOG,
        /**
         * 间隔选择框
         */
    	LISTDIALOG,
    	/**
    	 * 关闭当前窗体
    	 */
    	CLOSEWINDOW,
    	/**
         * 打开一个新的Url窗口
         */
    	OPENURLWINDOW,
    	/**
         * 设置右上按钮
         */
    	SETRIGHTBUTTON,
    	
    	/**
    	 * Carries no payload; only cmd and what are set.
    	 */
    	SHOWRIGHTOK,
    	/**
    	 * 是否显示返回按钮
    	 */
    	ISSHOWBACK,
    	/**
    	 * 显示二维码扫描
    	 */
    	SHOWQRCAMERA,
    	/**
    	 * strings holds six values in order: name, body, price, pay code, success URL and sign
    	 * info.
    	 */
    	PAY,
    	/**
    	 *使用微信支付
    	 */
    	PAYWITHWECHAT,
    	/**
    	 * 定位
    	 */
    	LOCATE,
        /**
         * 显示键盘
         */
        SHOWKEYBOARD,
        /**
         * 关闭键盘
         */
    	CLOSEKEYBOARD,
    	/**
    	 * 复制
    	 */
    	COPY
    	
    }

}
