package com.zalbetro.jminfolib.beans;

/**
 * A package added to or removed from the device, as JMInfoPackageReceiver reports it.
 */
public class BeanJMInfoPackage {
    private String packname;
    private boolean added;
    private String appName;

    /**
     * added tells an added package from a removed one. No getter here reads it.
     */
    public BeanJMInfoPackage(String packname, boolean added, String appName) {
        this.packname = packname;
        this.added = added;
        this.appName = appName;
    }

    public String getPackname() {
        return packname;
    }

    /**
     * Returns the app name, despite the name.
     */
    public String isAppName() {
        return appName;
    }
}
