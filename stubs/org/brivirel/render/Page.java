// Stand-in for the hybrid runtime's page (engine, not available here): a page of the app's
// router, by name and path.
package org.brivirel.render;

public class Page {
    private final String name;
    private final String path;

    public Page(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
