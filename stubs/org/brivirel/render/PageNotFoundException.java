// Stand-in for the hybrid runtime's exception for a uri that names no page of the app (engine).
package org.brivirel.render;

public class PageNotFoundException extends Exception {
    public PageNotFoundException(String message) {
        super(message);
    }
}
