/*
 * Settings for the certification service: the http scheme, test and live endpoint paths, a log
 * tag, and mutable statics for network debugging and the package name.
 */
package com.zalbetro.jmcertlib.env;

public class JMBookEnv {

    public static final String PROTOCOL = "http";
    public static boolean NETWORK_DEBUG = false;

    public final static String DOMAIN_BOOK_TEST = "test.service.example/AppApi/JMKEYG/VocaMessage.aspx";
    public final static String DOMAIN_BOOK_REAL = "appapi.service.example/JMKEYG/VocaMessage.aspx";

    public final static String DEBUG_NAME = "JMBOOK";

    public static String CUSTOM_PACKAGE = "nopackage";

}
