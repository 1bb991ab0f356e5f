/*
 * Shows a bottom-anchored, full-width dialog that pages through image effect previews and turns a
 * tap on the make button into an effect job. The two-argument constructor supplies the item list
 * and starting selection. onViewCreated builds one preview fragment per item, jumps to the
 * selected one and keeps selectedItem in step with the visible page. The make button runs a login,
 * VIP and reward-ad gate, after which the picker callbacks in this package load the chosen photo,
 * optionally require a face, and call submitTask. submitTask uploads the file, shows progress on
 * the button and passes the uploaded URL to the current page's fragment, whose result dismisses
 * the dialog.
 */
package com.aldatro.video.widget.popwindow;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.FaceDetector;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.transfer.TransferManager;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.ui.baidu.MagicPreviewFragment;
import com.aldatro.video.ui.imgeffects.ImageEffectsPreviewFragment;
import com.aldatro.video.ui.same.SamePreviewFragment;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageEffectsPreviewDialog extends DialogFragment implements View.OnClickListener {
    private ImageView topLeftButton, topRightButton, closeButton;
    private ViewPager2 previewPager;
    private SectionPagerAdapter pagerAdapter;
    private Button createButton;
    private View guideView;
    private ImageView guideArrowUp, guideArrowDown;
    /**
     * The same list object is handed to SectionPagerAdapter, so clearing or refilling it here
     * changes what the adapter reports.
     */
    private List<JFTBaseFragment> fragments = new ArrayList<>();
    private List<ImageEffectsListBean.Item> effectItems;
    /**
     * Package-private so ImageLoadTarget can read faceRequired from it; onPageSelected overwrites
     * it whenever the visible page changes.
     */
    ImageEffectsListBean.Item selectedItem;

    /**
     * With this constructor effectItems stays null, so setupPager shows the guide and then returns
     * without building any pages.
     */
    public ImageEffectsPreviewDialog() {
    }

    /**
     * Converts a bitmap to another pixel config by drawing it at the origin onto a new bitmap of
     * the same width and height.
     */
    private Bitmap copyBitmap(Bitmap source, Bitmap.Config config) {
        Bitmap newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(source, 0, 0, new Paint());
        return newBitmap;
    }

    /**
     * Android's FaceDetector only accepts RGB_565 bitmaps, hence the copy; it looks for at most 5
     * faces and any one found counts as a face.
     */
    final boolean hasFace(Bitmap bitmap) {
        Bitmap rgbBitmap = copyBitmap(bitmap, Bitmap.Config.RGB_565);
        int width = rgbBitmap.getWidth();
        int height = rgbBitmap.getHeight();
        FaceDetector.Face facelists[] = new FaceDetector.Face[5];
        FaceDetector faceDetector = new FaceDetector(width, height, 5);
        int facecounts = faceDetector.findFaces(rgbBitmap, facelists);
        return facecounts >= 1;
    }

    /**
     * Applies the selected effect through the fragment on the current page, not by looking up
     * selectedItem's index; a missing pager, a non-matching fragment or any exception ends the
     * method without touching the button.
     */
    private void startEffectProcessing(String imageUrl) {
        try {
            if (previewPager != null) {
                int position = previewPager.getCurrentItem();
                JFTBaseFragment jftBaseFragment = fragments.get(position);
                if (jftBaseFragment instanceof ImageEffectsPreviewFragment) {
                    ImageEffectsPreviewFragment imageEffectsPreviewFragment = (ImageEffectsPreviewFragment) jftBaseFragment;
                    // Returns without a callback, so the button keeps the text and state the
                    // upload callbacks last set.
                    if (selectedItem == null) return;
                    imageEffectsPreviewFragment.applyEffect(imageUrl, selectedItem.type, new ImageEffectsPreviewFragment.Callback() {
                        @Override
                        public void onError(String message) {
                            // Button updates are posted through MainThreadHelper so they run on
                            // the main thread whichever thread delivers the callback.
                            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    createButton.setEnabled(true);
                                    createButton.setText(message);
                                    createButton.setBackgroundResource(R.drawable.icon_used_ai_four);
                                }
                            });
                        }

                        @Override
                        public void onResult(boolean isSuccess, String resultUrl) {
                            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    createButton.setEnabled(true);
                                    createButton.setText("开始制作");
                                    createButton.setBackgroundResource(R.drawable.icon_used_ai_four);
                                    // Any onResult call resets the button and closes the dialog,
                                    // whatever isSuccess holds.
                                    dismissAllowingStateLoss();
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a drag starts, so only pages that are SamePreviewFragment instances are paused.
     */
    private void pauseSamePreviews() {
        if (fragments != null && fragments.size() > 0) {
            for (JFTBaseFragment jftBaseFragment : fragments) {
                if (jftBaseFragment instanceof SamePreviewFragment) {
                    ((SamePreviewFragment) jftBaseFragment).pauseAndRemember();
                }
            }
        }
    }

    /**
     * Matches on snapshot equality, not identity. For example, snapshots a, b, c with a selected
     * snapshot of b return 1; with no selection, no list or no match the result is 0.
     */
    private int findSelectedIndex() {
        if (selectedItem != null && effectItems != null) {
            for (ImageEffectsListBean.Item item : effectItems) {
                if (item.snapshot.equals(selectedItem.snapshot)) {
                    return effectItems.indexOf(item);
                }
            }
        }
        return 0;
    }

    /**
     * Runs when scrolling settles back to idle and lets MagicPreviewFragment pages resume playback
     * they had pending.
     */
    private void resumeMagicPreviews() {
        if (fragments != null && fragments.size() > 0) {
            for (JFTBaseFragment jftBaseFragment : fragments) {
                if (jftBaseFragment instanceof MagicPreviewFragment) {
                    ((MagicPreviewFragment) jftBaseFragment).resumeIfPendingPlayback();
                }
            }
        }
    }

    /**
     * Serves pages straight from the shared fragment list and uses each fragment's hashCode as its
     * stable id.
     */
    public static class SectionPagerAdapter extends FragmentStateAdapter {
        private List<JFTBaseFragment> fragments;

        public SectionPagerAdapter(@NonNull Fragment fragment, List<JFTBaseFragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return fragments.get(position).hashCode();
        }

        @Override
        public boolean containsItem(long itemId) {
            // Does a linear scan over the list, so FragmentStateAdapter treats a saved page as
            // present only while that same fragment instance is still in the list.
            for (JFTBaseFragment fragment : fragments) {
                if (fragment.hashCode() == itemId) return true;
            }
            return false;
        }
    }

    /**
     * Builds a title-less dialog that an outside touch does not cancel, pinned to the bottom of
     * the screen at full width with the DialogAnimation window animation.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.EditAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(getContext()).inflate(2131493057, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout again and binds this copy's views; these are the views setupPager
        // and the click handling work with.
        View dialogView = LayoutInflater.from(getContext()).inflate(2131493057, null);
        initViews(dialogView);
        return dialogView;
    }

    private void initViews(View root) {
        topLeftButton = root.findViewById(R.id.iv_left_top);
        topRightButton = root.findViewById(R.id.iv_jpg);
        closeButton = root.findViewById(R.id.iv_close);
        previewPager = root.findViewById(R.id.preview_pager);
        createButton = root.findViewById(R.id.btn_make);
        guideView = root.findViewById(R.id.guide_view);
        guideArrowUp = root.findViewById(R.id.iv_arrow_up);
        guideArrowDown = root.findViewById(R.id.iv_arrow_down);
        topLeftButton.setOnClickListener(this);
        topRightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        // Both buttons stay registered for clicks, but onClick only reacts to the make and close
        // ids.
        topLeftButton.setVisibility(View.GONE);
        topRightButton.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after initViews has bound previewPager and guideView, which setupPager needs.
        setupPager();
    }

    /**
     * Assumes the host context is a JFTBaseActivity and asks the picker for one image; the result
     * goes to MediaSelectCallback.
     */
    private void pickImage() {
        if (getContext() == null) return;
        JFTBaseActivity baseActivity = (JFTBaseActivity) getContext();
        MediaFileUtils.pickImage(baseActivity, 1, new MediaSelectCallback(this, baseActivity));
    }

    /**
     * A user who is not logged in is sent to login. A lifetime VIP picks an image. A plain VIP, or
     * anyone who has already watched the ad, gets the VIP page. Anyone else watches a reward ad
     * first; for example, a first-time free user sees the ad, and closing it opens the picker.
     */
    private void startGeneration() {
        if (getContext() == null) return;
        JFTBaseActivity baseActivity = (JFTBaseActivity) getContext();
        if (!baseActivity.isLoggedIn()) {
            baseActivity.showToast("请先登录");
            baseActivity.requestLogin(false);
            return;
        }
        // Persisted flag set after the first reward ad closes; once it is true, non-lifetime users
        // get the VIP page.
        boolean hasShownAd = JFTBaseApplication.instance.getSettings().getBoolean("hasShowMagicImageAd");
        if (UserSession.getInstance().isVip() || UserSession.getInstance().isLifetimeVip() || hasShownAd) {
            if (!UserSession.getInstance().isLifetimeVip()) {
                baseActivity.showToast("非VIP用户只能免费制作一次");
                baseActivity.showVipPage("图片特效");
            } else {
                pickImage();
            }
        } else {
            // The picker opens from onRewardClosed alone; onRewardVerified does nothing.
            baseActivity.showRewardAd(new JFTBaseActivity.RewardCallback() {
                @Override
                public void onRewardClosed() {
                    JFTBaseApplication.instance.getSettings().putBoolean("hasShowMagicImageAd", true);
                    pickImage();
                }

                @Override
                public void onRewardVerified(Object data) {
                }
            }, UserSession.getInstance().getAdText(7));
        }
    }

    /**
     * The guide shows until it is tapped once; the tap stores the flag in DataCache, so later
     * dialogs skip the guide.
     */
    private void showGuide() {
        if (DataCache.getInstance().getBoolean("hasShowSamePreviewGuild")) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataCache.getInstance().putBoolean("hasShowSamePreviewGuild", true);
                    guideView.setVisibility(View.GONE);
                }
            });
            // Moves the up arrow 100 px up and back over 2000 ms while the down arrow mirrors it
            // downward, repeating until the views go away.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(guideArrowUp, "translationY", 0f, -100f, 0f);
            animator1.setDuration(2000);
            animator1.setRepeatCount(ObjectAnimator.INFINITE);
            animator1.setRepeatMode(ObjectAnimator.INFINITE);
            animator1.start();
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(guideArrowDown, "translationY", 0f, 100f, 0f);
            animator2.setDuration(2000);
            animator2.setRepeatCount(ObjectAnimator.INFINITE);
            animator2.setRepeatMode(ObjectAnimator.INFINITE);
            animator2.start();
        }
    }

    /**
     * Calls showGuide first, so the guide appears even when there are no items. All exceptions are
     * caught and printed, so a failure leaves the pager partly set up.
     */
    private void setupPager() {
        try {
            showGuide();
            if (effectItems == null || effectItems.size() <= 0) return;
            // Releases players in the old fragments before the list is cleared and the references
            // are lost.
            releaseMagicPreviews();
            fragments.clear();
            for (ImageEffectsListBean.Item item : effectItems) {
                fragments.add(ImageEffectsPreviewFragment.newInstance(item));
            }
            pagerAdapter = new SectionPagerAdapter(this, fragments);
            previewPager.setAdapter(pagerAdapter);
            // Pauses previews while the user drags and resumes them when the pager is idle;
            // onPageSelected keeps selectedItem matched to the page, and a bad index is caught and
            // printed.
            previewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        pauseSamePreviews();
                    } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        resumeMagicPreviews();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    try {
                        selectedItem = effectItems.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Jumps to the preselected item without a smooth-scroll animation.
            previewPager.setCurrentItem(findSelectedIndex(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is stored by reference, not copied, and selectedItem sets the page that setupPager
     * opens on.
     */
    public ImageEffectsPreviewDialog(ArrayList<ImageEffectsListBean.Item> effectItems, ImageEffectsListBean.Item selectedItem) {
        this.effectItems = effectItems;
        this.selectedItem = selectedItem;
    }

    @Override
    public void onClick(View v) {
        // The close button releases players before it dismisses, so playback does not outlive the
        // dialog.
        switch (v.getId()) {
            case R.id.btn_make:
                startGeneration();
                break;
            case R.id.iv_close:
                releaseMagicPreviews();
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Uploads the local file with type 1. Progress disables the button and shows a percentage,
     * failure restores the idle label and re-enables the button, and success passes the remote URL
     * to startEffectProcessing.
     */
    final void submitTask(String path) {
        TransferManager.getInstance().upload(((JFTBaseActivity) getActivity()), 1, path, new TransferManager.TransferCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgress(int type, long progress, long total) {
                createButton.setEnabled(false);
                // Uses float division, so 512 of 2048 gives 0.25 × 100 = 25%. A total of 0 yields
                // NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                createButton.setText((int) (((float) progress / total) * 100) + "%");
                createButton.setBackgroundResource(R.drawable.icon_used_ai_three);
            }

            @Override
            public void onSuccess(int type, String key, String url) {
                createButton.setText("制作中...");
                createButton.setBackgroundResource(R.drawable.icon_used_ai_four);
                startEffectProcessing(url);
            }

            @Override
            public void onFailure(int tag) {
                createButton.setEnabled(true);
                createButton.setText("开始制作");
                createButton.setBackgroundResource(R.drawable.icon_used_ai_four);
            }
        });
    }

    /**
     * Releases the player of every page that is a MagicPreviewFragment; it is public so callers
     * outside the dialog can do the same.
     */
    public void releaseMagicPreviews() {
        if (fragments != null && fragments.size() > 0) {
            for (JFTBaseFragment jftBaseFragment : fragments) {
                if (jftBaseFragment instanceof MagicPreviewFragment) {
                    ((MagicPreviewFragment) jftBaseFragment).releasePlayer();
                }
            }
        }
    }

    /**
     * Does nothing if the dialog is already added. Any reflection or transaction exception is
     * caught and printed, and the dialog is then not shown.
     */
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        try {
            if (this.isAdded()) return;
            // Set DialogFragment's internal shown state so the dialog can be added with a state-loss commit
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            // commitAllowingStateLoss does not throw after the host has saved its state, but this
            // add can be lost if that state is later restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }
}
