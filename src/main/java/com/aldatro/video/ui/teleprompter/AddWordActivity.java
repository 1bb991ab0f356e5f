/*
 * Screen for creating or editing a teleprompter script. It fills title and content from an
 * optional intent item. On save it checks both fields, writes the item to the front of the cached
 * word list, posts a refresh event and closes.
 */
package com.aldatro.video.ui.teleprompter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.RefreshWordItems;
import com.aldatro.video.model.WordsBean;
import com.aldatro.video.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/ui/teleprompter/AddWordsActivity")
public class AddWordActivity extends JFTBaseActivity {

    @BindView(2131296929)
    EditText etTitle;
    @BindView(2131296902)
    EditText etContent;
    private WordsBean.WordItem editingWord;
    private boolean refreshOnSave = false;

    @SuppressLint("SetTextI18n")
    @Override
    public void bindListeners() {
        super.bindListeners();
        // Both extras are optional; without an item the screen starts empty and saving creates a
        // new entry.
        editingWord = (WordsBean.WordItem) getIntent().getSerializableExtra("tag_word_item");
        refreshOnSave = getIntent().getBooleanExtra("tag_word_refresh", false);
        if (editingWord != null) {
            // Concatenating with an empty string shows a null field as the text "null" instead of
            // failing.
            etTitle.setText("" + editingWord.title);
            etContent.setText("" + editingWord.content);
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);


        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(AddWordActivity.this.getResources().getString(2131886124));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);
        // Binding comes after setContentView because the bound views are looked up in that layout,
        // and before onDataReady.
        ButterKnife.bind(this);
        onDataReady();
    }

    @Override
    @OnClick({2131298141})
    public void onViewClick(View v) {

        // The base handler runs first; after it, only the save button's id leads to saveWord.
        super.onViewClick(v);

        switch (v.getId()) {
            case 2131298141:
                saveWord();
                break;
            default:
                break;
        }
    }

    private void saveWord() {

        //检查保存文本  区别 新建 和修改
        String title = etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        }
        String content = etContent.getText().toString();

        if (TextUtils.isEmpty(content)) {
            showToast("请输入内容");
            return;
        }
        // A new item gets a random id and a white default color. An edited item keeps its own
        // values unless it arrived without an id.
        if (editingWord == null) {

            editingWord = new WordsBean.WordItem();
            editingWord.id = UUID.randomUUID().toString();
            editingWord.color = "#ffffff";
        }
        if (editingWord.id == null) {
            editingWord.id = UUID.randomUUID().toString();
            editingWord.color = "#ffffff";
        }

        editingWord.title = title;
        editingWord.content = content;
        // The save time is refreshed on every save, for new and edited items alike.
        editingWord.time = System.currentTimeMillis();


        // A missing cache or a missing item list starts an empty one, so the first save still
        // works.
        WordsBean wordsBean = sharedConfig.getObject("word_cache_key", WordsBean.class);
        if (wordsBean == null) {
            wordsBean = new WordsBean();
        }
        if (wordsBean.items == null) {
            wordsBean.items = new ArrayList<>();
        }
        WordsBean.WordItem foundItem = null;
        // Entries are matched by id, so an edited item replaces its old copy; null entries are
        // skipped.
        for (WordsBean.WordItem wordItem : wordsBean.items) {

            if (wordItem != null && editingWord.id.equals(wordItem.id)) {
                foundItem = wordItem;
                break;
            }
        }

        if (foundItem != null) {
            wordsBean.items.remove(foundItem);
        }

        // Inserting at 0 puts the saved item first: saving B in [A, B, C] gives [B, A, C].
        wordsBean.items.add(0, editingWord);

        sharedConfig.putObject("word_cache_key", wordsBean);

        EventBus.getDefault().post(new RefreshWordItems());
        showToast("保存成功");
        // The floating teleprompter is switched to this item only when the intent asked for it.
        if (refreshOnSave) {
            TeleprompterFloatManager.getInstance(getApplication()).setCurrentWord(this, editingWord);
        }
        finish();
    }
}
