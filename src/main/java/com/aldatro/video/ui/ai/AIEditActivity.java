/*
 * Screen where the user types editing instructions for a video, reads the chat history of those
 * instructions and previews the edited composition. The chat bean and the composition come from
 * the AIEditManager singleton. Once the video container has a size, it is resized to the
 * composition's edit canvas and wrapped in an EditorPresenterImpl with a VideoPreviewView. Sending
 * passes the text, the presenter and aiCallback to AIEditManager.startEdit; the callback toggles
 * the send button, refreshes the list and, on success, clears the input and reloads the presenter.
 * Back releases the manager, and finish releases and destroys the presenter.
 */
package com.aldatro.video.ui.ai;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.databinding.ActivityAiEditBinding;
import com.aldatro.video.model.AIEditChatBean;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.pribelio.sdk.preview.VideoPreviewView;

import com.base.basetoolutilsmodule.density.DensityUtils;
import presenter.EditorPresenterImpl;

import keyframe.KeyframeController;

import timeline.TimelineCallback;

import common.FeatureLimiter;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;

@Route(path = "/ui/ai/AIEditActivity")
public class AIEditActivity extends JFTBaseActivity<ActivityAiEditBinding> {

    private KeyboardHeightWatcher keyboardHelper;
    private AIItemAdapter adapter;
    private AIEditChatBean chatBean;
    private EditorPresenterImpl editController;
    /**
     * Created in addPreviewView; it stays null if the constructor throws.
     */
    private VideoPreviewView previewView;
    // The views AIEditActivity_ViewBinding binds by ButterKnife; the screen itself reads them through binding.
    View llBoard;
    View ivClose;
    EditText etContent;
    RecyclerView rvChatItems;
    View ivOk;
    RelativeLayout rlVideo;
    TextView tvCurrentTime;
    TextView tvTotalTime;
    ImageView ivVideoPlay;

    /**
     * AIEditManager reports sending state and the final result here; both methods use adapter and
     * binding, which initData sets up.
     */
    private final AIEditManager.Callback aiCallback = new AIEditManager.Callback() {
        private void scrollToLastItem() {
            // The last position is count - 1, so the newest message is shown.
            binding.rvChatItems.scrollToPosition(adapter.getItemCount() - 1);
        }

        @Override
        public void onSendingChanged(boolean sending) {
            // Send is disabled and dimmed to half opacity while a request is running, so it cannot
            // be sent twice.
            binding.ivOk.setEnabled(!sending);
            binding.ivOk.setAlpha(sending ? 0.5f : 1.0f);
            adapter.notifyDataSetChanged();
            // The scroll is posted 100 ms later so the list has laid out the refreshed data first.
            binding.rvChatItems.postDelayed(this::scrollToLastItem, 100);
        }

        @Override
        public void onEnd(boolean isSuccess, String msg) {
            // Failure only shows the message. Success clears the input and reloads the presenter
            // so the preview shows the edited composition. Both paths end by re-enabling send.
            if (!isSuccess) {
                showToast(msg);
            }
            if (isSuccess) {
                binding.etContent.setText("");
                editController.reload();
            }
            onSendingChanged(false);
        }
    };

