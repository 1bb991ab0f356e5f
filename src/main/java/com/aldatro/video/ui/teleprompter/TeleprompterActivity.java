/*
 * Lists the user's teleprompter scripts and lets each one be edited, deleted or sent to the
 * floating teleprompter; the list is kept as one WordsBean in sharedConfig under "word_cache_key".
 * loadWords re-reads storage and refreshes the RecyclerView, and it runs at setup, after each
 * deletion and on a RefreshWordItems event. Row clicks record the tapped item in selectedWord,
 * which the delete popup and the style dialog later act on. Confirming the style dialog saves the
 * list and asks TeleprompterFloatManager to show its menu, requesting camera permission first when
 * openCamera is set. Returns from permission screens reach the manager again through
 * onActivityResult.
 */
package com.aldatro.video.ui.teleprompter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshWordItems;
import com.aldatro.video.model.WordsBean;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.popwindow.DualChoicePopWindow;

import java.util.UUID;

@Route(path = "/ui/teleprompter/TeleprompterActivity")
public class TeleprompterActivity extends JFTBaseActivity {

    @BindView(R.id.btn_add_words)
    Button btnAddWords;

    @BindView(R.id.rv_items)
    RecyclerView rvItems;

    /**
     * Filled from the "Flag_open_camera" intent extra by the Autowired injector and stays false
     * when that extra is missing.
     */
    @Autowired(name = "Flag_open_camera")
    public boolean openCamera;

    private ConfirmDialog floatWindow;
    /**
     * In-memory copy of the stored list; every loadWords call replaces it with a fresh read, so
     * changes must be saved before a reload.
     */
    private WordsBean words;
    private RecyclerAdapter<WordsBean.WordItem> adapter;
    private TeleprompterFloatManager floatWindowManager;
    private DualChoicePopWindow deletePopup;
    /**
     * Row last tapped for delete or more; the popups and the float manager read it later, so it is
     * null until a row has been tapped.
     */
    private WordsBean.WordItem selectedWord;
    private TextStyleDialog moreMenuPopup;


    /**
     * Finds the stored item whose id equals word's id, removes it, then saves and reloads the
     * list. Storage is written and reloaded even when no item matched.
     */
    private void deleteWord(WordsBean.WordItem word){
        if (word == null){
            return;
        }
        if (this.words == null || this.words.items == null){
            return;
        }
        WordsBean.WordItem target = null;
        for (WordsBean.WordItem item : this.words.items) {
            if (item == null){
                continue;
            }
            if (word.id == null){
                word.id = UUID.randomUUID().toString();
            }
            if (word.id.equals(item.id)){
                target = item;
                break;
            }
        }
        if (target != null){
            this.words.items.remove(target);
        }
        // Saving must come before loadWords, because loadWords overwrites this.words with what
        // storage holds and an unsaved removal would reappear.
        sharedConfig.putObject("word_cache_key", this.words);
        loadWords();
    }

    private void showAddButton(){
        btnAddWords.setVisibility(View.VISIBLE);
    }

