/*
 * Shows payment methods in a vertical list with the current one marked. A tap on a row makes that
 * row the selection, redraws the list, tells the optional listener and closes the popup. setupList
 * uses recyclerView, so findViews must have run before the constructor reaches it.
 */
package com.aldatro.video.ui.vip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.widget.NewVipActivity;
import com.aldatro.video.widget.popwindow.BasePopWindow;

import java.util.List;

public class VipSelectPopup extends BasePopWindow {

    private RecyclerView recyclerView;

    private JFTBaseActivity activity;

    private List<NewVipActivity.PayMethod> items;

    /**
     * The row marking compares references, so this must be the same object as one in items, or no
     * row shows as selected.
     */
    private NewVipActivity.PayMethod selectedItem;

    private SelectListener selectListener;

    public VipSelectPopup(Context context, JFTBaseActivity activity, List<NewVipActivity.PayMethod> items, NewVipActivity.PayMethod selectedItem) {
        super(context);
        this.activity = activity;
        this.items = items;
        this.selectedItem = selectedItem;
        this.setupList();
    }

    private void setupList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerAdapter<NewVipActivity.PayMethod>(getContentView().getContext(), items, new int[]{R.layout.item_vip_select}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, NewVipActivity.PayMethod item) {
                ImageView imageView = (ImageView) helper.getView(R.id.imageView);
                boolean isSelected = item == selectedItem;
                if (isSelected) {
                    imageView.setImageResource(R.drawable.ic_v_selected);
                } else {
                    imageView.setImageResource(R.drawable.ic_v_unselected);
                }
                helper.setText(R.id.displayName, item.getDisplayName());

                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates the selection and redraws before the listener runs, and
                        // dismisses last, so the listener sees the new choice while the popup is
                        // still open.
                        selectedItem = item;
                        notifyDataSetChanged();
                        if (selectListener != null) {
                            selectListener.onSelected(selectedItem);
                        }
                        VipSelectPopup.this.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void findViews(View contentLayout) {

        // A black mask with alpha 0x7F, about half opacity.
        setMaskColor(Color.parseColor("#7F000000"));
        recyclerView = contentLayout.findViewById(R.id.recyclerView);
    }

    /**
     * Optional; when it is null, a tap still changes the selection and closes the popup.
     */
    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.layout_popup_select_user_target;
    }

    public interface SelectListener {
        void onSelected(NewVipActivity.PayMethod selectedItem);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }
}
