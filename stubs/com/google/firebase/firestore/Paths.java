/*
 * Part of the Firestore stand-in (not a Firestore class): slash-separated path helpers.
 */
package com.google.firebase.firestore;

final class Paths {
    private Paths() {}

    static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.isEmpty() || p.contains("//")) throw new IllegalArgumentException("Invalid path: " + path);
        return p;
    }

    static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static int segments(String path) {
        return path.split("/").length;
    }
}
