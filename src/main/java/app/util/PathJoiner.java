/*
 * Joins a base path and a name with one slash between them.
 */
package app.util;

public final class PathJoiner {

    private PathJoiner() {
    }

    public static String join(String base, String name) {
        // Both join("/a/", "b") and join("/a", "b") give "/a/b"; a name that starts with a slash
        // is kept as it is.
        return base.endsWith("/") ? base + name : base + "/" + name;
    }
}
