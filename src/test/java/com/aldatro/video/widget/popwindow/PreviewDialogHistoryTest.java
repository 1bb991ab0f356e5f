package com.aldatro.video.widget.popwindow;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.CacheSelectedLocalMedia;
import com.aldatro.video.model.MagicListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The face-magic and portrait previews open over a stored picture history that holds no list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class PreviewDialogHistoryTest {

    @Test
    public void previewsOpenOverAHistoryWithoutAList() {
        JFTBaseApplication.instance.getSettings().putString(CacheSelectedLocalMedia.class.getName(), "{\"items\":null}");
        MagicListBean.FaceMagic magic = new MagicListBean.FaceMagic();
        ArrayList<MagicListBean.FaceMagic> magics = new ArrayList<>();
        magics.add(magic);
        new MagicPreviewDialog(magics, magic);
        new PortraitPreviewDialog(magics, magic);
    }
}