    @Override
    public ActivityAiEditBinding createBinding() {
        return ActivityAiEditBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setAppBarColor(R.color.white);
        setTitleText2("快速编辑");
        // The left toolbar image is hidden; leaving goes through ivClose, which also releases the
        // manager.
        getLeftImage().setVisibility(View.GONE);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // llBoard is a spacer whose height follows the keyboard: the measured height when the
        // keyboard is shown and 0 when it hides, which keeps the input visible.
        keyboardHelper = new KeyboardHeightWatcher(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                ViewGroup.LayoutParams params = binding.llBoard.getLayoutParams();
                params.height = keyboardHeight;
                binding.llBoard.setLayoutParams(params);
            }

            @Override
            public void onKeyboardHidden() {
                ViewGroup.LayoutParams params = binding.llBoard.getLayoutParams();
                params.height = 0;
                binding.llBoard.setLayoutParams(params);
            }
        });
        // The watcher measures the keyboard from global layout passes of the decor view, so its
        // listener has to be registered there.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardHelper.getLayoutListener());
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter shares chatBean.items with the manager, so edits to that list show after
        // notifyDataSetChanged.
        chatBean = AIEditManager.getInstance().getChatBean();
        setupEditCanvas(AIEditManager.getInstance().getCanvasProvider());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        binding.rvChatItems.setLayoutManager(linearLayoutManager);
        // Item actions: output reruns the item through the manager with the current presenter,
        // feedback opens the keyboard on the input, and close deletes the item.
        binding.rvChatItems.setAdapter(adapter = new AIItemAdapter(this, chatBean.items, new AIItemAdapter.OnItemActionListener() {
            @Override
            public void onOutput(AIEditChatBean.AIChatItem item) {
                AIEditManager.getInstance().rerun(AIEditActivity.this, item, editController);
            }

            @Override
            public void onFeedback(AIEditChatBean.AIChatItem item) {
                if (binding.etContent != null) {
                    MediaUtils2.showKeyboard(binding.etContent);
                }
            }

            @Override
            public void onClose(AIEditChatBean.AIChatItem item) {
                // The shared list is changed and then saved through the manager, so the deletion
                // persists.
                chatBean.items.remove(item);
                adapter.notifyDataSetChanged();
                AIEditManager.getInstance().save();
            }
        }));
        // Delayed 200 ms so the first layout of the list is done before scrolling to the end.
        binding.rvChatItems.postDelayed(this::scrollToBottom, 200);
        binding.ivClose.setOnClickListener(this::onBackClick);
        binding.ivOk.setOnClickListener(this::onSendClick);
        binding.ivVideoPlay.setOnClickListener(this::onHideInputClick);
        binding.btnEdit.setOnClickListener(this::onExportClick);
    }

    /**
     * The editor needs the container's real height, so it is built in a layout listener instead of
     * directly.
     */
    private void setupEditCanvas(TemplateMediaAssetsComposition canvasProvider) {
        binding.rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Build the editor only once the video container has been measured.
                if (binding.rlVideo.getHeight() > 0 && binding.rlVideo.getWidth() > 0) {
                    // The listener is removed before anything else, so the editor is built only
                    // once even though resizing the container causes further layout passes.
                    binding.rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The player area uses the full screen width and the measured container
                    // height; the canvas provider fits its edit size inside that, and the
                    // container takes that size.
                    Size playerSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()), binding.rlVideo.getHeight());
                    Size editSize = canvasProvider.getEditCanvasSize(playerSize.getWidth(), playerSize.getHeight());
                    ViewGroup.LayoutParams layoutParams = binding.rlVideo.getLayoutParams();
                    layoutParams.width = editSize.getWidth();
                    layoutParams.height = editSize.getHeight();
                    binding.rlVideo.setLayoutParams(layoutParams);
                    // The preview view must exist before the presenter is built, because the
                    // presenter takes previewView as an argument.
                    addPreviewView(binding.rlVideo);
                    // migrate gets the edit width in dp, converted from the pixel width.
                    canvasProvider.migrate(DensityUtils.pxToDp(JFTBaseApplication.instance,editSize.getWidth()));
                    // The presenter gets both sizes: the available player area and the fitted edit
                    // canvas.
                    editController = new EditorPresenterImpl(new KeyframeController(AIEditActivity.this),
                            previewView,
                            binding.rlVideo,
                            new TimelineEditorLayout(AIEditActivity.this),
                            canvasProvider,
                            playerSize,
                            editSize,
                            new TimelineCallback() {
                                // This screen uses only the play-state icon and the time labels;
                                // it returns null for every layout the presenter asks for and
                                // ignores keyframe, tool and drag events.
                                @Override
                                public void onPlayStart() {
                                    binding.ivVideoPlay.setImageResource(R.drawable.icon_video_pause);
                                }

                                @Override
                                public void onPreviewStop() {
                                    binding.ivVideoPlay.setImageResource(R.drawable.icon_video_play);
                                }

                                @Override
                                public void onPreviewEnd() {
                                    binding.ivVideoPlay.setImageResource(R.drawable.icon_video_play);
                                }

                                @Override
                                public void onTimeChanged(long newTime, long duration) {
                                    // Integer division drops the remainder before formatting, so
                                    // 65400 becomes 65.
                                    binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(newTime / 1000)));
                                    binding.tvTotalTime.setText(TimeFormatUtils.formatClock(Long.valueOf(duration / 1000)));
                                }

                                @Override
                                public RelativeLayout getPreviewLayout() {
                                    return null;
                                }

                                @Override
                                public RelativeLayout getTimelineLayout() {
                                    return null;
                                }

                                @Override
                                public ViewGroup getCenterView(EnumCenterItemType type) {
                                    return null;
                                }

                                @Override
                                public ScrollView getScrollView() {
                                    return null;
                                }

                                @Override
                                public void onKeyframeChanged() {

                                }

                                @Override
                                public void onToolSelected(int position) {

                                }

                                @Override
                                public void onTimeDragging(long startTimeMs, long durationMs) {

                                }

                                @Override
                                public RelativeLayout getKeyframeLayout() {
                                    return null;
                                }
                            });
                }
            }
        });
        // Requests a layout pass so the listener above gets a chance to run.
        binding.rlVideo.requestLayout();
    }

    private void scrollToBottom() {
        // Uses the list size as the target position.
        binding.rvChatItems.scrollToPosition(chatBean.items.size());
    }

    /**
     * Hiding the input also pauses the presenter; editController is null until the container has
     * been laid out.
     */
    private void hideInput() {
        MediaUtils2.hideKeyboard(binding.etContent);
        if (editController != null) {
            editController.pauseEditing();
        }
    }

    private void onHideInputClick(View view) {
        hideInput();
    }

    private void onBackClick(View view) {
        // The manager's state is released before closing, so the next visit starts fresh.
        AIEditManager.getInstance().release();
        finish();
    }

    private void onSendClick(View view) {
        sendMessage();
    }

    private void sendMessage() {
        // Empty input shows a toast and is not sent.
        String command = binding.etContent.getText().toString();
        if (TextUtils.isEmpty(command)) {
            showToast("请输入您要剪辑内容");
            return;
        }
        // Users who are not logged in are sent to login, and the text stays in the field.
        if (!isLoggedIn()) {
            requestLogin(false);
            return;
        }
        // Non-VIP users are stopped once FeatureLimiter reports the AI_EDIT limit of 10 reached.
        if (FeatureLimiter.canUse("AI_EDIT", 10L) && !UserSession.getInstance().isVip()) {
            showToast("免费次数，已用完");
            showVipPage("AI编辑");
            return;
        }
        // editController is handed over as it is, and can still be null if the video container has
        // not been laid out.
        AIEditManager.getInstance().startEdit(this, editController, command, aiCallback);
    }

    private void onExportClick(View view) {
        AIEditManager.getInstance().export(this, editController);
    }

    @Override
    public void finish() {
        // Closing before the container was laid out leaves editController null, so there is
        // nothing to release.
        if (editController != null) {
            editController.release();
            editController.destroy();
        }
        super.finish();
    }

    /**
     * The view is inserted at index 0 so it lies beneath rlVideo's other children, centered, with
     * wrap-content width and match-parent height. Exceptions and Errors are only logged:
     * previewView stays null if construction fails, or is set but not attached if addView fails.
     */
    private void addPreviewView(RelativeLayout editorView) {
        try {
            previewView = new VideoPreviewView(this);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            editorView.addView(previewView, 0, layoutParams);
        } catch (Exception | Error e) {
            LogUtils.exception(logTag, e);
        }
    }
}
