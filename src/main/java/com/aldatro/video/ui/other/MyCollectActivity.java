/*
 * Lists the user's collected items in a two-column grid, reading them from a cached CacheListMovie
 * object and showing a placeholder text when there are none. bindListeners builds the adapter.
 * loadCollectList, started from initData, reads the cache on a background thread and posts the
 * result to the main thread, where it fills or clears the adapter. Tapping an item opens
 * SamePreviewDialog over the current list, and the dialog's refresh callback reloads the cache so
 * changes made in the dialog show in the grid.
 */
package com.aldatro.video.ui.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.CacheListMovie;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;
import com.aldatro.video.widget.popwindow.SamePreviewDialog;

import java.util.List;

@Route(path = "/ui/img/views/MyCollectActivity")
public class MyCollectActivity extends JFTBaseActivity {

    @BindView(R.id.rv_sames)
    RecyclerView rvSames;

    @BindView(R.id.tv_no_collected)
    TextView tvNoCollected;

    /**
     * Holds PhotoMovieItem rows and is also the data source handed to the preview dialog.
     */
    private RecyclerAdapter adapter;

    @Override
    public void initData() {
        super.initData();
        loadCollectList();
    }

    /**
     * 加载收藏列表
     */
    private void loadCollectList() {
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                // A missing entry, a null items list or an empty list all count as nothing
                // collected.
                CacheListMovie cacheListMovie = DataCache.getInstance().getObject("cacheListMovie", CacheListMovie.class);
                if (cacheListMovie == null || cacheListMovie.items == null || cacheListMovie.items.size() <= 0) {
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            tvNoCollected.setVisibility(View.VISIBLE);
                            // adapter is created in bindListeners; if it is still null when the
                            // result arrives, only the placeholder's visibility changes.
                            if (adapter != null) {
                                adapter.clear();
                            }
                        }
                    });
                } else {
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            tvNoCollected.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.replaceData(cacheListMovie.items);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        rvSames.setLayoutManager(manager);
        // Keeps up to 100 off-screen item views ready instead of rebinding them while scrolling.
        rvSames.setItemViewCacheSize(100);
        adapter = new RecyclerAdapter<PhotoMovieListBean.PhotoMovieItem>(this, new int[]{R.layout.layout_item_same_color}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, PhotoMovieListBean.PhotoMovieItem item) {
                // Appending "" turns a null title into the text "null" instead of failing.
                helper.setText2(R.id.cell_name, item.title + "");
                // Items without a thumbnail get one built from their preview URL, and the result
                // is written back into the item so later binds reuse it.
                if (TextUtils.isEmpty(item.thumbnail)) {
                    item.thumbnail = appendSnapshotParam(item.preview);
                }
                Glide.with(MyCollectActivity.this).load(item.thumbnail).apply(new RequestOptions().transform(new RoundedCornerTransformation(10)))
                        .into((ImageView) helper.getView(R.id.iv_bg));
                // The mark is shown only for type "11" items whose free value is 0 or less; every
                // other type hides it.
                if (!TextUtils.equals(item.type, "11")) {
                    helper.setVisible(R.id.tv_mark, false);
                } else {
                    helper.setVisible(R.id.tv_mark, item.free > 0 ? false : true);
                }
                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 弹出预览
                        showPreviewDialog(item);
                    }
                });
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Marking each holder non-recyclable stops RecyclerView from reusing it for
                // another position, on both the payload and the plain bind path.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        };
        rvSames.setAdapter(adapter);
    }

    /**
     * Turns a video URL into a snapshot image request, e.g. "v.mp4" becomes
     * "v.mp4?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast".
     */
    private String appendSnapshotParam(String src) {
        String realm = "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
        return src + realm;
    }

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("我的收藏");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before bind looks up rvSames and tvNoCollected by id.
        setContentView(R.layout.activity_collect);
        ButterKnife.bind(this);
    }

    /**
     * 显示预览对话框
     */
    private void showPreviewDialog(PhotoMovieListBean.PhotoMovieItem item) {
        try {
            // The dialog receives the adapter's whole current list together with the tapped item.
            SamePreviewDialog samePreviewDialog = new SamePreviewDialog(MyCollectActivity.this.adapter.getData(),item);
            if (getFragmentManager() != null) {
                samePreviewDialog.showSafely(getSupportFragmentManager(), "SamePreviewDialog2");
            }
            // On refresh the cache is read again instead of the adapter being edited directly, so
            // the grid matches what was stored.
            samePreviewDialog.setRefreshListener(new SamePreviewDialog.RefreshListener() {
                @Override
                public void refresh() {
                    loadCollectList();
                }
            });
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }
}
