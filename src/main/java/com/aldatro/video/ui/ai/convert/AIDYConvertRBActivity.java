/*
 * Screen that turns a share link typed or pasted into the input, or a picked video, into converted
 * text entries and lists them. A convert tap, and a video pick handled by ResultPickCallback, both
 * pass checkFreeTimes and then runIfAllowed before AIConvertManager converts; each result is added
 * to the manager, and the adapter is then given the manager's whole list again. The manager is
 * created in initViews with initResultList as its callback, and resultAdapter is assigned only
 * inside that method. Each row shows its content as Markdown, expands or collapses on tap, copies
 * to the clipboard, and opens a menu to delete, save as an image, share through a web page or
 * favorite.
 */
package com.aldatro.video.ui.ai.convert;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityAiDyToRbBinding;
import com.aldatro.video.model.AIConvertData;
import com.aldatro.video.model.AIRedBookResultBean;
import com.aldatro.video.utils.MediaFileUtils;

import io.noties.markwon.Markwon;

import dialog.MoreMenuDialog;

import java.io.File;
import java.util.UUID;

import helper.TextEntityEditor;

import common.FeatureLimiter;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;

import storage.MediaPathUtils;

import imaging.BitmapUtils;

import com.aldatro.video.utils.ImageSaver;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;

import share.ShareContent;

@Route(path = "/ui/ai/convert/AIDYConvertRBActivity")
public class AIDYConvertRBActivity extends JFTBaseActivity<ActivityAiDyToRbBinding> {
    /**
     * Shared with ResultPickCallback, which converts picked files and reads the item list through
     * it.
     */
    AIConvertManager convertManager;
    /**
     * Also written to by ResultPickCallback after a file conversion, so both entry points refresh
     * the same list.
     */
    RecyclerAdapter resultAdapter;
    // The views AIDYConvertRBActivity_ViewBinding binds by ButterKnife; the screen itself reads them through binding.
    TextView tvConvert;
    EditText etUrl;
    RecyclerView rv_items;
    TextView tvSelectVideo;
    private MoreMenuDialog moreMenuDialog;

    /**
     * Returns false only when FeatureLimiter.canUse("AI_CONVERT", 3L) is true and the user is not
     * VIP; in that case it shows a toast and opens the VIP page first. VIP users always get true.
     * It is package-private so the picker callback can run the same check.
     */
    final boolean checkFreeTimes() {
        if (FeatureLimiter.canUse("AI_CONVERT", 3L)
                && !UserSession.getInstance().isVip()) {
            showToast(getString(R.string.free_times_used_up));
            showVipPage(getString(R.string.ai_edit_dialog_name));
            return false;
        }
        return true;
    }

    /** Runs action once the user is signed in; otherwise asks for the sign-in. */
    void runIfAllowed(Runnable action) {
        // The action is dropped rather than queued, so after signing in the user has to tap again.
        if (!isLoggedIn()) {
            requestLogin(false);
            return;
        }
        action.run();
    }

