package com.aldatro.video.utils;

import android.media.MediaScannerConnection;

import com.aldatro.video.base.JFTBaseApplication;

/**
 * Adds a saved file of a known MIME type to the media library.
 */
public class MediaPublisher {
    public static void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(JFTBaseApplication.instance, new String[]{path}, new String[]{mimeType}, null);
    }
}
