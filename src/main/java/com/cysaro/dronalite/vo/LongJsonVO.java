/*
 * Pairs an id string with a stored text form of a DataVO. The text is turned back into a DataVO
 * only on request.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

public class LongJsonVO {

    private String cidFromDB;
    private String dataVoFromDb;


    public LongJsonVO(String cidFromDB, String dataVoFromDb) {
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
    }

    /**
     * Calls Utils.parseDataVO on the stored text every time. Nothing is cached, so repeated calls
     * parse again.
     */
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


    public void setCidFromDB(String cidFromDB) {
        this.cidFromDB = cidFromDB;
    }

    public void setDataVoFromDb(String dataVoFromDb) {
        this.dataVoFromDb = dataVoFromDb;
    }
}
