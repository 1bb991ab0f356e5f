/*
 * Shows a bottom panel of signature backgrounds inside a host container and reports the chosen
 * image path through the callback. attachTo stores the container and starts loadSignResources. On
 * first use that method unpacks the bundled background archive into external files on a background
 * thread, reporting progress in the dialog, then opens the panel on the main thread. showSignPanel
 * inflates the overlay and fills a four-column grid from buildBackgrounds; the first cell and the
 * pick button open the image picker, and any other cell passes its stored entry to the callback.
 * The selected position lives in selectedType and persists across panel openings.
 */
package com.aldatro.video.ui.img.signbg;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.RoundAngleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignBgPicker<T extends SignBgPicker.BgPathCallback> extends BasePickerPresenter<T> {

  private static final String logTag = "h";
  private ViewGroup container;
  private List<String> backgrounds;
  /**
   * Adapter position of the last tapped cell; positions 0 and 1 never get the selection mark
   * because bindItem skips the indicator for them.
   */
  private int selectedType = 0;
  private RecyclerAdapter adapter;

  private MediaFileHelper loader = new MediaFileHelper();
  /**
   * Built once in the constructor; extraction updates it with progress and dismisses it when
   * extraction ends or fails.
   */
  private MProgressBarDialog dialog;

  public SignBgPicker(JFTBaseActivity activity, T callback) {
    super(activity, callback);
    dialog = new MProgressBarDialog.Builder(activity)
            .isWindowFullscreen(false)
            .setStyle(1)
            .setBackgroundWindowColor(activity.getResources().getColor(R.color.black_20))
            .setBackgroundViewColor(activity.getResources().getColor(R.color.black_10))
            .setTextColor(activity.getResources().getColor(R.color.white))
            .setStrokeColor(activity.getResources().getColor(R.color.black_20))
            .setProgressbarBackgroundColor(activity.getResources().getColor(R.color.white))
            .setProgressColor(activity.getResources().getColor(R.color.black_70))
            .setStrokeWidth(2.0F)
            .setCircleProgressBarBackgroundWidth(200).setCornerRadius(6)
            .setCircleProgressBarWidth(3)
            .setCircleProgressBarBackgroundWidth(3)
            .setAnimationID(R.style.dialog_progress).build();
  }

  /**
   * Position 0 is the local-pick cell, position 1 the clear cell, and positions 2 to 19 are the 18
   * files bg_sign_1.jpg to bg_sign_18.jpg, so the list always has 20 entries. The folder must
   * match where loadSignResources unpacks the archive.
   */
  private List<String> buildBackgrounds() {
    List<String> paths = new ArrayList<>();
    final String path = MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_signs/";
    paths.add("local");

    paths.add("");

    for (int i = 1; i <= 18; i++) {
      paths.add(path + "bg_sign_" + i + ".jpg");
    }
    return paths;
  }

  private void setupRecyclerView(RecyclerView recyclerView) {
    recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));

    // Built lazily once and reused, so later openings of the panel show the same list.
    if (backgrounds == null) {
      backgrounds = buildBackgrounds();
    }

    adapter = new RecyclerAdapter<String>(activity, backgrounds, new int[]{R.layout.layout_bg_sign}) {

              @Override
              public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Holders are marked non-recyclable, and with the 100-entry view cache below each
                // of the 20 cells keeps its own holder, so the Glide target captured in bindItem
                // keeps writing into the cell it was made for.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
              }

              @Override
              public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
              }

              @Override
              protected void bindItem(final RecyclerViewHelper holder, final String s) {
                final RoundAngleImageView imageView = (RoundAngleImageView) holder.getView(R.id.rai_background);

                int padding = DensityUtils.dpToPx(activity, 23);
                // The empty entry is checked before "local" and gets the clear icon; any other
                // string is loaded by Glide as a file path.
                if (TextUtils.isEmpty(s)) {
                  imageView.setImageResource(R.drawable.icon_bg_clear);
                  imageView.setPadding(padding, padding, padding, padding);
                } else if ("local".equals(s)) {
                  imageView.setImageResource(R.mipmap.icon_feat_sign_enhance_add_picture);
                  imageView.setPadding(padding, padding, padding, padding);
                } else {
                  imageView.setPadding(0, 0, 0, 0);
                  Glide.with(activity).asBitmap().load(s).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                      imageView.setImageBitmap(resource);
                    }
                  });
                }

                // For selectedType 0 or 1 the indicator's visibility is not touched and keeps
                // whatever the layout or an earlier bind set.
                if (selectedType != 0 && selectedType != 1) {
                  holder.getView(R.id.iv_selected).setVisibility(holder.getItemPosition() == selectedType ? View.VISIBLE : View.INVISIBLE);
                }

                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    try {
                      // The position is read when the click happens, not captured at bind time.
                      selectedType = holder.getItemPosition();
                      // Cell 0 opens the picker for one image: an unsupported format shows a
                      // toast, and an empty result or a cancel does nothing.
                      if (selectedType == 0) {
                        MediaFileUtils.pickImage(activity, 1, new OnResultCallbackListener<LocalMedia>() {
                          @Override
                          public void onResult(List<LocalMedia> result) {
                            if (null != result && result.size() > 0) {
                              LocalMedia image = result.get(0);
                              final String path = image.getLocalPath();
                              if (!MediaFileUtils.isSupportedFormat(path)) {
                                activity.showToast(activity.getResources().getString(R.string.do_not_support__format));
                              } else {
                                if (null != callback) {
                                  callback.onPathSelected(path);
                                }
                              }
                            }
                          }

                          @Override
                          public void onCancel() {

                          }
                        });
                      } else {
                        if (null != callback) {
                          // Covers the clear cell too, whose entry is passed to the callback
                          // unchanged, just like an extracted file path.
                          callback.onPathSelected(s);
                        }
                      }
                      // Rebinds every cell so the selection mark follows selectedType; for cell 0
                      // this runs as soon as the picker opens, before any result arrives.
                      adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                      // Any exception from the picker launch or the callback is logged and not
                      // rethrown.
                      LogUtils.exception(logTag, e);
                    }
                  }
                });
              }
            }
    ;

    adapter.setHasStableIds(true);
    recyclerView.setAdapter(adapter);
    recyclerView.setItemViewCacheSize(100);
  }

  /**
   * Detaches the given overlay from the container; removeOverlay handles taps on the root and
   * closeOverlay handles the close button, with the same effect.
   */
  private void removeOverlay(ViewGroup layBottom, View view) {
    container.removeView(layBottom);
  }

  private void closeOverlay(ViewGroup layBottom, View view) {
    container.removeView(layBottom);
  }

  /**
   * The same single-image pick as cell 0, but it neither changes selectedType nor refreshes the
   * grid.
   */
  private void pickLocalImage(View v) {
    MediaFileUtils.pickImage(activity, 1, new OnResultCallbackListener<LocalMedia>() {
      @Override
      public void onResult(List<LocalMedia> result) {
        if (null != result && result.size() > 0) {
          LocalMedia image = result.get(0);
          final String path = image.getLocalPath();
          if (!MediaFileUtils.isSupportedFormat(path)) {
            activity.showToast(activity.getResources().getString(R.string.do_not_support__format));
          } else {
            if (null != callback) {
              callback.onPathSelected(path);
            }
          }
        }
      }

      @Override
      public void onCancel() {

      }
    });
  }

  private void loadSignResources() {
    // Runs off the main thread because extraction does file IO; every UI step is posted back
    // through runOnMain.
    MainThreadHelper.getInstance().runOnBackground(new Runnable() {
      @Override
      public void run() {
        if (null != loader) {
          try {
            // The flag is set only in onFinish, so an extraction that never reaches onFinish runs
            // again on the next attach.
            if (!activity.getSharedConfig().getBoolean("hasLoadSignBgs")) {
              loader.unzipFromAssets(activity, "jy_signs.zip",
                      MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_signs", true, new MediaFileHelper.UnzipListener() {
                        @Override
                        public void onFinish() {
                          activity.getSharedConfig().putBoolean("hasLoadSignBgs", true);
                          MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                              if (null != dialog) {
                                dialog.dismiss();
                              }
                              showSignPanel();
                            }
                          });
                        }

                        @Override
                        public void onProgress(final float progress) {
                          MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                              if (null != dialog) {
                                // Progress is truncated to an int out of 100, so 42.7 shows as
                                // 42/100.
                                dialog.showProgress((int) progress, 100, (int) progress + "/100");
                              }
                            }
                          });
                        }
                      });
            } else {
              MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                  showSignPanel();
                }
              });
            }
          } catch (IOException e) {
            LogUtils.exception(logTag, e);
            // On failure the flag is cleared so the next attach retries extraction, and the panel
            // is not shown this time.
            activity.getSharedConfig().putBoolean("hasLoadSignBgs", false);
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
              @Override
              public void run() {
                if (null != dialog) {
                  dialog.dismiss();
                }
                activity.showToast(activity.getResources().getString(R.string.extract_resources_failed));
              }
            });
          }
        }
      }
    });
  }

  private void showSignPanel() {
    // When the container is null, for example because attachTo was given null, nothing is shown.
    if (null == container) {
      return;
    }
    // Inflated with no parent, so the root's own layout_ attributes are ignored and addView
    // applies the container's default params.
    final ViewGroup layBottom = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.lay_sign_background, null);
    layBottom.findViewById(R.id.fl_root).setOnClickListener((View v) -> {
      removeOverlay(layBottom, v);
    });

    // The empty listener makes fl_root1 clickable, so taps on it are consumed here.
    layBottom.findViewById(R.id.fl_root1).setOnClickListener((View v) -> {

    });

    layBottom.findViewById(R.id.iv_close).setOnClickListener((View v) -> {
      closeOverlay(layBottom, v);
    });

    layBottom.findViewById(R.id.tv_pick).setOnClickListener((View v) -> {
      pickLocalImage(v);
    });

    RecyclerView recyclerView = layBottom.findViewById(R.id.rv_bgs);
    // Each opening replaces the adapter field with a new adapter over the shared backgrounds list.
    setupRecyclerView(recyclerView);

    layBottom.setLayoutTransition(MediaFileUtils.createLayoutTransition(activity, DensityUtils.dpToPx(activity, 200)));

    // The overlay and the container both get a transition built with a 200 dp value, and adding or
    // removing the overlay goes through it.
    container.setLayoutTransition(MediaFileUtils.createLayoutTransition(activity, DensityUtils.dpToPx(activity, 200)));
    // Each call appends another overlay to the container.
    container.addView(layBottom);
  }

  /**
   * The panel is added later, once loadSignResources posts showSignPanel to the main thread.
   */
  public void attachTo(ViewGroup container) {
    this.container = container;
    loadSignResources();
  }

  public interface BgPathCallback extends PickerCallback {

    /**
     * Receives a picked local file path, an extracted background path, or the clear cell's entry.
     */
    void onPathSelected(String path);
  }
}
