// Stand-in for MediaFacer's AudioGet (com.github.CodeBoy722:MediaFacer, not served): lists the audio files that
// MediaStore knows.
package com.CodeBoy.MediaFacer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.CodeBoy.MediaFacer.mediaHolders.AudioContent;

import java.util.ArrayList;

public class AudioGet {
    public static final Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private final Context context;

    AudioGet(Context context) {
        this.context = context;
    }

    /** Every audio entry of the given MediaStore collection, in MediaStore's order. */
    public ArrayList<AudioContent> getAllAudioContent(Uri contentLocation) {
        ArrayList<AudioContent> result = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(contentLocation, projection, null, null, null)) {
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                result.add(new AudioContent(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getLong(4) * 1000L));
            }
        }
        return result;
    }
}
