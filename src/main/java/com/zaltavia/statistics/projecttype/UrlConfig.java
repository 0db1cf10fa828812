/*
 * Builds the four stats endpoint URLs (upload, sync, and a backup of each) once at construction
 * from the project type and config, then hands them out through getters. Each host can be
 * overridden with a system property; when the property is unset, a built-in default host is used.
 */
package com.zaltavia.statistics.projecttype;

import java.io.Serializable;

public class UrlConfig {
    private UrlSet urls;

    private UrlSet buildMainUrls(ProjectConfig projectConfig) {
        UrlSet urlSet = new UrlSet();
        // Upload URLs end in a version parameter from buildVersionParam; for example, a config
        // with sdkClientType 2 gives the path /stats/uploadData?vno=5&c=2.
        urlSet.uploadUrl = (System.getProperty("zaltavia.stats.host", "http://203.0.113.10:8080") + "/stats/uploadData?vno=" + buildVersionParam(projectConfig));
        urlSet.syncUrl = System.getProperty("zaltavia.stats.host", "http://203.0.113.10:8080") + "/stats/sysncfg";
        urlSet.backupUploadUrl = (System.getProperty("zaltavia.stats.backup.host", "http://stats.vendor.example") + "/stats/uploadData?vno=" + buildVersionParam(projectConfig));
        urlSet.backupSyncUrl = System.getProperty("zaltavia.stats.backup.host", "http://stats.vendor.example") + "/stats/sysncfg";
        return urlSet;
    }


    /**
     * Same as buildMainUrls except for the default backup host used when the backup property is
     * unset.
     */
    private UrlSet buildOverseaUrls(ProjectConfig projectConfig) {
        UrlSet urlSet = new UrlSet();
        urlSet.uploadUrl = (System.getProperty("zaltavia.stats.host", "http://203.0.113.10:8080") + "/stats/uploadData?vno=" + buildVersionParam(projectConfig));
        urlSet.syncUrl = System.getProperty("zaltavia.stats.host", "http://203.0.113.10:8080") + "/stats/sysncfg";
        urlSet.backupUploadUrl = (System.getProperty("zaltavia.stats.backup.host", "http://stats.vendor-global.example") + "/stats/uploadData?vno=" + buildVersionParam(projectConfig));
        urlSet.backupSyncUrl = System.getProperty("zaltavia.stats.backup.host", "http://stats.vendor-global.example") + "/stats/sysncfg";
        return urlSet;
    }

    private static String buildVersionParam(ProjectConfig projectConfig) {
        return "5&c=" + projectConfig.getSdkClientType();
    }

    public UrlConfig(int projectTypeId, ProjectConfig projectConfig) {
        // Type 5 is the only type given the oversea URL set; every other value, including unknown
        // ones, gets the main set.
        if (projectTypeId == 5) {
            urls = buildOverseaUrls(projectConfig);

        } else {
            urls = buildMainUrls(projectConfig);

        }
    }

    public String getUploadUrl() {
        return urls.uploadUrl;
    }

    public String getSyncUrl() {
        return urls.syncUrl;
    }

    public String getBackupUploadUrl() {
        return urls.backupUploadUrl;
    }

    public String getBackupSyncUrl() {
        return urls.backupSyncUrl;
    }


    private static class UrlSet implements Serializable {
        private String uploadUrl;
        private String syncUrl;
        private String backupUploadUrl;
        private String backupSyncUrl;
    }
}
