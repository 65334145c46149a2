/*
 * Downloads a URL to a local file and reports the outcome, either as a simple static boolean
 * download or as an instance download that drives a DownloadListener through start, progress,
 * finish and error callbacks. The instance path writes into a "_temp" sibling file and renames it
 * to the target name only after the byte count checks out. With isRange set, the temp file is kept
 * and a later call resumes from its current length. The volatile isCancle flag is shared between
 * the download loop and the Canceler handed out in onStart, so cancelling from another thread
 * stops the transfer.
 */
package com.dalrafen.washer.net;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.util.FileUtil;
import com.dalrafen.washer.util.NetUtil;
import com.dalrafen.washer.util.OSUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * 文件下载请求
 */
public class Downloader {
	private static final int TIME_OUT = 10000;

	/**
	 * Starts false and is set only through cancelDownload; this code never clears it.
	 */
	private volatile boolean isCancle = false;

	public interface Canceler {
		public void execute();
	}

	/**
	 * Passed to the listener in onStart; calling execute makes the read loop stop after its
	 * current chunk.
	 */
	private Canceler cancelDownload = new Canceler() {
		public void execute() {
			isCancle = true;
		}
	};
	
	/**
	 * If the file already exists and delete is false, returns true with no network access. Any
	 * response other than 200 returns false and writes nothing.
	 */
	public static boolean download(String url,boolean delete,String filePath) {
		try {
			File saveFile = new File(filePath);
			if (saveFile.exists()) {
				if(delete){
				saveFile.delete();}
				else{
					return true;
				}
			}
			Log.i("下载地址：" + url);
			URL urlTempUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlTempUrl
					.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				byte[] getData = new byte[1024];
				@SuppressWarnings("resource")
				OutputStream output = new FileOutputStream(saveFile);
				int readsize = 0;
				while ((readsize = inputStream.read(getData)) != -1) {
					output.write(getData, 0, readsize);
				}
				output.close();
				inputStream.close();
				return true;
			}
		} catch (Exception e) {
			if (Log.debug) {
				e.printStackTrace();
			}
			// Any file here is what this call had written before it failed.
			new File(filePath).delete();
			return false;
		}
		return false;
	}

	/**
	 * When packageListener is null, every callback goes to publicListener instead.
	 */
	void downloadFile(RequestParam requestParam) {
		DownloadListener dl = requestParam.packageListener;
		if (dl == null) {
			dl = requestParam.publicListener;
		}
		if (!NetUtil.isNetworkAvailable()) {
			dl.onNetError(requestParam.whatDownload);
			return;
		}
		if (!URLUtil.isValidUrl(requestParam.getUrl())) {
			dl.onUrlError(requestParam.whatDownload);
			return;
		} else {
			File lastFile = null, downloadFile = null;
			HttpURLConnection conn = null;
			InputStream in = null;
			long length = 0, initSize = 0;
			try {
				File fileDir = new File(requestParam.saveDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				lastFile = new File(fileDir, requestParam.fileName);
				if (lastFile.exists()) {
					lastFile.delete();
				}
				Log.i("保存位置：" + lastFile.getAbsolutePath());
				downloadFile = new File(requestParam.saveDir,
						requestParam.fileName + "_temp");

				// For a ranged request the bytes already in the temp file are kept, and their
				// count becomes the resume offset sent in the RANGE header.
				if (downloadFile.exists()) {
					if (requestParam.isRange) {
						initSize = downloadFile.length();
					} else {
						downloadFile.delete();
						downloadFile.createNewFile();
					}
				} else {
					downloadFile.createNewFile();
				}

				String tempUrl = requestParam.getUrl();
				// Query parameters are appended to the URL only for GET requests.
				if (requestParam.getRequestMethod() == RequestParam.RequestMethod.GET) {
					if (requestParam.hasParam()) {
						tempUrl += "?" + requestParam.buildParam();
					}
				}

				Log.i("下载地址：" + tempUrl);

				URL urlTempUrl = new URL(tempUrl);
				if (requestParam.getUrl().startsWith("https:")) {
					HttpsURLConnection connHttps = (HttpsURLConnection) urlTempUrl
							.openConnection();
					HttpsSupport.init(connHttps);
					connHttps.setRequestMethod(requestParam.getRequestMethod()
							.toString());
					conn = connHttps;
				} else {
					conn = (HttpURLConnection) urlTempUrl.openConnection();
					conn.setRequestMethod(requestParam.getRequestMethod()
							.toString());
				}

				conn.setDoInput(true);
				conn.setUseCaches(false);

				conn.setConnectTimeout(TIME_OUT);
				conn.setReadTimeout(TIME_OUT);
				conn.addRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("User-Agent", OSUtil.getUserAgent());
				if (requestParam.isRange) {
					conn.setRequestProperty("RANGE", "bytes=" + initSize + "-");// 设置获取实体数据的范围
				}

				for (String key : requestParam.getHeadKeys()) {
					conn.setRequestProperty(key, requestParam.getHead(key));
				}

				// If cancelled before connecting, responseCode stays 0, no branch below matches
				// 206 or 200, and the isCancle branch reports onUserCancel.
				int responseCode = 0;
				if (!isCancle) {
					responseCode = conn.getResponseCode();// 获得服务器的响应码
				}
				long startPosition = 0;
				// The total size is the text after the slash in Content-Range, so "bytes
				// 100-999/1000" gives 1000. A non-numeric total throws NumberFormatException and
				// ends in onAppError.
				if (responseCode == HttpURLConnection.HTTP_PARTIAL
						&& requestParam.isRange) {
					startPosition = initSize;
					String contentRange = conn.getHeaderField("Content-Range");
					if (!TextUtils.isEmpty(contentRange)) {
						String s = contentRange.substring(contentRange
								.indexOf('/') + 1);
						length = Long.parseLong(s);
					}
				} else if (responseCode == HttpURLConnection.HTTP_OK) {// 服务器返回的响应码
					String contentLenght = conn.getHeaderField("Content-Length");

					Log.i("contentLenght：" + contentLenght);

					if (!TextUtils.isEmpty(contentLenght)) {
						length = Long.parseLong(contentLenght);
					}

				} else if (isCancle) {
					dl.onUserCancel(requestParam.whatDownload);
					return;
				} else {
					dl.onServerError(requestParam.whatDownload);
					return;
				}

				// Gives onSdCardError when the size FileUtil reports for the save directory is
				// below the expected length.
				if (FileUtil.getDirSize(requestParam.saveDir) < length) {
					dl.onSdCardError(requestParam.whatDownload);
					return;
				}

				dl.onStart(requestParam.whatDownload, cancelDownload);

				in = conn.getInputStream();// 获取数据输入流

				// 判断是否压缩，动态解压
				String contentEncode = conn
						.getHeaderField("Content-Encoding");
				if (TextUtils.isEmpty(contentEncode))
					contentEncode = conn.getContentEncoding();

				if (!TextUtils.isEmpty(contentEncode)
						&& contentEncode.toLowerCase(Locale.getDefault())
								.indexOf("gzip") > -1) {
					in = new GZIPInputStream(in);
				}

				// Opened in "rw" mode and positioned at startPosition so resumed bytes follow the
				// ones already on disk.
				RandomAccessFile tmpAccessFile = new RandomAccessFile(
						downloadFile, "rw");
				tmpAccessFile.seek(startPosition);

				byte[] bufferByte = new byte[1024];
				int readTemp = -1;
				long pos = startPosition;
				int percent = 0, lastPercent = 0;
				// The read happens before the cancel check, so a chunk read just after cancelling
				// is dropped unwritten.
				while ((readTemp = in.read(bufferByte)) != -1 && !isCancle) {
					tmpAccessFile.write(bufferByte, 0, readTemp);
					pos += readTemp;
					// With no length header, length stays 0 and no progress is reported.
					if (length != 0) {
						percent = (int) (pos * 100 / length);
						// Only percentages divisible by 2 or 3 are reported, each once. For
						// example, 50 is reported but 25 is skipped.
						if (!(percent % 2 == 0 || percent % 3 == 0))
							continue;
						if (lastPercent == percent)
							continue;
						lastPercent = percent;
						dl.onProgress(requestParam.whatDownload, lastPercent);
					}
				}

				tmpAccessFile.close();

				if (isCancle) {
					dl.onUserCancel(requestParam.whatDownload);
					return;
				}

				if (!NetUtil.isNetworkAvailable()) {
					dl.onNetError(requestParam.whatDownload);
					return;
				}

				// Skipped when length is 0. A short file is deleted even in range mode, so the
				// next attempt starts over.
				if (downloadFile.length() < length) {
					downloadFile.delete();
					dl.onFileUnAllError(requestParam.whatDownload);
					return;
				}

				// The temp file is renamed rather than copied; a failed rename counts as a storage
				// error.
				if (!downloadFile.renameTo(lastFile)) {
					dl.onSdCardError(requestParam.whatDownload);
					return;
				}

				dl.onFinish(requestParam.whatDownload, lastFile);
			} catch (SocketTimeoutException e) {
				dl.onServerError(requestParam.whatDownload);
			} catch (NumberFormatException e) {
				if (Log.debug) {
					e.printStackTrace();
				}
				dl.onAppError(requestParam.whatDownload);
			} catch (MalformedURLException e) {
				if (Log.debug) {
					e.printStackTrace();
				}
				dl.onAppError(requestParam.whatDownload);
			} catch (ProtocolException e) {
				if (Log.debug) {
					e.printStackTrace();
				}
				dl.onAppError(requestParam.whatDownload);
			} catch (FileNotFoundException e) {
				if (Log.debug) {
					e.printStackTrace();
				}
				dl.onSdCardError(requestParam.whatDownload);
			} catch (IOException e) {
				if (Log.debug) {
					e.printStackTrace();
				}
				dl.onAppError(requestParam.whatDownload);
			} finally {
				// Non-ranged temp files are deleted on every exit path. After a successful rename
				// the temp file no longer exists, so the finished file is kept.
				if (!requestParam.isRange && downloadFile != null
						&& downloadFile.exists()) {
					downloadFile.delete();
				}

				if (in != null) {
					try {
						in.close();// 关闭数据输入流
					} catch (IOException e) {
					}
				}

				if (conn != null)
					conn.disconnect();
			}

		}
	}

}
