/*
 * Asks the server to refresh the login token and returns the new lifetime, the "expire_in" value
 * under "data", to an onGetUpdateTokenTask callback. GetUpdateTokenTask keeps the callback on the
 * singleton and sends the current token; the listener parses the reply. Status "0" gives
 * onSucceed, and anything else, including parse errors and failed requests, gives onFailed.
 * UpdateTokenThread drives this call in a loop.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;

import org.json.JSONObject;

public class UpdataTokenTask {
    private static UpdataTokenTask instance;
    private onGetUpdateTokenTask gToken;
    /**
     * Request code that the listener checks before handling a reply.
     */
    private static final int UPDATA_TOKEN_TASK = 20;

    private UpdataTokenTask(){

    }

    public static UpdataTokenTask getInstance(){
        if (instance == null) {
            instance = new UpdataTokenTask();
        }
        return instance;
    }

    public void GetUpdateTokenTask(onGetUpdateTokenTask gToken){
        // Only one callback is held at a time, so a newer call redirects any reply still pending.
        this.gToken = gToken;
        RequestParam requestParam = new RequestParam("https://washer-api.example/api/update_token", RequestParam.RequestMethod.GET);
        requestParam.add("token", AppConfig.getInstance().getLoginTokenOwer());
        LongTimeTaskControl.getInstance().requestNetString(onResponseListener,UPDATA_TOKEN_TASK,requestParam);
    }

    public interface onGetUpdateTokenTask{
        void onSucceed(String urlInfo);
        void onFailed(String errorInfo);
    }

    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(int what, ResponseResult responseResult) {
            if (what == UPDATA_TOKEN_TASK) {
                if(responseResult.isSucceed){
                    //token数据解析
                    try{
                        // Parse errors and missing keys reach onFailed.
                        JSONObject jsonObject =new JSONObject(responseResult.string);
                        if ("0".equals(jsonObject.getString("status"))){
                            JSONObject urlJson = jsonObject.getJSONObject("data");
                            Log.d("pcg SERVER_DATA 服务器token数据==="+jsonObject.getString("data"));
                            // expire_in is read with getString, so a numeric value arrives as its
                            // decimal text, for example "7200", and the caller parses it.
                            String urlInfo = urlJson.getString("expire_in");
                            gToken.onSucceed(urlInfo);
                        }else{
                            gToken.onFailed(jsonObject.getString("error"));
                        }
                    }catch (Exception e){
                        gToken.onFailed("获取数据有误");
                    }
                }else{
                    // A transport failure passes the response's error info on as a string.
                    gToken.onFailed(responseResult.getErrorInfo().toString());
                }
            }
        }

        @Override
        public void onCancel(int flag) {

        }
    };
}