    /**
     * Builds the result list over convertManager.getItems() with a single row layout; each row is
     * bound by bindItem below.
     */
    private void initResultList() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        binding.rvItems.setLayoutManager(llm);
        resultAdapter = new RecyclerAdapter(this, convertManager.getItems(), new int[]{R.layout.ai_convert_rb_item}) {
            @Override
            protected void convert(RecyclerViewHelper viewHolder, Object item) {
                bindItem(viewHolder, (AIConvertData.AIConvertItem) item);
            }

            protected void bindItem(RecyclerViewHelper holder, AIConvertData.AIConvertItem item) {
                TextView content = (TextView) holder.getView(R.id.tv_content);
                // Resets the line limit on every bind so a recycled row never keeps the collapsed
                // state of the item it showed before; rows therefore start expanded.
                content.setMaxLines(Integer.MAX_VALUE);
                content.setOnClickListener(v -> toggleExpand(content, v));
                TextEntityEditor.enableRipple(holder.getView(R.id.tv_copy));
                holder.setOnClickListener(R.id.tv_copy, v -> copyContent(item, v));
                // A new Markwon instance renders the item's Markdown into the content view on each
                // bind.
                Markwon.create(AIDYConvertRBActivity.this).setMarkdown(content, item.content);
                holder.setText(R.id.tv_time, TimeFormatUtils.formatDateTime(item.date));
                holder.setText(R.id.tv_title, item.title);
                // TextUtils.isEmpty covers both null and "", so rows without a title hide the
                // title view.
                holder.setVisible(R.id.tv_title, !TextUtils.isEmpty(item.title));
                holder.setOnClickListener(R.id.iv_more, v -> showMoreMenu(item, holder, v));
            }

            // Toggles between the collapsed (8 lines) and the full text
            private void toggleExpand(TextView content, View v) {
                // Any limit above 8, including the Integer.MAX_VALUE set in bindItem, counts as
                // expanded, so the first tap collapses the text to 8 lines.
                if (content.getMaxLines() > 8) {
                    content.setMaxLines(8);
                } else {
                    content.setMaxLines(Integer.MAX_VALUE);
                }
            }

            private void copyContent(AIConvertData.AIConvertItem item, View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the raw item content (not the rendered Markdown); the success toast
                // follows unconditionally.
                cm.setPrimaryClip(ClipData.newPlainText("label", item.content));
                showToast(getString(R.string.copy_success));
            }

            private void showMoreMenu(AIConvertData.AIConvertItem item, RecyclerViewHelper holder, View v) {
                showMenuDialog(item, holder);
            }

            // A fresh dialog replaces moreMenuDialog on each call, bound to this row's item and
            // holder.
            private void showMenuDialog(AIConvertData.AIConvertItem selected, RecyclerViewHelper holder) {
                moreMenuDialog = new MoreMenuDialog(AIDYConvertRBActivity.this, new MoreMenuDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Menu positions map to actions: 0 delete, 1 save as image, 2 share, 3
                        // favorite; any other position does nothing.
                        switch (position) {
                            case 0:
                                convertManager.removeItem(selected);
                                // The adapter is given the manager's list again so the removed row
                                // disappears.
                                resultAdapter.setData(convertManager.getItems());
                                break;
                            case 1: {
                                String imagePath = saveCardImage(holder);
                                // saveCardImage signals failure with an empty string, which is
                                // what this check catches.
                                if (TextUtils.isEmpty(imagePath)) {
                                    showToast(getString(R.string.save_fail));
                                } else {
                                    // The long-image screen opens only when copying the PNG into
                                    // the album reports success.
                                    if (ImageSaver.saveToAlbum(imagePath, AIDYConvertRBActivity.this, "png", true)) {
                                        openLongImageActivity();
                                    }
                                }
                            }
                            break;
                            case 2:
                                // The selected title and content go into the static ShareContent
                                // fields before the web screen is opened; the title is also passed
                                // as an extra.
                                ShareContent.title = selected.title;
                                ShareContent.content = selected.content;
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/ui/other/WebActivity")
                                        .withString("loadUrl", "https://app-host.example/webtools/dscard/result")
                                        .withString("title", selected.title)
                                        .navigation();
                                break;
                            case 3:
                                convertManager.favoriteItem(selected);
                                break;
                        }
                    }

                    // Renders the item's text as a PNG and returns its path, or "" on failure
                    private String saveCardImage(RecyclerViewHelper holder) {
                        String dir = MediaPathUtils.getAiImageDir();
                        // A random UUID name gives each save its own file instead of overwriting
                        // an earlier card.
                        String filename = UUID.randomUUID().toString() + ".png";
                        File file = new File(dir);
                        if (!file.exists()) file.mkdirs();
                        String out = MediaPathUtils.joinPath(dir, filename);
                        // Captures this holder's own content view, so the image matches the row
                        // whose menu was opened.
                        boolean suc = BitmapUtil.saveBitmapAsPng(out,
                                BitmapUtils.captureView((TextView) holder.getView(R.id.tv_content), "#1F1A2E"));
                        return suc ? out : "";
                    }

                    private void openLongImageActivity() {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/ui/imagevideo/LongImageVideoActivity").navigation();
                    }
                });
                moreMenuDialog.setLayout(R.layout.activity_ai_dy_to_rb);
            }
        };
        binding.rvItems.setAdapter(resultAdapter);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleText2(getString(R.string.dy_to_xhs_title));
        setAppBarColor(R.color.white);

        // The list is set up through this callback rather than here, so resultAdapter stays null
        // until the manager runs initResultList.
        convertManager = new AIConvertManager(this, this::initResultList);

        binding.etUrl.setOnFocusChangeListener(this::onInputFocusChanged);
        binding.tvConvert.setOnClickListener(this::onConvertClick);
        binding.tvSelectVideo.setOnClickListener(this::onPickVideoClick);
    }

    // Pastes plain text from the clipboard into an empty input when it gains focus
    private void onInputFocusChanged(View v, boolean hasFocus) {
        // Only gaining focus matters; losing focus is ignored.
        if (hasFocus) {
            String currText = binding.etUrl.getText().toString();
            try {
                // Clipboard text is used only when the field is empty, so text the user typed is
                // never overwritten.
                if (TextUtils.isEmpty(currText)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard.hasPrimaryClip()
                            && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // A first clip item without text makes getText() return null and
                        // toString() throw; the catch below then leaves the field untouched.
                        currText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                        binding.etUrl.setText(currText);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks run in order: non-empty input, then free-use limit, then sign-in; the text is
     * captured now, so later edits do not change what is converted.
     */
    private void onConvertClick(View v) {
        String inputText = binding.etUrl.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            showToast(getString(R.string.share_link_empty));
            return;
        }
        if (checkFreeTimes()) {
            runIfAllowed(() -> startConvert(inputText));
        }
    }

    private void startConvert(String inputText) {
        convertManager.convertText(inputText, this::onConvertResult);
    }

    /**
     * Clears the input so the next focus can paste a new link, then appends the result and
     * refreshes the list.
     */
    private void onConvertResult(AIRedBookResultBean.Data data) {
        binding.etUrl.setText("");
        convertManager.addResult(data);
        resultAdapter.setData(convertManager.getItems());
    }

    private void onPickVideoClick(View v) {
        // The callback is bound to this activity so it can reuse checkFreeTimes, runIfAllowed, the
        // manager and the adapter.
        MediaFileUtils.pickVideo(this, 1, new ResultPickCallback(this));
    }

    @Override
    public ActivityAiDyToRbBinding createBinding() {
        return ActivityAiDyToRbBinding.inflate(getLayoutInflater());
    }
}
