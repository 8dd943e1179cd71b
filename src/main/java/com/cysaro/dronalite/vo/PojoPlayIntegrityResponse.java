/*
 * Maps a JSON verdict document onto Java objects through Gson. Each @SerializedName gives the JSON
 * key a field reads from and writes to, so the top-level keys requestDetails, accountDetails,
 * appIntegrity and deviceIntegrity fill four nested holder classes. The nested classes only store
 * values. No method checks or interprets any verdict, so callers must read and judge the fields
 * themselves.
 */
package com.cysaro.dronalite.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoPlayIntegrityResponse {

    @SerializedName("requestDetails")
    @Expose
    private RequestDetails requestDetails;

    @SerializedName("accountDetails")
    @Expose
    private AccountDetails accountDetails;

    @SerializedName("appIntegrity")
    @Expose
    private AppIntegrity appIntegrity;

    @SerializedName("deviceIntegrity")
    @Expose
    private DeviceIntegrity deviceIntegrity;

    /**
     * If a top-level key is missing from the JSON, its getter returns null. Callers should check
     * for that before reaching into nested values.
     */
    public AccountDetails getAccountDetails() {
        return accountDetails;
    }

    public AppIntegrity getAppIntegrity() {
        return appIntegrity;
    }

    public DeviceIntegrity getDeviceIntegrity() {
        return deviceIntegrity;
    }

    public RequestDetails getRequestDetails() {
        return requestDetails;
    }

    public void setAccountDetails(AccountDetails accountDetails) {
        this.accountDetails = accountDetails;
    }

    public void setAppIntegrity(AppIntegrity appIntegrity) {
        this.appIntegrity = appIntegrity;
    }

    public void setDeviceIntegrity(DeviceIntegrity deviceIntegrity) {
        this.deviceIntegrity = deviceIntegrity;
    }

    public void setRequestDetails(RequestDetails requestDetails) {
        this.requestDetails = requestDetails;
    }

    /**
     * This is a non-static inner class, so creating one directly in Java needs an enclosing
     * PojoPlayIntegrityResponse instance.
     */
    public class AccountDetails {

        @SerializedName("appLicensingVerdict")
        @Expose
        private String appLicensingVerdict;

        public String getAppLicensingVerdict() {
            return appLicensingVerdict;
        }

        public void setAppLicensingVerdict(String appLicensingVerdict) {
            this.appLicensingVerdict = appLicensingVerdict;
        }
    }

    public  class AppIntegrity {

        @SerializedName("appRecognitionVerdict")
        @Expose
        private String appRecognitionVerdict;

        @SerializedName("packageName")
        @Expose
        private String packageName;

        /**
         * Starts as null, so if the JSON omits this key the getter returns null rather than an
         * empty list.
         */
        @SerializedName("certificateSha256Digest")
        @Expose
        private List<String> certificateSha256Digest = null;

        /**
         * Kept as a String, as is every scalar field in these nested classes, so any numeric
         * comparison must parse it first.
         */
        @SerializedName("versionCode")
        @Expose
        private String versionCode;

        public String getAppRecognitionVerdict() {
            return appRecognitionVerdict;
        }

        public List<String> getCertificateSha256Digest() {
            return certificateSha256Digest;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setAppRecognitionVerdict(String appRecognitionVerdict) {
            this.appRecognitionVerdict = appRecognitionVerdict;
        }

        public void setCertificateSha256Digest(List<String> certificateSha256Digest) {
            this.certificateSha256Digest = certificateSha256Digest;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }
    }

   public class DeviceIntegrity {
        /**
         * Because this is a list, the JSON value must be an array of strings. As with the
         * certificate list above, it is null when the key is absent.
         */
        @SerializedName("deviceRecognitionVerdict")
        @Expose
        private List<String> deviceRecognitionVerdict = null;

        public List<String> getDeviceRecognitionVerdict() {
            return deviceRecognitionVerdict;
        }

        public void setDeviceRecognitionVerdict(List<String> deviceRecognitionVerdict) {
            this.deviceRecognitionVerdict = deviceRecognitionVerdict;
        }
    }

    public  class RequestDetails {

        @SerializedName("requestPackageName")
        @Expose
        private String requestPackageName;

        /**
         * Stored exactly as received. Matching it against any expected value is left to the
         * caller.
         */
        @SerializedName("nonce")
        @Expose
        private String nonce;

        /**
         * Held as a String, so time arithmetic needs Long.parseLong first. Gson also accepts a
         * JSON number here and stores its text.
         */
        @SerializedName("timestampMillis")
        @Expose
        private String timestampMillis;

        public String getNonce() {
            return nonce;
        }

        public String getRequestPackageName() {
            return requestPackageName;
        }

        public String getTimestampMillis() {
            return timestampMillis;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setRequestPackageName(String requestPackageName) {
            this.requestPackageName = requestPackageName;
        }

        public void setTimestampMillis(String timestampMillis) {
            this.timestampMillis = timestampMillis;
        }
    }
}
