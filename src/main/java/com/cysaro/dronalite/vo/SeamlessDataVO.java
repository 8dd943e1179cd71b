/*
 * Holds three text settings, each with a getter and a setter and no logic, all starting as empty
 * text.
 */
package com.cysaro.dronalite.vo;

/**
 * Proxy settings, stored as flexjson text; the port is kept as text.
 */
public class SeamlessDataVO {

    private String ipAddress = "";
    /**
     * Nothing here checks the range; a caller that needs a number must parse it, and
     * Integer.parseInt throws on empty or non-numeric text.
     */
    private String portNO = "";
    private String proxyAddress = "";

    public SeamlessDataVO() {
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPortNO() {
        return portNO;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPortNO(String portNO) {
        this.portNO = portNO;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }
}
