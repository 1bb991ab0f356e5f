/*
 * Shows a four-column grid of text-background images for the selected text entity and applies the
 * one the user taps. showEditMenu fills the shared bubbles list once, finds the RecyclerView in
 * the content view, builds a fresh adapter and hands it the list. A tap marks only the tapped
 * model as selected. Position 0 clears the entity's background at once. Any other position
 * downloads the image on the application executor, copies it into the composition's textBackground
 * directory under a hashed name, and then writes the model's size and rect into the entity on the
 * main thread. Each applied change calls recordEdit first, then updates the editor and posts a new
 * SelectedAsset on the event bus.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.bumptech.glide.Glide;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorBubbleModel;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Handles bubble (text background) editing in the video editor.
 * It provides a grid of bubble/background images that users can select for text overlays.
 */
public class BubbleHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    private RecyclerView recyclerView;
    private RecyclerAdapter<VEditorBubbleModel> adapter;
    /**
     * Starts empty and is filled once by populateBubbles; the click handler walks this list to
     * clear every isSelect flag before marking the tapped model.
     */
    private List<VEditorBubbleModel> bubbles;

    /**
     * The list starts empty so that the size check in populateBubbles fills it on the first
     * showEditMenu call.
     */
    public BubbleHandler(EditState editState, RelativeLayout parentLayout, TimelineHandler<T> timelineHandler) {
        super(editState, parentLayout, timelineHandler);
        List<VEditorBubbleModel> list = new ArrayList<>();
        this.bubbles = list;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.control_edit_bubble;
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        populateBubbles();
        this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.bubbleRv);
        setupRecyclerView();
        refreshAdapter();
    }

    private void setupRecyclerView() {
        // Sets a 10 dp spacing for a span count of 4, which matches the GridLayoutManager set on
        // the next line.
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(getActivity2(), 10), false));
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity2(), 4));
        this.recyclerView.setAdapter(this.adapter = new RecyclerAdapter<VEditorBubbleModel>(getActivity2(), new int[]{R.layout.control_bubble_item}) {

            @Override
            protected void bindItem(RecyclerViewHelper holder, final VEditorBubbleModel model) {
                View selectedView = holder.getView(R.id.selectedView);
                if (model.isSelect) {
                    selectedView.setVisibility(View.VISIBLE);
                } else {
                    selectedView.setVisibility(View.GONE);
                }
                ImageView bubbleImageView = (ImageView) holder.getView(R.id.coverImg);
                ViewGroup.LayoutParams params = holder.getRootView().getLayoutParams();
                // Makes cells square, using the screen width minus five 10 dp gaps, split over
                // four columns; for example, a 1080 px screen at density 3 gives (1080 - 5 * 30) /
                // 4 = 232 px after integer division.
                params.width = (MediaFileUtils.getScreenWidth(BubbleHandler.this.getActivity2()) - (ScreenUtils.dip2px(BubbleHandler.this.getActivity2(), 10.0f) * 5)) / 4;
                params.height = params.width;
                holder.getRootView().setLayoutParams(params);
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) bubbleImageView.getLayoutParams();
                // Leaves a 6 dp margin on each side of the image, so a 232 px cell at density 3
                // gives a 196 px box each way.
                int maxWidth = params.width - (ScreenUtils.dip2px(BubbleHandler.this.getActivity2(), 6.0f) * 2);
                int maxHeight = params.height - (ScreenUtils.dip2px(BubbleHandler.this.getActivity2(), 6.0f) * 2);
                // Fits the model's nominal pixel size into the box while keeping its aspect ratio,
                // scaling by whichever ratio is larger. For example, 400x183 in a 196 box gives
                // ratios 2.04 and 0.93, so the image becomes 196 by (int)(183 / 2.04) = 89. A
                // 293x300 model gives ratios 1.49 and 1.53, so it becomes 191 by 196.
                float widthRatio = (float) model.width / maxWidth;
                float heightRatio = (float) model.height / maxHeight;
                if (widthRatio >= 1.0f) {
                    if (widthRatio >= heightRatio) {
                        imgParams.width = maxWidth;
                        imgParams.height = (int) (model.height / widthRatio);
                    } else {
                        imgParams.height = maxHeight;
                        imgParams.width = (int) (model.width / heightRatio);
                    }
                } else if (heightRatio >= 1.0f) {
                    imgParams.height = maxHeight;
                    imgParams.width = (int) (model.width / heightRatio);
                } else {
                    imgParams.height = model.height;
                    imgParams.width = model.width;
                }
                bubbleImageView.setLayoutParams(imgParams);
                // Only the first model has an empty path, so it shows the local placeholder
                // drawable instead of a downloaded image.
                if (!TextUtils.isEmpty(model.path)) {
                    BubbleHandler.this.getActivity2().loadImage(bubbleImageView, model.path, -1);
                } else {
                    bubbleImageView.setImageResource(R.drawable.svg_addasset_none);
                }
                // The listener is reattached on every bind, so it always captures the model and
                // holder that this row currently shows.
                holder.getRootView().setOnClickListener(v -> onBubbleItemClick(model, holder, v));
            }

            // Selection is single-choice. The flag changes even when no text entity is selected,
            // and notifyDataSetChanged rebinds every row so the selectedView visibility follows
            // the flags.
            private void onBubbleItemClick(VEditorBubbleModel model, RecyclerViewHelper holder, View v) {
                for (VEditorBubbleModel item : BubbleHandler.this.bubbles) {
                    item.isSelect = false;
                }
                model.isSelect = true;
                notifyDataSetChanged();
                // The first item removes the bubble background
                if (holder.getLayoutPosition() == 0) {
                    // With no selected text there is nothing to change, so the grid highlight
                    // moves but no edit is recorded.
                    if (BubbleHandler.this.getSelectedTextEntity() == null) {
                        return;
                    }
                    // recordEdit is called before the entity is changed, which keeps the same
                    // order as the download path.
                    BubbleHandler.this.recordEdit("气泡");
                    BubbleHandler.this.getSelectedTextEntity().setTextBgImageName("");
                    // A new default BackgroundConfig drops the size and rect values copied from a
                    // previously applied bubble, together with the file name cleared on the line
                    // above.
                    BubbleHandler.this.getSelectedTextEntity().setBackgroundConfig(new VideoTextEntity.BackgroundConfig());
                    BubbleHandler.this.getEditor().updateTextEntity(BubbleHandler.this.getSelectedTextEntity(), false);
                    BubbleHandler.this.getEventBus().post(new SelectedAsset(BubbleHandler.this.getSelectedTextEntity()));
                } else {
                    BubbleHandler.this.startBubbleImageLoad(model);
                }
            }
        });
    }

    /**
     * Captures the entity selected at tap time so that the later main-thread step can compare it
     * by identity. The work goes to the executor because the download blocks until it finishes.
     */
    private void startBubbleImageLoad(VEditorBubbleModel model) {
        if (getSelectedTextEntity() == null) {
            return;
        }
        VideoTextEntity entity = getSelectedTextEntity();
        JFTBaseApplication.instance.getExecutor().execute(() -> applyBubbleImage(model, entity));
    }

    private void applyBubbleImage(VEditorBubbleModel model, VideoTextEntity entity) {
        // Asks Glide for the source file at the model's nominal width and height; future.get()
        // blocks this executor thread until the file is available.
        Future future = Glide.with(getActivity2()).download(model.path).submit(model.width, model.height);
        try {
            String filePath = ((File) future.get()).getAbsolutePath();
            // The stored name comes from a hash of the downloaded file's absolute path, so the
            // same cached file always maps to the same png name inside textBackground.
            String fileName = HashUtils.md5Lower16(filePath) + ".png";
            // The entity is touched only when copyFile returns 0; any other result leaves the
            // entity as it was, with nothing logged.
            if (FileUtils.copyFile(filePath, getComposition2().editorDirectory + "/textBackground/" + fileName) == 0) {
                // The entity fields, editor and event bus are all updated on the main thread, and
                // only while the text selected at the tap is still selected.
                MainThreadHelper.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (getSelectedTextEntity() != entity) {
                            return;
                        }
                        recordEdit("气泡");
                        // The file name is written both to the entity and to its BackgroundConfig,
                        // and then the nominal size and the four cgRect values are copied from the
                        // model's table entry.
                        getSelectedTextEntity().setTextBgImageName(fileName);
                        getSelectedTextEntity().getBackgroundConfig().fileName = fileName;
                        getSelectedTextEntity().getBackgroundConfig().cgRectHeight = model.cgRectHeight;
                        getSelectedTextEntity().getBackgroundConfig().cgRectWidth = model.cgRectWidth;
                        getSelectedTextEntity().getBackgroundConfig().width = model.width;
                        getSelectedTextEntity().getBackgroundConfig().height = model.height;
                        getSelectedTextEntity().getBackgroundConfig().cgRectX = model.cgRectX;
                        getSelectedTextEntity().getBackgroundConfig().cgRectY = model.cgRectY;
                        getEditor().updateTextEntity(getSelectedTextEntity(), false);
                        getEventBus().post(new SelectedAsset(getSelectedTextEntity()));
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in downloading, waiting, hashing or copying ends up here. The entity
            // stays unchanged even though the grid already shows the tapped item as selected.
            LogUtils.exception(logTag, e);
        }
    }

    private void refreshAdapter() {
        // The adapter is created here if it does not exist yet; in showEditMenu setupRecyclerView
        // has already run, so this branch is skipped on that path.
        if (this.adapter == null) {
            setupRecyclerView();
        }
        this.adapter.replaceData(this.bubbles);
    }

    /**
     * The list is filled only while it is empty, so later showings reuse the same models and keep
     * their isSelect flags.
     */
    public void populateBubbles() {
        if (this.bubbles.size() <= 0) {
            // Builds 28 models from indices 0 to 28, skipping 27. Because of that skip, grid
            // positions match indices only up to 26, and index 28 ends up at position 27. Index 0
            // gets an empty path and acts as the entry that clears the background, while every
            // other index builds its URL from its number.
            for (int i = 0; i < 29; i++) {
                if (i != 27) {
                    VEditorBubbleModel model = new VEditorBubbleModel();
                    model.isSelect = false;
                    if (i == 0) {
                        model.path = "";
                    } else {
                        model.path = String.format("http://files.example/textbg/textbg%s.png", Integer.valueOf(i));
                    }
                    applyBubbleConfig(model, i);
                    this.bubbles.add(model);
                }
            }
        }
    }

    /**
     * Looks up a fixed table keyed by the image index. Width and height are the nominal pixel
     * size, used both for grid scaling and for the Glide download size, and the four cgRect values
     * are copied into the entity's BackgroundConfig when the bubble is applied. Indices 13 and 14
     * share one entry, and an index outside 0 to 28 leaves the model's fields untouched.
     */
    public void applyBubbleConfig(VEditorBubbleModel model, int index) {
        switch (index) {
            case 0:
                // For index 0 these values only affect the grid cell's size, because tapping
                // position 0 never downloads or copies the model's fields.
                model.width = 110; model.height = 110;
                model.cgRectX = 0; model.cgRectY = 0; model.cgRectWidth = 0; model.cgRectHeight = 0; break;
            case 1:
                model.width = 300; model.height = 74;
                model.cgRectX = 46; model.cgRectY = 6; model.cgRectWidth = 235; model.cgRectHeight = 58; break;
            case 2:
                model.width = 400; model.height = 183;
                model.cgRectX = 35; model.cgRectY = 35; model.cgRectWidth = 330; model.cgRectHeight = 110; break;
            case 3:
                model.width = 400; model.height = 119;
                model.cgRectX = 0; model.cgRectY = 0; model.cgRectWidth = 400; model.cgRectHeight = 84; break;
            case 4:
                model.width = 400; model.height = 135;
                model.cgRectX = 58; model.cgRectY = 0; model.cgRectWidth = 286; model.cgRectHeight = 93; break;
            case 5:
                model.width = 250; model.height = 156;
                model.cgRectX = 91; model.cgRectY = 7; model.cgRectWidth = 129; model.cgRectHeight = 140; break;
            case 6:
                model.width = 400; model.height = 50;
                model.cgRectX = 50; model.cgRectY = 2; model.cgRectWidth = 345; model.cgRectHeight = 43; break;
            case 7:
                model.width = 300; model.height = 111;
                model.cgRectX = 42; model.cgRectY = 9; model.cgRectWidth = 238; model.cgRectHeight = 91; break;
            case 8:
                model.width = 300; model.height = 151;
                model.cgRectX = 25; model.cgRectY = 42; model.cgRectWidth = 187; model.cgRectHeight = 74; break;
            case 9:
                model.width = 300; model.height = 229;
                model.cgRectX = 42; model.cgRectY = 49; model.cgRectWidth = 211; model.cgRectHeight = 121; break;
            case 10:
                model.width = 300; model.height = 112;
                model.cgRectX = 23; model.cgRectY = 25; model.cgRectWidth = 254; model.cgRectHeight = 61; break;
            case 11:
                model.width = 300; model.height = 179;
                model.cgRectX = 17; model.cgRectY = 35; model.cgRectWidth = 264; model.cgRectHeight = 105; break;
            case 12:
                model.width = 400; model.height = 81;
                model.cgRectX = 64; model.cgRectY = 12; model.cgRectWidth = 323; model.cgRectHeight = 54; break;
            case 13:
            case 14:
                model.width = 400; model.height = 96;
                model.cgRectX = 79; model.cgRectY = 3; model.cgRectWidth = 315; model.cgRectHeight = 89; break;
            case 15:
                model.width = 300; model.height = 75;
                model.cgRectX = 94; model.cgRectY = 14; model.cgRectWidth = 173; model.cgRectHeight = 45; break;
            case 16:
                model.width = 400; model.height = 180;
                model.cgRectX = 65; model.cgRectY = 32; model.cgRectWidth = 329; model.cgRectHeight = 99; break;
            case 17:
                model.width = 300; model.height = 137;
                model.cgRectX = 35; model.cgRectY = 35; model.cgRectWidth = 230; model.cgRectHeight = 71; break;
            case 18:
                model.width = 300; model.height = 136;
                model.cgRectX = 32; model.cgRectY = 33; model.cgRectWidth = 235; model.cgRectHeight = 70; break;
            case 19:
                model.width = 400; model.height = 146;
                model.cgRectX = 19; model.cgRectY = 19; model.cgRectWidth = 348; model.cgRectHeight = 92; break;
            case 20:
                model.width = 400; model.height = 168;
                model.cgRectX = 32; model.cgRectY = 42; model.cgRectWidth = 339; model.cgRectHeight = 82; break;
            case 21:
                model.width = 300; model.height = 173;
                model.cgRectX = 32; model.cgRectY = 25; model.cgRectWidth = 236; model.cgRectHeight = 89; break;
            case 22:
                model.width = 300; model.height = 256;
                model.cgRectX = 42; model.cgRectY = 54; model.cgRectWidth = 199; model.cgRectHeight = 124; break;
            case 23:
                model.width = 300; model.height = 225;
                model.cgRectX = 40; model.cgRectY = 28; model.cgRectWidth = 216; model.cgRectHeight = 127; break;
            case 24:
                model.width = 300; model.height = 272;
                model.cgRectX = 53; model.cgRectY = 109; model.cgRectWidth = 205; model.cgRectHeight = 124; break;
            case 25:
                model.width = 300; model.height = 272;
                model.cgRectX = 23; model.cgRectY = 47; model.cgRectWidth = 253; model.cgRectHeight = 124; break;
            case 26:
                model.width = 300; model.height = 206;
                model.cgRectX = 36; model.cgRectY = 21; model.cgRectWidth = 246; model.cgRectHeight = 134; break;
            case 27:
                model.width = 300; model.height = 179;
                model.cgRectX = 17; model.cgRectY = 36; model.cgRectWidth = 264; model.cgRectHeight = 105; break;
            case 28:
                model.width = 293; model.height = 300;
                model.cgRectX = 19; model.cgRectY = 73; model.cgRectWidth = 255; model.cgRectHeight = 216; break;
        }
    }
}
