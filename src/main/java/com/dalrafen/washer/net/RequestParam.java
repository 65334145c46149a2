/*
 * Collects everything needed to issue one HTTP request: the URL, GET or POST, headers, an optional
 * post body and named parameters. Text values are stored as strings, while Bitmap, File and
 * ByteArrayOutputStream values are stored as objects, with a file name kept under the same key in
 * a parallel map. A sender can call hasBinaryData to pick a body format. It can then walk getKeys,
 * getParam and getFileName, or use buildParam for the URL-encoded text pairs. Every map is a
 * LinkedHashMap, so parameters and headers come out in the order they were first added.
 */
package com.dalrafen.washer.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalrafen.washer.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Set;

public class RequestParam implements Serializable {
	private static final long serialVersionUID = 1L;
	
    public enum RequestMethod {
        GET, POST
    }
	
	private String url;
	private RequestMethod requestMethod;
	private Object postData;
	/**
	 * Values are either Strings or one of the three binary types. Re-adding a key replaces its
	 * value but keeps its original position in the iteration order.
	 */
	private LinkedHashMap<String, Object> paramSets = new LinkedHashMap<String, Object>();
	/**
	 * Holds entries only for keys added through the binary overloads, keyed the same as paramSets.
	 */
	private LinkedHashMap<String, String> fileNames = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> heads = new LinkedHashMap<String, String>();
	DownloadListener packageListener = null;
	public Integer whatDownload = null;
	public String saveDir = null;
	public String fileName = null;
	public boolean isRange = false;
	public DownloadListener publicListener=null;

	public RequestParam(String url, RequestMethod requestMethod) {
		this.url = url;
		this.requestMethod = requestMethod;
	}

	public String getUrl() {
		return url;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public void addHeader(String name, String value) {
		heads.put(name, value);
	}
	
	public void setPostData(Object obj){
		postData=obj;
	}
	
	Object getPostData(){
		return postData;
	}

	/**
	 * A null value goes through String.valueOf and is stored as the text "null", so it is sent
	 * rather than skipped.
	 */
	public void add(String key, CharSequence value) {
		paramSets.put(key, String.valueOf(value));
	}

	public void add(String key, int value) {
		paramSets.put(key, String.valueOf(value));
	}

	public void add(String key, long value) {
		paramSets.put(key, String.valueOf(value));
	}

	/**
	 * When no file name is given, the current time in yyyyMMdd_HHmmssSSS form is used, so two such
	 * adds within the same millisecond get the same name.
	 */
	public void add(String key, Bitmap value, String fileName) {
		paramSets.put(key, value);
		String validFileName = (TextUtils.isEmpty(fileName)) ? DateUtil.getNowDateTime("yyyyMMdd_HHmmssSSS") : fileName;
		fileNames.put(key, validFileName);
	}

	public void add(String key, File file, String fileName) {
		paramSets.put(key, file);
		String validFileName = (TextUtils.isEmpty(fileName)) ? DateUtil.getNowDateTime("yyyyMMdd_HHmmssSSS") : fileName;
		fileNames.put(key, validFileName);
	}

	public void add(String key, ByteArrayOutputStream value, String fileName) {
		paramSets.put(key, value);
		String validFileName = (TextUtils.isEmpty(fileName)) ? DateUtil.getNowDateTime("yyyyMMdd_HHmmssSSS") : fileName;
		fileNames.put(key, validFileName);
	}

	/**
	 * Stops at the first binary value. An empty parameter map gives false.
	 */
	boolean hasBinaryData() {
		boolean result=false;
        Set<String> keys=paramSets.keySet();
		for(String key:keys){
			Object value = paramSets.get(key);
			if(value instanceof  File||value instanceof Bitmap||value instanceof ByteArrayOutputStream){
				result=true;
				break;
			}
		}
		return result;
	}

	String getFileName(String key) {
		return fileNames.get(key);
	}

	boolean hasParam() {
		return paramSets.size() > 0;
	}
	
	Object getParam(String key){
		return paramSets.get(key);
	}
	
	Set<String> getKeys(){
		return paramSets.keySet();
	}
	
	/**
	 * Produces key=value pairs joined by "&", each side UTF-8 URL-encoded, and skips binary values
	 * and empty strings. For example, add("q","a b") then add("n",5) gives "q=a+b&n=5".
	 */
	public StringBuilder buildParam() {
		StringBuilder paramSet = new StringBuilder();
		// Only flipped when a pair is actually written, so skipped entries never cause a leading
		// or doubled "&".
		boolean first = true;
        Set<String> keys=paramSets.keySet();
		for (String key:keys) {
			Object object = paramSets.get(key);
            String value="";
			if(object instanceof String || object instanceof Long || object instanceof Integer){
				value=String.valueOf(object);
			}else {
				continue;
			}
			if(!TextUtils.isEmpty(value)){
				if (first) {
					first = false;
				} else {
					paramSet.append("&");
				}
                try {
                    // UTF-8 is a charset every Java platform must support, so the empty catch is
                    // not expected to run.
                    paramSet.append(URLEncoder.encode(key, "UTF-8")+"=" + URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
		}
		return paramSet;
	}

	Set<String> getHeadKeys() {
		return heads.keySet();
	}

	String getHead(String key) {
		return heads.get(key);
	}

}
