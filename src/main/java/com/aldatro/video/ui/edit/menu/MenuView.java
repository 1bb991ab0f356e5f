/*
 * A FrameLayout that shows MenuManager's current level as a horizontal main list of function
 * beans, plus a horizontal toggle list inside an expandable container. onInfoChanged posts
 * bindInfo, which refills both lists, restores the saved scroll position, picks the arrow icon and
 * background by stack depth, and animates the container open or shut. Taps on either list go to
 * the top level's click callback, looked up at tap time. The arrow and the music text button hide
 * the menu through OnMenuHideListener.
 */
package com.aldatro.video.ui.edit.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.utils.MediaUtils2;

import java.util.List;

public class MenuView extends FrameLayout implements MenuInfoListener {

    public RecyclerAdapter<VevEditorBean> mainAdapter;
    public RecyclerView mainRecycler;
    public ViewGroup backgroundContainer;
    public RecyclerView subRecycler;
    public ViewGroup expandContainer;
    public ViewGroup bottomBar;
    private ImageView arrowButton;
    private TextView musicTextButton;
    private RecyclerAdapter<VevEditorBean> subAdapter;
    /**
     * The running expand or collapse animation, or null; bindInfo ends it before starting another,
     * and the animator's end listener clears it.
     */
    private ValueAnimator heightAnimator;
    private MenuManager.MenuInfo currentInfo;
    private OnMenuHideListener funcClickCallback;

