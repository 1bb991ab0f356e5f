/*
 * Holds one category's magic items in a two-column grid, fetched page by page. initData sets up
 * the adapter, seeds it from the provider, adds pull-to-refresh and a scroll listener, and then
 * requests page 0. In onSuccess, page 0 replaces the list and later pages are appended. The
 * loading flag stops a next-page request from starting while one is in flight, and it is cleared
 * on success or error. Tapping an item opens a preview dialog over the adapter's whole list.
 */
package com.aldatro.video.ui.baidu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.bumptech.glide.Glide;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;
import com.aldatro.video.widget.popwindow.MagicPreviewDialog;

import java.util.List;

public class FaceMagicFragment extends JFTBaseFragment {
	@BindView(R.id.mSwipeRefreshLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.rv_sames)
	RecyclerView rvSames;

	/**
	 * Zero-based page index sent with each request; pull-to-refresh resets it to 0, and
	 * loadNextPage raises it before fetching.
	 */
	private int page = 0;
	/**
	 * Set by loadMagics and cleared by onSuccess for MagicListBean responses or by
	 * onErrorResponse.
	 */
	private boolean loading = false;
	private Unbinder unbinder;
	private RecyclerAdapter<MagicListBean.FaceMagic> adapter;

	private MagicPreviewDialog previewDialog;

	/**
	 * If this is null, loadMagics sends no request, so the page shows only what the provider
	 * supplied.
	 */
	public PhotoMovieCategoryBean.Category category;
	private MagicProvider provider;

	private void setupRecyclerView() {
		// GridLayoutManager extends LinearLayoutManager, so the scroll listener's instanceof check
		// passes for this grid.
		LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		rvSames.setLayoutManager(layoutManager);
		rvSames.setItemViewCacheSize(100);
		adapter = new RecyclerAdapter<MagicListBean.FaceMagic>(getContext(), new int[]{R.layout.item_photo_movie_item}) {
			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
				// Both bind overloads mark the holder not recyclable, so RecyclerView will not
				// reuse these holders for other rows.
				holder.setIsRecyclable(false);
				super.onBindViewHolder(holder, position, payloads);
			}

			@Override protected void bindItem(RecyclerViewHelper viewHelper, MagicListBean.FaceMagic photoMovie) {
				viewHelper.setText2(R.id.tv_name, photoMovie.title + "");
				if (getActivity() != null) {
					if (TextUtils.isEmpty(photoMovie.thumbnail)) {
						// The derived URL is written back into the item, so later binds reuse it.
						// For example, preview "v.mp4" becomes
						// "v.mp4?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast".
						photoMovie.thumbnail = buildThumbnailUrl(photoMovie.preview);
					}
					Glide.with(getActivity())
						.load(photoMovie.thumbnail)
						.apply(new com.bumptech.glide.request.RequestOptions().transform(new RoundedCornerTransformation(5)))
						.into((ImageView) viewHelper.getView(R.id.iv_thumbnail));
				} else {
					// Without an activity, the stored thumbnail goes to the base loadImage
					// unchanged, with no derivation from the preview.
					loadImage((ImageView) viewHelper.getView(R.id.iv_thumbnail), photoMovie.thumbnail, -1);
				}
				// The ad_sign badge shows when free is zero or negative.
				viewHelper.setVisible(R.id.ad_sign, photoMovie.free <= 0);
				viewHelper.getRootView().setOnClickListener(v -> onItemClick(photoMovie, v));
			}

			@Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
				viewHolder.setIsRecyclable(false);
				super.onBindViewHolder(viewHolder, i);
			}

