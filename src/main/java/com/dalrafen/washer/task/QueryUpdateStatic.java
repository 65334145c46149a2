/*
 * Asks the server for its current update descriptor, an MD5 value and a download URL, and passes
 * both to a QueryMd5 callback. getNewStaticMd5 stores the callback on the singleton and sends the
 * login token; the shared listener parses the reply. Status "0" with an object under "data" yields
 * onSucceed. A non-zero status, any parse problem or a failed request yields onFailed. Only the
 * latest callback is kept.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;

import org.json.JSONObject;

public class QueryUpdateStatic {
    /**
     * Request code that the response listener checks before handling a reply.
     */
    private static final int UPDATA_STATIC_TASK = 19;

    private  static QueryUpdateStatic mQueryUpdateStatic;

    private QueryUpdateStatic(){

    }

    public static QueryUpdateStatic getInstace(){
        if (mQueryUpdateStatic == null) {
            mQueryUpdateStatic = new QueryUpdateStatic();
        }
        return mQueryUpdateStatic;
    }

    /**
     * Overwritten on every call, so the reply is delivered to the most recent caller.
     */
    private QueryMd5 mQueryMd5;

    public void getNewStaticMd5(QueryMd5 mQueryMd5){
        this.mQueryMd5 = mQueryMd5;
        RequestParam requestParam = new RequestParam("https://washer-api.example/api/query_update",RequestParam.RequestMethod.GET);
        requestParam.add("token", AppConfig.getInstance().getLoginTokenOwer());
        LongTimeTaskControl.getInstance().requestNetString(onResponseListener,UPDATA_STATIC_TASK,requestParam);

    }

    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(int what, ResponseResult responseResult) {
            if(what == UPDATA_STATIC_TASK){
                if(responseResult.isSucceed){
                    //在这里做数据解析
                    JSONObject status = null;
                    // Parse errors and missing keys are logged and reach onFailed.
                    try {
                        status = new JSONObject(responseResult.string);
                        // org.json's getString also turns a numeric 0 into "0", so the status
                        // matches whether the server sends it as text or as a number.
                        if("0".equals(status.getString("status"))){
                            // Because the catch below takes any Exception, a "data" value that is
                            // not an object also ends in onFailed rather than escaping.
                            JSONObject content = (JSONObject) status.get("data");
                            String MD5 = content.getString("md5");
                            String PATHURL = content.getString("url");
                            Log.d("pcg      MD5:"+MD5+"   PATHURL:"+PATHURL+"=======>");
                            mQueryMd5.onSucceed(MD5,PATHURL);
                        }else{
                            mQueryMd5.onFailed(status.getString("error"));
                        }
                    }catch (Exception e){
                        Log.d("pcg    静态文件MD5解析错误！");
                        mQueryMd5.onFailed("获取数据有误");
                    }
                }else {
                    mQueryMd5.onFailed(responseResult.getErrorInfo().toString());
                }
            }
        }

        @Override
        public void onCancel(int flag) {

        }
    };

    /**
     * onSucceed receives the two strings exactly as the server sent them.
     */
    public interface QueryMd5{
        void onSucceed(String MD5,String PATHURL);
        void onFailed(String errorInfo);
    }
}
