/*
 * Loads the native library "tehreerjni" at most once per process; a volatile flag checked again
 * under the class lock stops concurrent callers from loading it twice.
 */
package com.telsator.tehreer.internal;

public final class JniBridge {

    public static final JniBridge INSTANCE = new JniBridge();
    private static volatile boolean loaded;

    public static final void loadLibrary() {
        if (!loaded) {
            synchronized (JniBridge.class) {
                if (!loaded) {
                    System.loadLibrary("tehreerjni");
                    loaded = true;
                }
            }
        }
    }

    private JniBridge() {
    }
}
