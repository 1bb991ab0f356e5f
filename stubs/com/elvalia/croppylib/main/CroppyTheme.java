// Stand-in for the Croppy library's theme (com.elvalia.croppylib, not served): the accent colour
// resource of the crop screen.
package com.elvalia.croppylib.main;

public class CroppyTheme {
    private final int accentColor;

    public CroppyTheme(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getAccentColor() {
        return accentColor;
    }
}
