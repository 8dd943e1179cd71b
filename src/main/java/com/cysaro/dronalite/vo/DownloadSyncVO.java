package com.cysaro.dronalite.vo;

/**
 * A due download sync: the row id, the remote URL and the local path it goes to.
 */
public class DownloadSyncVO {

    /**
     * Both strings start empty rather than null. A row read before its setters run still gives
     * non-null text.
     */
    private String localPath = "";
    private String remoteUrl = "";
    /**
     * Stays 0 until setRequestID is called.
     */
    private int requestID;

    public DownloadSyncVO() {
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public int getRequestID() {
        return requestID;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }
}
