/*
 * Upload volume thresholds per project: Wi-Fi minimum and maximum, gprs minimum and maximum, and
 * an app-event count. They are passed positionally to the constructor and returned unchanged by
 * getters that ProjectManager forwards.
 */
package com.zaltavia.statistics.projecttype;

public enum UploadFlowLimit {
  COMMON(0, 100000, 500, 10000, 10),

  OUT_GOING(0, 5242880, 500, 5242880, 3),

  GAME(0, 10000000, 100, 5000000, 3),

  /**
   * LAUNCHER and OVERSEA repeat COMMON's values exactly, so the project choice changes these
   * limits only for OUT_GOING and GAME.
   */
  LAUNCHER(0, 100000, 500, 10000, 10),
  OVERSEA(0, 100000, 500, 10000, 10);

  private int wifiMinUploadFlow;
  private int wifiMaxUploadFlow;
  private int gprsMinUploadFlow;
  private int gprsMaxUploadFlow;
  private int appEventCountWhenCheckUpload;

  private UploadFlowLimit(int wifiMinUploadFlow, int wifiMaxUploadFlow, int gprsMinUploadFlow, int gprsMaxUploadFlow,
      int appEventCountWhenCheckUpload) {
    this.wifiMinUploadFlow = wifiMinUploadFlow;
    this.wifiMaxUploadFlow = wifiMaxUploadFlow;
    this.gprsMinUploadFlow = gprsMinUploadFlow;
    this.gprsMaxUploadFlow = gprsMaxUploadFlow;
    this.appEventCountWhenCheckUpload = appEventCountWhenCheckUpload;
  }

  public int getWifiMinUploadFlow() {
    return this.wifiMinUploadFlow;
  }

  public int getWifiMaxUploadFlow() {
    return this.wifiMaxUploadFlow;
  }

  public int getGprsMinUploadFlow() {
    return this.gprsMinUploadFlow;
  }

  public int getGprsMaxUploadFlow() {
    return this.gprsMaxUploadFlow;
  }

  public int getAppEventCountWhenCheckUpload() {
    return this.appEventCountWhenCheckUpload;
  }
}
