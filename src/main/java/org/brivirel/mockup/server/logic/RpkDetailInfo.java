/*
 * Holds one package detail record that Gson fills from JSON whose keys match the upper-case field
 * names exactly; only the download URL, package name, file MD5 and version code have getters.
 */
package org.brivirel.mockup.server.logic;

public class RpkDetailInfo {
    private int RPK_ID;
    private String PACKAGE_NAME;
    private int RPK_VERSION_CODE;
    private String RPK_URL;
    private String RPK_NAME;
    private String ICON_URL;
    private int SIZE;

    private String FILE_MD5;


    public RpkDetailInfo() {
    }


    public String getRpkUrl() {
        return RPK_URL;
    }

    public String getPackageName() {
        return PACKAGE_NAME;
    }

    public String getFileMD5() {
        return FILE_MD5;
    }

    /**
     * Returns the RPK_VERSION_CODE field, which is 0 when the reply carried no such key.
     */
    public int getVersion() {
        return RPK_VERSION_CODE;
    }


}
