/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): the stand-in has no native
 * library to load, so loading always succeeds.
 */
package com.tencent.map.geolocation;

public class TencentLocationManagerOptions {
    public static boolean isLoadLibraryEnabled() {
        return true;
    }
}