    /**
     * Only XML constructors exist; both build the child views through initViews.
     */
    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Disabled beans are drawn gray and their root view is disabled, so Android does not deliver
     * taps to them.
     */
    private RecyclerAdapter<VevEditorBean> setupMainList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerAdapter<VevEditorBean> adapter = new RecyclerAdapter<VevEditorBean>(getContext(), new int[]{R.layout.adapter_main_cell}) {
            @Override
            protected void bindItem(RecyclerViewHelper recyclerViewHelper, VevEditorBean vevEditorBean) {
                TextView textView = recyclerViewHelper.getView(R.id.tvEditItemTitle);
                textView.setText(vevEditorBean.getName());
                textView.setTextColor(MenuView.this.getContext().getResources().getColor(vevEditorBean.isEnable() ? R.color.white : R.color.gray_6b6b6f));
                MediaUtils2.setVectorImageWithColorRes(MenuView.this.getContext(), recyclerViewHelper.getView(R.id.ivMainEditItem), vevEditorBean.getResId(), vevEditorBean.isEnable() ? R.color.white : R.color.gray_6b6b6f);
                recyclerViewHelper.getRootView().setEnabled(vevEditorBean.isEnable());
                recyclerViewHelper.getRootView().setOnClickListener(v -> {
                    try {
                        // The callback comes from MenuManager at tap time rather than bind time,
                        // so it belongs to whichever level is on top then; any exception, such as
                        // a missing callback, is logged and dropped.
                        MenuManager.getInstance().getCurrentInfo().getClickCallback().onItemClick(vevEditorBean.getType());
                    } catch (Exception e) {
                        LogUtils.error("MenuView", e.getMessage());
                    }
                });
                KeyframeEditor.setPressFeedback(recyclerViewHelper.getRootView());
            }
        };
        recyclerView.setAdapter(adapter);
        // Saves the last visible position into the top level on each scroll state change, so
        // rebinding that level scrolls back to it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (MenuManager.getInstance().hasMenu()) {
                    MenuManager.getInstance().getCurrentInfo().setScrollPosition(layoutManager.findLastVisibleItemPosition());
                }
            }
        });
        return adapter;
    }

    /**
     * Binds icons only, with the main list's enable coloring and tap routing.
     */
    private RecyclerAdapter<VevEditorBean> setupSubList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerAdapter<VevEditorBean> adapter = new RecyclerAdapter<VevEditorBean>(getContext(), new int[]{R.layout.adapter_top_cell}) {
            @Override
            protected void bindItem(RecyclerViewHelper recyclerViewHelper, VevEditorBean vevEditorBean) {
                ImageView view = recyclerViewHelper.getView(R.id.ivMainEditItem);
                MediaUtils2.setVectorImageWithColorRes(MenuView.this.getContext(), view, vevEditorBean.getResId(), vevEditorBean.isEnable() ? R.color.white : R.color.gray_6b6b6f);
                // The type 36866 icon is drawn rotated 180 degrees; others are reset to 0 because
                // cells are recycled.
                if (vevEditorBean.getType() == 36866) {
                    view.setRotation(180);
                } else {
                    view.setRotation(0);
                }
                recyclerViewHelper.getRootView().setEnabled(vevEditorBean.isEnable());
                recyclerViewHelper.getRootView().setOnClickListener(v -> {
                    try {
                        MenuManager.getInstance().getCurrentInfo().getClickCallback().onItemClick(vevEditorBean.getType());
                    } catch (Exception e) {
                        LogUtils.error("MenuView", e.getMessage());
                    }
                });
                KeyframeEditor.setPressFeedback(recyclerViewHelper.getRootView());
            }
        };
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    @NonNull
    private ValueAnimator createExpandAnimator(boolean show) {
        float maxHeight = DensityUtils.dipToPx(getContext(), 20);

        ValueAnimator animator = ValueAnimator.ofFloat(show ? 0 : maxHeight, !show ? 0 : maxHeight
        );
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    expandContainer.setVisibility(View.GONE);
                }
                // Also runs when bindInfo calls end(), so a finished animator is never ended a
                // second time.
                heightAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    expandContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.addUpdateListener(MenuView.this::applyHeight);
        return animator;
    }


    private void initViews() {
        // Inflated without a parent, so the layout root's layout_ attributes are not applied
        // before addView attaches it here.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_menu, null);
        mainRecycler = layout.findViewById(R.id.recyclerMenu);
        subRecycler = layout.findViewById(R.id.recyclerTopMenu);
        backgroundContainer = layout.findViewById(R.id.llScroll);
        musicTextButton = layout.findViewById(R.id.ivMusicTextItem);

        expandContainer = layout.findViewById(R.id.layoutItem);
        bottomBar = layout.findViewById(R.id.ivMainMenuArrowLayout);
        arrowButton = layout.findViewById(R.id.ivMainMenuUpArrow);
        KeyframeEditor.setPressFeedback(arrowButton);

        mainAdapter = setupMainList(mainRecycler);
        subAdapter = setupSubList(subRecycler);
        addView(layout);

        arrowButton.setOnClickListener(this::onArrowClick);
        musicTextButton.setOnClickListener(this::onMusicTextClick);
    }

    /**
     * Type and stack depth are read from MenuManager when this runs, not from info, because
     * bindInfo is posted and the stack may have moved on by then.
     */
    private void bindInfo(MenuManager.MenuInfo info) {
        List<VevEditorBean> beans = info.getBeans();
        mainAdapter.replaceData(beans);
        mainRecycler.scrollToPosition(info.getScrollPosition());

        // The bottom bar is hidden at NONE and at MusicTextItem, where the music text button is
        // shown instead.
        bottomBar.setVisibility(MenuManager.getInstance().getCurrentType() == FuncItemType.NONE || MenuManager.getInstance().getCurrentType() == FuncItemType.MusicTextItem ? GONE : VISIBLE);
        musicTextButton.setVisibility(MenuManager.getInstance().getCurrentType() == FuncItemType.MusicTextItem ? VISIBLE : GONE);

        // Two levels use video_menu_arrow, three use main_menu_triangle, and one or four or more
        // use main_menu_triangle_full.
        if (MenuManager.getInstance().getStackSize() == 2) {
            arrowButton.setImageResource(R.drawable.video_menu_arrow);
        } else if (MenuManager.getInstance().getStackSize() == 3) {
            arrowButton.setImageResource(R.drawable.main_menu_triangle);
        } else {
            arrowButton.setImageResource(R.drawable.main_menu_triangle_full);
        }

        // Any depth above the base gets the half-transparent background.
        if (MenuManager.getInstance().getStackSize() > 1) {
            this.backgroundContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_black_50));
        } else {
            this.backgroundContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_37));
        }

        if (expandContainer != null) {
            int visibility = info.hasNormalFuncs() ? VISIBLE : GONE;
            // end() jumps the old animation to its final height and runs its end listener, so the
            // visibility compared next is the settled one; for example, ending mid-collapse makes
            // the container gone, and a level with toggles then starts a fresh opening.
            if (heightAnimator != null) {
                heightAnimator.end();
            }
            if (visibility != expandContainer.getVisibility()) {
                ValueAnimator animator;
                if (info.hasNormalFuncs()) {
                    animator = createExpandAnimator(true);
                } else {
                    animator = createExpandAnimator(false);
                }

                this.heightAnimator = animator;
                heightAnimator.setDuration(150);
                heightAnimator.start();
            }
            // An empty toggle list is not sent to the adapter, so the old items stay visible while
            // the container collapses.
            if (!info.getNormalFuncs().isEmpty()) {
                subAdapter.replaceData(info.getNormalFuncs());
            }
        }
    }

    /**
     * Truncates the animated float to whole pixels and applies it to both the container and the
     * sub list, each needing requestLayout for the new height to take effect.
     */
    private void applyHeight(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();

        int v = (int) value;
        expandContainer.getLayoutParams().height = v;
        expandContainer.requestLayout();
        subRecycler.getLayoutParams().height = v;
        subRecycler.requestLayout();
    }


    private void onArrowClick(View arrow) {
        close();
    }

    /**
     * Hides the menu, then sends the fixed code -1000 to the top level's callback, which must
     * exist.
     */
    private void onMusicTextClick(View arrow) {
        close();
        MenuManager.getInstance().getCurrentInfo().getClickCallback().onItemClick(-1000);
    }

    /**
     * Binding is deferred with post, so it runs on the view's thread after this callback returns,
     * whichever thread MenuManager notified from.
     */
    @Override
    public void onInfoChanged(MenuManager.MenuInfo info) {
        currentInfo = info;
        MenuView.this.post(() -> {
            bindInfo(info);
        });

    }

    /**
     * Does nothing until setFuncClickCallback has supplied a listener.
     */
    public void close() {
        if (funcClickCallback != null) {
            funcClickCallback.onHide();
        }
    }

    public void setFuncClickCallback(OnMenuHideListener funcClickCallback) {
        this.funcClickCallback = funcClickCallback;
    }
}
