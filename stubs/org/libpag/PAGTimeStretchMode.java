/* Stand-in for org.libpag.PAGTimeStretchMode of libpag (native library that doesn't load on the JVM): how a file fills a changed duration. */
package org.libpag;

public class PAGTimeStretchMode {
    public static final int Scale = 1;
}
