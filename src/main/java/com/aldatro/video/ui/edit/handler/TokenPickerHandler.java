/*
 * Shows each non-whitespace character of the selected text entity as a cell in a grid, so the user
 * can pick one character or a contiguous span. startToken and endToken hold the selection;
 * toggleSelection updates them and recolors the cells. On confirm, the picked token is passed to
 * the host's onTokenPicked and the view is reset. splitIntoTokens also gives TextEmphasizeHandler
 * its character tokens, so ranges from both handlers are positions in the same text.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.Range;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

public class TokenPickerHandler<T extends TokenPickerHandler.TokenPickListener> extends TimelineItemHandler<T> {
    /**
     * Both colors are resolved once here and used for cell backgrounds in bindItem.
     */
    private final int normalColor;
    private final int selectedColor;
    private VideoTextEntity selectedEntity;
    private List<VideoTextEntity.StringToken> tokens = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView confirmButton;
    private VideoTextEntity.StringToken startToken;
    private VideoTextEntity.StringToken endToken;
    private RecyclerAdapter<VideoTextEntity.StringToken> tokenAdapter;
    @Override
    protected int getLayoutRes() {
        return R.layout.cl_style_sub_view;
    }

    public TokenPickerHandler(EditState editContext, RelativeLayout container, TimelineHandler<T> hostView) {
        super(editContext, container, hostView);
        Context context = editContext.getActivity();
        normalColor = ContextCompat.getColor(context, R.color.transparent);
        selectedColor = ContextCompat.getColor(context, R.color.theme_color);
    }

    private void findViews() {
        recyclerView = contentView.findViewById(R.id.items_list);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both ends set, a new token spans from the start of the first cell to the
                // end of the last, whitespace included: in "a b", picking "a" then "b" gives "a b"
                // at [0,3). With only a start, that token is passed itself, and with none, null is
                // passed.
                if (null != editCallback) {
                    VideoTextEntity.StringToken newRange = startToken;
                    if (null != startToken && null != endToken) {
                        Range<Integer> range = new Range<>(startToken.start, endToken.end);
                        String text = selectedEntity.getText().substring(startToken.start, endToken.end);
                        newRange = new VideoTextEntity.StringToken(text, range);
                    }
                    editCallback.getHost().onTokenPicked(newRange);
                }
                // Runs whether or not a callback exists.
                resetView();
            }

        });
    }

    /**
     * Tapping the start promotes the end, if any, to start. Tapping the end clears it. Tapping a
     * cell before the start collapses the selection to that cell. Any other cell becomes the new
     * end.
     */
    private void toggleSelection(VideoTextEntity.StringToken item) {
        if (null == this.startToken) {
            this.startToken = item;
        } else if (this.startToken == item) {
            this.startToken = this.endToken;
            this.endToken = null;
        } else if (this.endToken == item) {
            this.endToken = null;
        } else if (this.startToken.getRange().getLower() > item.getRange().getLower()) {
            this.startToken = item;
            this.endToken = item;
        } else {
            this.endToken = item;
        }
        if (null != this.startToken && null != this.endToken) {
            for (VideoTextEntity.StringToken token : tokens) {
                // A cell is selected when its start lies between the start of startToken and the
                // start of endToken, inclusive.
                if (this.startToken.start <= token.start && this.endToken.start >= token.start) {
                    token.isSelected = true;
                } else {
                    token.isSelected = false;
                }
            }
        } else {
            for (VideoTextEntity.StringToken token : tokens) {
                // With no end, only the start cell stays highlighted.
                token.isSelected = token == this.startToken;
            }
        }
        tokenAdapter.notifyDataSetChanged();
    }

    private void setupGrid() {
        int screenWidth = MediaFileUtils.getScreenWidth(getActivity2());
        int gridHeight = recyclerView.getMeasuredHeight();
        int gridWidth = screenWidth - 2 * MediaFileUtils.dpToPx(getActivity2(), 15);
        int spacing = MediaFileUtils.dpToPx(getActivity2(), 8);
        int gridItemWidth = MediaFileUtils.dpToPx(getActivity2(), 30);
        // Counts how many 30 dp cells with 8 dp gaps fit in the screen width less 15 dp each side.
        // At a density of 3 on 1080 px, (990 + 24) / 114 = 8.89 gives 8 columns.
        int spanCount = (int) Math.floor((gridWidth + spacing) / (float) (gridItemWidth + spacing));
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(getActivity2(), spanCount);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        int totalSpace = gridWidth - (spanCount * gridItemWidth);
        // Spreads the width left over by the cells over the gaps between columns: (990 - 720) / 7
        // gives 38.
        int verticalSpacing = (int) (totalSpace / (float) (spanCount - 1));
        GridSpacingItemDecoration2 itemDecoration = new GridSpacingItemDecoration2(verticalSpacing, gridHeight, gridWidth, gridItemWidth, gridItemWidth, spanCount);
        recyclerView.addItemDecoration(itemDecoration);
        tokenAdapter = new RecyclerAdapter<VideoTextEntity.StringToken>(getActivity2(), tokens, new int[]{R.layout.cl_grid_item}) {

            private void onItemClick(VideoTextEntity.StringToken item, View view) {
                item.isSelected = !item.isSelected;
                toggleSelection(item);
            }

            @Override
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            protected void bindItem(RecyclerViewHelper holder, VideoTextEntity.StringToken item) {
                TextView itemView = (TextView) holder.getView(R.id.title);
                itemView.setText(item.text.replace("/n", ""));
                CardView cardView = (CardView) holder.getView(R.id.container);
                cardView.setCardBackgroundColor(item.isSelected ? selectedColor : normalColor);
                cardView.setOnClickListener(v -> onItemClick(item, v));
            }
        };
        recyclerView.setAdapter(tokenAdapter);
    }

    /**
     * One token per code point, so a surrogate pair stays one token of length 2. Whitespace is
     * skipped but still counted, so ranges stay positions in the full text: "a b" gives "a" [0,1)
     * and "b" [2,3).
     */
    static List<VideoTextEntity.StringToken> splitIntoTokens(String text) {
        List<VideoTextEntity.StringToken> tokens = new ArrayList<>();
        // A null text yields an empty list.
        if (text == null) {
            return tokens;
        }
        for (int i = 0; i < text.length(); ) {
            int ch = text.codePointAt(i);
            // trim strips only characters up to U+0020, so other whitespace such as a no-break
            // space still becomes a token.
            String token = new String(Character.toChars(ch)).trim();
            if (!token.isEmpty()) {
                // The range length is 1 or 2, matching the code point's char count.
                tokens.add(new VideoTextEntity.StringToken(token, new Range<>(i, i + token.length())));
            }
            i += Character.charCount(ch);
        }
        return tokens;
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        findViews();
        // The selection is cleared on each show so an earlier pick does not carry over.
        this.startToken = null;
        this.endToken = null;
        this.selectedEntity = asset.entity;
        if(null == selectedEntity){
            return;
        }
        tokens = splitIntoTokens(selectedEntity.getText());
        setupGrid();
    }

    /**
     * Spaces grid cells evenly. itemWidth and itemHeight both receive the cell width.
     */
    static class GridSpacingItemDecoration2 extends RecyclerView.ItemDecoration {
        private int verticalSpacing;
        private int spanCount;
        private int containerWidth;
        private int containerHeight;
        private int itemWidth;
        private int itemHeight;

        public GridSpacingItemDecoration2(int verticalSpacing, int containerHeight, int containerWidth, int itemWidth, int itemHeight, int spanCount) {
            this.verticalSpacing = verticalSpacing;
            this.spanCount = spanCount;
            this.containerWidth = containerWidth;
            this.containerHeight = containerHeight;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int totalCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;

            // 垂直间距
            outRect.top = verticalSpacing / 2;
            outRect.bottom = verticalSpacing / 2;

            // 计算列间距
            double horizontalSpacingPer = (double) (containerWidth - spanCount * itemHeight) / ((spanCount - 1) * spanCount);
            outRect.left = (int) (horizontalSpacingPer * (position % spanCount));

            // 保证第一行不会有上间距 （margin）
            if (position < spanCount) {
                outRect.top = 0;
            }

            // 保证最后一行不会有下间距 （margin）
            int maxBorder = (int) (Math.ceil((double) totalCount /spanCount) * spanCount) - spanCount;
            if (position >= maxBorder) {
                outRect.bottom = 0;
            }
        }
    }

    /**
     * The host receives null when confirm is pressed with nothing selected.
     */
    public interface TokenPickListener extends TimelineHost {
        void onTokenPicked(VideoTextEntity.StringToken token);
    }
}
