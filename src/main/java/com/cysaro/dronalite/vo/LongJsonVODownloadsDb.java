/*
 * Has the same shape as LongJsonVO: a stored id and DataVO text parsed on demand. It adds two long
 * values, isDownloads and isInbox, kept for the same row.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVODownloadsDb {

    private String cidFromDB;
    private String dataVoFromDb;
    /**
     * Kept as longs with no range check. This class gives them no meaning beyond storing and
     * returning them.
     */
    private  long isDownloads,isInbox;

    /**
     * Argument order matters: the two Strings come first, then isDownloads, then isInbox.
     */
    public LongJsonVODownloadsDb(String cidFromDB, String dataVoFromDb,long isDownloads,long isInbox) {
        this.isDownloads=isDownloads;
        this.isInbox=isInbox;
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
    }

    public DataVO fnGetDataVO()
    {
        return Utils.parseDataVO(dataVoFromDb);
    }

    public String getCidFromDB() {
        return cidFromDB;
    }

    public String getDataVoFromDb() {
        return dataVoFromDb;
    }

    public long getIsDownloads() {
        return isDownloads;
    }

    public long getIsInbox() {
        return isInbox;
    }

    public void setCidFromDB(String cidFromDB) {
        this.cidFromDB = cidFromDB;
    }

    public void setDataVoFromDb(String dataVoFromDb) {
        this.dataVoFromDb = dataVoFromDb;
    }

    public void setIsDownloads(long isDownloads) {
        this.isDownloads = isDownloads;
    }

    public void setIsInbox(long isInbox) {
        this.isInbox = isInbox;
    }
}
