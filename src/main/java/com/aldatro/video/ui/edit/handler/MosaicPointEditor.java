/*
 * Shows the available shapes in a four-column grid and turns a tap into a shape edit for the edit
 * target. The first tap on a shape makes sure it exists as a PNG file in the composition's assets
 * folder. It then points the selected media asset at that file and reports onShapeChanged, or
 * reports onShapeAdded when no asset is selected. Tapping the highlighted shape again clears the
 * selection, reports onShapeCleared and posts an empty SelectedAsset. selectedPosition decides
 * which card shows its check mark, so each change to it in the click handler is followed by a full
 * adapter refresh.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.ShapeBean;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.MediaUtils2;

import java.util.List;

public class MosaicPointEditor<T extends MosaicPointEditor.ShapeListener> extends BaseEditHandler<T> {

    /**
     * 自定义的回调接口
     */
    public interface ShapeListener extends TimelineHost {
       void onShapeChanged(ShapeBean shapeBean);
       void onShapeAdded(ShapeBean shapeBean);
       /**
        * Receives null here, because the click handler clears selectedShape before calling it.
        */
       void onShapeCleared(ShapeBean shapeBean);
    }

    private RecyclerAdapter adapter;
    /**
     * Adapter position of the highlighted card, or -1 when no card is selected.
     */
    private int selectedPosition = -1;
    private ShapeBean selectedShape = null;

    public MosaicPointEditor(EditState editState, RelativeLayout container, TimelineHandler<T> callback) {
        super(editState, container, callback);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.shape_effect_set_layout;
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // 获取控制视图
        RecyclerView gridView = contentView.findViewById(R.id.shape_effectSet_grid);
        // 填充控制视图数据
        setupGrid(gridView);
    }

    // 预览选中效果
    private void setupGrid(RecyclerView gridView) {
        // 重置点击坐标
        selectedPosition = -1;
        // 获取所有预览数据
        List<ShapeBean> shapeList = VevEditBean.getInstance().getAllShapeBean(getActivity2());
        // 计算 item 的宽度并设置为正方形
        int screenWidth = DensityUtils.getScreenWidth(getActivity2());
        // Four equal columns after five 10 dp gaps: on a 1080 px screen at 3x density, (1080 -
        // 150) / 4 = 232 px per card, and the icon below is 232 - 45 = 187 px.
        int itemWidth = (screenWidth - DensityUtils.dpToPx(getActivity2(), 10) * 5) / 4;
        int imageWidth = itemWidth - DensityUtils.dpToPx(getActivity2(), 15);
        // 设置 item 的边距
        int spacingInPixels = ScreenUtils.dip2px(getActivity2(), 10);
        // The four columns here match the GridLayoutManager span on the next line and the four-way
        // width split above.
        gridView.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, false));
        gridView.setLayoutManager(new GridLayoutManager(getActivity2(), 4));
        gridView.setItemViewCacheSize(100);
        adapter = new RecyclerAdapter<ShapeBean>(getActivity2(), shapeList, new int[]{R.layout.shape_select_card_item}) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Both bind overloads do this, so payload binds also keep holders from being
                // reused; the check mark is worked out again from the adapter position on every
                // bind.
                holder.setIsRecyclable(false); // 禁止 RecyclerView 的缓存
                super.onBindViewHolder(holder, position);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                holder.setIsRecyclable(false); // 禁止 RecyclerView 的缓存
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            protected void bindItem(RecyclerViewHelper myHolder, ShapeBean shapeBean) {
                LinearLayout parentLayout = (LinearLayout) myHolder.getView(R.id.shape_select_card_layout);
                parentLayout.setPadding(0, 0, 0, 0);

                // Each bind forces the card to a square of itemWidth, overriding the size from the
                // layout file.
                ViewGroup.MarginLayoutParams parentParams = (GridLayoutManager.LayoutParams) parentLayout.getLayoutParams();
                parentParams.width = itemWidth;
                parentParams.height = itemWidth;
                parentLayout.setLayoutParams(parentParams);

                ImageView imageIcon = (ImageView) myHolder.getView(R.id.shape_select_card_icon);
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageIcon.getLayoutParams();
                imageParams.width = imageWidth;
                imageParams.height = imageWidth;
                imageIcon.setLayoutParams(imageParams);

                myHolder.setImageResource2(R.id.shape_select_card_icon,shapeBean.resId);
                myHolder.setText2(R.id.shape_select_card_title,shapeBean.name);
                myHolder.getView(R.id.shape_select_card_select_img).setVisibility(selectedPosition != myHolder.getAdapterPosition() ? View.INVISIBLE : View.VISIBLE);
                // Sets the icon again as a white-tinted vector, replacing the plain resource set
                // above.
                MediaUtils2.setVectorImageWithColorRes(getActivity2(),imageIcon, shapeBean.resId, R.color.white);
                myHolder.getRootView().setTag(shapeBean);
                // The click handler captures this holder so it can compare its adapter position
                // with selectedPosition.
                myHolder.getRootView().setOnClickListener(v->onItemClick(myHolder,shapeBean,v));
            }

            private void onItemClick(RecyclerViewHelper myHolder, ShapeBean shapeBean, View v){
                try {
                    // A tap on the card that is already highlighted works as deselect.
                    if (selectedPosition == myHolder.getAdapterPosition()) {
                        //再次点击为取消编辑
                        selectedPosition = -1;
                        selectedShape = null;
                        if(editTarget != null) {
                            ((ShapeListener) editTarget).onShapeCleared(selectedShape);
                        }
                        // Posting a SelectedAsset with no media asset tells subscribers that
                        // nothing is selected.
                        getEventBus().post(new SelectedAsset((MediaAsset) null));
                        notifyDataSetChanged();
                        return;
                    }
                    selectedPosition = myHolder.getAdapterPosition();
                    // Shapes come as drawable resources. The first use renders one to a PNG under
                    // editorDirectory/assets with a random name, and the path is cached on the
                    // bean, so later taps on that bean skip the save.
                    if (TextUtils.isEmpty(shapeBean.filePath)) {
                        // 将 SVG 保存到本地并记录本地地址
                        String filePath = FileUtils.joinPaths(getComposition2().editorDirectory, "assets", "jy_shape" + FileUtils.generateRandomPngName());
                        boolean result = FileUtils.saveDrawableAsPng(getActivity2(), shapeBean.resId, filePath);
                        if (!result) {
                            LogUtils.error(logTag, "saveSVGToLocal failed");
                            // If saving fails, no listener is called and the grid is not redrawn.
                            return;
                        }
                        shapeBean.filePath = filePath;
                    }
                    selectedShape = shapeBean;
                    // With a media asset selected, the shape replaces that asset's file and the
                    // editor reloads it; otherwise the listener is asked to add a new shape.
                    if (getSelectedMediaAsset() != null) {
                        getSelectedMediaAsset().setRealPath(shapeBean.filePath, getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
                        getEditor().reloadAsset(getSelectedMediaAsset());
                        if(editTarget != null) {
                            ((ShapeListener) editTarget).onShapeChanged(selectedShape);
                        }
                    } else {
                        if(editTarget != null) {
                            ((ShapeListener) editTarget).onShapeAdded(selectedShape);
                        }
                    }
                    // Redraws every card so the check mark moves to the newly selected position.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        };
        gridView.setAdapter(adapter);
    }

    public void refreshShapes() {
        // adapter is created in setupGrid, so this needs showEditMenu to have run first.
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }
}
