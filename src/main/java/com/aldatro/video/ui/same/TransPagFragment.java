/*
 * Shows a horizontal list of downloadable transitions fetched through the presenter. When a chosen
 * transition's archive has finished downloading, it is reported to a
 * TransFragment.TransSelectionListener. initData only creates an empty adapter; onViewReady then
 * requests the list, and the success handler fills the adapter and marks the item that matches the
 * pair's tail. Each item carries its own download state, which downloadItem updates and bindItem
 * draws as a progress ring. selectedPosition is shared by the click handler, bindItem and
 * onCategoryChanged.
 */
package com.aldatro.video.ui.same;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.R;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.TranslationBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.ClipTransInfo;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.transition.TransitionUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.CenterLayoutManager;
import com.widget.CirclePercentView;

import java.util.Collections;
import java.util.List;

public class TransPagFragment extends JFTBaseFragment {
    @BindView(2131298119)
    RecyclerView rvSames;
    private Unbinder unbinder;
    private TransFragment.TransSelectionListener listener;
    private RecyclerAdapter<TranslationBean.TranslationItem> adapter;
    public TransitionUtils.TransitionCategory category;
    private MediaAsset.ClipTranslationPair translationPair;
    private CenterLayoutManager layoutManager;

    /**
     * Same meaning as in TransFragment: -1 marks nothing, and 0 means the none entry was chosen.
     */
    private int selectedPosition = -1;

    public static TransPagFragment newInstance(MediaAsset.ClipTranslationPair tailTransition, TransitionUtils.TransitionCategory category, TransFragment.TransSelectionListener listener) {
        TransPagFragment fragment = new TransPagFragment();
        fragment.translationPair = tailTransition;
        fragment.category = category;
        fragment.listener = listener;
        return fragment;
    }

    private void scrollToSelected() {
        layoutManager.smoothScrollToPosition(rvSames, new RecyclerView.State(), selectedPosition);
    }

    private void loadTranslations() {
        // A response is used only when the adapter exists and data is non-null; otherwise it is
        // dropped and the list stays empty.
        presenter.listTranslations(new RequestOptions(false, false, new CacheableResponseListener<TranslationBean>() {
            @Override
            public void onSuccess(TranslationBean response, String errStr, ResponseCallback<TranslationBean> callback) {
                super.onSuccess(response, errStr, callback);
                if (adapter != null && response != null && response.data != null) {
                    // A title-only item fills index 0, the row that bindItem always draws as the
                    // none entry. This shifts every fetched item up by one.
                    TranslationBean.TranslationItem translationItem = new TranslationBean.TranslationItem();
                    translationItem.title = "无";
                    response.data.add(0,translationItem);
                    adapter.replaceData(response.data);
                    // Selection has to wait until here because the adapter starts out empty.
                    selectTailItem();
                }
            }
        }));
    }

