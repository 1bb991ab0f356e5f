/*
 * Shows one category's sticker items as a grid of thumbnails. onCreateView binds rvAudios through
 * ButterKnife. onResume then reads the "categoryId" argument and looks up its StickerBean in
 * StickerFactory.categoryStickers. It either builds a ListAdapter that loads each item's thumbnail
 * into R.id.image or hands the new list to the existing adapter. onDestroyView unbinds and drops
 * the adapter, so the next view's resume attaches a fresh adapter to the new grid.
 */
package com.aldatro.video.ui.editor.view.text;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.AdapterViewHolder;
import com.base.basemodule.baseadapter.ListAdapter;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.StickerBean;
import com.aldatro.video.ui.editor.factory.StickerFactory;
import com.aldatro.video.utils.DialogManager;

public class GifFragment extends JFTBaseFragment {
    /**
     * Set by GifFragment_ViewBinding during bind in onCreateView and nulled again on unbind, so it
     * is only usable between those two calls.
     */
    GridView rvAudios;


    private ListAdapter<StickerBean.StickerItem> adapter;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.item_text_form_list, null);
    }

    private Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding works on the view returned by the superclass, so it must come after that call;
        // the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Without this, onResume on a recreated view would call setData on the old adapter, which
        // is not attached to the new grid.
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogManager.getInstance().dismissDialog();
        if (getArguments() != null) {
            String categoryId = getArguments().getString("categoryId");

            if (!TextUtils.isEmpty(categoryId)) {
                StickerBean stickerBean = StickerFactory.categoryStickers.get(categoryId);
                // A category with no stored data leaves the grid as it was; nothing new is shown
                // until a later resume finds it.
                if (stickerBean == null) return;
                // The adapter is built only once per view. Later resumes just swap in the category's
                // current data.
                if (adapter == null) {
                    rvAudios.setAdapter(adapter = new ListAdapter<StickerBean.StickerItem>(getContext(), stickerBean.data, R.layout.sticker_item) {
                        @Override
                        protected void convert(AdapterViewHolder vh, StickerBean.StickerItem item) {
                            ImageView imageView = vh.getView(R.id.image);
                            loadImage(imageView, item.thumbnail, -1);

                        }
                    });
                } else {
                    adapter.setData(stickerBean.data);
                }


            }
        }
    }

}
