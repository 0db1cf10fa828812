/*
 * Lazily created singleton holding the project's URL set, upload flow limits and field limits,
 * chosen once from ZaltaViaManager's project type. The constructor maps types 1 to 4 directly to
 * the matching UploadFlowLimit and ProjectConfig constants, while type 5 chooses them from the
 * project id. All getters just forward to UrlConfig, UploadFlowLimit or ProjectConfig, and only
 * the constructor assigns these fields, so the values stay fixed after the first getInstance call.
 */
package com.zaltavia.statistics.projecttype;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.DeviceInfo;
import com.zaltavia.statistics.util.SdkLogger;

public class ProjectManager {
    private static final String TAG = ProjectManager.class.getSimpleName();
    private static ProjectManager instance = null;
    private UrlConfig urlConfig;
    /**
     * These COMMON defaults stay in place when the project type matches no case in the
     * constructor.
     */
    private UploadFlowLimit uploadLimit = UploadFlowLimit.COMMON;
    private ProjectConfig limits = ProjectConfig.COMMON;


    /**
     * Used only for type 5: the OUT_GOING, GAME and LAUNCHER ids get their own limits, and any
     * other id, including COMMON, falls through to OVERSEA.
     */
    private UploadFlowLimit selectUploadLimit() {
        if (ZaltaViaManager.getProjectId() == EnumProjectId.OUT_GOING) {
            return UploadFlowLimit.OUT_GOING;
        } else {
            if (ZaltaViaManager.getProjectId() == EnumProjectId.GAME) {
                return UploadFlowLimit.GAME;
            } else if (ZaltaViaManager.getProjectId() == EnumProjectId.LAUNCHER) {
                return UploadFlowLimit.LAUNCHER;
            } else {
                return UploadFlowLimit.OVERSEA;
            }
        }
    }

    /**
     * Mirrors selectUploadLimit for ProjectConfig, with the same fallback to OVERSEA.
     */
    private ProjectConfig selectLimits() {
        if (ZaltaViaManager.getProjectId() == EnumProjectId.OUT_GOING) {
            return ProjectConfig.OUT_GOING;
        } else {
            if (ZaltaViaManager.getProjectId() == EnumProjectId.GAME) {
                return ProjectConfig.GAME;
            } else if (ZaltaViaManager.getProjectId() == EnumProjectId.LAUNCHER) {
                return ProjectConfig.LAUNCHER;
            } else {
                return ProjectConfig.OVERSEA;

            }
        }
    }


    private ProjectManager() {
        // Example: type 3 selects GAME for both enums and builds main URLs with sdkClientType 4.
        // Type 5 with the GAME id also selects GAME limits but builds oversea URLs, because
        // UrlConfig checks the type id, not the project id.
        switch (ZaltaViaManager.getProjectTypeId()) {
            case 1:
                initConfig(ZaltaViaManager.getProjectTypeId(), UploadFlowLimit.COMMON, ProjectConfig.COMMON);
                break;
            case 2:
                initConfig(ZaltaViaManager.getProjectTypeId(), UploadFlowLimit.OUT_GOING, ProjectConfig.OUT_GOING);
                break;
            case 3:
                initConfig(ZaltaViaManager.getProjectTypeId(), UploadFlowLimit.GAME, ProjectConfig.GAME);
                break;
            case 4:
                initConfig(ZaltaViaManager.getProjectTypeId(), UploadFlowLimit.LAUNCHER, ProjectConfig.LAUNCHER);
                break;
            case 5:
                initConfig(ZaltaViaManager.getProjectTypeId(), selectUploadLimit(), selectLimits());
                break;
        }
        SdkLogger.logDebug(TAG, "ZaltaViaManager.getProjectID()：" + ZaltaViaManager.getProjectTypeId());
        SdkLogger.logDebug(TAG, "SystemPropUtils.IS_OVERSEA_PROJECT：" + DeviceInfo.isOversea);
        // Logging only: type 5 and the other types differ just in the log label, and the
        // test-server check decides whether the primary or the backup upload URL is printed.
        if (ZaltaViaManager.getProjectTypeId() == 5) {
            if (CommonUtils.isTestServer()) {
                SdkLogger.logDebug(TAG, "海外Url：" + getUploadUrl());
            } else {
                SdkLogger.logDebug(TAG, "海外Url：" + getBackupUploadUrl());
            }
        } else {
            if (CommonUtils.isTestServer()) {
                SdkLogger.logDebug(TAG, "国内Url：" + getUploadUrl());
            } else {
                SdkLogger.logDebug(TAG, "国内Url：：" + getBackupUploadUrl());
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Construction reads
     * ZaltaViaManager, so the project settings are whatever they are at that first call.
     */
    public static synchronized ProjectManager getInstance() {
        if (instance == null) {
            instance = new ProjectManager();
        }
        return instance;
    }

    /**
     * Sets all three fields together. UrlConfig receives the raw type id, which decides main
     * versus oversea hosts, and the ProjectConfig, which supplies the client type in the URLs.
     */
    private void initConfig(int projectTypeId, UploadFlowLimit uploadFlowLimit, ProjectConfig projectConfig) {
        this.urlConfig = new UrlConfig(projectTypeId, projectConfig);
        this.uploadLimit = uploadFlowLimit;
        this.limits = projectConfig;
    }

    public String getUploadUrl() {
        return this.urlConfig.getUploadUrl();
    }

    public String getSyncUrl() {
        return this.urlConfig.getSyncUrl();
    }

    public String getBackupUploadUrl() {
        return this.urlConfig.getBackupUploadUrl();
    }

    public String getBackupSyncUrl() {
        return this.urlConfig.getBackupSyncUrl();
    }

    public int getWifiMinUploadFlow() {
        return this.uploadLimit.getWifiMinUploadFlow();
    }

    public int getWifiMaxUploadFlow() {
        return this.uploadLimit.getWifiMaxUploadFlow();
    }

    public int getGprsMinUploadFlow() {
        return this.uploadLimit.getGprsMinUploadFlow();
    }

    public int getGprsMaxUploadFlow() {
        return this.uploadLimit.getGprsMaxUploadFlow();
    }

    /**
     * Returns 10 for COMMON, LAUNCHER and OVERSEA, and 3 for OUT_GOING and GAME.
     */
    public int getAppEventCountWhenCheckUpload() {
        return this.uploadLimit.getAppEventCountWhenCheckUpload();
    }

    public int getMaxStringLength() {
        return this.limits.getMaxStringLength();
    }

    public int getMaxMapSize() {
        return this.limits.getMaxMapSize();
    }

    public int getMaxMapValueLength() {
        return this.limits.getMaxMapValueLength();
    }

    public int getMaxErrorInfoLength() {
        return this.limits.getMaxErrorInfoLength();
    }

    public int getSessionIntervalTime() {
        return this.limits.getSessionIntervalTime();
    }

    public long getEventUploadWaitedTime() {
        return this.limits.getEventUploadWaitedTime();
    }
}
