package account;

import android.graphics.Bitmap;

import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.utils.UserSession;

/**
 * The signed-in user as the ID-photo screens see it: no user while nobody is logged in, and the
 * user's segmented photo is the foreground of the last person cut-out (ImageSegmenter).
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return null;
        }
        User user = new User();
        MLImageSegmentation segmentation = ImageSegmenter.getInstance().getSegmentation();
        user.segmentedPhoto = segmentation == null ? null : segmentation.foreground;
        return user;
    }

    public static class User {
        public Bitmap segmentedPhoto;
    }
}
