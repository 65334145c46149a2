/*
 * Callbacks for one download, each tagged with the caller's what id: eight error or cancel
 * outcomes, then start with a Canceler, progress, and finish with the saved file.
 */
package com.dalrafen.washer.net;

import com.dalrafen.washer.net.Downloader.Canceler;

import java.io.File;

public interface DownloadListener {
	void onParamError(int what);
	void onNetError(int what);
	void onUrlError(int what);
	void onServerError(int what);
	void onSdCardError(int what);
	void onFileUnAllError(int what);
	void onAppError(int what);
	void onUserCancel(int what);
	void onStart(int what,Canceler cancel);
	void onProgress(int what,int progress);
	void onFinish(int what,File saveFile);
}
