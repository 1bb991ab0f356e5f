/*
 * Holds weak references to the activity, and optionally a fragment, that launch the picture
 * selector, and gives them to PictureSelectionBuilder through createBuilder. Static helpers save
 * and restore the selected media in a Bundle under "selectList" and pack them into a result
 * Intent. from(Activity) leaves the fragment reference empty, so launches made through it go
 * through the activity.
 */
package com.aldatro.video.ui.picselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorLauncher {
    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    private PictureSelectorLauncher(Activity activity) {
        this(activity, null);
    }

    private PictureSelectorLauncher(Activity activity, Fragment fragment) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public static PictureSelectorLauncher from(Activity activity) {
        return new PictureSelectorLauncher(activity);
    }

    /**
     * Never returns null: a missing bundle or a missing key both give a new empty list.
     */
    public static List<LocalMedia> getSelectionList(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<LocalMedia> selectedMedia = savedInstanceState.getParcelableArrayList("selectList");
            if (selectedMedia == null) {
                selectedMedia = new ArrayList<>();
            }
            return selectedMedia;
        } else {
            return new ArrayList<>();
        }
    }

    public static Intent buildResultIntent(List<LocalMedia> selectedMedia) {
        Intent intent = new Intent();
        // The cast needs an actual ArrayList; any other List implementation throws
        // ClassCastException here.
        intent.putParcelableArrayListExtra("extra_result_media", (ArrayList<? extends Parcelable>) selectedMedia);
        return intent;
    }

    public static void putSelectionList(Bundle savedInstanceState, List<LocalMedia> selectList) {
        // Same ArrayList cast as buildResultIntent, and the bundle must not be null.
        savedInstanceState.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) selectList);
    }

    @Nullable
    Activity getActivity() {
        return this.activityRef.get();
    }

    @Nullable
    Fragment getFragment() {
        // Both constructors always set fragmentRef, so null comes from the reference itself when
        // no fragment was given or it was collected.
        return this.fragmentRef != null ? this.fragmentRef.get() : null;
    }

    public PictureSelectionBuilder createBuilder(int chooseMode) {
        return new PictureSelectionBuilder(this, chooseMode);
    }
}
