/*
 * Shows the finished licence photo and, when one was made, a print sheet built from it, together
 * with the spec's name, millimetre size, pixel size and dpi, and lets the user save the sheet to
 * the album or print it. All inputs arrive as the intent extras written by start, and the sheet
 * path is kept in a field for the save and print actions. Every navigation button returns to
 * LicencePhotoSpecActivity with clear-top, passing whether the flow should finish, and then closes
 * this screen.
 */
package com.aldatro.video.ui.img;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityLicencePhotoResultBinding;

import com.aldatro.video.ui.img.idphoto.PhotoSpec;
import com.aldatro.video.ui.img.idphoto.PrintUtils;

import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.ImageSaver;
import com.aldatro.video.utils.StatusBarUtils;

public class LicencePhotoResultActivity extends JFTBaseActivity<ActivityLicencePhotoResultBinding> {
  private String sheetPath;
  /**
   * Set only by a successful save; after that, further taps show the saved toast and do not write
   * another copy.
   */
  private boolean sheetSaved;

  public static void start(Activity activity, PhotoSpec spec, String photoPath, String sheetPath, int count) {
    Intent intent = new Intent(activity, LicencePhotoResultActivity.class);
    // The spec travels as its key and is rebuilt with PhotoSpec.fromKey in initData.
    intent.putExtra("id_photo_spec", spec.key);
    intent.putExtra("id_photo_path", photoPath);
    intent.putExtra("id_photo_sheet_path", sheetPath);
    intent.putExtra("id_photo_sheet_count", count);
    activity.startActivity(intent);
  }

  @Override
  public void initViews(View... views) {
    super.initViews(views);
    setTitleVisible(false);
    StatusBarUtils.setLightStatusBar(false, this);
    binding.ivClose.setOnClickListener(this::onConfirmClick);
    binding.btnDone.setOnClickListener(this::onNextClick);
    binding.btnAgain.setOnClickListener(this::onHomeClick);
    binding.btnSaveSheet.setOnClickListener(this::onSaveSheetClick);
    binding.btnPrint.setOnClickListener(this::onPrintClick);
  }

  @Override
  public void initData() {
    super.initData();
    PhotoSpec spec = PhotoSpec.fromKey(getIntent().getStringExtra("id_photo_spec"));
    String photoPath = getIntent().getStringExtra("id_photo_path");
    sheetPath = getIntent().getStringExtra("id_photo_sheet_path");
    int sheetCount = getIntent().getIntExtra("id_photo_sheet_count", 0);
    StringBuilder info = new StringBuilder(spec.displayName(this));
    // The millimetre size appears only for specs with a print size and dpi only when positive;
    // pixel size always goes on a second line.
    if (spec.hasPrintSize()) {
      info.append(" · ").append(getString(R.string.id_photo_size_mm, spec.widthMm, spec.heightMm));
    }
    info.append('\n').append(getString(R.string.id_photo_size_px, spec.widthPx, spec.heightPx));
    if (spec.dpi > 0) {
      info.append(" · ").append(getString(R.string.id_photo_detail_dpi_value, spec.dpi));
    }
    binding.tvPhotoSpec.setText(info);
    Glide.with(this).load(photoPath).into(binding.ivPhoto);
    // Without a sheet path the sheet section is hidden, and the count extra (default 0) is not
    // shown.
    if (TextUtils.isEmpty(sheetPath)) {
      binding.llSheet.setVisibility(View.GONE);
    } else {
      binding.tvSheetCount.setText(getString(R.string.id_photo_result_sheet_count, sheetCount));
      Glide.with(this).load(sheetPath).into(binding.ivSheet);
    }
  }

  @Override
  public ActivityLicencePhotoResultBinding createBinding() {
    return ActivityLicencePhotoResultBinding.inflate(getLayoutInflater());
  }

  private void onConfirmClick(View view) {
    startSpecActivity(true);
  }

  private void onNextClick(View view) {
    startSpecActivity(true);
  }

  private void onHomeClick(View view) {
    startSpecActivity(false);
  }

  private void startSpecActivity(boolean finishFlow) {
    Intent intent = new Intent(this, LicencePhotoSpecActivity.class);
    // CLEAR_TOP with SINGLE_TOP removes the activities above an existing spec screen and reuses
    // it; close and done pass true, while the again button passes false.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("id_photo_finish_flow", finishFlow);
    startActivity(intent);
    finish();
  }

  private void onSaveSheetClick(View view) {
    saveSheet();
  }

  private void onPrintClick(View view) {
    printSheet();
  }

  private void saveSheetToFile() {
    // Runs on a background thread; the field update and toast are posted to the UI thread.
    boolean success = ImageSaver.saveToAlbum(sheetPath, this, "jpg", false);
    runOnUiThread(() -> onSaveResult(success));
  }

  private void saveSheet() {
    if (sheetSaved) {
      showToast(getString(R.string.id_photo_result_sheet_saved));
      return;
    }
    // The album write runs off the main thread.
    MainThreadHelper.getInstance().runOnBackground(this::saveSheetToFile);
  }

  private void onSaveResult(boolean success) {
    sheetSaved = success;
    showToast(getString(success ? R.string.id_photo_result_sheet_saved : R.string.id_photo_edit_save_failed));
  }

  private void printSheet() {
    // A sheet that fails to decode and a printBitmap call returning false both show the same
    // print-unsupported toast.
    Bitmap bitmap = BitmapFactory.decodeFile(sheetPath);
    if (bitmap == null || !PrintUtils.printBitmap(this, bitmap, getString(R.string.id_photo_title))) {
      showToast(getString(R.string.id_photo_print_unsupported));
    }
  }
}
