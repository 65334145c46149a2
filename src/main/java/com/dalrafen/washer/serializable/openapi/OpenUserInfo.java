/*
 * Plain serializable holder for a user's open id, token, head image URL, name and sex code, with
 * getters, setters and an all-fields constructor. It has no logic of its own.
 */
package com.dalrafen.washer.serializable.openapi;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing the
 * fields can stop previously serialized instances from loading.
 */
public class OpenUserInfo implements Serializable{
    private String userOpenId;
    private String userOpenToken;
    private String userOpenHeadUrl;
    private String userOpenName;
    /**
     * Left at 0 when the no-arg constructor is used and the setter is never called.
     */
    private int userOpenSex;

    public OpenUserInfo() {
        super();
    }

    public OpenUserInfo(String userOpenId, String userOpenToken, String userOpenHeadUrl, String userOpenName, int userOpenSex) {
        this.userOpenId = userOpenId;
        this.userOpenToken = userOpenToken;
        this.userOpenHeadUrl = userOpenHeadUrl;
        this.userOpenName = userOpenName;
        this.userOpenSex = userOpenSex;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getUserOpenToken() {
        return userOpenToken;
    }

    public void setUserOpenToken(String userOpenToken) {
        this.userOpenToken = userOpenToken;
    }

    public String getUserOpenHeadUrl() {
        return userOpenHeadUrl;
    }

    public void setUserOpenHeadUrl(String userOpenHeadUrl) {
        this.userOpenHeadUrl = userOpenHeadUrl;
    }

    public String getUserOpenName() {
        return userOpenName;
    }

    public void setUserOpenName(String userOpenName) {
        this.userOpenName = userOpenName;
    }

    public int getUserOpenSex() {
        return userOpenSex;
    }

    public void setUserOpenSex(int userOpenSex) {
        this.userOpenSex = userOpenSex;
    }
}
