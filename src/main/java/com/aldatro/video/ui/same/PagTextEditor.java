/*
 * Shows a slide-in panel that lists every text layer of a set of PAG files, lets the user edit one
 * through an input dialog, and offers a toggle whose state is reported to a listener.
 * showTextPanel is the entry point: it stores the PAGView, inflates the panel, and builds the list
 * through setupList and collectTexts. collectTexts flattens the texts of all files into one list
 * and records, for each row, the owning file and the text's index inside that file. A row click
 * opens showEditDialog with the row's adapter position. Confirming writes the new string into the
 * row's PAGText and into the owning file at that recorded index, then redraws the list.
 */
package com.aldatro.video.ui.same;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGText;
import org.libpag.PAGView;

public class PagTextEditor {
    private static  final String logTag = "i0";
    private RecyclerAdapter pagAdapter;
    private InputDialog editDialog;
    private ToggleListener listener;
    private PAGView pagView;
    // File and in-file text index for each row of the flattened list.
    private final List<PAGFile> textOwners = new ArrayList<>();
    private final List<Integer> textIndexes = new ArrayList<>();
    /**
     * The listener may be null; the toggle button then does nothing when clicked.
     */
    public PagTextEditor(ToggleListener listener){

        this.listener = listener;
    }

    /**
     * Binds one PAGText per row, showing its current string, and routes row clicks to the
     * enclosing editor.
     */
    class PagTextAdapter extends RecyclerAdapter<PAGText> {
        final PagTextEditor editor;
        final JFTBaseActivity activity;

        PagTextAdapter(PagTextEditor editor, Context context, List<PAGText> texts, int[] layoutIds, JFTBaseActivity activity) {
            super(context, texts, layoutIds);
            this.editor = editor;
            this.activity = activity;
        }

        @Override
        protected void bindItem(RecyclerViewHelper helper, PAGText text) {
            // Prefixing an empty string turns a null text into the word "null" instead of
            // throwing.
            helper.setText2(R.id.tv_content, "" + text.text);
            // The listener is rebuilt on every bind so it carries the PAGText and holder of the
            // row now shown.
            helper.getRootView().setOnClickListener(new PagTextAdapter.PagTextClickListener(this, text, helper));
        }

        class PagTextClickListener implements View.OnClickListener {
            final PAGText text;
            final PagTextAdapter adapter;
            final RecyclerViewHelper holder;

            PagTextClickListener(PagTextAdapter adapter, PAGText text, RecyclerViewHelper holder) {
                this.adapter = adapter;
                this.text = text;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {

                // The position is read at click time, not bind time, so it matches the row's place
                // when tapped. It can be -1 once the row has left the adapter, and the dialog's
                // bounds check then skips the write-back.
                adapter.editor.showEditDialog(adapter.activity, text, holder.getAdapterPosition());
            }
        }
    }

    public interface ToggleListener{
        void onToggle(boolean reversed);
    }

    /**
     * Each call builds a new dialog and keeps it in editDialog so the callback can read its text.
     * index must be a row of the flattened list so that it lines up with textOwners and
     * textIndexes.
     */
    final void showEditDialog(JFTBaseActivity activity, PAGText text, int index) {
        editDialog = new InputDialog(activity, new InputDialog.InputCallback() {
            @Override
            public void sure(String input) {
                try {
                    // An empty entry only shows a toast; the PAGText and the file are left
                    // unchanged.
                    if (TextUtils.isEmpty(editDialog.getInputText())) {
                        activity.showToast("请输入不能为空");
                        return;
                    }

                    // The PAGText object is the same one held in the adapter's list, so this
                    // assignment is what the refreshed row displays.
                    text.text = editDialog.getInputText();
                    if (pagView != null) {
                        PAGComposition composition = pagView.getComposition();
                        // The adapter position is mapped to the file the text came from and
                        // its index inside that file.
                        if (composition != null && index >= 0 && index < textOwners.size()) {
                            // For example, with a first file holding two texts and a second
                            // holding one, row 2 maps to the second file and its text index 0.
                            textOwners.get(index).replaceText(textIndexes.get(index), text);
                        }
                    }

                    // If the write-back throws, the exception is logged and this refresh is
                    // skipped.
                    pagAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }

            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.INPUT, false);
        // The text's current string is offered as the input hint.
        editDialog.setCancelText("确认").setInputHint(text.text).setHeadingText("修改内容");
        editDialog.show();
    }

    /**
     * Toggle state, seeded from showTextPanel's argument and flipped on each toggle click that has
     * a listener.
     */
    private boolean isReversed;

    private void setupList(JFTBaseActivity activity, RecyclerView recyclerView, List<PAGFile> stickers) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This must run before the adapter is built, because it also refills the row-to-file lists
        // that the edit dialog reads.
        List<PAGText> ts = collectTexts(stickers);

        //给RecyclerView设置适配器
        pagAdapter = new PagTextAdapter(this, activity, ts, new int[]{2131493234}, activity);
        recyclerView.setAdapter(pagAdapter);
    }

    private List<PAGText> collectTexts(List<PAGFile> stickers) {
        List<PAGText> textList = new ArrayList<>();
        // Clearing first keeps the lists aligned with the new rows when the panel is opened again.
        textOwners.clear();
        textIndexes.clear();
        try {
            for (PAGFile pagFile : stickers) {
                for (int i = 0, l = pagFile.numTexts(); i < l; i++) {

                    PAGText pagText = pagFile.getTextData(i);
                    textList.add(pagText);
                    textOwners.add(pagFile);
                    // The three adds happen together after getTextData returns, so if it throws,
                    // the loop stops with all three lists still the same length.
                    textIndexes.add(i);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        return textList;
    }

    public void showTextPanel(PAGView pagView,JFTBaseActivity activity, RelativeLayout container,
                              List<PAGFile> stickers,  boolean reversed) {
        // Without a container there is nowhere to attach the panel, so no state is changed.
        if (container == null){
            return;
        }
        this.isReversed = reversed;
        this.pagView = pagView;
        ViewGroup panel = (ViewGroup) LayoutInflater.from(activity)
                .inflate(2131493507, null);

        (panel.findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return and OK buttons both just detach the panel; edits were already applied
                // when each dialog was confirmed.
                container.removeView(panel);
            }
        });

        panel.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(panel);
            }
        });

        ImageView toggleView = panel.findViewById(R.id.iv_return);
        toggleView.setImageResource(!reversed ? 2131231703 : 2131231704);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {//为空  就跳过
                    return;
                } else {
                    // State and icon change only when a listener exists, so the icon always
                    // matches what the listener was last told.
                    isReversed = !isReversed;
                    toggleView.setImageResource(!isReversed ? 2131231703 : 2131231704);

                    listener.onToggle(isReversed);
                }
            }
        });

        //设置值 显示文本框
        RecyclerView recyclerView = panel.findViewById(R.id.recycler_view);
        setupList(activity, recyclerView, stickers);

        // Transitions are set on both views before addView, so adding the panel runs through the
        // container's layout transition.
        panel.setLayoutTransition(MediaFileUtils.createLayoutTransition(activity, DensityUtils.dpToPx(activity, 249)));
        container.setLayoutTransition(MediaFileUtils.createLayoutTransition(activity, DensityUtils.dpToPx(activity, 249)));
        container.addView(panel);
    }
}
