/* Stand-in for org.libpag.PAGScaleMode of libpag (native library that doesn't load on the JVM): how content fits its target. */
package org.libpag;

public class PAGScaleMode {
    public static final int Zoom = 3;
}
