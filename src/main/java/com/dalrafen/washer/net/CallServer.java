/*
 * Sends HTTP or HTTPS requests described by a RequestParam and returns the reply as bytes, a UTF-8
 * string or a decoded bitmap, all three through requestByteArray. sendRequest opens and configures
 * the connection and writes any body, either as a URL-encoded form or as a multipart body built by
 * buildParams and createFileInfo around one boundary per instance. requestByteArray then reads the
 * status and the possibly gzipped body and closes everything. getUrlFileName works on its own to
 * derive a local file name from a download's headers or URL.
 */
package com.dalrafen.washer.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.task.async.ResponseResult;
import com.dalrafen.washer.util.DateUtil;
import com.dalrafen.washer.util.NetUtil;
import com.dalrafen.washer.util.OSUtil;
import com.dalrafen.washer.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class CallServer {
	/** 分割符边界值 */
	private final String BOUNDARY = getBoundry();
	private final String MP_BOUNDARY = "--" +BOUNDARY;
	private final String END_MP_BOUNDARY = "--"+BOUNDARY+"--";
	private static CallServer instance;
	
	/**
	 * Creates the shared instance on first call, so every caller of getInstance uses one boundary.
	 */
	public static CallServer getInstance() {
		if (instance == null) {
			instance = new CallServer();
		}
		return instance;
	}

	/**
	 * The body is decoded only when the byte request succeeded; otherwise string stays unset and
	 * the flags tell why.
	 */
	public ResponseResult requestString(RequestParam requestParam) {
		ResponseResult requestResult = requestByteArray(requestParam);
		if (requestResult.isSucceed) {
			try {
				requestResult.string = new String(requestResult.httpData,"UTF-8");
				if(Log.debug){
					Log.i("响应结果: "+requestResult.string);
					Log.i("Reqeust Finish----------------------------------------------------------\n");
				}
			} catch (Exception e) {
				if(Log.debug){
					e.printStackTrace();
				}
			}

		}
		return requestResult;
	}
	
	public ResponseResult requestBitmap(RequestParam requestParam) {
		ResponseResult requestResult = requestByteArray(requestParam);
		if (requestResult.isSucceed) {  
			// decodeByteArray returns null for bytes that are not an image, so isSucceed can be
			// true while httpBitmap is null.
			requestResult.httpBitmap = BitmapFactory.decodeByteArray(requestResult.httpData, 0, requestResult.httpData.length);
		}
		return requestResult;
	}
	
	public ResponseResult requestByteArray(RequestParam requestParam) {
		boolean validURL = URLUtil.isValidUrl(requestParam.getUrl());
		boolean hasNet = NetUtil.isNetworkAvailable();			

		ResponseResult requestResult = new ResponseResult();
		requestResult.isValidNet = hasNet;
		requestResult.isValidUrl = validURL;

		// Without network or with a malformed URL no connection is tried, and the two flags let
		// the caller tell this apart from a server failure, where both are true and isSucceed is
		// false.
		if (!hasNet || !validURL) {
			return requestResult;
		}

		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		// This property is process-wide and applies to every later HttpURLConnection.
		System.setProperty("http.keepAlive", "true");
		conn = sendRequest(requestParam);
		try {
			if (conn != null) {
				int responseCode = conn.getResponseCode();
				Log.i("响应码："+responseCode);

				// 200, 201 and 304 count as success, and a 304 has no body, so httpData ends up
				// empty; any other code leaves isSucceed false.
				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_CREATED
						|| responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					is = conn.getInputStream();
					String contentEncode = conn.getHeaderField("Content-Encoding");
					// The server may gzip the body because sendRequest advertises gzip in
					// Accept-Encoding.
					if(!TextUtils.isEmpty(contentEncode) && contentEncode.toLowerCase(Locale.getDefault()).contains("gzip")){
						is = new GZIPInputStream(is);
					}
					byte[] data = new byte[1024];
					int length = -1;

					baos = new ByteArrayOutputStream();
					while ((length = is.read(data)) != -1) {
						baos.write(data, 0, length);
					}
					requestResult.httpData = baos.toByteArray();
					requestResult.isSucceed = true;
				} else {
					Log.i("Reqeust Finish----------------------------------------------------------\n");
				}
			}
		} catch (IOException e) {
			if (Log.debug) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (Log.debug) {
				e.printStackTrace();
			}
		} catch (Error error) { 
			System.gc();
			if(Log.debug){
				error.printStackTrace();
			}
		} finally {
			try {
				if(baos != null){
					baos.flush();
					baos.close();
				}
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return requestResult;
	}

	/**
	 * Synchronized on the instance, so requests from several threads are sent one at a time, while
	 * responses are read later in requestByteArray outside the lock. After an exception the
	 * connection is returned as far as it got, or null if it was never opened.
	 */
	private synchronized HttpURLConnection sendRequest(RequestParam requestParam) {
		HttpURLConnection conn = null;
		String strUrl = requestParam.getUrl();
		OutputStream os = null;
		try {
			if (requestParam.getRequestMethod() == RequestParam.RequestMethod.GET && requestParam.hasParam()) {
				strUrl += "?" + requestParam.buildParam();
			}else if (requestParam.getRequestMethod() == RequestParam.RequestMethod.POST && requestParam.getPostData() !=null && requestParam.hasParam()) {
				strUrl += "?" + requestParam.buildParam();
			}
			Log.i("请求地址："+strUrl);

			URL url = new URL(strUrl);
			if(strUrl.startsWith("https:")){
				conn = (HttpsURLConnection) url.openConnection();
				HttpsSupport.init((HttpsURLConnection) conn);
			}else{
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setRequestMethod(requestParam.getRequestMethod().toString());
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("User-Agent", OSUtil.getUserAgent());
			// Caller headers are set after the defaults, so one with the same name replaces the
			// default.
			Set<String> headKeys = requestParam.getHeadKeys();
			for (String headKey : headKeys) {
				conn.setRequestProperty(headKey, requestParam.getHead(headKey));
			}

			switch (requestParam.getRequestMethod()) {
				case GET:{
					conn.setDoOutput(false);
					conn.connect();
				}
				break;
				// Every method other than GET sends a body, multipart when there is binary data,
				// else a form holding the post data's string form or the built params. Closing the
				// stream in finally completes the body before the response code is requested.
				default:{
					if (requestParam.hasBinaryData()) {
						conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
						conn.setDoOutput(true);
						os = conn.getOutputStream();
						buildParams(os,requestParam);
					} else {
						conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
						conn.setDoOutput(true);
						os = conn.getOutputStream();
						StringBuilder postParam = new StringBuilder();
						Object postObj = requestParam.getPostData();
						if(postObj == null){
							postParam = requestParam.buildParam();
						}else{
							postParam.append(postObj);
						}
						Log.i("POST数据 ："+postParam);
						os.write(postParam.toString().getBytes("UTF-8"));
					}
				}
				break;
			}

		}catch (Exception e) {
			if(Log.debug){
				e.printStackTrace();
			}
		}finally{
			try{
				if(os != null){
					os.flush();
					os.close();
				}
			}catch(Exception e){
				if(Log.debug){
					e.printStackTrace();
				}
			}
		}
		return conn;
	}

	/**
	 * Text fields are written first and only when there is no post data; then Bitmap, File and
	 * ByteArrayOutputStream values follow as file parts, and values of other types are skipped.
	 * Each part ends with CRLF, and the body ends with CRLF, the closing boundary and CRLF.
	 */
	private void buildParams(OutputStream os,RequestParam params) {
		try {
			Set<String> keys = params.getKeys();
			if(params.getPostData() == null){
				for (String key : keys) {
					Object value = params.getParam(key);
					if (value instanceof String) {
						StringBuilder sb = new StringBuilder(100);
						sb.setLength(0);
						sb.append(MP_BOUNDARY).append("\r\n");
						sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n");
						sb.append(params.getParam(key)).append("\r\n");
						os.write(sb.toString().getBytes());
					} 
				}
			}

			for (String key : keys) {
				Object value = params.getParam(key);
				if(value instanceof Bitmap){
					os.write(createFileInfo(key,params.getFileName(key)).getBytes());
					Bitmap bmp = (Bitmap) value;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality 100 has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] bytes = stream.toByteArray();
					os.write(bytes);
					os.write("\r\n".getBytes());
					stream.flush();
					stream.close();
					continue;
				}
				if(value instanceof File){
					File tempFile = (File) value;
					os.write(createFileInfo(key,params.getFileName(key)).getBytes());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The whole file is buffered in memory before it is written.
					InputStream isForUpFile = new FileInputStream(tempFile);
					byte[] upBuffer = new byte[1024];
					int tempLen = -1;
					while ((tempLen = isForUpFile.read(upBuffer)) != -1) {
						stream.write(upBuffer, 0, tempLen);
					}
					isForUpFile.close();
					os.write(stream.toByteArray());
					os.write("\r\n".getBytes());
					stream.flush();
					stream.close();
					continue;
				}
				if(value instanceof ByteArrayOutputStream){
					os.write(createFileInfo(key,params.getFileName(key)).getBytes());
					ByteArrayOutputStream stream = (ByteArrayOutputStream) value;
					os.write(stream.toByteArray());
					os.write("\r\n".getBytes());
					stream.flush();
					stream.close();
				}
			}
			os.write(("\r\n" + END_MP_BOUNDARY +"\r\n").getBytes());
		} catch (Exception e) {
			if(Log.debug){
				e.printStackTrace();
			}
		}
	}

	/**
	 * For key avatar and file name a.png this gives the boundary line, Content-Disposition:
	 * form-data; name="avatar"; filename="a.png", the octet-stream type line and a blank line,
	 * after which the raw bytes follow.
	 */
	private String createFileInfo(String key,String fileName) {
		StringBuilder sb = new StringBuilder();
		sb.append(MP_BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"; filename=\"" + fileName + "\"\r\n");
		sb.append("Content-Type: application/octet-stream; charset=UTF-8\r\n\r\n");
		return sb.toString();
	}
	/**
	 * Reading the header fields sends the request, and only the result's string field is set. Any
	 * header value containing filename supplies the name and extension, and the first header that
	 * has one ends the search.
	 */
	public ResponseResult getUrlFileName(RequestParam requestParam){
		ResponseResult requestResult = new ResponseResult();
		String url = requestParam.getUrl();

		String fileName = "";
		String newExtension = null;
		try {
			boolean isok=false;
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.setRequestProperty("User-Agent", OSUtil.getUserAgent());
			Map<String, List<String>> headFiles = conn.getHeaderFields();
			if (headFiles != null) {
				Set<String> key = headFiles.keySet();
				for (String skey: key) {
					List<String> values = headFiles.get(skey);
					for (String value: values) {
						String result = new String(value.getBytes("UTF-8"), "UTF-8");
						int location = result.indexOf("filename");
						if(location >=0){
							// For example, attachment; filename="a.b.pdf" gives a.b.pdf once the
							// text up to '=' and the quotes are dropped, and any folders before the
							// last separator. The extension is taken after the last dot, so it is "pdf".
							result = result.substring(location + "filename".length());
							fileName = result.substring(result.indexOf("=") + 1).replace("\"", "");
							fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
							isok = true;
							newExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
							Log.i("获得的扩展名："+newExtension);
						}
					}
					if (isok) break;
				}
			}
			if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
		} catch (Exception e) {
			if(Log.debug){
				e.printStackTrace();	
			}
		}

		Log.i("URL头中获得的文件名："+fileName);
		if(TextUtils.isEmpty(fileName)){
			fileName = url.substring(url.lastIndexOf("/") + 1);
			Log.i("/之后的文件名："+fileName);
		}
		if(fileName.contains(".")){
			fileName = fileName.substring(0,fileName.lastIndexOf("."));
		}else{
			// A name with no dot, such as the empty segment of a URL ending in /, is replaced by a
			// yyyyMMdd_HHmmssSSS timestamp.
			fileName = DateUtil.getNowDateTime("yyyyMMdd_HHmmssSSS");
		}
		Log.i(".之前的文件名："+fileName);
		// The .test suffix lets the validity check see a full file name; an unreadable or invalid
		// base falls back to the timestamp.
		if(StringUtil.isMessyCode(fileName) || !StringUtil.isValidFileName(fileName + ".test")){
			fileName = DateUtil.getNowDateTime("yyyyMMdd_HHmmssSSS");
			Log.i("验证合法后文件名："+fileName);
		}
		if(TextUtils.isEmpty(newExtension)){
			newExtension = MimeTypeMap.getFileExtensionFromUrl(url);
			Log.i("没有扩展名，根据URL获得扩展名："+(newExtension));
		}
		if(!TextUtils.isEmpty(newExtension)){
			fileName = fileName + "." + newExtension;
		}
		Log.i("完整的文件名："+fileName);
		requestResult.string = fileName;
		return requestResult;
	}

	/**
	 * 获取分割边界值
	 * 
	 * @return 分隔符边界值
	 */
	private String getBoundry() {
		StringBuffer sb = new StringBuffer();
		// Builds 11 characters from the clock plus 1 to 11; consecutive values cycle through the
		// three remainders mod 3, mixing digits 0 to 8, uppercase and lowercase letters.
		for (int t = 1; t < 12; t++) {
			long time = System.currentTimeMillis() + t;
			if (time % 3 == 0) {
				sb.append((char) time % 9);
			} else if (time % 3 == 1) {
				sb.append((char) (65 + time % 26));
			} else {
				sb.append((char) (97 + time % 26));
			}
		}
		return sb.toString();
	}
	/**
	 * Applies to both the connect and read timeouts, in milliseconds.
	 */
	private final int TIME_OUT= 10000;   /*超过10秒*/
}
