/*
 * One tab page listing a category's voice items. Each row shows a gender-based icon, a title, a
 * description, and a select button that is visible only while that item's preview is marked
 * playing in DataCache. Tapping a row marks its preview playing, plays it, and rebinds every row.
 * Tapping select returns the item to the host activity with RESULT_OK and finishes it, or sends a
 * session that is not ready to the VIP page. category has to be set through newInstance before
 * initData builds the list, and the view fields bound in onCreateView are released in
 * onDestroyView.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class AudioSelectFragment extends JFTBaseFragment {
    /**
     * setupRecyclerView reads category.items, so this must be set before initData runs.
     */
    public TTSListBean.CategoryItem category;
    private Unbinder unbinder;

    @BindView(2131297623)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(2131298119)
    RecyclerView rvSames;

    private RecyclerAdapter<TTSListBean.Item> adapter;

    private void setupRecyclerView() {
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        rvSames.setLayoutManager(layout);

        // Keeps up to 100 offscreen row views without sending them back through the adapter.
        rvSames.setItemViewCacheSize(100);
        adapter = new RecyclerAdapter<TTSListBean.Item>(getContext(), new int[]{2131493005}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, TTSListBean.Item o) {
                // Calling equals on the literal is null-safe: a null gender gets the other icon.
                if ("female".equals(o.gender)) { //女声
                    helper.setImageResource2(2131297198, 2131231198);
                } else {
                    helper.setImageResource2(2131297198, 2131231197);
                }
                // Concatenating with "" never yields null; a null title shows as the text "null".
                helper.setText2(2131298567, o.title + "");
                helper.setText2(R.id.tv_time, o.desc + "");
                // The key is the 16-character lowercase MD5 of the preview URL, the same key
                // onItemClick sets, so visibility follows that flag.
                helper.setVisible(2131296652, DataCache.getInstance().isPlaying(HashUtils.md5Lower16(o.preview)));
                helper.getRootView().setOnClickListener(v -> onItemClick(o, v));
                helper.setOnClickListener2(2131296652, v -> onSelectClick(o, v));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Marking the holder non-recyclable in both bind overloads covers whichever one
                // RecyclerView calls.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            private void onItemClick(TTSListBean.Item o, View v) {
                // An item with no preview URL ignores the tap.
                if (StringUtils2.isEmpty(o.preview)) return;
                DataCache.getInstance().setPlaying(HashUtils.md5Lower16(o.preview), true);
                MediaFileUtils.playAudio(o.preview);
                // Rebinding every row updates each row's select-button visibility from the cache.
                adapter.notifyDataSetChanged();
            }

            private void onSelectClick(TTSListBean.Item o, View v) {
                // If the fragment is detached, there is no activity to return a result to, so the
                // tap does nothing.
                if (getActivity() == null) return;
                if (!UserSession.getInstance().isReady()) {//没有开通VIP，弹出开通VIP页面
                    showToast2("\u6210\u4e3aVIP\u83b7\u53d6\u66f4\u591a\u97f3\u8272\u9009\u62e9");
                    ((JFTBaseActivity) getActivity()).showVipPage("\u6587\u5b57\u89c6\u9891\u914d\u7f6e\u97f3\u8272");
                    return;
                }

                // The host receives RESULT_OK with the chosen item under the "item" extra, and
                // then this screen closes.
                Intent intent = new Intent();
                intent.putExtra("item", o);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

        };
        rvSames.setAdapter(adapter);
        adapter.replaceData(category.items);
    }

    public static AudioSelectFragment newInstance(TTSListBean.CategoryItem pCategory) {
        AudioSelectFragment select = new AudioSelectFragment();
        select.category = pCategory;
        return select;
    }

    @Override
    public void initData() {
        super.initData();
        setupRecyclerView();
        this.mSwipeRefreshLayout.setColorSchemeResources(2131100252);
        // The pull-to-refresh gesture is turned off, and no spinner is shown.
        this.mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        // Inflating with a null parent means the root's layout params are not resolved against any
        // container.
        return getLayoutInflater().inflate(2131493125, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binds after super has created the view, and keeps the Unbinder for onDestroyView.
        this.unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields; the binding throws if unbind is called a second time.
        this.unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
