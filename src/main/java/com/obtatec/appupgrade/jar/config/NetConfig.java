/*
 * Builds the absolute addresses for the upgrade check and the log upload by joining a host with a
 * path, choosing both from EnvConfig flags on every call. Each path ends in ? or &, so callers can
 * append query parameters directly; the buffer and timeout constants are not used by either
 * builder.
 */
package com.obtatec.appupgrade.jar.config;

public final class NetConfig {
    // https
    // The system property appupgrade.host (an origin, e.g. http://127.0.0.1:18080) replaces both.
    public static final String NORMAL_HOST = System.getProperty("appupgrade.host", "https://update.vendor.example");
    public static final String TEST_HOST = System.getProperty("appupgrade.host", "https://test1.vendor.example");
    
    public static final String URL_UPGRADE_PROD_ALL = "/synth/open/checkUpgrade.do?test=true&";
    public static final String URL_UPGRADE_PROD = "/synth/open/checkUpgrade.do?";
    
    public static final String URL_UPGRADE_LOG = "/synth/data/log.do?";
    public static final int SOCKET_BUFFER_SIZE = 2048;
    
    public static final int CONNECTION_TIME_OUT = 20000;
    public static final int SO_TIME_OUT = 120000;
    
    
    /**
     * In test env the test host is used, otherwise the normal one; inside each branch a separate
     * flag (isTestAllEnv or isProdAllEnv) picks the path carrying test=true. For example, test env
     * without the all flag gives TEST_HOST followed by the checkUpgrade path ending in ?.
     */
    public static String getCheckUrl() {
        final StringBuilder builder = new StringBuilder();
        if (EnvConfig.isTestEnv()) {
            builder.append(TEST_HOST);
            if (EnvConfig.isTestAllEnv()) {
                builder.append(URL_UPGRADE_PROD_ALL);
            } else {
                builder.append(URL_UPGRADE_PROD);
            }
        } else {
            builder.append(NORMAL_HOST);
            if (EnvConfig.isProdAllEnv()) {
                builder.append(URL_UPGRADE_PROD_ALL);
            } else {
                builder.append(URL_UPGRADE_PROD);
            }
        }
        return builder.toString();
    }

    /**
     * Unlike getCheckUrl, only the test flag matters here, and the log path is the same for both
     * hosts.
     */
    public static String getLogUrl() {
        final StringBuilder builder = new StringBuilder();
        if (EnvConfig.isTestEnv()) {
            builder.append(TEST_HOST);
        } else {
            builder.append(NORMAL_HOST);
        }
        builder.append(URL_UPGRADE_LOG);
        return builder.toString();
    }
    
  
}
