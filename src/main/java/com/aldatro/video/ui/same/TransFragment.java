/*
 * Shows a horizontal list of transitions for one category and reports the user's choice to a
 * TransSelectionListener. newInstance stores the current clip transition pair, the category and
 * the listener. initData then builds the adapter from TransitionUtils with a none entry in front,
 * and marks the item that matches the pair's tail. The click handler, bindItem and
 * onCategoryChanged share selectedPosition, and each change is followed by a full rebind so the
 * selection flag moves.
 */
package com.aldatro.video.ui.same;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.ui.template.model.ClipTransInfo;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.transition.TransitionUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.CenterLayoutManager;

import java.util.List;

public class TransFragment extends JFTBaseFragment {
    @BindView(2131298119)
    RecyclerView rvSames;
    private Unbinder unbinder;
    private TransSelectionListener listener;
    private RecyclerAdapter<ClipTransInfo> adapter;
    public TransitionUtils.TransitionCategory category;
    private MediaAsset.ClipTranslationPair translationPair;
    private CenterLayoutManager layoutManager;

    /**
     * -1 means no row is marked; 0 means the none entry was chosen, which hides every flag.
     */
    private int selectedPosition=-1;

    private void setupRecycler() {
        try {
            layoutManager = new CenterLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false);
            rvSames.setLayoutManager(layoutManager);
            rvSames.setItemViewCacheSize(100);
            List<ClipTransInfo> transitions = TransitionUtils.listTransitionsByCategory(getContext(), category);
            // The insert shifts every transition up by one, so position 0 is always the none entry
            // that bindItem draws with the none icon. The list returned by TransitionUtils must
            // accept add.
            transitions.add(0,new ClipTransInfo(MediaAsset.ClipTranslationType.none, MediaAsset.ClipTranslationType.none,null,"",""));
            adapter = new RecyclerAdapter<ClipTransInfo>(getContext(), transitions, R.layout.item_comp_tran) {
                private void onItemClick(RecyclerViewHelper helper, View view) {
                    try {
                        ClipTransInfo transInfo = (ClipTransInfo) view.getTag();
                        // The position is recorded before the listener is called. The tag read
                        // above is the item that bindItem stored on the row.
                        selectedPosition = helper.getAdapterPosition();
                        if (selectedPosition == 0) {
                            if (listener != null){
                                listener.onNoneSelected();
                            }
                        } else {
                            if (listener != null){
                                listener.onTransClicked(transInfo, category);
                            }
                        }
                        // Rebinds every row so that only the new position shows the flag.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        LogUtils.exception(tag, e);
                    }
                }


                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                    // Both onBindViewHolder overloads mark the holder as not recyclable, so
                    // RecyclerView does not reuse it for another position.
                    holder.setIsRecyclable(false);
                    super.onBindViewHolder(holder, position, payloads);
                }

                @Override
                protected void bindItem(RecyclerViewHelper holder, ClipTransInfo transInfo) {
                    try {
                        if (holder.getAdapterPosition() == 0) {
                            ((ImageView) holder.getView(R.id.iv_preview)).setScaleType(ImageView.ScaleType.CENTER);
                            holder.setImageResource2(R.id.iv_preview, R.drawable.component_ic_comp_none);
                        } else {
                            loadDefaultImage(((ImageView) holder.getView(R.id.iv_preview)), transInfo.getPreviewUrl());
                        }
                        // Example: with selectedPosition 3, only row 3 shows the flag; with 0, no
                        // row shows it.
                        if (selectedPosition != 0) {
                            holder.setVisible(R.id.v_flag, selectedPosition == holder.getAdapterPosition());
                        } else {
                            holder.setVisible(R.id.v_flag, false);
                        }

                        holder.setText2(R.id.tv_title, transInfo.getName());
                        // Storing the item on the root view lets the click handler read it back
                        // from the clicked view.
                        holder.getRootView().setTag(transInfo);
                        holder.getRootView().setOnClickListener(view -> onItemClick(holder ,view));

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

    private void selectTailItem() {
        try {
            // No row is marked when there is no pair or its tail is none.
            if (translationPair == null) return;
            if (translationPair.tail == MediaAsset.ClipTranslationType.none) {
                return;
            }
            for (int i = 0; i < adapter.getData().size(); i++) {
                ClipTransInfo transition = adapter.getData().get(i);
                // Compares tailId with each entry's translation type value, index 0 included. A
                // null tailId throws, and the catch only logs it.
                if (translationPair.tailId.equals(transition.translationType.value)) {
                    selectedPosition = i;
                    adapter.notifyDataSetChanged();
                    // The scroll runs 200 ms later, after the rebind above has been queued.
                    rvSames.postDelayed(this::scrollToSelected,200);
                    if (listener != null) {
                        listener.onItemSelected(category);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    public interface TransSelectionListener {
        void onItemSelected(TransitionUtils.TransitionCategory category);

        void onTransClicked(ClipTransInfo transitionName, TransitionUtils.TransitionCategory category);

        void onNoneSelected();
    }

    /**
     * The values are assigned straight to fields, not put into the arguments Bundle.
     */
    public static TransFragment newInstance(MediaAsset.ClipTranslationPair tailTransition, TransitionUtils.TransitionCategory category, TransSelectionListener listener) {
        TransFragment fragment = new TransFragment();
        fragment.translationPair = tailTransition;
        fragment.category = category;
        fragment.listener = listener;
        return fragment;
    }

    private void scrollToSelected() {
        // Scrolls to whatever selectedPosition holds when the delayed post runs.
        layoutManager.smoothScrollToPosition(rvSames,new RecyclerView.State(), selectedPosition);
    }

    @Override
    public void initData() {
        super.initData();
        // setupRecycler must run first because selectTailItem reads the adapter. If setup failed,
        // the adapter stays null and selectTailItem's catch logs the error.
        setupRecycler();
        selectTailItem();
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
        // The bind must come after super.onCreateView, which creates the view that rvSames is
        // looked up in.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * A different category clears this fragment's mark and rebinds; passing its own category
     * leaves the mark as it is. The adapter check covers calls made before setupRecycler.
     */
    public void onCategoryChanged(TransitionUtils.TransitionCategory category) {
        if (category==this.category){
            return;
        }
        selectedPosition =-1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

    }
}
