// Stand-in for the hybrid runtime's fetch result (org.brivirel.fetch, engine side).
package org.brivirel.fetch;

public enum FetchResult {
    OK,
    PACKAGE_UNAVAILABLE
}
