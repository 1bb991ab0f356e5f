// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.ui.editor.clip;

import android.app.Activity;

/** The SDK's clip editing screen; it is never started here. */
public class AudioClipsActivity extends Activity {
    @Override
    public void onPause() {
        super.onPause();
    }
}
