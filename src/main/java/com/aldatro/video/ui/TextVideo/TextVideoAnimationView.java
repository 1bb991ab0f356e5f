/*
 * Shows a horizontal strip of six text animation types and lets the user pick one for a single
 * VideoTextEntity. The constructor reads the entity's current animation type, builds the item list
 * and then the views, so the adapter starts with a filled list and the matching item already
 * marked. Tapping a different item writes its type and id into the entity's animation, moves the
 * selection border and calls the optional finish callback. The close button detaches the panel
 * from the parent passed to the constructor.
 */
package com.aldatro.video.ui.TextVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.ImageLoader;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.PagTextAnimBean;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.widget.CirclePercentView;

import java.util.ArrayList;
import java.util.List;

public class TextVideoAnimationView extends LinearLayout {
	/**
	 * Used only as the log tag when a tap handler throws.
	 */
	private final String tag = TextVideoAnimationView.class.getSimpleName();
	private RecyclerView recyclerView;
	private RecyclerAdapter<PagTextAnimBean.AnimItem> adapter;
	private ImageView closeButton;
	private final List<PagTextAnimBean.AnimItem> animItems = new ArrayList<>();
	private TemplateTimelineController animData;
	private VideoTextEntity textEntity;

	/**
	 * -1 means no animation is selected, so no item shows a border until one is applied.
	 */
	private int selectedAnimType = -1;
	private ViewGroup parentView;
	private PagTextAnimBean.AnimItem selectedItem;
	private AnimationFinishCallback animationFinishCallback;
	private TextVideoComposition listener;

	/**
	 * Assumes the panel was added to the parentView given at construction; it is not added here.
	 */
	public void removeSelf() {
		parentView.removeView(this);
	}

	public void setAnimationFinishCallback(AnimationFinishCallback callback) {
		this.animationFinishCallback = callback;
	}

	public interface AnimationFinishCallback {
		void onFinished();
	}

	public TextVideoAnimationView(JFTBaseActivity context, final ViewGroup parentView, TextVideoComposition listener, TemplateTimelineController animData,
	                              VideoTextEntity entity) {
		super(context);
		this.parentView = parentView;
		this.listener = listener;
		this.animData = animData;
		this.textEntity = entity;
		// The entity is dereferenced here, so a null entity throws in the constructor even though
		// applyAnimation checks for null later.
		if (entity.animation !=null){
			this.selectedAnimType = entity.animation.animationType;
		}
		// The list must be built before initViews, because the adapter is created over animItems
		// and the first bind reads selectedItem and selectedAnimType.
		initAnimList();
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_text_video_animation_view, this);

		closeButton = findViewById(R.id.close_panel_btn);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelf();
			}
		});

		recyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new RecyclerAdapter<PagTextAnimBean.AnimItem>(context, animItems,
				new int[]{R.layout.video_anim_filter_view_item_template}) {
			// Compares by reference, so tapping the already selected item does nothing. This
			// includes the item preselected from the entity in initAnimList. selectedItem changes
			// even if the id check fails, and exceptions are logged rather than thrown.
			private void handleItemClick(PagTextAnimBean.AnimItem item, View view) {
				try {
					if (item != selectedItem) {
						selectedItem = item;
						if (!TextUtils.isEmpty(item.id) && item.id.contains("local_anim_id")) {
							applyAnimation(item);
						}
					}
				} catch (Exception e) {
					LogUtils.exception(tag, e);
				}
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
				// Marking the holder not recyclable keeps each row's view and click listener tied
				// to one item instead of being reused for another position.
				holder.setIsRecyclable(false);
				super.onBindViewHolder(holder, position, payloads);
			}

			@SuppressLint("NotifyDataSetChanged")
			@Override
			protected void bindItem(RecyclerViewHelper helper, PagTextAnimBean.AnimItem item) {
				helper.setText2(R.id.txt, item.title);
				ImageLoader.loadImage(context, (ImageView) helper.getView(R.id.icon), item.previewUrl, 2131231727);
				CirclePercentView progressView = (CirclePercentView) helper.getView(R.id.progress_circular);
				// The spinner shows only while item.showLoading is set, with item.progress as its
				// percentage.
				progressView.setVisibility(item.showLoading?VISIBLE:GONE);
				progressView.setPercentage(item.progress);
				View view = helper.getView(R.id.border_view);
				// INVISIBLE rather than GONE keeps the border's space, so rows do not shift size
				// when the selection moves.
				if (selectedAnimType == item.animTypeIndex) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				// The tag stores the position, but the click listener uses the captured item, not
				// this tag.
				helper.getRootView().setTag(helper.getAdapterPosition());
				helper.getRootView().setOnClickListener(v -> {
					handleItemClick(item, v);
				});
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				holder.setIsRecyclable(false);
				super.onBindViewHolder(holder, position);
			}
		};
		recyclerView.setAdapter(adapter);
		// A cache of 20 row views is more than the six items built in initAnimList.
		recyclerView.setItemViewCacheSize(20);
	}

	private void initAnimList() {
		List<AnimType> list = new ArrayList<>();
		list.add(AnimType.wordByWord);
		list.add(AnimType.wordByWord2);
		list.add(AnimType.wordByWord3);
		list.add(AnimType.wordByWord4);
		list.add(AnimType.karaoke);
		list.add(AnimType.handPainting);
		for (AnimType item : list) {
			// Skips the none type if it is ever added to the list above; it is not in the current
			// list.
			if (item == AnimType.none ){
				continue;
			}
			PagTextAnimBean.AnimItem animItem = new PagTextAnimBean.AnimItem();
			animItem.previewUrl = item.getRealGifUrl();
			animItem.title = item.getRealName();
			// The prefix is what handleItemClick checks before applying. For example, a type whose
			// getId() is 3 gets the id "local_anim_id3" and animTypeIndex 3.
			animItem.id = "local_anim_id" + item.getId();
			animItem.animTypeIndex = item.getId();
			animItems.add(animItem);
			// Preselects the item matching the entity's stored type, so the first tap on it is
			// ignored.
			if (selectedAnimType == item.getId()){
				selectedItem = animItem;
			}
		}
	}


	/**
	 * Gives textEntity an animation when it has none. The incoming setting is reset before the new
	 * type is written, and the loop id is cleared.
	 */
	private void applyAnimation(PagTextAnimBean.AnimItem item) {
		if (textEntity == null){
			return;
		}
		if (textEntity.animation == null){
			textEntity.animation = new VideoTextEntity.VideoTextAnimation();
		}
		textEntity.animation.resetIncoming();
		textEntity.animation.animationType = item.animTypeIndex;
		textEntity.animation.remoteInId =  item.id;
		textEntity.animation.remoteLoopId =  "";
		// Updating selectedAnimType before notifyDataSetChanged makes the rebind move the border
		// to the tapped item.
		selectedAnimType = item.animTypeIndex;
		adapter.notifyDataSetChanged();
		if (animationFinishCallback != null){
			animationFinishCallback.onFinished();
		}
	}
}
