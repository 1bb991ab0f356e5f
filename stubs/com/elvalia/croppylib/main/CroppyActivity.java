// Stand-in for the Croppy library's crop screen (com.elvalia.croppylib, not served). Hosts the crop
// fragment; on apply it writes the cropped image to the request's destination and returns, as
// RESULT_OK: crop_x, crop_y, crop_width, crop_height (fractions of the source image), crop_rotation
// (degrees), crop_flip_X, crop_flip_Y and crop_filePath.
package com.elvalia.croppylib.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.elvalia.croppylib.R;
import com.elvalia.croppylib.databinding.ActivityCroppyBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CroppyActivity extends AppCompatActivity {
    static final String KEY_SOURCE = "croppy_source_uri";
    static final String KEY_DESTINATION = "croppy_destination_uri";
    static final String KEY_CROP_ONLY = "croppy_crop_only";
    static final String KEY_ACCENT = "croppy_accent_color";

    private Uri destinationUri;

    public static Intent newIntent(Context context, CropRequest request) {
        Intent intent = new Intent(context, CroppyActivity.class);
        intent.putExtra(KEY_SOURCE, request.getSourceUri());
        intent.putExtra(KEY_DESTINATION, request.getDestinationUri());
        intent.putExtra(KEY_CROP_ONLY, request.isCropOnly());
        if (request.getCroppyTheme() != null) {
            intent.putExtra(KEY_ACCENT, request.getCroppyTheme().getAccentColor());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCroppyBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_croppy);
        destinationUri = getIntent().getParcelableExtra(KEY_DESTINATION);
        binding.containerCroppy.setId(View.generateViewId());
        if (savedInstanceState == null) {
            ImageCropFragment fragment = ImageCropFragment.newInstance(getIntent().getParcelableExtra(KEY_SOURCE),
                    getIntent().getBooleanExtra(KEY_CROP_ONLY, false));
            getSupportFragmentManager().beginTransaction().add(binding.containerCroppy.getId(), fragment).commitNow();
        }
    }

    void onCropApplied(Bitmap cropped, RectF crop, float rotation, boolean flipX, boolean flipY) {
        Intent data = new Intent();
        data.putExtra("crop_x", crop.left);
        data.putExtra("crop_y", crop.top);
        data.putExtra("crop_width", crop.width());
        data.putExtra("crop_height", crop.height());
        data.putExtra("crop_rotation", rotation);
        data.putExtra("crop_flip_X", flipX);
        data.putExtra("crop_flip_Y", flipY);
        if (cropped != null && destinationUri != null) {
            try (OutputStream out = open(destinationUri)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
                data.putExtra("crop_filePath", destinationUri.getPath());
                data.setData(destinationUri);
            } catch (Exception e) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    void onCropCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private OutputStream open(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        return getContentResolver().openOutputStream(uri);
    }
}
