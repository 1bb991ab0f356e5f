package com.aldatro.video.ui.img.hwrender;

/**
 * The frame of an Image Render script: the root element, sized by the screen width the script is
 * laid out for, and its end.
 */
final class BindCallbackAdapter {
    private BindCallbackAdapter() {
    }

    static String buildHeader(int screenWidth) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Root screenWidth=\"" + screenWidth + "\">\n";
    }

    static String buildFooter() {
        return "</Root>\n";
    }
}
