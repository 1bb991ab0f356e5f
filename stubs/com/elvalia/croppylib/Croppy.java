// Stand-in for the Croppy image-cropping library (com.elvalia.croppylib, not served): its entry
// point. Opens the crop screen for the request; the result comes back to the activity's
// onActivityResult under the request code.
package com.elvalia.croppylib;

import android.app.Activity;

import com.elvalia.croppylib.main.CropRequest;
import com.elvalia.croppylib.main.CroppyActivity;

public final class Croppy {
    private Croppy() {
    }

    public static void start(Activity activity, CropRequest cropRequest) {
        activity.startActivityForResult(CroppyActivity.newIntent(activity, cropRequest), cropRequest.getRequestCode());
    }
}
