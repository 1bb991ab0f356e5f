// Stand-in for the Croppy library's crop fragment (com.elvalia.croppylib, not served): shows the
// source image in the crop view with the aspect-ratio list, rotate and flip tools, cancel and apply.
package com.elvalia.croppylib.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvalia.croppylib.cropview.CropView;
import com.elvalia.croppylib.databinding.FragmentImageCropBinding;
import com.elvalia.croppylib.state.CropFragmentViewState;
import com.elvalia.croppylib.state.EditState;

import java.io.InputStream;

public class ImageCropFragment extends Fragment {
    private static final String KEY_SOURCE = "source_uri";
    private static final String KEY_CROP_ONLY = "crop_only";
    /** Longest side the source is decoded at. */
    private static final int MAX_SIDE = 2048;

    private FragmentImageCropBinding binding;

    static ImageCropFragment newInstance(Uri source, boolean cropOnly) {
        ImageCropFragment fragment = new ImageCropFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SOURCE, source);
        args.putBoolean(KEY_CROP_ONLY, cropOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentImageCropBinding.inflate(inflater, container, false);
        Bundle args = requireArguments();
        CropView cropView = binding.cropView;
        cropView.setOnCropRectChangedListener(() -> {
            RectF crop = cropView.getCropRectInBitmap();
            binding.setViewState(new CropFragmentViewState(Math.round(crop.width() * cropView.getBitmapWidth()),
                    Math.round(crop.height() * cropView.getBitmapHeight()), EditState.CROPPING));
        });
        cropView.setBitmap(decode(args.getParcelable(KEY_SOURCE)));
        binding.recyclerViewAspectRatios.setOnItemSelectedListener(ratio -> cropView.setAspectRatio(ratio.getRatio()));
        binding.llFunction.setVisibility(args.getBoolean(KEY_CROP_ONLY) ? View.GONE : View.VISIBLE);
        binding.ivRotation.setOnClickListener(v -> cropView.rotate());
        binding.ivFlipH.setOnClickListener(v -> cropView.flipHorizontally());
        binding.ivFlipV.setOnClickListener(v -> cropView.flipVertically());
        binding.imageViewCancel.setOnClickListener(v -> ((CroppyActivity) requireActivity()).onCropCancelled());
        binding.imageViewApply.setOnClickListener(v -> ((CroppyActivity) requireActivity()).onCropApplied(
                cropView.getCroppedBitmap(), cropView.getCropRectInBitmap(), cropView.getImageRotation(),
                cropView.isFlippedHorizontally(), cropView.isFlippedVertically()));
        return binding.getRoot();
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize == 0 ? 1 : options.inSampleSize) > MAX_SIDE) {
                options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
            }
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
