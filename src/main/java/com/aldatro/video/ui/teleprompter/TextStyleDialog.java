/*
 * Bottom pop-up for editing a word item's speed, text size and colour. The overridden hooks find
 * the views, set the text-size range, fill the colour list and attach listeners, and bindWord
 * shows the pop-up and loads the word's values into the controls. Every seek movement and colour
 * tap writes straight into the bound WordItem, so confirm and cancel only dismiss and notify the
 * listener; cancel does not undo those changes here.
 */
package com.aldatro.video.ui.teleprompter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.WordsBean.WordItem;
import com.aldatro.video.widget.popwindow.BasePopWindow;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class TextStyleDialog extends BasePopWindow {
    private IndicatorSeekBar textRateSeekBar;
    private IndicatorSeekBar textSizeSeekBar;
    private Button confirmButton;
    private Button cancelButton;
    private RecyclerView colorList;

    /**
     * The colour that gets the check mark; each row compares its own string to it with equals.
     */
    private String selectedColor = "";
    private RecyclerAdapter<String> colorAdapter;
    private final StyleDialogListener listener;
    private WordItem currentWord;

    public TextStyleDialog(Context context, StyleDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    private void setupColorList(RecyclerView rvList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvList.setLayoutManager(linearLayoutManager);

        List<String> dataList = new ArrayList<>();
        // Inserting each colour at index 0 reverses the order, e.g. an array of A, B, C becomes
        // the list C, B, A.
        for (int i = 0; i < VevEditBean.CUSTOMCOLORLIST.length; i++) {
            //逆向数据
            dataList.add(0, VevEditBean.CUSTOMCOLORLIST[i]);
        }
        colorAdapter = new RecyclerAdapter<String>(context, dataList, new int[]{R.layout.lay_text_color_item}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, String data) {
                // Color.parseColor throws on strings it cannot parse, so every entry must be a
                // valid colour string.
                helper.setBackgroundColor2(R.id.f5, Color.parseColor(data));
                helper.setVisible(R.id.f6, data.equals(selectedColor));
                // The tag carries the row's colour so the one shared click handler knows which row
                // was tapped.
                helper.getRootView().setTag(data);
                helper.getRootView().setOnClickListener(v -> {
                    onColorClick(v);
                });
            }
        };
        rvList.setAdapter(colorAdapter);
    }

    /**
     * Saves the tapped colour, writes it to the bound word, and redraws every row so the old check
     * mark is cleared.
     */
    private void onColorClick(View v) {
        try {
            selectedColor = (String) v.getTag();
            if (currentWord != null) {
                currentWord.color = selectedColor;
            }
            colorAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.lay_text_style;
    }

    @Override
    protected void initContent() {
        setupColorList(colorList);
    }

    @Override
    protected void findViews(View mainView) {
        textRateSeekBar = mainView.findViewById(R.id.f0);
        textSizeSeekBar = mainView.findViewById(R.id.f1);
        confirmButton = mainView.findViewById(R.id.cde);
        cancelButton = mainView.findViewById(R.id.cdg);
        colorList = mainView.findViewById(R.id.akb);
        // Text size is kept in pixels between 16 dp and 50 dp, e.g. 48 to 150 px at a density of
        // 3.
        textSizeSeekBar.setMin(DensityUtils.dp2px(context, 16));
        textSizeSeekBar.setMax(DensityUtils.dp2px(context, 50));
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        textRateSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Until bindWord sets a word, seeking changes nothing.
                if (currentWord == null) return;
                currentWord.textRate = seekParams.progressFloat;
            }
        });
        textSizeSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (currentWord == null) return;
                currentWord.textSize = seekParams.progressFloat;
            }
        });
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void bindWord(int value, WordItem wordItem) {
        super.showAtBottom(value);
        this.currentWord = wordItem;
        if (currentWord == null) {
            return;
        }
        if (currentWord.textRate < 0) {
            textRateSeekBar.setProgress(12);
        } else {
            textRateSeekBar.setProgress(currentWord.textRate);
        }
        if (currentWord.textSize < 0) {
            textSizeSeekBar.setProgress(DensityUtils.dp2px(context, 18));
        } else {
            textSizeSeekBar.setProgress(currentWord.textSize);
        }
        // A null colour matches no row, so no check mark appears.
        selectedColor = currentWord.color;
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    public interface StyleDialogListener {
        void onCancel();

        void onConfirm();
    }
}
