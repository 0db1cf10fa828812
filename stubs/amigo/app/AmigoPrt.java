/*
 * Stand-in for the Amigo ROM's amigo.app.AmigoPrt root check: this host is not rooted, so the
 * native check answers 0 (not root).
 */
package amigo.app;

public class AmigoPrt {

    public static int nativeCheckIfRoot() {
        return 0;
    }
}
