/*
 * Holds the result of an owner login: an update flag, a type, a token with its expiry and a set of
 * host, port, client id, user, password and topic values. Each field carries a fastjson @JSONField
 * annotation naming the snake_case JSON key it is bound to. Because of this, renaming a Java field
 * leaves the JSON key unchanged, while editing an annotation changes which key is read and
 * written. The no-arg constructor lets the object be created empty and filled through its setters.
 */
package com.dalrafen.washer.serializable.serverapi;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class OwerLoginInfo implements Serializable{
    @JSONField(name = "is_need_update")
    private String isNeedUpdate;
    @JSONField(name = "type")
    private String type;
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "expire_in")
    private int expireTime;
    @JSONField(name = "mosquitto_host")
    private String host;
    @JSONField(name = "mosquitto_port")
    private String port;
    @JSONField(name = "mosquitto_client_id")
    private String clientid;
    @JSONField(name = "mosquitto_sub_user")
    private String subuser;
    @JSONField(name = "mosquitto_sub_pwd")
    private String subpwd;
    @JSONField(name = "mosquitto_topic")
    private String topic;

    public OwerLoginInfo() {
        super();
    }

    /**
     * Arguments are taken in field order. Only the fourth, expireTime, is an int, so string
     * arguments placed in the wrong positions still compile.
     */
    public OwerLoginInfo(String isNeedUpdate, String type, String token, int expireTime, String host, String port, String clientid, String subuser, String subpwd, String topic) {
        this.isNeedUpdate = isNeedUpdate;
        this.type = type;
        this.token = token;
        this.expireTime = expireTime;
        this.host = host;
        this.port = port;
        this.clientid = clientid;
        this.subuser = subuser;
        this.subpwd = subpwd;
        this.topic = topic;
    }

    public String getIsNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(String isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getSubuser() {
        return subuser;
    }

    public void setSubuser(String subuser) {
        this.subuser = subuser;
    }

    public String getSubpwd() {
        return subpwd;
    }

    public void setSubpwd(String subpwd) {
        this.subpwd = subpwd;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