			private void onItemClick(MagicListBean.FaceMagic pm, View v) {
				onViewClick(v);
				// onViewClick runs first; after it, the preview opens only for a view with a
				// nonzero id.
				if (v.getId() == 0) return;
				showPreview(pm);
			}
		};
		rvSames.setAdapter(adapter);
	}

	// OSS video snapshot: frame at 1000 ms as jpg, fast mode
	private String buildThumbnailUrl(String videoUrl) {
		return videoUrl + "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
	}

	/**
	 * Fields are assigned directly. A null provider skips seeding, and a null category stops all
	 * fetching.
	 */
	public static FaceMagicFragment newInstance(PhotoMovieCategoryBean.Category category, MagicProvider provider) {
		FaceMagicFragment faceMagicFragment = new FaceMagicFragment();
		faceMagicFragment.category = category;
		faceMagicFragment.provider = provider;
		return faceMagicFragment;
	}

	private void loadMagics() {
		if (category != null) {
			loading = true;
			// loading is set before the request so that scroll events arriving before the response
			// add no page.
			presenter.listMagicByFolder(category.id, page, new RequestOptions(false, false, this));
		}
	}

	private void showPreview(MagicListBean.FaceMagic pm) {
		// Any open preview is dismissed first, so only one dialog exists at a time.
		if (previewDialog != null) previewDialog.dismissAllowingStateLoss();
		// The dialog gets the full current list plus the tapped item.
		previewDialog = new MagicPreviewDialog(adapter.getData(), pm);
		if (getFragmentManager() != null) previewDialog.showDialog(getFragmentManager(), "SamePreviewDialog");
	}

	@Override
	public void initData() {
		super.initData();
		setupRecyclerView();
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 0;
				loadMagics();
			}
		});
		if (provider != null) {
			List<MagicListBean.FaceMagic> magics = provider.provideMagics(category);
			// The provider's list is shown at once, before the first fetch returns.
			adapter.replaceData(magics);
		}
		rvSames.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int threshold = 20;
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int totalItemCount = layoutManager.getItemCount();
					int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
					// The next page is requested in three cases: the last item is fully visible,
					// it sits exactly threshold items from the end (e.g. 50 items: position 30),
					// or the list has 20 items or fewer. Each call increments page unless a request
					// is still in flight, in which case it does nothing.
					if (lastVisibleItem == layoutManager.getItemCount() - 1) {
						loadNextPage();
					} else if (totalItemCount > threshold) {
						if (lastVisibleItem == totalItemCount - threshold) {
							loadNextPage();
						}
					} else {
						loadNextPage();
					}
				}
			}

			// The increment comes before loadMagics, so the response arrives with page above 0 and
			// onSuccess appends instead of replacing.
			private void loadNextPage() {
				try {
					if (loading) return;
					page++;
					loadMagics();
				} catch (Exception e) {
					LogUtils.exception(tag, e);
				}
			}
		});
		// Initial request for page 0; its result replaces the provider's seed list.
		loadMagics();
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
	public void onSuccess(BaseResponse response) {
		super.onSuccess(response);
		try {
			// The refresh spinner stops for any successful response type.
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			if (response instanceof MagicListBean) {
				MagicListBean magicListBean = (MagicListBean) response;
				loading = false;
				// A null or empty Items leaves the list unchanged; a null data throws here, and
				// the catch below logs it.
				if (magicListBean.data.Items != null && magicListBean.data.Items.size() > 0) {
					// Page 0 (first load or refresh) replaces the list; for example, after loading
					// pages 0 and 1, a refresh shows only the new page 0.
					if (page == 0) {
						adapter.replaceData(magicListBean.data.Items);
					} else {
						adapter.addAll(magicListBean.data.Items);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.exception(tag, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The unbinder is kept so onDestroyView can clear the bound fields when the view goes
		// away.
		unbinder = ButterKnife.bind(this, root);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		super.onErrorResponse(volleyError);
		// Clearing loading lets the next scroll retry the page that failed.
		loading = false;
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Supplies the starting items for a category before any network result arrives.
	 */
	public interface MagicProvider {
		List<MagicListBean.FaceMagic> provideMagics(PhotoMovieCategoryBean.Category category);
	}
}
