/*
 * Shows a vertical list of six fixed same-setting options and reports the tapped one to the
 * listener. findViews does all the setup: it rebuilds the model list, finds the RecyclerView and
 * close view, creates the adapter, loads the models into it and sets a half-transparent mask with
 * background-tap dismissal. Each row is labelled with a circled number for its position followed
 * by the option's name. Tapping a row dismisses the popup before notifying the listener, and the
 * close view, wired in bindListeners, only dismisses.
 */
package com.aldatro.video.widget.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.VEditorSameSetModel;

import java.util.ArrayList;
import java.util.List;

public class SameSetPopup extends BasePopWindow {
    private SameSetListener listener;
    private RecyclerView recyclerView;
    private View closeView;
    private RecyclerAdapter<VEditorSameSetModel> adapter;
    /**
     * Owned by this popup; loadModels refills it and refreshData hands it to the adapter.
     */
    private List<VEditorSameSetModel> sameSetModels = new ArrayList<>();

    @Override
    public boolean shouldDimBackground() {
        return false;
    }
    
    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_same_set_layout;
    }
    
    @Override
    protected void findViews(View contentView) {
        // Models are loaded before the adapter exists, so refreshData below finds a full list.
        loadModels();
        recyclerView = contentView.findViewById(R.id.recyclerViewSet);
        closeView = contentView.findViewById(R.id.setCloseView);
        
        initAdapter();
        refreshData();
        
        setMaskColor(Color.parseColor("#7F000000"));
        setDismissOnBackgroundClick(true);
    }
    
    @Override
    protected void initContent() {
    }
    
    @Override
    protected void bindListeners() {
        closeView.setOnClickListener(this::onCloseClick);
    }
    
    public SameSetPopup(Context context, SameSetListener listener) {
        super(context);
        this.listener = listener;
    }

    public interface SameSetListener {
        void onSameSetSelected(VEditorSameSetModel item);
    }

    /**
     * Clears and refills rather than appending, so repeated calls always leave exactly these six
     * entries in this order. A null list is first replaced with a new one.
     */
    public void loadModels() {
        if (sameSetModels != null) {
            sameSetModels.clear();
        } else {
            sameSetModels = new ArrayList<>();
        }
        sameSetModels.add(new VEditorSameSetModel(VEditorSameSetModel.SetModel.AllSameWithMe));
        sameSetModels.add(new VEditorSameSetModel(VEditorSameSetModel.SetModel.AlignWithMe));
        sameSetModels.add(new VEditorSameSetModel(VEditorSameSetModel.SetModel.AnimWithMe));
        sameSetModels.add(new VEditorSameSetModel(VEditorSameSetModel.SetModel.FontSizeWithMe));
        sameSetModels.add(new VEditorSameSetModel(VEditorSameSetModel.SetModel.AutoLineAll));
        sameSetModels.add(new VEditorSameSetModel(VEditorSameSetModel.SetModel.AutoLine));
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter<VEditorSameSetModel>(context, new int[]{R.layout.item_set_with_layout}) {


            @SuppressLint("SetTextI18n")
            @Override
            protected void bindItem(RecyclerViewHelper helper, VEditorSameSetModel item) {
                TextView menu = (TextView) helper.getView(R.id.textMenu);
                // Position 0 puts "① " in front of the name; the prefix and the name are joined
                // with no further separator.
                menu.setText(circledNumber(helper.getAdapterPosition())+item.model.getName());
                // The click handler is reattached on every bind, so a recycled row always reports
                // the item it currently shows.
                helper.getRootView().setOnClickListener(v -> SameSetPopup.this.onItemClick(item, v));
            }

            // Prefix "① " to "⑥ " for the first six rows, nothing after that
            public String circledNumber(int num) {
                String prefix = "";
                // num is zero-based, so it is shifted by one before matching. A position of -1,
                // which getAdapterPosition reports for a row with no position, falls to default
                // and gives no prefix.
                switch (num+1) {
                    case 1:
                        prefix += "① ";
                        break;
                    case 2:
                        prefix += "② ";
                        break;
                    case 3:
                        prefix += "③ ";
                        break;
                    case 4:
                        prefix += "④ ";
                        break;
                    case 5:
                        prefix += "⑤ ";
                        break;
                    case 6:
                        prefix += "⑥ ";
                        break;
                    default:
                        break;
                }
                return prefix;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void refreshData() {
        // Builds the adapter on demand so this can run before initAdapter; in findViews,
        // initAdapter has already run.
        if (adapter == null) {
            initAdapter();
        }
        adapter.replaceData(sameSetModels);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onItemClick(VEditorSameSetModel item, View view) {
        dismiss();
        if (listener != null) {
            listener.onSameSetSelected(item);
        }
    }
}