    private void setupRecycler() {
        try {
            layoutManager = new CenterLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            rvSames.setLayoutManager(layoutManager);
            rvSames.setItemViewCacheSize(100);

            // Built without data; rows appear only when loadTranslations replaces the data.
            adapter = new RecyclerAdapter<TranslationBean.TranslationItem>(getContext(), R.layout.item_comp_tran) {

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                    // Both overloads mark the holder as not recyclable, so no holder is reused for
                    // another position.
                    holder.setIsRecyclable(false);
                    super.onBindViewHolder(holder, position, payloads);
                }

                @Override
                protected void bindItem(RecyclerViewHelper holder, TranslationBean.TranslationItem translationItem) {
                    try {
                        if (holder.getAdapterPosition() == 0) {
                            ((ImageView) holder.getView(R.id.iv_preview)).setScaleType(ImageView.ScaleType.CENTER);
                            holder.setImageResource2(R.id.iv_preview, R.drawable.component_ic_comp_none);
                        } else {
                            loadDefaultImage(((ImageView) holder.getView(R.id.iv_preview)), translationItem.previewUrl);
                        }
                        // Example: with selectedPosition 2, only row 2 shows the flag; with 0, no
                        // row shows it.
                        if (selectedPosition != 0) {
                            holder.setVisible(R.id.v_flag, selectedPosition == holder.getAdapterPosition());
                        } else {
                            holder.setVisible(R.id.v_flag, false);
                        }

                        holder.setText2(R.id.tv_title, translationItem.title);
                        holder.getRootView().setTag(translationItem);
                        CirclePercentView progressView = (CirclePercentView) holder.getView(com.aldatro.video.R.id.progress_circular);
                        // The ring shows half of the stored rate, so a rate of 0.8 is drawn as
                        // 0.4. INVISIBLE keeps the ring's space in the row.
                        if (translationItem.isDownloading) {
                            progressView.setVisibility(View.VISIBLE);
                            progressView.setPercentage(translationItem.downloadingProgress / 2.0f);
                        } else {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                        holder.getRootView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    TranslationBean.TranslationItem transInfo = (TranslationBean.TranslationItem) view.getTag();
                                    // The position is read from the holder when the click happens,
                                    // not when the row was bound.
                                    selectedPosition = holder.getAdapterPosition();
                                    if (selectedPosition == 0) {
                                        if (listener != null) {
                                            listener.onNoneSelected();
                                        }
                                    } else {
                                        // Unlike the none entry, a transition reaches the listener
                                        // only from downloadItem's success callback, not on the
                                        // click itself.
                                        downloadItem(transInfo,progressView);
                                    }
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    LogUtils.exception(tag, e);
                                }

                            }
                        });

                    } catch (Exception e) {
                        LogUtils.error("RecyclerAdapter", e.getMessage());
                    }
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    holder.setIsRecyclable(false);
                    super.onBindViewHolder(holder, position);
                }
            };

            rvSames.setAdapter(adapter);
        } catch (Exception e) {
            LogUtils.error("RecyclerAdapter", e.getMessage());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void downloadItem(TranslationBean.TranslationItem transitionName, CirclePercentView progressView) {
        // Setting the flag and rebinding at once shows the ring before the first progress report.
        transitionName.isDownloading = true;
        adapter.notifyDataSetChanged();
        // The archive goes into the movie unzip download folder, named by HashUtils.md5Lower16
        // applied to the URL's file name.
        DownloadManager.download(transitionName.zipUrl, FileUtils.getMovieUnzipDownloadDir(), HashUtils.md5Lower16(FileUtils.getFileName(transitionName.zipUrl)), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                // Clears the flag so the ring hides; the listener is not told about the failure.
                transitionName.isDownloading = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String dir) {
                transitionName.isDownloading = false;
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    // Wraps the download as a remoteUrl transition with an empty list, the zip URL
                    // and the directory reported by the download. It is always sent under the pags
                    // category, whatever this fragment's category is.
                    ClipTransInfo selectedTransInfo = new ClipTransInfo(MediaAsset.ClipTranslationType.remoteUrl, MediaAsset.ClipTranslationType.remoteUrl, Collections.emptyList(), "", "");
                    selectedTransInfo.zipUrl = transitionName.zipUrl;
                    selectedTransInfo.cacheFilePath = dir;
                    listener.onTransClicked(selectedTransInfo, TransitionUtils.TransitionCategory.pags);
                }
            }

            @Override
            public void onProgress(float progressRate) {
                // Every progress report triggers a rebind of the whole list.
                transitionName.downloadingProgress = progressRate;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void selectTailItem() {
        try {
            if (translationPair == null) return;
            if (translationPair.tail == MediaAsset.ClipTranslationType.none) {
                return;
            }
            for (int i = 0; i < adapter.getData().size(); i++) {
                TranslationBean.TranslationItem item = adapter.getData().get(i);
                // Matches tailId against each item's zipUrl, the same URL that downloadItem passes
                // on. A null tailId throws, and the catch only logs it.
                if (translationPair.tailId.equals(item.zipUrl)) {
                    selectedPosition = i;
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(category);
                    }
                    // The scroll runs 200 ms later, after the rebind above has been queued.
                    rvSames.postDelayed(this::scrollToSelected,200);
                    break;
                }
            }

        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Only creates the empty adapter; the data and the selection come from onViewReady.
        setupRecycler();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());

    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_same, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds only when the base class returned a view.
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Requests the list here, relying on setupRecycler in initData having already created the
        // adapter.
        loadTranslations();

    }

    /**
     * A different category clears this fragment's mark and rebinds; passing its own category
     * leaves the mark as it is.
     */
    public void onCategoryChanged(TransitionUtils.TransitionCategory category) {
        if (category == this.category) {
            return;
        }
        selectedPosition = -1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