    private void saveWords(){
        sharedConfig.putObject("word_cache_key", this.words);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // The manager is fetched with the Application rather than with this activity.
        this.floatWindowManager = TeleprompterFloatManager.getInstance(getApplication());
        deletePopup = new DualChoicePopWindow(this, new DualChoicePopWindow.DualChoiceListener() {
            @Override
            public void onSecondChosen() {
                deleteWord(selectedWord);
            }

            @Override
            public void onFirstChosen() {

            }
        });
        // Only the second button stays visible, so the popup offers a single delete action on
        // selectedWord.
        deletePopup.hideFirstButton();
        deletePopup.setSecondButtonText("删除");
        moreMenuPopup = new TextStyleDialog(this, new TextStyleDialog.StyleDialogListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Persists the list before the float window is shown, and before finish() in the
                // no-camera branch.
                saveWords();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (openCamera) { // 打开摄像头
                        // When permission is granted later, showWordMenu shows the menu.
                        if (ContextCompat.checkSelfPermission(TeleprompterActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            // The menu is shown only from the permission callback; on this path
                            // and on the already-granted path the activity stays open.
                            checkPermissions("题词显示需要打开摄像权限，永久拒绝需要手动开启！", this::showWordMenu, Manifest.permission.CAMERA);
                        } else {
                            floatWindowManager.showMenuChecked(TeleprompterActivity.this, selectedWord, openCamera);
                        }
                    } else {
                        // Without the camera the activity closes right after handing the word to
                        // the float window.
                        floatWindowManager.showMenuChecked(TeleprompterActivity.this, selectedWord, openCamera);
                        finish();
                    }
                } else {
                    // Android versions below 6.0 have no runtime permissions, so the menu is shown
                    // directly and the activity is not finished, whatever openCamera holds.
                    floatWindowManager.showMenuChecked(TeleprompterActivity.this, selectedWord, openCamera);
                }
            }

            private void showWordMenu(){
                floatWindowManager.showMenuChecked(TeleprompterActivity.this, selectedWord, openCamera);
            }

        });
        // Shows again the add button that onMoreClick hides.
        moreMenuPopup.setOnDismissListener(this::showAddButton);
        // Runs after both popups are built, because the row click handlers use them.
        loadWords();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // Dialog holding the usage help text, opened from the help icon in the title bar.
        floatWindow = new ConfirmDialog(this);
        floatWindow.setTitleText("1.开启台词悬浮窗，需要用户手动授权悬浮窗权限；\n2.添加台词播放需要手动点击播放按钮，同时支持滚动；");
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(R.string.title_teleprompter));
        ImageView ivEdit = getRightImage();
        ivEdit.setImageResource(R.mipmap.ic_help);
        ivEdit.setVisibility(View.VISIBLE);
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatWindow.show();
            }
        });
    }

    public void loadWords(){
        // Always re-reads storage. A null result or null items returns early and leaves the
        // adapter showing its previous rows.
        words = sharedConfig.getObject("word_cache_key", WordsBean.class);
        if (words == null){
            return;
        }
        if (words.items == null){
            return;
        }
        // The layout manager and adapter are built once; later calls only swap the data.
        if (adapter == null){
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(RecyclerView.VERTICAL);
            rvItems.setLayoutManager(manager);
            adapter = new RecyclerAdapter<WordsBean.WordItem>(this, new int[]{R.layout.layout_rv_words_item}) {
                @Override
                protected void bindItem(RecyclerViewHelper helper, WordsBean.WordItem item) {
                    // Appending "" turns a null title or content into the text "null" instead of
                    // passing null to the view.
                    helper.setText2(R.id.tv_name, item.title + "");
                    helper.setText2(R.id.tv_content, item.content + "");
                    helper.setText2(R.id.tv_time, TimeFormatUtils.formatDateTime(item.time));
                    // Handlers are rebound on every bind, so each one refers to the item currently
                    // shown in that row.
                    helper.getRootView().setOnClickListener(v -> onEditClick(item, v));
                    MediaUtils2.setVectorImageWithColorRes(TeleprompterActivity.this.getBaseContext(), (ImageView) helper.getView(R.id.iv_delete), R.mipmap.ic_delete,
                            R.color.white);
                    helper.setOnClickListener2(R.id.iv_delete, v -> onDeleteClick(item, v));
                    helper.setOnClickListener2(R.id.iv_more, v -> onMoreClick(item, v));
                }

                private void onEditClick(WordsBean.WordItem item, View v){
                    TeleprompterActivity.this.onViewClick(v);
                    // tag_word_refresh tells the editor whether this item is the one the float
                    // window currently holds.
                    ARouter.getInstance().build("/ui/teleprompter/AddWordsActivity")
                            .withSerializable("tag_word_item", item)
                            .withBoolean("tag_word_refresh",
                                    floatWindowManager.isCurrentWord(item))
                            .navigation();
                }

                private void onDeleteClick(WordsBean.WordItem item, View v){
                    TeleprompterActivity.this.onViewClick(v);
                    // deleteWord later acts on selectedWord, so it must be set before the popup
                    // opens.
                    selectedWord = item;
                    deletePopup.showAtBottom(R.layout.activity_teleprompter);
                }

                private void onMoreClick(WordsBean.WordItem item, View v){
                    TeleprompterActivity.this.onViewClick(v);
                    selectedWord = item;
                    // The button stays hidden while the dialog is open; the dismiss listener set
                    // in bindListeners shows it again.
                    btnAddWords.setVisibility(View.GONE);
                    moreMenuPopup.bindWord(R.layout.activity_teleprompter, selectedWord);
                }
            };
            rvItems.setAdapter(adapter);
        }
        adapter.replaceData(words.items);
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof RefreshWordItems){
            loadWords();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 10012 and 10022 must match the request codes used where these screens are launched.
            if (requestCode == 10012) {
                // returning from the overlay permission screen
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If overlay permission is still missing, nothing is shown and the user stays
                    // on the list.
                    if (Settings.canDrawOverlays(this)) {
                        floatWindowManager.showFloatMenu(this, selectedWord, openCamera);
                    }
                } else {
                    floatWindowManager.showFloatMenu(this, selectedWord, openCamera);
                }
            } else if (requestCode == 10022) {
                // This branch uses the two-argument showMenu, with no openCamera flag.
                floatWindowManager.showMenu(this, selectedWord);
            }
        } catch (Exception e) {
            // Failures from the float manager are logged and not rethrown.
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teleprompter);
        // Binding must follow setContentView because ButterKnife looks the views up in the
        // inflated layout; onDataReady then runs with btnAddWords and rvItems set.
        ButterKnife.bind(this);
        onDataReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes the in-memory list back to storage when the screen is destroyed.
        saveWords();
    }

    /**
     * The row handlers also call this directly with other views; their ids match no case, so only
     * the base handling runs for them.
     */
    @OnClick(R.id.btn_add_words)
    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()){
            case R.id.btn_add_words:{
                // No extras are attached, unlike the row edit path, which passes the item and the
                // refresh flag.
                ARouter.getInstance().build("/ui/teleprompter/AddWordsActivity").navigation();
                break;
            }
        }
    }
}
