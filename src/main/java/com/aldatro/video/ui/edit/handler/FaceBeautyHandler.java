/*
 * Shows a horizontal list of face-beauty functions and one strength slider for the asset selected
 * in the editor. showEditMenu finds the asset's first thinFaceBigEye effect, or creates one
 * covering the asset's composited time and reloads the asset, then builds the list. Picking an
 * item loads its factor from the shared ThinFaceBigEye into the slider, scaled by a per-type
 * multiplier. Dragging divides the multiplier back out, writes the factor and calls finishEdit.
 * selectedIndex links row binding, taps and the first apply, with -1 meaning no item is selected.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.utils.MediaUtils2;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.List;

public class FaceBeautyHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    private RecyclerView beautyList;
    private IndicatorSeekBar strengthSeekBar;
    /**
     * Starts at 0, so the first function is applied when the list is first built; a tap on the
     * selected row sets -1, and the field keeps its value across later showEditMenu calls.
     */
    private int selectedIndex = 0;
    private VideoEffects effects;

    public FaceBeautyHandler(EditState editor, RelativeLayout rootContainer, TimelineHandler<T> handlerHost) {
        super(editor, rootContainer, handlerHost);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_bar_face_beauty;
    }

    private void setupBeautyList() {
        LinearLayoutManager layout = new LinearLayoutManager(getActivity2());
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        beautyList.setLayoutManager(layout);
        List<VevEditorBean> data = VevEditBean.getInstance().getBeautyFunc(getActivity2());

        beautyList.setAdapter(new RecyclerAdapter<VevEditorBean>(getActivity2(), data, R.layout.item_edit_function) {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void bindItem(RecyclerViewHelper publicHolder, VevEditorBean item) {
                ImageView icon = publicHolder.getView(R.id.ic_function_icon);
                publicHolder.setImageResource2(R.id.ic_function_icon, item.getResId());
                publicHolder.setText2(R.id.tv_function_name, item.getName());
                // The highlight view is shown only on the row whose adapter position equals
                // selectedIndex.
                publicHolder.getView(R.id.view_select).setVisibility(publicHolder.getAdapterPosition() == selectedIndex ? View.VISIBLE : View.INVISIBLE);
                // The selected row's icon and name use the colorTransparent tint and the other
                // rows use white.
                MediaUtils2.setVectorImageWithColor(getActivity2(), icon, item.getResId(), getActivity2().getColor(publicHolder.getAdapterPosition() == selectedIndex ? R.color.colorTransparent : R.color.white));
                publicHolder.setTextColor2(R.id.tv_function_name, getActivity2().getColor(publicHolder.getAdapterPosition() == selectedIndex ? R.color.colorTransparent : R.color.white));
                publicHolder.getRootView().setOnClickListener(v -> {
                    // Tapping the selected row again deselects it and hides the slider; tapping
                    // any other row selects it and loads its factor.
                    if (selectedIndex == publicHolder.getAdapterPosition()) {
                        selectedIndex = -1;
                        applySelectedItem(null);
                    } else {
                        selectedIndex = publicHolder.getAdapterPosition();
                        applySelectedItem(item);
                    }
                    // Rebinds every row so the old and the new highlight both update.
                    notifyDataSetChanged();
                });
            }
        });

        // Syncs the slider with the initial selection; with -1 no row is read and the slider is
        // hidden.
        applySelectedItem(selectedIndex >= 0 ? data.get(selectedIndex) : null);
    }

    private void applySelectedItem(VevEditorBean item) {
        // With no item, or before showEditMenu has set effects, the slider is hidden and nothing
        // is written.
        if (item == null || effects == null) {
            strengthSeekBar.setVisibility(View.INVISIBLE);
            return;
        }
        VideoEffects.ThinFaceBigEye thin = effects.thinFaceBigEye;
        // Returns without changing the slider's visibility when the effect carries no
        // ThinFaceBigEye data.
        if (thin == null) {
            return;
        }
        strengthSeekBar.setVisibility(View.VISIBLE);
        // The range is reset to 0..1 on every selection because types 4, 6 and 7 widen it to
        // -1..1; without the reset, a signed range would carry over to the next item.
        strengthSeekBar.setMin(0f);
        strengthSeekBar.setMax(1f);
        // Each factor is shown on the bar scaled by a per-type multiplier
        switch (item.getType()) {
            case 1:
                strengthSeekBar.setProgress(thin.getSmoothFactor() * 0.5f);
                break;
            case 2:
                strengthSeekBar.setProgress(thin.getThinFactFactor() * 20f);
                break;
            case 3:
                strengthSeekBar.setProgress(thin.getBigEyeFactor() * 10f);
                break;
            case 4:
                strengthSeekBar.setMin(-1f);
                strengthSeekBar.setMax(1f);
                strengthSeekBar.setProgress(thin.getNoseFactor() * 5f);
                break;
            case 5:
                strengthSeekBar.setProgress(thin.getWhitenessFactor() * 2f);
                break;
            case 6:
                strengthSeekBar.setMin(-1f);
                strengthSeekBar.setMax(1f);
                strengthSeekBar.setProgress(thin.getMouthFactor() * 50f);
                break;
            case 7:
                strengthSeekBar.setMin(-1f);
                strengthSeekBar.setMax(1f);
                strengthSeekBar.setProgress(thin.getFaceEyeBrowss() * 50f);
                break;
        }
        // Each selection replaces the listener, so drags write only the current item's factor,
        // through the captured item and thin.
        strengthSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Skips changes that do not come from the user, such as the setProgress above, so
                // loading a value never writes it back.
                if (!seekParams.fromUser) return;
                switch (item.getType()) {
                    // Each case divides by the multiplier used when loading, e.g. a mouth slider
                    // value of 0.5 becomes 0.5 / 50 = 0.01.
                    case 1: thin.setSmoothFactor(seekParams.progressFloat / 0.5f); break;
                    case 2: thin.setThinFactFactor(seekParams.progressFloat / 20f); break;
                    case 3: thin.setBigEyeFactor(seekParams.progressFloat / 10f); break;
                    case 4: thin.setNoseFactor(seekParams.progressFloat / 5f); break;
                    case 5: thin.setWhitenessFactor(seekParams.progressFloat / 2f); break;
                    case 6: thin.setMouthFactor(seekParams.progressFloat / 50f); break;
                    case 7: thin.setFaceEyeBrowss(seekParams.progressFloat / 50f); break;
                    // Unknown types return before finishEdit, so nothing is committed.
                    default: return;
                }
                // Called on every user seek step, not only when the drag ends.
                finishEdit();
            }
        });
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        MediaAsset asset = selectedAsset.selectedMediaAsset;
        // Without a selected media asset or an editor, the views are not looked up and no list is
        // built.
        if (asset == null || getEditor() == null) return;
        beautyList = contentView.findViewById(R.id.beautyMenu);
        strengthSeekBar = contentView.findViewById(R.id.strengthSeekView);

        VideoEffects found = null;
        // Only the first thinFaceBigEye effect on the asset is used.
        for (VideoEffects fx : asset.effects) {
            if (fx.type == VideoEffects.EffectsType.thinFaceBigEye) {
                found = fx;
                break;
            }
        }
        // The new effect spans 0 to the asset's composited time; reloadAsset makes the editor pick
        // up the added effect.
        if (found == null) {
            found = new VideoEffects();
            found.thinFaceBigEye = new VideoEffects.ThinFaceBigEye();
            found.range = new TimeRange(0.0, asset.getCompositedTime());
            found.type = VideoEffects.EffectsType.thinFaceBigEye;
            asset.effects.add(found);
            getEditor().reloadAsset(asset);
        }
        // Stored before setupBeautyList because applySelectedItem reads it.
        effects = found;
        setupBeautyList();
    }
}
