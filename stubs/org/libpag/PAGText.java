/* Stand-in for org.libpag.PAGText of libpag (native library that doesn't load on the JVM): the text and style of an editable text. */
package org.libpag;

public class PAGText {
    public String text = "";
    public float fontSize = 24;
    public String fontFamily = "";
    public String fontStyle = "";
    public int fillColor;
    public boolean applyStroke;
    public int strokeColor;
    public float strokeWidth;

    PAGText copy() {
        PAGText copy = new PAGText();
        copy.text = text;
        copy.fontSize = fontSize;
        copy.fontFamily = fontFamily;
        copy.fontStyle = fontStyle;
        copy.fillColor = fillColor;
        copy.applyStroke = applyStroke;
        copy.strokeColor = strokeColor;
        copy.strokeWidth = strokeWidth;
        return copy;
    }
}
