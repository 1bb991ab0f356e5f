/* Stand-in for org.libpag.PAGTextLayer of libpag (native library that doesn't load on the JVM): a text layer of a PAG file, with its text. */
package org.libpag;

public class PAGTextLayer extends PAGLayer {
    final PAGFile file;
    String text;

    PAGTextLayer(PAGFile file, long duration, String text) {
        super(duration);
        this.file = file;
        this.text = text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
