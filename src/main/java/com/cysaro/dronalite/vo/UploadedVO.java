/*
 * Plain holder for the state of one file upload: its path, type, identifiers, request JSON text,
 * byte count, percentage and whether it is in progress, with no logic beyond getters and setters.
 */
package com.cysaro.dronalite.vo;

/**
 * A file being uploaded. jsonObject is the request JSON as text, not a JSONObject.
 */
public class UploadedVO {

    /**
     * bytes is an int, so it cannot hold a size above Integer.MAX_VALUE (about 2 GB).
     */
    private int bytes;
    private String cid = "";
    private String contentcid = "";
    private String filePath = "";
    private String jsonObject = "";
    /**
     * percentage is stored as given, since no setter keeps it within 0 to 100; uploading stays
     * false until set.
     */
    private int percentage;
    private String type = "";
    private boolean uploading;

    public UploadedVO() {
    }

    public int getBytes() {
        return bytes;
    }

    public String getCid() {
        return cid;
    }

    public String getContentcid() {
        return contentcid;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getType() {
        return type;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContentcid(String contentcid) {
        this.contentcid = contentcid;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
