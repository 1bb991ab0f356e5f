/*
 * Shows a searchable, tabbed list of ID photo specs and turns the user's choice into a launch of
 * LicencePhotoActivity. refreshList fills the adapter with either the selected tab's specs or the
 * search results. Tapping a row opens a bottom detail dialog. From there the user can go to the
 * camera (after a permission check) or the gallery picker, or, when useSegmentedPhoto is set, go
 * straight on without a new file. The camera path keeps the spec in selectedSpec for
 * onActivityResult, while the gallery path carries it inside PhotoResultListener.
 */
package com.aldatro.video.ui.img;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityLicencePhotoSpecBinding;
import com.aldatro.video.databinding.DialogIdPhotoSpecDetailBinding;
import com.aldatro.video.databinding.ItemIdPhotoSpecBinding;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

import account.UserManager;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.img.idphoto.ImageFileUtils;
import com.aldatro.video.ui.img.idphoto.PhotoColor;
import com.aldatro.video.ui.img.idphoto.PhotoSpec;

import com.aldatro.video.utils.StatusBarUtils;

@Route(path = "/ui/img/LicencePhotoActivity")
public class LicencePhotoSpecActivity extends JFTBaseActivity<ActivityLicencePhotoSpecBinding> {
    /**
     * Kept in the same order as PhotoSpec.TAB_NAMES, so a list position equals the tab index used
     * by selectedIndex.
     */
    private final List<TextView> tabViews = new ArrayList<TextView>();
    private final SpecAdapter adapter = new SpecAdapter();
    /**
     * Kept while a search is active, so clearing the query returns to the same tab.
     */
    private int selectedIndex = 0;
    /**
     * True only when the intent asked for it and the current user already has a segmented photo;
     * it switches the dialog's camera button to reuse that photo.
     */
    private boolean useSegmentedPhoto;
    /**
     * Remembered across the camera round trip, because only the file path is read from the camera
     * result.
     */
    private PhotoSpec selectedSpec;

    private void buildTabs() {
        // The layout and the list are both cleared first, so a repeated call does not add a second
        // row of tabs.
        binding.llTabs.removeAllViews();
        tabViews.clear();
        int pad = DensityUtils.dpToPx(this, 16.0f);
        for (int i = 0; i < PhotoSpec.TAB_NAMES.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(PhotoSpec.TAB_NAMES[i]);
            tab.setTextSize(14.0f);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setBackgroundResource(R.drawable.bg_id_photo_tab);
            // The tab height is fixed at 32dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(this, 32.0f));
            lp.setMarginEnd(DensityUtils.dpToPx(this, 10.0f));
            final int index = i;
            tab.setOnClickListener(v -> onTabClicked(index, v));
            binding.llTabs.addView(tab, lp);
            tabViews.add(tab);
        }
    }

    private void refreshList() {
        String query = binding.etSearch.getText().toString();
        // A query of only spaces counts as no search and shows the tab list; a real search still
        // receives the untrimmed query.
        boolean searching = !TextUtils.isEmpty(query.trim());
        for (int i = 0; i < tabViews.size(); i++) {
            // No tab is highlighted while searching, since the shown list no longer belongs to a
            // tab.
            boolean selected = !searching && i == selectedIndex;
            tabViews.get(i).setSelected(selected);
            tabViews.get(i).setTextColor(selected ? 0xFFFFFFFF : 0xFFAAAAAA);
        }
        List<PhotoSpec> items = searching ? PhotoSpec.search(this, query) : PhotoSpec.byTab(selectedIndex);
        adapter.setItems(items);
        binding.tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showDetailDialog(PhotoSpec spec) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This local binding shadows the activity's field, so inside this method binding means the
        // dialog's views.
        DialogIdPhotoSpecDetailBinding binding = DialogIdPhotoSpecDetailBinding.inflate(LayoutInflater.from(this));
        dialog.setContentView(binding.getRoot());
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show, and bottom gravity
            // with full width turns the dialog into a bottom sheet.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }

        binding.tvDetailName.setText(spec.displayName(this));
        // Rows are hidden when the spec lacks the value, but their text is still filled in below.
        binding.rowPrintSize.setVisibility(spec.hasPrintSize() ? View.VISIBLE : View.GONE);
        binding.rowDpi.setVisibility(spec.dpi > 0 ? View.VISIBLE : View.GONE);
        binding.tvPrintSize.setText(getString(R.string.id_photo_size_mm, spec.widthMm, spec.heightMm));
        binding.tvPixelSize.setText(getString(R.string.id_photo_size_px, spec.widthPx, spec.heightPx));
        binding.tvDpi.setText(getString(R.string.id_photo_detail_dpi_value, spec.dpi));
        // A positive fileLimit is shown as a limit; zero or less falls back to the generic file
        // text.
        binding.tvFile.setText(spec.fileLimit > 0
                ? getString(R.string.id_photo_detail_file_limit, spec.fileLimit)
                : getString(R.string.id_photo_detail_file_value));
        addColorSwatches(binding.llDetailColors, spec, 16);

        // With a segmented photo available, the camera button reuses it and skips the camera
        // permission.
        if (useSegmentedPhoto) {
            binding.btnCamera.setText(R.string.id_photo_use_current);
            binding.btnCamera.setOnClickListener(v -> onUseCurrentClicked(dialog, spec, v));
        } else {
            binding.btnCamera.setOnClickListener(v -> requestCameraPermission(dialog, spec, v));
        }
        binding.btnAlbum.setOnClickListener(v -> openGallery(dialog, spec, v));

        dialog.show();
    }

