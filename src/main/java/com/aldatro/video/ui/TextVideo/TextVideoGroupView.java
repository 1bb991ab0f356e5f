/*
 * Lists one editable text row per VideoTextEntity, with the selected entity in white and the
 * others grey. itemViews is kept parallel to items by index, so row i always edits items.get(i).
 * Clicks and edits in a row are passed to an optional TextChangeCallback together with that row's
 * entity, EditText and index. selectItem and setSelectedEntity move the highlight and the keyboard
 * focus. setItems replaces the list by clearing the container and rebuilding every row.
 */
package com.aldatro.video.ui.TextVideo;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.base.basemodule.app.AppContextHolder;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class TextVideoGroupView extends LinearLayout {
	private LinearLayout container;
	/**
	 * Index i here matches index i in items after each rebuild.
	 */
	private List<LinearLayout> itemViews = new ArrayList<>();
    private VideoTextEntity selectedEntity;
	private List<VideoTextEntity> items = new ArrayList<>();
	public TextVideoGroupView(JFTBaseActivity context, List<VideoTextEntity> items, VideoTextEntity selectedEntity) {
		super(context);
		this.items = items;
		this.selectedEntity = selectedEntity;
		initViews(context);
	}

	private void rebuildItems(){
		// Only the list is reset here, not the container. setItems clears the container first, and
		// initViews calls this while the container is still empty.
		itemViews = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			VideoTextEntity entity = items.get(i);
			LayoutParams layoutParams;
			// Inflated without a parent, so the layout params are supplied later in addView.
			LinearLayout itemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_text_video_group_item_view, null);
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemViews.add(itemView);
			EditText editText = itemView.findViewById(R.id.et_text);
			// Selection is by reference, so an equal but distinct entity is not highlighted.
			boolean isSelected = selectedEntity != null && selectedEntity == entity;
			// The text is set before the watcher is added, so filling the row does not fire the
			// text callbacks.
			editText.setText(entity.getText());
			if (isSelected) {
				editText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.white));
			} else {
				editText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.x_ffcfcfcf));
			}
			LinearLayout.LayoutParams finalLayoutParams = layoutParams;
			// Each listener captures its own index, so the callback learns which row fired.
			int finalI = i;
			editText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback field is read when the event fires, so setOnTextChangeCallBack
					// may be called after the rows are built.
					if (callback !=null){
						callback.onItemClick(entity, editText, finalI);
					}
				}
			});
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if (callback !=null){
						callback.beforeTextChanged2(entity, editText, finalI);
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (callback !=null){
						callback.onTextChanged2(entity, editText, finalI);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (callback !=null){
						callback.afterTextChanged2(entity, editText, finalI);
					}
				}
			});
			container.addView(itemView, finalLayoutParams);
		}
	}


	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_text_video_group_view, this);
		container = findViewById(R.id.container);
		rebuildItems();
	}

	/**
	 * An index at or past the end is ignored, but a negative index throws from get.
	 */
	public void unfocusItem(int index) {
		if (index <itemViews.size()){
			EditText editText = itemViews.get(index).findViewById(R.id.et_text);
			editText.clearFocus();
			// After this the row cannot take focus by touch, so only the focus logic can bring it
			// back.
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			if (editText.isFocused()) {
				MediaUtils2.hideKeyboardIfNotNull(editText);
			}
		}
	}
	/**
	 * Turns every row grey, and hides the keyboard for any row that still has focus.
	 */
	public void resetItemColors(int index) {
		for (int i = 0; i <itemViews.size() ; i++) {
			EditText editText = itemViews.get(i).findViewById(R.id.et_text);
			editText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.x_ffcfcfcf));
			if (editText.isFocused()) {
				MediaUtils2.hideKeyboardIfNotNull(editText);
			}
		}
	}

	public void selectItem(final int index) {
		// An out-of-range index leaves selectedEntity unchanged. The loop still greys and
		// unfocuses every row: with three rows and index 5, none stays highlighted.
		if (index < items.size()){
			this.selectedEntity = items.get(index);
		}
		for (int i = 0; i <itemViews.size() ; i++) {
			EditText editText = itemViews.get(i).findViewById(R.id.et_text);
			if (i == index){
				editText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.white));
				focusItem(i);
				} else {
				editText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.x_ffcfcfcf));
				unfocusItem(i);
			}
		}
	}

	public void focusItem(int index) {
		if (index <itemViews.size()){
			EditText editText = itemViews.get(index).findViewById(R.id.et_text);
			// The keyboard is requested only when the row lacks focus. The cast holds because the
			// constructor takes a JFTBaseActivity.
			if (!editText.isFocused()){
				MediaUtils2.focusAndShowKeyboard((Activity) getContext(), editText);
			}
		}
	}

	public EditText getEditText(int index) {
		EditText editText = null;
		// Returns null when the index is out of range.
		if (index <itemViews.size()){
			editText = itemViews.get(index).findViewById(R.id.et_text);
		}
		return  editText;
	}

	public void setSelectedEntity(VideoTextEntity entity) {
		this.selectedEntity = entity;
		for (int i = 0; i < itemViews.size(); i++) {
			LinearLayout itemView = itemViews.get(i);
			// Stops if there are more rows than entities, so items.get never runs past the end.
			if (i >= items.size()){
				break;
			}
			VideoTextEntity videoTextEntity = items.get(i);
			EditText editText = itemView.findViewById(R.id.et_text);
			// A null entity greys and unfocuses every row.
			boolean isSelected = entity != null && entity == videoTextEntity;
			if (isSelected) {
				editText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.white));
				focusItem(i);
			} else {
				editText.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.x_ffcfcfcf));
				unfocusItem(i);
			}
		}
	}

	public void setItems(List<VideoTextEntity> list, VideoTextEntity selectedEntity) {
		this.items = list;
		this.selectedEntity = selectedEntity;
		// Old rows are removed first; without this, rebuildItems would append the new rows below
		// them.
		this.container.removeAllViews();
		rebuildItems();
	}


	public interface TextChangeCallback {
		void onItemClick(VideoTextEntity entity, EditText editText, int index);
		void onTextChanged2(VideoTextEntity entity, EditText editText, int index);
		void afterTextChanged2(VideoTextEntity entity, EditText editText, int index);
		void beforeTextChanged2(VideoTextEntity entity, EditText editText, int index);
	}
	private TextChangeCallback callback;
	public void setOnTextChangeCallBack(TextChangeCallback callback) {
		this.callback = callback;
	}

}
