/*
 * Carries the ten string values of one JVOCAINFO record, such as app and database versions,
 * upgrade flags, database and store URLs, app type and an extra URL, and is the object handed to
 * JMBookCertListener.LoadInfoComplete. The constructor sets every field at once, and each field
 * can then be read or replaced on its own through its getter and setter. Nothing is parsed,
 * checked or defaulted, so nulls and any text pass through unchanged.
 */
package com.zalbetro.jmcertlib.beans;

public class Beans_JVOCAINFO_DATA {
    /**
     * The Is* flags are kept as raw strings rather than booleans, so callers must compare the text
     * themselves.
     */
    private String IsAppUpgrade;
    private String dbURL;
    private String IsFull;
    private String DBVersion;
    private String AppVersion;
    private String IsDBUpgrade;
    private String storeURL;
    private String AppType;
    private String extUrl;
    private String storeURL_payed;

    /**
     * Arguments follow the field order; swapping two adjacent strings such as dbURL and isFull
     * still compiles, so call sites must match this order exactly.
     */
    public Beans_JVOCAINFO_DATA(String isAppUpgrade, String dbURL, String isFull, String DBVersion, String appVersion, String isDBUpgrade, String storeURL, String appType, String extUrl, String storeURL_payed) {
        IsAppUpgrade = isAppUpgrade;
        this.dbURL = dbURL;
        IsFull = isFull;
        this.DBVersion = DBVersion;
        AppVersion = appVersion;
        IsDBUpgrade = isDBUpgrade;
        this.storeURL = storeURL;
        AppType = appType;
        this.extUrl = extUrl;
        this.storeURL_payed = storeURL_payed;
    }

    public String getStoreURL_payed() {
        return storeURL_payed;
    }

    public void setStoreURL_payed(String storeURL_payed) {
        this.storeURL_payed = storeURL_payed;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public void setExtUrl(String extUrl) {
        this.extUrl = extUrl;
    }

    public String getIsAppUpgrade() {
        return IsAppUpgrade;
    }

    public void setIsAppUpgrade(String isAppUpgrade) {
        IsAppUpgrade = isAppUpgrade;
    }

    public String getDbURL() {
        return dbURL;
    }

    public void setDbURL(String dbURL) {
        this.dbURL = dbURL;
    }

    public String getIsFull() {
        return IsFull;
    }

    public void setIsFull(String isFull) {
        IsFull = isFull;
    }

    public String getDBVersion() {
        return DBVersion;
    }

    public void setDBVersion(String DBVersion) {
        this.DBVersion = DBVersion;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getIsDBUpgrade() {
        return IsDBUpgrade;
    }

    public void setIsDBUpgrade(String isDBUpgrade) {
        IsDBUpgrade = isDBUpgrade;
    }

    public String getStoreURL() {
        return storeURL;
    }

    public void setStoreURL(String storeURL) {
        this.storeURL = storeURL;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }
}