    /**
     * Static so the adapter can share it; size is in dp. It removes earlier children first, so a
     * recycled row does not stack swatches, and gives each color one square with a 5dp start
     * margin.
     */
    static void addColorSwatches(LinearLayout container, PhotoSpec spec, int size) {
        container.removeAllViews();
        int swatchPx = DensityUtils.dpToPx(container.getContext(), size);
        int margin = DensityUtils.dpToPx(container.getContext(), 5.0f);
        // Keeps the outline at least one pixel wide even if the conversion gives 0.
        int stroke = Math.max(1, DensityUtils.dpToPx(container.getContext(), 1.0f));
        for (PhotoColor color : spec.colors) {
            View swatch = new View(container.getContext());
            swatch.setBackground(color.createDrawable(-1.0f, stroke));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatchPx, swatchPx);
            lp.setMarginStart(margin);
            container.addView(swatch, lp);
        }
    }

    /**
     * A non-static inner class, so row clicks can call showDetailDialog directly.
     */
    private final class SpecAdapter extends RecyclerView.Adapter<SpecAdapter.SpecViewHolder> {
        private final List<PhotoSpec> items = new ArrayList<PhotoSpec>();

        @NonNull
        @Override
        public SpecViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SpecViewHolder(ItemIdPhotoSpecBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SpecViewHolder holder, int position) {
            PhotoSpec spec = items.get(position);
            holder.binding.tvName.setText(spec.displayName(holder.itemView.getContext()));
            holder.binding.tvSummary.setText(spec.summary(holder.itemView.getContext()));
            ViewGroup.LayoutParams params = holder.binding.ivThumb.getLayoutParams();
            // The thumbnail keeps its layout height and takes its width from the spec's aspect: a
            // 60px height with aspect 0.7 gives 42px.
            params.width = Math.round(params.height * spec.aspect());
            holder.binding.ivThumb.setLayoutParams(params);
            // The first of spec.colors becomes the thumbnail background, so each spec needs at
            // least one color.
            holder.binding.ivThumb.setBackground(spec.colors[0].createDrawable(DensityUtils.dpToPx(holder.itemView.getContext(), 4.0f), 0));
            LicencePhotoSpecActivity.addColorSwatches(holder.binding.llColors, spec, 10);
            holder.itemView.setOnClickListener(v -> onItemClicked(spec, v));
        }

        private void onItemClicked(PhotoSpec spec, View view) {
            showDetailDialog(spec);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void setItems(List<PhotoSpec> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        final class SpecViewHolder extends RecyclerView.ViewHolder {
            private final ItemIdPhotoSpecBinding binding;

            SpecViewHolder(ItemIdPhotoSpecBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // With the finish flag present, the screen closes before any setup.
        if (getIntent().getBooleanExtra("id_photo_finish_flow", false)) {
            finish();
            return;
        }
        ImageFileUtils.init(this);
        UserManager.User user = UserManager.getInstance().getUser();
        useSegmentedPhoto = getIntent().getBooleanExtra("use_segmented_photo", false)
                && user != null && user.segmentedPhoto != null;
        refreshList();
    }

    @Override
    public void initViews(View... vs) {
        super.initViews(vs);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        binding.ivClose.setOnClickListener(this::onCloseClicked);
        binding.rvSpecs.setLayoutManager(new LinearLayoutManager(this));
        binding.rvSpecs.setAdapter(adapter);
        binding.ivSearchClear.setOnClickListener(this::onClearClicked);
        // Each text change updates the clear icon and reloads the list, so search runs on every
        // keystroke.
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.ivSearchClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                refreshList();
            }
        });
        buildTabs();
    }

    @Override
    public ActivityLicencePhotoSpecBinding createBinding() {
        return ActivityLicencePhotoSpecBinding.inflate(getLayoutInflater());
    }

    /**
     * If search text exists, clearing it fires the text watcher, which refreshes the list. The
     * direct call covers only the case with no text, so the list loads once per click.
     */
    private void onTabClicked(int index, View view) {
        selectedIndex = index;
        if (binding.etSearch.length() > 0) {
            binding.etSearch.setText("");
        } else {
            refreshList();
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onClearClicked(View view) {
        binding.etSearch.setText("");
    }

    private void onUseCurrentClicked(Dialog dialog, PhotoSpec spec, View view) {
        dialog.dismiss();
        // Passes a null file and true, unlike the camera and gallery paths, which pass a path and
        // false.
        LicencePhotoActivity.start(this, spec, null, true);
    }

    private void requestCameraPermission(Dialog dialog, PhotoSpec spec, View view) {
        dialog.dismiss();
        selectedSpec = spec;
        // openCamera is handed over as the callback for a granted CAMERA permission.
        checkPermissions(getString(R.string.id_photo_permission_camera), this::openCamera, Manifest.permission.CAMERA);
    }

    private void openCamera() {
        // Request code 81 must match the check in onActivityResult.
        IdPhotoCameraActivity.start(this, 81);
    }

    private void openGallery(Dialog dialog, PhotoSpec spec, View view) {
        dialog.dismiss();
        // The spec travels inside the listener, so this path does not depend on selectedSpec.
        MediaFileUtils.pickImage(this, 1, new PhotoResultListener(this, spec));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data and a remembered spec goes on; an empty path is
        // ignored.
        if (requestCode == 81 && resultCode == RESULT_OK && data != null && selectedSpec != null) {
            String file = data.getStringExtra("id_photo_camera_result");
            if (!TextUtils.isEmpty(file)) {
                LicencePhotoActivity.start(this, selectedSpec, file, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with the finish flag closes the screen, matching the check in initData.
        if (intent.getBooleanExtra("id_photo_finish_flow", false)) {
            finish();
        }
    }
}
