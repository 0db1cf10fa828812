package com.obtatec.appupgrade.jar.config;

/**
 * Server environment switches, read from system properties (all off by default).
 */
public final class EnvConfig {

    /**
     * Each switch is true only when its system property equals "true", ignoring case.
     */
    public static boolean isTestEnv() {
        return Boolean.getBoolean("appupgrade.env.test");
    }

    public static boolean isTestAllEnv() {
        return Boolean.getBoolean("appupgrade.env.testAll");
    }

    public static boolean isProdAllEnv() {
        return Boolean.getBoolean("appupgrade.env.prodAll");
    }
}
