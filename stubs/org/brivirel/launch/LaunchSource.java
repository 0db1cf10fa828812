// Stand-in for the hybrid runtime's launch source (org.brivirel.launch, engine side): who
// started an app (host package and type).
package org.brivirel.launch;

public class LaunchSource {
    private String packageName;
    private String type;

    public LaunchSource() {
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }
}
