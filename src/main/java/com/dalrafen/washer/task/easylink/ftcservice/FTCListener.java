/*
 * Callback contract delivering a TCP socket with its result string, plus an int through
 * isSmallMTU.
 */
package com.dalrafen.washer.task.easylink.ftcservice;

import java.net.Socket;

/**
 * 用来获取 TCP socket 连接的数据
 * 
 */
public interface FTCListener {
	public void onFTCfinished(Socket s, String result);
	public void isSmallMTU(int connect);
	
}
