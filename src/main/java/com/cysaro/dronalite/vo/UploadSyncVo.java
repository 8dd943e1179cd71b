/*
 * Plain holder of one queued upload request: the target URL, method, headers, body, timeout, an
 * image path and the micro app it belongs to. It is filled and read only through getters and
 * setters, with no checks.
 */
package com.cysaro.dronalite.vo;

/**
 * One row of the upload sync table. lastSyncOn is kept as the text read from the table.
 */
public class UploadSyncVo {

    /**
     * Each String field starts as "", so its getter returns "" rather than null until set; nothing
     * checks lastSyncOn against any date format.
     */
    private String lastSyncOn = "";
    private String microAppID = "";
    private String remoteUrl = "";
    private String requestData = "";
    private String requestHeader = "";
    /**
     * Unlike the text fields, requestID and requestTimeout are ints that stay 0 until set; no
     * setter checks their range, so a zero or negative timeout is stored as given.
     */
    private int requestID;
    private String requestMethod = "";
    private int requestTimeout;
    private String uploadImagePath = "";

    public UploadSyncVo() {
    }

    public String getLastSyncOn() {
        return lastSyncOn;
    }

    public String getMicroAppID() {
        return microAppID;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getRequestData() {
        return requestData;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public int getRequestID() {
        return requestID;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public String getUploadImagePath() {
        return uploadImagePath;
    }

    public void setLastSyncOn(String lastSyncOn) {
        this.lastSyncOn = lastSyncOn;
    }

    public void setMicroAppID(String microAppID) {
        this.microAppID = microAppID;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setUploadImagePath(String uploadImagePath) {
        this.uploadImagePath = uploadImagePath;
    }
}
