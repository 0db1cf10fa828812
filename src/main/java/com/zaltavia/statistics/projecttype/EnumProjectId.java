/*
 * Project identifiers, each carrying the lowercase string that getType returns.
 */
package com.zaltavia.statistics.projecttype;

public enum EnumProjectId {
  COMMON("common"),
  OUT_GOING("out_going"),
  GAME("game"),
  LAUNCHER("launcher");

  private String type;

  private EnumProjectId(String type) {
    this.type = type;
  }

  public String getType() {
    return this.type;
  }
}
