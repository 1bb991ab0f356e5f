// Stand-in for MediaFacer (com.github.CodeBoy722:MediaFacer, not served): entry point of the MediaStore queries.
package com.CodeBoy.MediaFacer;

import android.content.Context;

public class MediaFacer {
    public static AudioGet withAudioContent(Context context) {
        return new AudioGet(context);
    }
}
