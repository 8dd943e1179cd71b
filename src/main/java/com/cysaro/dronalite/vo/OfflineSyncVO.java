/*
 * Holds one queued request as plain fields: where and how to send it, when it was made and how
 * long it may live, how often it was retried, and flags for its outcome. Every method reads or
 * writes a single field, so any retry, timeout, expiry or ordering rule belongs to the code that
 * uses this object. Numbers start at 0 and flags at false, so a new instance reads as not
 * complete, not corrupted, not deleted and never retried.
 */
package com.cysaro.dronalite.vo;

/**
 * A request queued for offline sync, one row of the offline sync table.
 */
public class OfflineSyncVO {

    /**
     * The three flags are independent; nothing here stops more than one of them being true at
     * once.
     */
    private boolean complete;
    private boolean corrupted;
    private boolean delete;
    private String environmentType = "";
    private String groupId = "";
    /**
     * None of the four long fields has a unit fixed by this class; the code that writes them
     * decides it, and each starts at 0.
     */
    private long lastSyncOn;
    private String microAppId = "";
    /**
     * Nothing here increments or caps the count; a retry must read it, add one and set it back.
     */
    private int numberOfRetries;
    /**
     * Starts at 0 on every new instance, so new entries tie until a value is set.
     */
    private int orderIndex;
    private String remoteUrl = "";
    private String requestData = "";
    /**
     * Headers are held as one String, in whatever format the writer chose; nothing here splits or
     * checks it.
     */
    private String requestHeaders = "";
    /**
     * Reads 0 until set, so every instance not yet given an id shares the value 0.
     */
    private int requestID;
    private String requestMethod = "";
    private long requestTime;
    private long requestTimeout;
    /**
     * Both paths are empty text until set, not null.
     */
    private String responsePath = "";
    private long timeToLive;
    private String uploadImagePath = "";

    public OfflineSyncVO() {
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getLastSyncOn() {
        return lastSyncOn;
    }

    public String getMicroAppId() {
        return microAppId;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getRequestData() {
        return requestData;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public int getRequestID() {
        return requestID;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    public String getResponsePath() {
        return responsePath;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public String getUploadImagePath() {
        return uploadImagePath;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isCorrupted() {
        return corrupted;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setCorrupted(boolean corrupted) {
        this.corrupted = corrupted;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setEnvironmentType(String environmentType) {
        this.environmentType = environmentType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLastSyncOn(long lastSyncOn) {
        this.lastSyncOn = lastSyncOn;
    }

    public void setMicroAppId(String microAppId) {
        this.microAppId = microAppId;
    }

    public void setNumberOfRetries(int numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setRequestTimeout(long requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setResponsePath(String responsePath) {
        this.responsePath = responsePath;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public void setUploadImagePath(String uploadImagePath) {
        this.uploadImagePath = uploadImagePath;
    }
}
