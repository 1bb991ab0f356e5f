// Stand-in for the Croppy library's crop request (com.elvalia.croppylib, not served): what to crop,
// where to write the result and how the screen looks.
package com.elvalia.croppylib.main;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class CropRequest {
    private final Uri sourceUri;
    private final Uri destinationUri;
    private final int requestCode;
    private final List<?> excludedAspectRatios;
    private final CroppyTheme croppyTheme;
    /** Hides the rotate and flip tools: the crop result is the rectangle alone. */
    private final boolean cropOnly;

    CropRequest(Uri sourceUri, Uri destinationUri, int requestCode, List<?> excludedAspectRatios, CroppyTheme croppyTheme, boolean cropOnly) {
        this.sourceUri = sourceUri;
        this.destinationUri = destinationUri;
        this.requestCode = requestCode;
        this.excludedAspectRatios = excludedAspectRatios == null ? new ArrayList<>() : excludedAspectRatios;
        this.croppyTheme = croppyTheme;
        this.cropOnly = cropOnly;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public Uri getDestinationUri() {
        return destinationUri;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<?> getExcludedAspectRatios() {
        return excludedAspectRatios;
    }

    public CroppyTheme getCroppyTheme() {
        return croppyTheme;
    }

    public boolean isCropOnly() {
        return cropOnly;
    }

    /** The user chooses the crop on the crop screen. */
    public static class Manual extends CropRequest {
        public Manual(Uri sourceUri, Uri destinationUri, int requestCode, List<?> excludedAspectRatios, CroppyTheme croppyTheme, boolean cropOnly) {
            super(sourceUri, destinationUri, requestCode, excludedAspectRatios, croppyTheme, cropOnly);
        }
    }
}
