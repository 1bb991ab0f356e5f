/*
 * Stand-in for org.libpag.PAGFont of libpag (native library that doesn't load on the JVM): a registered
 * font file. The stand-in reads no font tables: the family is the file's name, the style "Regular".
 */
package org.libpag;

import java.io.File;

public class PAGFont {
    public String fontFamily;
    public String fontStyle;

    private PAGFont(String fontFamily, String fontStyle) {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
    }

    /** Registers a font file; null when there is no such file. */
    public static PAGFont RegisterFont(String fontPath) {
        if (fontPath == null || !new File(fontPath).isFile()) {
            return null;
        }
        String name = new File(fontPath).getName();
        int dot = name.lastIndexOf('.');
        return new PAGFont(dot > 0 ? name.substring(0, dot) : name, "Regular");
    }
}
