/*
 * Carries one download event, its kind, what id and optional payload, across threads through
 * publishProgress.
 */
package com.dalrafen.washer.net;

import com.dalrafen.washer.net.Downloader.Canceler;

import java.io.File;

/** 下载状态 */
class DownloadState{
	StateType state;
	int progress;
	File saveFile;
	int what;
	Canceler canceler;
	enum StateType{
		ParamError,NetError,UrlError,SdcardError,FileUnAllError, ServerError,
		AppError,UserCancel,Start,Finish,Progress;
	}
}
