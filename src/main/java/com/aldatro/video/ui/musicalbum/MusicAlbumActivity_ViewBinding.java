/*
 * Connects the views of the music album screen to fields of MusicAlbumActivity and later clears
 * them, following the Butterknife Unbinder contract. The constructor looks up each view by id in
 * the given root view and casts it to the field's declared type. unbind then drops the activity
 * reference and sets every bound field to null. The two calls pair up: one constructor call, then
 * at most one unbind.
 */
package com.aldatro.video.ui.musicalbum;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.ui.edit.view.VipTipView;
import com.meicam.sdk.NvsLiveWindowExt;

public class MusicAlbumActivity_ViewBinding implements Unbinder {
    private MusicAlbumActivity target;

    @UiThread
    public MusicAlbumActivity_ViewBinding(MusicAlbumActivity musicAlbumActivity, View view) {
        this.target = musicAlbumActivity;
        // Each lookup is required: Utils.findRequiredViewAsType throws if the id is missing from
        // the layout or the view has another type, and the quoted field name is used in that error
        // message. A field added here also needs its matching null assignment in unbind.
        musicAlbumActivity.liveWindow = Utils.findRequiredViewAsType(view, 2131297369, "field 'liveWindow'", NvsLiveWindowExt.class);
        musicAlbumActivity.ivClose = Utils.findRequiredViewAsType(view, 2131297150, "field 'ivClose'", ImageView.class);
        musicAlbumActivity.btnOutput = Utils.findRequiredViewAsType(view, 2131296607, "field 'btnOutput'", TextView.class);
        musicAlbumActivity.rlMainVideo = Utils.findRequiredViewAsType(view, 2131298015, "field 'rlMainVideo'", RelativeLayout.class);
        musicAlbumActivity.rlVideo = Utils.findRequiredViewAsType(view, 2131298049, "field 'rlVideo'", RelativeLayout.class);
        musicAlbumActivity.bannerContainer = Utils.findRequiredViewAsType(view, 2131296471, "field 'bannerContainer'", FrameLayout.class);
        musicAlbumActivity.tvCurrentTime = Utils.findRequiredViewAsType(view, 2131298484, "field 'tvCurrentTime'", TextView.class);
        musicAlbumActivity.tvTotalTime = Utils.findRequiredViewAsType(view, 2131298675, "field 'tvTotalTime'", TextView.class);
        musicAlbumActivity.ivVideoPlay = Utils.findRequiredViewAsType(view, 2131297313, "field 'ivVideoPlay'", ImageView.class);
        musicAlbumActivity.toolView = Utils.findRequiredViewAsType(view, 2131297927, "field 'toolView'", RadioGroup.class);
        musicAlbumActivity.vipTipsView = Utils.findRequiredViewAsType(view, 2131298774, "field 'vipTipsView'", VipTipView.class);
        musicAlbumActivity.displayView = Utils.findRequiredViewAsType(view, 2131297457, "field 'displayView'", LinearLayout.class);
        musicAlbumActivity.seekBar = Utils.findRequiredViewAsType(view, 2131298190, "field 'seekBar'", SeekBar.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        // Copying target to a local lets the method clear the field first and still reach the
        // activity's fields below.
        MusicAlbumActivity musicAlbumActivity = this.target;
        if (musicAlbumActivity != null) {
            // Clearing target before the fields means a second unbind reaches the exception below
            // instead of running again.
            this.target = null;
            musicAlbumActivity.liveWindow = null;
            musicAlbumActivity.ivClose = null;
            musicAlbumActivity.btnOutput = null;
            musicAlbumActivity.rlMainVideo = null;
            musicAlbumActivity.rlVideo = null;
            musicAlbumActivity.bannerContainer = null;
            musicAlbumActivity.tvCurrentTime = null;
            musicAlbumActivity.tvTotalTime = null;
            musicAlbumActivity.ivVideoPlay = null;
            musicAlbumActivity.toolView = null;
            musicAlbumActivity.vipTipsView = null;
            musicAlbumActivity.displayView = null;
            musicAlbumActivity.seekBar = null;
            return;
        }
        // Reached only when target is already null, that is on a repeated unbind call.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
