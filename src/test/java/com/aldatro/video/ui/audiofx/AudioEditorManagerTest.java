package com.aldatro.video.ui.audiofx;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** G4: a picked audio file goes to the vendor audio editor, whose stand-in refuses to launch without its engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class AudioEditorManagerTest {

    @Test
    public void pickedAudioOpensTheVendorEditorUpToItsRefusal() {
        Application app = RuntimeEnvironment.getApplication();
        MediaFileHelper.FileInfo audio = new MediaFileHelper.FileInfo();
        audio.path = app.getCacheDir() + "/song.mp3";
        audio.name = "song.mp3";
        AudioEditorManager.getInstance().openEditor(app, audio);
        assertEquals("启动音频剪辑失败 audio editor engine unavailable", ShadowToast.getTextOfLatestToast());
    }
}
